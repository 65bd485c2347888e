// Stand-in for the Facebook SDK (not served here): an error reported by a login or share.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
