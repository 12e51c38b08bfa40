/*
 * Lets code on any thread show a toast by moving the Toast creation onto the main looper.
 */
package com.lanvenex.aiagent.base.ui;

import android.content.Context;
import android.widget.Toast;

import com.lanvenex.aiagent.base.util.HandlerHelper;

/**
 * Shows a toast from any thread; the toast itself is made on the main thread.
 */
public class ToastUtils {

    public static void showToast(final Context context, final String text, final int duration) {
        // A null context is ignored; no toast is posted.
        if (context == null) {
            return;
        }
        // Posted even when already on the main thread, so the toast shows only after the current
        // main-thread message finishes.
        HandlerHelper.getHandler().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        });
    }
}
