package com.bridevan.sdk.plugin;

import com.bridevan.sdk.FDSDK;
import com.bridevan.sdk.GuoPanSDK;
import com.bridevan.sdk.PayParams;

import java.util.UUID;

/**
 * The channel's payment: gives each order an id and hands it on to the channel.
 */
public class FDPay {

    private static FDPay instance;

    private FDPay() {
    }

    public static FDPay getInstance() {
        if (instance == null) {
            instance = new FDPay();
        }
        return instance;
    }

    public void orderAndPay(PayParams params) {
        params.setOrderID(UUID.randomUUID().toString().replace("-", ""));
        GuoPanSDK.getInstance().pay(FDSDK.getInstance().getContext(), params);
    }
}
