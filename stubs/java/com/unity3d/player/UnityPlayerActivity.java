/*
 * Stand-in for the Unity engine's player activity, which is not rebuilt here: a plain Activity that
 * the game's activities extend. The engine's own view and rendering are left out.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
