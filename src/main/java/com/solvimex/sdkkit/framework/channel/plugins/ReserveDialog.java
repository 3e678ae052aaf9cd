/*
 * Builds and shows a non-cancelable AlertDialog on the given activity, so back presses and outside
 * taps don't close it and the button is the way out.
 */
package com.solvimex.sdkkit.framework.channel.plugins;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import java.util.Arrays;

/**
 * The reservation prompt: the first message is its title, the others its text; its one button
 * runs the callback.
 */
public class ReserveDialog {

    private final Activity activity;

    public ReserveDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(String[] messages, final ActionCallback callback) {
        // messages needs at least one entry, since messages[0] throws on an empty array. With
        // exactly one entry, subList(1, 1) is empty and the text is "". For {"Title", "a", "b"}
        // the title is "Title" and the text is "a\nb".
        new AlertDialog.Builder(activity)
                .setTitle(messages[0])
                .setMessage(TextUtils.join("\n", Arrays.asList(messages).subList(1, messages.length)))
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs on the UI thread when the button is tapped.
                        callback.onAction();
                    }
                }).show();
    }
}
