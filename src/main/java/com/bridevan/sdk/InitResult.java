/*
 * The channel's init outcome, recording whether it supports switching accounts.
 */
package com.bridevan.sdk;

public class InitResult {

    private final boolean supportSwitchAccount;

    public InitResult(boolean supportSwitchAccount) {
        this.supportSwitchAccount = supportSwitchAccount;
    }
}
