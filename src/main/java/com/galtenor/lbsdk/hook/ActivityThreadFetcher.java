package com.galtenor.lbsdk.hook;

/**
 * Posted to the main looper by ActivityThreadHelper: reads the current ActivityThread there and
 * wakes the thread that waits on the lock.
 */
final class ActivityThreadFetcher implements Runnable {

    private final Object lock;

    ActivityThreadFetcher(Object lock) {
        this.lock = lock;
    }

    @Override
    public void run() {
        synchronized (lock) {
            ActivityThreadHelper.cachedActivityThread = ActivityThreadHelper.currentActivityThreadMethod.call(null);
            lock.notifyAll();
        }
    }
}
