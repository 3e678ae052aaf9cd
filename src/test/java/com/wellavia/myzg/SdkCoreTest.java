/*
 * Checks the SDK core that DexUtil loads at start. Its reports, carrying a Sign parameter, reach
 * the URL that CH_ReportBaseUrl names in the manifest metadata. NODE_REPORT_STATE false silences
 * the reports while the core still loads. A start without metadata leaves the core unloaded until
 * DexUtil.load is called again.
 */
package com.wellavia.myzg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import lyn.com.sdklib.DexUtil;

/** Loading the SDK core at start, and the reports it sends. */
@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {

    @Before
    public void setUp() throws Exception {
        Apps.newProcess();
    }

    /**
     * Parses the query of a request that LocalServer recorded: the text between the first '?' and
     * the first space, split on '&'. Each pair is split at its first '=', and the URL-decoded
     * value goes into a key-sorted map. For example, "/r?b=2&a=x%20y ok" gives {a=x y, b=2}. A
     * pair without '=' throws.
     */
    static Map<String, String> query(String request) {
        Map<String, String> params = new TreeMap<>();
        for (String pair : request.substring(request.indexOf('?') + 1, request.indexOf(' ')).split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return params;
    }

    @Test
    public void startLoadsTheCoreWhichSendsSignedReports() throws Exception {
        try (LocalServer server = new LocalServer(200, "ok")) {
            Apps.applicationInfo().metaData.putString("CH_ReportBaseUrl", server.url("/report?"));
            Apps.start(true);

            // Waits for the init report, then checks the first request recorded, which need not be
            // the init report.
            Apps.await(() -> server.requests.stream().anyMatch(r -> query(r).get("cause").equals("SDK初始化成功")));
            Map<String, String> params = query(server.requests.get(0));
            assertEquals("1001", params.get("SourceID"));
            // The sign covers every other parameter. Decoded values are joined as key=value in key
            // order with '&', ":local-report-key" is appended, and the result is MD5-hashed to
            // lower-case hex; {A=1, B=x} signs "A=1&B=x:local-report-key".
            String sign = params.remove("Sign");
            StringBuilder sorted = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sorted.append(sorted.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
            }
            assertEquals(DigestUtils.md5Hex(sorted + ":local-report-key"), sign);
        }
        assertEquals("init com.hg.myzg with app id 1000001", ShadowLog.getLogsForTag("YvLoginInit").get(0).msg);
    }

    @Test
    public void reportsAreOffWhenTheManifestSaysSo() throws Exception {
        try (LocalServer server = new LocalServer(200, "ok")) {
            Apps.applicationInfo().metaData.putString("CH_ReportBaseUrl", server.url("/report?"));
            Apps.applicationInfo().metaData.putBoolean("NODE_REPORT_STATE", false);
            Apps.start(true);
            // A fixed pause, since the check is that nothing arrives and there is no event to wait
            // for.
            Thread.sleep(500);
            assertNotNull(DexUtil.getSdkManagerInstance());
            assertTrue(server.requests.isEmpty());
        }
    }

    @Test
    public void loadWithoutMetaDataReturnsAndCanBeRetried() {
        Bundle metaData = Apps.applicationInfo().metaData;
        // Without metadata the start leaves no core; restoring the metadata and calling load again
        // then succeeds.
        Apps.applicationInfo().metaData = null;
        MainActivity activity = Apps.start(true);
        assertNull(DexUtil.getSdkManagerInstance());

        Apps.applicationInfo().metaData = metaData;
        DexUtil.load(activity.getApplicationContext(), activity.getApplication(), activity, false);
        assertNotNull(DexUtil.getSdkManagerInstance());
    }
}
