/*
 * Appends text like StringBuilder, except that a null argument adds emptyValue, an empty string,
 * instead of the four letters "null".
 */
package com.sf.sdk.util2;

public final class SafeStringBuilder {

    private final StringBuilder builder;
    private String emptyValue = "";

    public SafeStringBuilder() {
        builder = new StringBuilder();
    }

    public int length() {
        return builder.length();
    }

    public SafeStringBuilder append(CharSequence charSequence) {
        if (charSequence == null) {
            builder.append(emptyValue);
        } else {
            builder.append(charSequence);
        }
        // Returns this so appends can be chained.
        return this;
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
