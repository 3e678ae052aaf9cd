/*
 * Callbacks that FDSDK relays from the channel; onAuthResult follows onLoginResult with the user
 * parsed from the same login line.
 */
package com.bridevan.sdk;

import com.bridevan.sdk.verify.UToken;

/**
 * Receives the channel's results through FDSDK.
 */
public interface IFDSDKListener {

    void onResult(int code, String msg);

    void onInitResult(InitResult result);

    void onLoginResult(String result);

    void onAuthResult(UToken result);

    void onLogout();

    void onSwitchAccount();

    void onSwitchAccount(String result);

    void onPayResult(PayResult result);
}
