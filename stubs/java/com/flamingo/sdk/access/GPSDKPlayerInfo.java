/*
 * Stand-in for the channel's sign-in and billing service (com.flamingo.sdk.access), which is not
 * rebuilt here: role data; mType 100 create, 101 login, 102 level up, 103 exit.
 */
package com.flamingo.sdk.access;

public class GPSDKPlayerInfo {
    public int mType;
    public String mGameLevel;
    public String mPlayerId;
    public String mPlayerNickName;
    public String mServerId;
    public String mServerName;
    public float mBalance;
    public String mGameVipLevel;
    public String mPartyName;
}
