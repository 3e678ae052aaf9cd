package com.bridevan.sdk;

import android.content.Intent;

/**
 * The game activity's lifecycle as FDSDK hands it on to the channel; each call does nothing unless
 * overridden.
 */
public abstract class ActivityCallbackAdapter {

    public void onCreate() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onNewIntent(Intent newIntent) {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onBackPressed() {
    }
}
