/*
 * Holds the logged-in account's identity and session token, filled through setters. accountType
 * uses the codes listed on the field, and newAccount is stored as an int but read as a boolean.
 */
package com.sf.sdk.data;

/**
 * The logged-in account.
 */
public class SFUser {
    private String uid;
    private String name;
    private String loginName;
    private String token;
    // 1=Visitor, 2=Email, 3=Google, 4=Facebook
    private int accountType;
    private int newAccount;
    private String roleID;

    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getLoginName() { return loginName; }
    public void setLoginName(String loginName) { this.loginName = loginName; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public int getAccountType() { return accountType; }
    public void setAccountType(int accountType) { this.accountType = accountType; }
    /**
     * Any non-zero value counts as new: 1 or -1 give true, and 0 gives false.
     */
    public boolean isNewAccount() { return newAccount != 0; }
    public void setNewAccount(int newAccount) { this.newAccount = newAccount; }
    public String getRoleID() { return roleID; }
    public void setRoleID(String roleID) { this.roleID = roleID; }
}
