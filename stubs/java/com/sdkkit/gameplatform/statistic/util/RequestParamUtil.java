/*
 * Stand-in for the game platform's statistics module, which is not rebuilt here: it turns the
 * request parameters it is given into a sorted "key=value&..." line.
 */
package com.sdkkit.gameplatform.statistic.util;

import java.util.Map;
import java.util.TreeMap;

public class RequestParamUtil {

    private static final RequestParamUtil INSTANCE = new RequestParamUtil();

    public static RequestParamUtil getInstance() {
        return INSTANCE;
    }

    public String getSDKKitRequestParams(Map<String, String> params) {
        StringBuilder line = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            line.append(line.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
        }
        return line.toString();
    }
}
