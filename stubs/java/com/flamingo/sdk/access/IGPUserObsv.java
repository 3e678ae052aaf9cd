/*
 * Stand-in for the channel's sign-in and billing service (com.flamingo.sdk.access), which is not
 * rebuilt here: answers login.
 */
package com.flamingo.sdk.access;

public interface IGPUserObsv {
    void onFinish(GPUserResult userResult);
}
