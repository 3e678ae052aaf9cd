/*
 * Stand-in for the channel's sign-in and billing service (com.flamingo.sdk.access), which is not
 * rebuilt here. It answers through the observers: init succeeds when given an app id and key, login
 * signs in a new user with a fresh token, a payment is always unpaid unless a test calls
 * setPayAnswer(true), player info is checked for its fields, exit asks the player in a dialog.
 * userCenterLogout and userCenterSwitchAccount act as the player would in the channel's own user
 * centre.
 */
package com.flamingo.sdk.access;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import java.util.UUID;

public class GPApiFactory {

    private static final StandInApi API = new StandInApi();

    public static IGPApi getGPApi() {
        return API;
    }

    /** For tests only: whether the next payments are answered as paid. */
    public static void setPayAnswer(boolean paid) {
        API.paid = paid;
    }

    public static void userCenterLogout() {
        API.logout();
        API.eventObserver.onSdkLogout();
    }

    public static void userCenterSwitchAccount() {
        API.signIn();
        API.eventObserver.onSdkSwitchAccount();
    }

    private static final class StandInApi implements IGPApi {
        private IGPSDKInnerEventObserver eventObserver;
        private Activity activity;
        private boolean paid;
        private long lastUin = 100000;
        private String uin;
        private String token;

        @Override
        public void setSDKInnerEventObserver(IGPSDKInnerEventObserver observer) {
            eventObserver = observer;
        }

        @Override
        public void initSdk(Activity activity, String appId, String appKey, IGPSDKInitObsv observer) {
            this.activity = activity;
            GPSDKInitResult result = new GPSDKInitResult();
            result.mInitErrCode = TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey) ? 1 : 0;
            observer.onInitFinish(result);
        }

        void signIn() {
            uin = String.valueOf(++lastUin);
            token = UUID.randomUUID().toString();
        }

        @Override
        public void login(Activity activity, IGPUserObsv observer) {
            signIn();
            observer.onFinish(new GPUserResult());
        }

        @Override
        public String getLoginUin() {
            return uin;
        }

        @Override
        public String getLoginToken() {
            return token;
        }

        @Override
        public void buy(GPSDKGamePayment payment, IGPPayObsv observer) {
            GPPayResult result = new GPPayResult();
            result.mErrCode = paid && uin != null && payment.mItemPrice > 0 ? 0 : 1;
            observer.onPayFinish(result);
        }

        @Override
        public void logout() {
            uin = null;
            token = null;
        }

        @Override
        public void uploadPlayerInfo(GPSDKPlayerInfo info, IGPUploadPlayerInfoObsv observer) {
            GPUploadPlayerInfoResult result = new GPUploadPlayerInfoResult();
            boolean complete = info.mType >= 100 && info.mType <= 103 && !TextUtils.isEmpty(info.mPlayerId)
                    && !TextUtils.isEmpty(info.mServerId) && !TextUtils.isEmpty(info.mPlayerNickName);
            result.mResultCode = complete ? 0 : 1;
            observer.onUploadFinish(result);
        }

        @Override
        public void exit(final IGPExitObsv observer) {
            DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    GPExitResult result = new GPExitResult();
                    result.mResultCode = which == DialogInterface.BUTTON_POSITIVE ? 1 : 0;
                    observer.onExitFinish(result);
                }
            };
            new AlertDialog.Builder(activity).setTitle("退出游戏")
                    .setPositiveButton("退出", answer).setNegativeButton("取消", answer).show();
        }
    }
}
