package com.solvimex.sdkkit.framework.task;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * An HTTP POST of its data to its url; TaskManager runs it and hands it to its listener under its
 * id. The result is the response body. The context and headers that the constructor takes are
 * not used: the game config, its one caller, passes neither.
 */
public class Task {

    private static final int TIMEOUT = 10000;

    private final String url;
    private final int id;
    private final TaskListener listener;
    private byte[] data = new byte[0];
    private Object result;
    private boolean failed;

    public Task(Context context, String url, Map<String, String> headers, int id, TaskListener listener) {
        this.url = url;
        this.id = id;
        this.listener = listener;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public boolean isFailed() {
        return failed;
    }

    /** Nothing cancels a task once it is added. */
    public boolean isCanceled() {
        return false;
    }

    public Object getResult() {
        return result;
    }

    /** Runs the request; a failure or a status other than 200 marks the task failed. */
    public void execute() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data);
            }
            failed = connection.getResponseCode() != HttpURLConnection.HTTP_OK;
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            result = body.toByteArray();
        } catch (Exception e) {
            failed = true;
            result = e;
        }
    }

    public void notifyListener() {
        listener.handleTask(id, this);
    }
}
