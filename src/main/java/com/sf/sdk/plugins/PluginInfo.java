/*
 * Carries one plugin entry read from the plugin config: its type, name, class name, delay flag,
 * string parameters, and the plugin instance built from the class name. PluginManager fills it
 * through the setters and reads it when registering and loading. The plugin stays null when the
 * entry has no class name.
 */
package com.sf.sdk.plugins;

import com.sf.sdk.model.ParamMap;

public class PluginInfo {

    private String type;
    private String name;
    private ParamMap params;
    private Plugin plugin;
    private String className;
    private boolean delayed;


    public String getClassName() {
        return className;
    }

    public void setParams(ParamMap params) {
        this.params = params;
    }

    public void setPlugin(Plugin plugin) {
        this.plugin = plugin;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setDelayed(boolean delayed) {
        this.delayed = delayed;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ParamMap getParams() {
        return params;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public String getType() {
        return type;
    }

    public boolean isDelayed() {
        return delayed;
    }
}
