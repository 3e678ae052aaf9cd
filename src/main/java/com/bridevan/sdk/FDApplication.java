package com.bridevan.sdk;

import android.app.Application;

/**
 * Application base class of the channel framework; the game's application extends it.
 */
public class FDApplication extends Application {
}
