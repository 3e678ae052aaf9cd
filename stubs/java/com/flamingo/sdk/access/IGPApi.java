/*
 * Stand-in for the channel's sign-in and billing service (com.flamingo.sdk.access), which is not
 * rebuilt here: the service's entry points.
 */
package com.flamingo.sdk.access;

import android.app.Activity;

public interface IGPApi {

    void setSDKInnerEventObserver(IGPSDKInnerEventObserver observer);

    void initSdk(Activity activity, String appId, String appKey, IGPSDKInitObsv observer);

    void login(Activity activity, IGPUserObsv observer);

    String getLoginUin();

    String getLoginToken();

    void buy(GPSDKGamePayment payment, IGPPayObsv observer);

    void logout();

    void uploadPlayerInfo(GPSDKPlayerInfo info, IGPUploadPlayerInfoObsv observer);

    void exit(IGPExitObsv observer);
}
