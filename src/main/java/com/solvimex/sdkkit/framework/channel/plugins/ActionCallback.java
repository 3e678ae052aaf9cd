/*
 * The single action that ReserveDialog runs when its button is tapped.
 */
package com.solvimex.sdkkit.framework.channel.plugins;

public interface ActionCallback {

    void onAction();
}
