package org.cocos2dx.javascript;

/**
 * Gson target of TSFunc.submitGameData: the field names are the JS keys.
 */
class Role {
    private int type;
    private String uid;
    private String serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    private String roleLevel;
    private String vipLevel;
    private Integer channelID;
    private long createTime;
    private long lastLevelUpTime;
    private String extraData;

    public int getType() {
        return this.type;
    }

    public String getUid() {
        return this.uid;
    }

    public String getServerID() {
        return this.serverID;
    }

    public String getServerName() {
        return this.serverName;
    }

    public String getRoleID() {
        return this.roleID;
    }

    public String getRoleName() {
        return this.roleName;
    }

    public String getRoleLevel() {
        return this.roleLevel;
    }

    public String getVipLevel() {
        return this.vipLevel;
    }

    public Integer getChannelID() {
        return this.channelID;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public long getLastLevelUpTime() {
        return this.lastLevelUpTime;
    }

    public String getExtraData() {
        return this.extraData;
    }
}
