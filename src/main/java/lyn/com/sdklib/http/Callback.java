/*
 * Outcome listener for an HTTP request: either the response body text or the exception that
 * stopped it.
 */
package lyn.com.sdklib.http;

public interface Callback {

    void success(String response);

    void fail(Exception e);
}
