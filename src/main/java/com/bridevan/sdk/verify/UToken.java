/*
 * The immutable signed-in user that FDSDK.onLoginResult builds from the channel's login line.
 * username is game_uin as text, and userID is the same value parsed as a long.
 */
package com.bridevan.sdk.verify;

/**
 * The signed-in user as the channel reports it.
 */
public class UToken {

    private final long userID;
    private final String username;
    private final String token;

    public UToken(long userID, String username, String token) {
        this.userID = userID;
        this.username = username;
        this.token = token;
    }

    public long getUserID() {
        return userID;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }
}
