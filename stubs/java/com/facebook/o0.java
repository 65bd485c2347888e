// Stand-in for the Facebook SDK's profile (obfuscated name `o0`, not served here): the logged-in
// user's name; no picture.
package com.facebook;

import android.net.Uri;

public class o0 {
    private static volatile o0 current;
    private final String name;

    public o0(String name) {
        this.name = name;
    }

    /** Sets the current profile (null on logout). */
    public static void setCurrent(o0 profile) {
        current = profile;
    }

    /** The current profile, or null. */
    public static o0 d() {
        return current;
    }

    /** The name. */
    public String e() {
        return name;
    }

    /** The picture uri. */
    public Uri f() {
        return null;
    }
}
