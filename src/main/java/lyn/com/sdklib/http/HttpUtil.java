/*
 * Performs a one-off HTTP GET on a freshly started thread and reports the whole body as UTF-8
 * text, or any failure, to a Callback. No pool or shared state is involved, so each call costs one
 * thread.
 */
package lyn.com.sdklib.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

    /**
     * Ten seconds, used as both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT = 10000;

    /**
     * Sends a GET on a thread of its own and answers on that thread.
     */
    public static void noPoolGet(final String url, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    // Any status other than 200, including other 2xx codes, becomes an
                    // IOException, so it reaches callback.fail instead of success.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                    }
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    // try-with-resources closes the stream even if a read fails. The body is
                    // buffered whole before decoding, so a multi-byte UTF-8 character split across
                    // two 4096-byte reads still decodes correctly.
                    try (InputStream in = connection.getInputStream()) {
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            body.write(buffer, 0, n);
                        }
                    }
                    callback.success(body.toString("UTF-8"));
                } catch (Exception e) {
                    callback.fail(e);
                }
            }
        }).start();
    }
}
