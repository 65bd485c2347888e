/*
 * An immutable email and password pair for a saved login; getUsername returns the email, so the
 * pair works wherever a login name is expected.
 */
package com.sf.sdk.model;

/**
 * A saved email login.
 */
public class EmailAccount {
    private final String email;
    private final String password;

    public EmailAccount(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public String getEmail() { return email; }

    // The email is the login name
    public String getUsername() { return email; }

    public String getPassword() { return password; }
}
