/*
 * Chooses user-facing text for a failure: a non-empty server message always wins; otherwise a
 * fixed table keyed by the numeric code gives the text, with fallbacks for unlisted codes.
 */
package com.sf.sdk.util2;

import android.text.TextUtils;

/**
 * Display text for an error: the server message when given, else a text for the local code.
 */
public class ErrorMessages {

    public static String getMessage(int code, String msg) {
        // TextUtils.isEmpty treats null and empty text alike, so either one falls through to the
        // code table.
        if (!TextUtils.isEmpty(msg)) {
            return msg;
        }
        switch (code) {
            case -1: return "This operation is not supported.";
            case -2: return "The server returned no data.";
            case -3: return "Network request failed. Please check your network.";
            case -4: return "The server response could not be read.";
            case -5: return "Sharing was cancelled.";
            case 1006: return "Login failed.";
            case 1018: return "The account cancellation is waiting for review.";
            case 1019: return "The account has an order in progress.";
            case 1020: return "The account cannot be cancelled yet.";
            case 2002: return "Google Play did not respond in time.";
            case 2003: return "This purchase is not supported on this device.";
            case 2004: return "Google Play billing is not connected.";
            case 2005: return "The purchase was cancelled.";
            case 2006: return "Google Play billing is currently unavailable.";
            case 2007: return "A billing error occurred.";
            case 2008: return "This product is not available for purchase.";
            // 2001 itself is not listed, so it reaches the default branch and reads Payment
            // failed.
            case 2009: case 2010: return "Payment failed due to a billing error.";
            case 2011: return "This product is already owned.";
            case 2012: return "This product is not owned.";
            // Unlisted codes from 2001 to 2099, e.g. 2050, read as a generic payment failure; any
            // other code, e.g. 42, is named in the text: Operation failed. (42).
            default: return code >= 2001 && code <= 2099 ? "Payment failed." : "Operation failed. (" + code + ")";
        }
    }
}
