/*
 * Stand-in for the channel's sign-in and billing service (com.flamingo.sdk.access), which is not
 * rebuilt here: the result of login.
 */
package com.flamingo.sdk.access;

public class GPUserResult {
    public int mErrCode;
}
