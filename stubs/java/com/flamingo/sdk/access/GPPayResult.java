/*
 * Stand-in for the channel's sign-in and billing service (com.flamingo.sdk.access), which is not
 * rebuilt here: the result of buy.
 */
package com.flamingo.sdk.access;

public class GPPayResult {
    public int mErrCode;
}
