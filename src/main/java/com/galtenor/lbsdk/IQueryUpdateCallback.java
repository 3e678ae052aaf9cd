package com.galtenor.lbsdk;

/**
 * Gets the update platform's answer to LebianSdk.queryUpdate; 2 means no answer came in time.
 */
public interface IQueryUpdateCallback {

    void onUpdateResult(int result);
}
