/*
 * Converts a string-keyed map into an Android Bundle for APIs that take bundles.
 */
package com.sf.sdk.login;

import android.os.Bundle;

import java.util.Map;

public class BundleUtils {
  /**
   * Strings, whole numbers (as long) and decimals (as double) are kept; anything else, such as a
   * boolean or a list, is put as its string.
   */
  public static Bundle toBundle(Map<String, Object> map) {
    Bundle bundle = new Bundle();
    for (Map.Entry<String, Object> e : map.entrySet()) {
      Object v = e.getValue();
      if (v instanceof Long || v instanceof Integer) {
        // Integer widens to long and Float to double, so readers must use getLong and getDouble; a
        // null value becomes the string "null".
        bundle.putLong(e.getKey(), ((Number) v).longValue());
      } else if (v instanceof Double || v instanceof Float) {
        bundle.putDouble(e.getKey(), ((Number) v).doubleValue());
      } else {
        bundle.putString(e.getKey(), String.valueOf(v));
      }
    }
    return bundle;
  }
}
