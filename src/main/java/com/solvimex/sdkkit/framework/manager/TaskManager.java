/*
 * A shared task runner. Each added task's network work runs on one background thread, in the order
 * the tasks were added. The task's listener is then called on the main thread.
 */
package com.solvimex.sdkkit.framework.manager;

import android.os.Handler;
import android.os.Looper;

import com.solvimex.sdkkit.framework.task.Task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks off the main thread and hands each finished task to its listener on the main thread.
 */
public class TaskManager {

    private static TaskManager instance;

    /**
     * A single thread runs tasks one at a time in submission order, so a slow request delays every
     * task queued behind it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    public void addTask(final Task task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                task.execute();
                // Posted only after execute returns, so the listener sees the task's final result
                // and failed flag, and can touch views because it runs on the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        task.notifyListener();
                    }
                });
            }
        });
    }
}
