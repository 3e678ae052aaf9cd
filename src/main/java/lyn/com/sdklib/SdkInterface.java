package lyn.com.sdklib;

import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * The channel side of the game, which the SDK core calls for Unity's commands.
 */
public interface SdkInterface {

    Map<String, String> initBefore();

    void initAfter(Map<String, String> result, ExecutorService executorService);

    void loginBefore();

    void loginSuccess(String result);

    void loginFail(String result);

    void logout();

    void callPay(String params);

    Map<String, String> callPayBefore();

    void callPayAfter(Map<String, String> result, String cbUrl);

    void enterGameAfter(Map<String, String> result, String cbUrl);

    void levelAfter(Map<String, String> result, String cbUrl);

    void exitApp();
}
