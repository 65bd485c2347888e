// Stand-in for the Facebook SDK's profile (not served here): the logged-in
// user's name; no picture.
package com.facebook;

import android.net.Uri;

public class Profile {
    private static volatile Profile current;
    private final String name;

    public Profile(String name) {
        this.name = name;
    }

    /** Sets the current profile (null on logout). */
    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    /** The current profile, or null. */
    public static Profile getCurrentProfile() {
        return current;
    }

    /** The name. */
    public String getName() {
        return name;
    }

    /** The picture uri. */
    public Uri getPictureUri() {
        return null;
    }
}
