/*
 * Stand-in for the channel's sign-in and billing service (com.flamingo.sdk.access), which is not
 * rebuilt here: answers exit.
 */
package com.flamingo.sdk.access;

public interface IGPExitObsv {
    void onExitFinish(GPExitResult exitResult);
}
