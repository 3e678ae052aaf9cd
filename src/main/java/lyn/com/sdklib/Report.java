/*
 * Sends one signed HTTP GET per reported cause to a URL configured in the app's manifest metadata.
 * The context overload reads that metadata and the app's version name once into static fields,
 * then hands off to the plain overload. The plain overload builds the parameter map, signs it with
 * createSign and fires the request through HttpUtil. Until the context overload has run with
 * NODE_REPORT_STATE true, the flag stays false and the plain overload sends nothing.
 */
package lyn.com.sdklib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import lyn.com.sdklib.http.Callback;
import lyn.com.sdklib.http.HttpUtil;

import org.apache.commons.codec.digest.DigestUtils;

public class Report {
    private static boolean report = false;
    private static String key = "";
    private static String reportUri = "";
    /**
     * Set only after the metadata has been read, so later calls with a context skip the
     * package-manager lookups.
     */
    private static boolean isGetValue = false;
    private static int sourceId = 0;
    private static String versionName = "";

    /**
     * Sorts by key through a TreeMap and joins as &k=v, and the substring(1, ...) drops the
     * leading "&". For {b=2, a=1} and appKey K the hashed text is "a=1&b=2:K". Values are hashed
     * raw, while execute sends them URL-encoded.
     */
    private static String createSign(Map<String, String> params, String appKey) {
        //将所有参数按照参数名ASCII码从小到大排序（字典序），以 key1=value1&key2=value2... 的格式拼接，
        // 再追加 ":" 和 appKey，取 MD5
        TreeMap<String, String> mapTreeMap = new TreeMap<String, String>();
        mapTreeMap.putAll(params);
        StringBuilder sortedParams = new StringBuilder();
        Set<Map.Entry<String, String>> es = mapTreeMap.entrySet();
        for (Map.Entry<String, String> entry : es) {
            sortedParams.append("&").append(entry.getKey()).append("=").append(entry.getValue());
        }
        sortedParams.append(":").append(appKey);

        return DigestUtils.md5Hex(sortedParams.toString().substring(1, sortedParams.length()));
    }

    public static void execute(String cause) {
        if (report) {
            Map<String, String> params;
            try {
                params = new HashMap<>();
                params.put("svrId", "0");
                params.put("uid", "0");
                params.put("SourceID", "" + sourceId);
                params.put("DeviceID", "0");
                params.put("scene", "SDK");
                params.put("cause", cause);
                params.put("mobile", Build.MODEL);
                params.put("time", "" + System.currentTimeMillis());
                params.put("Version", "" + versionName);
                // The signature is taken before encoding and before "Sign" is added, so Sign
                // itself is not part of the signed text.
                String sign = createSign(params, key);
                StringBuffer sb = new StringBuffer();
                // reportUri is prepended as-is, so it must already end with whatever separator
                // comes before the first key. Pairs follow in HashMap order, each with a trailing
                // "&", and Sign always comes last.
                sb.append(reportUri);
                Set<Map.Entry<String, String>> es = params.entrySet();
                for (Map.Entry<String, String> entry : es) {
                    sb.append(entry.getKey());
                    sb.append("=");
                    sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    sb.append("&");
                }
                sb.append("Sign").append("=").append(sign);
                HttpUtil.noPoolGet(sb.toString(), new Callback() {
                    @Override
                    public void success(String response) {
                        Log.i("Report", cause + "-->" + response);
                    }

                    @Override
                    public void fail(Exception e) {
                        Log.w("ReportException", "" + e.getMessage());
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void execute(String cause, Context context) {
        if (!isGetValue) {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo applicationInfo = null;
            try {
                applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo == null || applicationInfo.metaData == null) {
                    Log.e("Report", "applicationInfo and meteData is null");
                    // Returns without setting isGetValue, so the next call retries the lookup, and
                    // this cause is not reported.
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            report = applicationInfo.metaData.getBoolean("NODE_REPORT_STATE");
            key = applicationInfo.metaData.getString("REPORT_SOURCE_KEY");
            reportUri = applicationInfo.metaData.getString("CH_ReportBaseUrl");
            sourceId = applicationInfo.metaData.getInt("CH_SourceID");
            versionName = getVersionName(context);
            isGetValue = true;
        }
        execute(cause);
    }

    private static String getVersionName(Context context) {
        PackageManager pm = context.getPackageManager();
        String versionName = "";
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
