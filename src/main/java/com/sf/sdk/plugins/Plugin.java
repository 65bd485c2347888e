/*
 * Contract each plugin class meets: it names itself, is initialized with a context, name and
 * parameters, and reports its registered and loaded state.
 */
package com.sf.sdk.plugins;

import android.content.Context;

import androidx.annotation.NonNull;

import com.sf.sdk.model.ParamMap;

public interface Plugin {

    String getPluginName ();

    void initialize (@NonNull Context context, String name, ParamMap params);

    boolean isRegistered();

    boolean isLoaded ();

}
