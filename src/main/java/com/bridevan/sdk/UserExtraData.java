/*
 * A mutable bean of role data that the game fills before FDUser.submitExtraData hands it to the
 * channel.
 */
package com.bridevan.sdk;

/**
 * Role data that the game submits to the channel.
 */
public class UserExtraData {

    private int dataType;
    private String roleID;
    private String roleName;
    /**
     * Kept as text, whereas PayParams holds the role level as an int.
     */
    private String roleLevel;
    /**
     * An int here, whereas PayParams holds the server id as a String, so code that fills both must
     * convert between them.
     */
    private int serverID;
    private String serverName;
    private int moneyNum;
    private String unionName;
    private int vipLv;
    private long createTime;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public int getServerID() {
        return serverID;
    }

    public void setServerID(int serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setMoneyNum(int moneyNum) {
        this.moneyNum = moneyNum;
    }

    public void setUnionName(String unionName) {
        this.unionName = unionName;
    }

    public void setVipLv(int vipLv) {
        this.vipLv = vipLv;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
