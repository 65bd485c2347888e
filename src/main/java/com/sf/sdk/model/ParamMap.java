/*
 * Collects string pairs, where a later put replaces an earlier value for the same key, and prints
 * them as key=value lines in HashMap order, not insertion order.
 */
package com.sf.sdk.model;

import java.util.HashMap;
import java.util.Map;

public class ParamMap {
    private final Map<String, String> entries = new HashMap<>();

    public void put(String key, String value) {
        entries.put(key, value);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String key : entries.keySet()) {
            sb.append(key).append("=").append(entries.get(key)).append("\n");
        }
        return sb.toString();
    }

}
