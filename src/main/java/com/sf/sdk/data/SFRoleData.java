/*
 * Carries one role report from the game: the event type code, and the account, server, role and
 * timing details at that moment. Each field is a plain get/set pair with no checks, so nothing
 * here stops a type outside 1 to 4; AppInfo.isValidRoleType tests that range.
 */
package com.sf.sdk.data;

/**
 * A role report. type: 1=create, 2=enter game, 3=level up, 4=exit.
 */
public class SFRoleData {
    private int type;
    private String uid;
    private String serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    /**
     * Levels are strings, so no arithmetic or range check applies to them.
     */
    private String roleLevel;
    private String vipLevel;
    /**
     * Boxed Integer, so a channel that was never set stays null instead of 0.
     */
    private Integer channelID;
    /**
     * createTime and lastLevelUpTime stay 0 when never set.
     */
    private long createTime;
    private long lastLevelUpTime;
    /**
     * A free-form string that is carried along as set.
     */
    private String extraData;

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getServerID() { return serverID; }
    public void setServerID(String serverID) { this.serverID = serverID; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public String getRoleID() { return roleID; }
    public void setRoleID(String roleID) { this.roleID = roleID; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public String getRoleLevel() { return roleLevel; }
    public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
    public String getVipLevel() { return vipLevel; }
    public void setVipLevel(String vipLevel) { this.vipLevel = vipLevel; }
    public Integer getChannelID() { return channelID; }
    public void setChannelID(Integer channelID) { this.channelID = channelID; }
    public long getCreateTime() { return createTime; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }
    public long getLastLevelUpTime() { return lastLevelUpTime; }
    public void setLastLevelUpTime(long lastLevelUpTime) { this.lastLevelUpTime = lastLevelUpTime; }
    public String getExtraData() { return extraData; }
    public void setExtraData(String extraData) { this.extraData = extraData; }
}
