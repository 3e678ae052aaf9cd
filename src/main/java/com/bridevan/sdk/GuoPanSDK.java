/*
 * Connects the game's FDSDK layer to the flamingo GP SDK. initSDK(Activity) reads AppId and AppKey
 * from the FDSDK parameters, registers lifecycle and inner-event observers, and starts GP
 * initialization. login, pay, submitExtraData, logout and exit then forward to the GP API and
 * report back through FDSDK.onResult codes and the matching onInitResult, onLoginResult,
 * onPayResult and onLogout calls. One int sdkState is shared by the public methods and the
 * asynchronous observers, and it gates them: login needs at least state 2 and pay needs state 4.
 * initSDK(Activity) must run first, because it sets mActivity, mLogger and the keys that every
 * later call uses.
 */
package com.bridevan.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;

import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.GPExitResult;
import com.flamingo.sdk.access.GPPayResult;
import com.flamingo.sdk.access.GPSDKGamePayment;
import com.flamingo.sdk.access.GPSDKInitResult;
import com.flamingo.sdk.access.GPSDKPlayerInfo;
import com.flamingo.sdk.access.GPUploadPlayerInfoResult;
import com.flamingo.sdk.access.GPUserResult;
import com.flamingo.sdk.access.IGPApi;
import com.flamingo.sdk.access.IGPExitObsv;
import com.flamingo.sdk.access.IGPPayObsv;
import com.flamingo.sdk.access.IGPSDKInitObsv;
import com.flamingo.sdk.access.IGPSDKInnerEventObserver;
import com.flamingo.sdk.access.IGPUploadPlayerInfoObsv;
import com.flamingo.sdk.access.IGPUserObsv;

import java.util.logging.Level;
import java.util.logging.Logger;

public class GuoPanSDK {

	/**
	 * Created lazily by getInstance and kept for the life of the process, so all callers share one
	 * sdkState.
	 */
	private static GuoPanSDK instance;

	private Activity mActivity;

	private IGPApi mIGPApi;

	// SDK状态：0未初始化，1正在初始化，2已初始化，4已登录，5已登出
	private int sdkState = 0;
	/**
	 * Set while the GP login screen is open so a second login call is ignored. The login callback
	 * clears it, and so does the next activity resume, so a login that never reports back cannot
	 * block later attempts.
	 */
	private boolean isLogining = false;

	private String appId;
	private String appKey;

	/**
	 * Nothing shown sets this to true, so initLog switches the logger fully off.
	 */
	private boolean debug = false;

	private Logger mLogger;

	private GuoPanSDK() {
	}

	public static GuoPanSDK getInstance() {
		if (instance == null) {
			instance = new GuoPanSDK();
		}
		return instance;
	}

	/**
	 * The order matters: parseSDKParams logs through mLogger, and initSDK passes appId and appKey
	 * to GP, so logging and parameter parsing must come first.
	 */
	public void initSDK(Activity activity) {
		mActivity = activity;
		initLog();
		parseSDKParams();
		initSDK();
	}

	public void initLog() {
		mLogger = Logger.getLogger("infohg");
		if (debug) {
			mLogger.setLevel(Level.ALL);
		} else {
			mLogger.setLevel(Level.OFF);
		}
	}

	/**
	 * 解析SDK参数
	 */
	private void parseSDKParams() {
		mLogger.info("parseSDKParams(SDKParams params)");
		SDKParams sdkParams = FDSDK.getInstance().getSDKParams();
		appId = sdkParams.getString("AppId");
		appKey = sdkParams.getString("AppKey");
	}

	/**
	 * 初始化SDK
	 */
	public void initSDK() {
		mLogger.info("initSDK()");
		// Only state 1 blocks a call, which prevents a second initSdk while one is pending. Any
		// other state, including 2 or 4, sets the observers again and reinitializes.
		if (sdkState == 1) {
			mLogger.info("initSDK()>>>sdk 正在初始化");
		} else {
			mLogger.info("initSDK()>>>>初始化sdk");
			sdkState = 1;
			initActivityCallback();
			mIGPApi = GPApiFactory.getGPApi();
			mIGPApi.setSDKInnerEventObserver(initSdkEventCallback());

			mIGPApi.initSdk(mActivity, appId, appKey, initSdkCallback());
		}
		mLogger.info("initSDK()>>>end");
	}

	private void initActivityCallback(){
		FDSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter(){
			@Override
			public void onStart() {
				mLogger.info("initActivityCallback>>>>>onStart");
			}

			@Override
			public void onResume() {
				mLogger.info("initActivityCallback>>>>>onResume");
				// Resuming the activity counts as the end of any pending login, even if GP never
				// called onFinish.
				isLogining = false;
			}

			@Override
			public void onStop() {
				mLogger.info("initActivityCallback>>>>>onStop");
			}

			@Override
			public void onPause() {
				mLogger.info("initActivityCallback>>>>>onPause");
			}

			@Override
			public void onNewIntent(Intent newIntent) {
				mLogger.info("initActivityCallback>>>>>onNewIntent");
			}

			@Override
			public void onRestart() {
				mLogger.info("initActivityCallback>>>>>onRestart");
			}

			@Override
			public void onDestroy() {
				mLogger.info("initActivityCallback>>>>>onDestroy");
			}

			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				mLogger.info("initActivityCallback>>>>>onActivityResult");
			}

			@Override
			public void onBackPressed() {
				mLogger.info("initActivityCallback>>>>>onBackPressed");
			}
		});
	}

	private IGPUserObsv initLoginCallback() {

		return new IGPUserObsv() {
			@Override
			public void onFinish(GPUserResult userResult) {
				mLogger.info("initLoginCallback>>>>result=" + userResult.mErrCode);
				isLogining = false;
				// Error code 0 means success and stores the GP uin and token. Any other code
				// reports result code 5 and leaves sdkState unchanged.
				if (userResult.mErrCode == 0) {
					onLoginSuccess();
				} else {
					FDSDK.getInstance().onResult(5,"sdk login fail");
				}
			}

		};
	}
	
	/**
	 * 初始化callback
	 */
	private IGPSDKInitObsv initSdkCallback() {

		return new IGPSDKInitObsv() {

			@Override
			public void onInitFinish(GPSDKInitResult initResult) {
				mLogger.info("initSdkCallback>>>>>onInitFinish=" + initResult.mInitErrCode);
				if (initResult.mInitErrCode == 0) {
					mLogger.info("initSdkCallback>>>init>>>success");
					FDSDK.getInstance().onResult(1, "sdk init success");
					InitResult result = new InitResult(false);
					FDSDK.getInstance().onInitResult(result);
					// State 2 is set only after FDSDK has been told. A failure resets the state to
					// 0, so the next login call starts initialization again.
					sdkState = 2;
				} else {
					mLogger.info("initSdkCallback>>>init>>>fail");
					FDSDK.getInstance().onResult(2, "sdk init fail");
					sdkState = 0;
				}
			}
		};
	}

	private IGPSDKInnerEventObserver initSdkEventCallback() {
		return new IGPSDKInnerEventObserver() {

			@Override
			public void onSdkLogout() {
				mLogger.info("sdk登出回调:登录成功");
				// A logout started inside GP is reported to FDSDK here, and state 5 makes a later
				// logout() call only log.
				FDSDK.getInstance().onLogout();
				sdkState = 5;
			}

			@Override
			public void onSdkSwitchAccount() {
				FDSDK.getInstance().onLogout();
				sdkState = 5;
				// After an account switch, onFinish runs about one second later. It reports a
				// login with whatever uin and token GP holds at that moment, without opening the
				// login screen.
				new CountDownTimer(1000, 5000) {

					@Override
					public void onTick(long millisUntilFinished) {
					}

					@Override
					public void onFinish() {
						onLoginSuccess();
					}
				}.start();
			}
		};
	}

	/**
	 * 用户登录
	 */
	public void login() {
		mLogger.info("login(final Activity context)>>>state=" + sdkState);
		if (isLogining) {
			mLogger.info("login>>>正在登录");
		} else {
			// An uninitialized SDK only starts initialization here; nothing is queued, so the game
			// must call login again after the init result arrives.
			if (sdkState < 2) {
				mLogger.info("login>>>sdk未初始化");
				initSDK();
			} else {
				if (!SDKTools.isNetworkAvailable(mActivity)) {
					mLogger.info("login>>>网络不可用");
					FDSDK.getInstance().onResult(0, "The network now is unavailable");
				} else {
					mLogger.info("login>>>>调起登录");
					isLogining = true;
					mIGPApi.login(mActivity, initLoginCallback());
				}
			}
		}
		mLogger.info("login(final Activity context)>>>end");
	}

	private void onLoginSuccess() {
		// With uin 123 and token abc the result is game_uin=123&token=abc. It is sent both as
		// onResult code 4 and through onLoginResult.
		String result = "game_uin=" + mIGPApi.getLoginUin() + "&token=" + mIGPApi.getLoginToken();
		FDSDK.getInstance().onResult(4, result);
		FDSDK.getInstance().onLoginResult(result);
		sdkState = 4;
	}

	/**
	 * 支付
	 */
	public void pay(final Activity context, final PayParams payParams) {
		mLogger.info("pay(final Activity context)");
		// Without state 4 the payment is dropped and login is started instead, so pay must be
		// called again after login succeeds.
		if (sdkState != 4) {
			mLogger.info("pay>>>>用户未登录");
			login();
		} else {
			// 判断网络是否可用
			if (!SDKTools.isNetworkAvailable(context)) {
				mLogger.info("pay>>>>网络不可用");
				FDSDK.getInstance().onResult(0, "The network now is unavailable");
			} else {
				mLogger.info("pay>>>>start");
				GPSDKGamePayment payment = new GPSDKGamePayment();
				payment.mItemName = payParams.getProductName();
				payment.mPaymentDes = payParams.getProductDesc();
				// The total is divided by 100 into a float, for example buyNum 2 and price 600
				// give 12.0.
				payment.mItemPrice = payParams.getBuyNum() * payParams.getPrice() / 100.0f;
				payment.mCurrentActivity = context;
				payment.mSerialNumber = payParams.getOrderID();
				payment.mItemId = payParams.getProductId();
				// The order ID is sent twice, as the serial number and as the reserved field.
				payment.mReserved = payParams.getOrderID();
				payment.mPlayerId = payParams.getRoleId();
				payment.mPlayerNickName = payParams.getRoleName();
				payment.mServerId = payParams.getServerId();
				payment.mServerName = payParams.getServerName();
				payment.mRate = 10.0f;
				mIGPApi.buy(payment, initPayCallback(payParams));
			}
		}
		mLogger.info("pay(final Activity context)>>>end");
	}

	private IGPPayObsv initPayCallback(final PayParams payParams) {
		return new IGPPayObsv() {

			@Override
			public void onPayFinish(GPPayResult gPayResult) {
				// Error code 0 builds a PayResult from the original PayParams, because GPPayResult
				// carries none of the product data. Any other code reports only result code 11.
				if (gPayResult.mErrCode == 0) {
					FDSDK.getInstance().onResult(10, "sdk pay success");
					PayResult result = new PayResult();
					result.setExtension(payParams.getExtension());
					result.setProductID(payParams.getProductId());
					result.setProductName(payParams.getProductName());
					FDSDK.getInstance().onPayResult(result);
				} else {
					FDSDK.getInstance().onResult(11, "sdk pay fail");
				}
			}
		};

	}

	public void logout() {
		mLogger.info("logout");
		// State 5 is set by this method and by GP's own logout or switch events, so onLogout
		// reaches FDSDK once for each logout.
		if (sdkState == 5) {
			mLogger.info("已注销...................");
		} else {
			mLogger.info("logout>>>>start");
			mIGPApi.logout();
			FDSDK.getInstance().onLogout();
			sdkState = 5;
		}
	}

	private UserExtraData mUserExtraData;

	public void submitExtraData(UserExtraData extraData) {
		mLogger.info("submitExtraData");
		mUserExtraData = extraData;
		int type = 0;/* 0不上报，100创建角色，101角色登录，102角色升级，103角色退出 */
		// Game data types map to GP report types as follows: 2 becomes 102, 3 becomes 100, 4
		// becomes 101 and 103 stays 103. Every other value leaves type 0, and nothing is uploaded.
		switch (extraData.getDataType()) {
			case 2:
				type = 102;
				break;
			case 3:
				type = 100;
				break;
			case 4:
				type = 101;
				break;
			case 103:
				type = 103;
				break;
		}
		if (type != 0) {
			GPSDKPlayerInfo gpsdkPlayerInfo = new GPSDKPlayerInfo();
			gpsdkPlayerInfo.mType = type;
			gpsdkPlayerInfo.mGameLevel = extraData.getRoleLevel();
			gpsdkPlayerInfo.mPlayerId = extraData.getRoleID();
			gpsdkPlayerInfo.mPlayerNickName = extraData.getRoleName();
			// Appending an empty string turns the server ID into the String that GP expects.
			gpsdkPlayerInfo.mServerId = extraData.getServerID() + "";
			gpsdkPlayerInfo.mServerName = extraData.getServerName();
			gpsdkPlayerInfo.mBalance = 0.0f;
			gpsdkPlayerInfo.mGameVipLevel = "0";
			gpsdkPlayerInfo.mPartyName = "";
			mLogger.info("上报的信息为:" + gpsdkPlayerInfo.mGameLevel + ";" + gpsdkPlayerInfo.mPlayerId + ";" + gpsdkPlayerInfo
					.mPlayerNickName + ";" + gpsdkPlayerInfo.mServerId + ";" + gpsdkPlayerInfo.mServerName);
			// The upload result is only logged; a failed report is not retried or passed on to
			// FDSDK.
			GPApiFactory.getGPApi().uploadPlayerInfo(gpsdkPlayerInfo, new IGPUploadPlayerInfoObsv() {

				@Override
				public void onUploadFinish(GPUploadPlayerInfoResult result) {

					mLogger.info("submitExtraData>>>>>result=" + result.mResultCode);
				}
			});
		}

	}

	public void exit() {
		mLogger.info("exit(Activity context)");
		mIGPApi.exit(new IGPExitObsv() {

			@Override
			public void onExitFinish(GPExitResult exitResult) {
				// Result code 1 confirms the exit: the last reported role is sent again as a role
				// exit (103), then the activity is finished and the process ends. Any other code
				// leaves the game running.
				if (exitResult.mResultCode == 1) {
					if (mUserExtraData != null) {
						mUserExtraData.setDataType(103);
						submitExtraData(mUserExtraData);
					}
					mActivity.finish();
					System.exit(0);
				}
			}
		});

	}

}
