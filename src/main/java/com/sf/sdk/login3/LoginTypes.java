/*
 * Holds static login constants: the Facebook app package names that are recognised, and a lookup
 * from numeric login type to a display name.
 */
package com.sf.sdk.login3;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginTypes {

    /**
     * 支持的facebook包名数组
     */
    public static final List<String> facebookPackages = Arrays.asList(
            "com.facebook.katana",
            "com.facebook.lite",
            "com.facebook.android");

    private static final Map<Integer, String> loginTypeNames = new HashMap<Integer, String>() {{
        put(1, "Visitor");
        put(2, "Email");
        put(3, "Google");
        put(4, "Facebook");
    }};

    /**
     * Types outside 1 to 4 return null.
     */
    public static String getLoginTypeName(int loginType) {
        return loginTypeNames.get(loginType);
    }
}
