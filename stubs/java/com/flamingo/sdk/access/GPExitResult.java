/*
 * Stand-in for the channel's sign-in and billing service (com.flamingo.sdk.access), which is not
 * rebuilt here: the result of exit; 1 means the player chose to leave.
 */
package com.flamingo.sdk.access;

public class GPExitResult {
    public int mResultCode;
}
