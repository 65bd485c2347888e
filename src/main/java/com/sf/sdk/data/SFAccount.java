/*
 * Holds one account entry from the user detail reply; the account type can be read back, while the
 * name and new-account flag are only set.
 */
package com.sf.sdk.data;

/**
 * One account entry of /user/detail.
 */
public class SFAccount {
    private String name;
    private int accountType;
    private int newAccount;

    public void setName(String name) { this.name = name; }
    public int getAccountType() { return accountType; }
    public void setAccountType(int accountType) { this.accountType = accountType; }
    public void setNewAccount(int newAccount) { this.newAccount = newAccount; }
}
