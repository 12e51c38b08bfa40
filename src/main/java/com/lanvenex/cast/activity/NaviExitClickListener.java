/*
 * Debounced click listener that closes a WebActivity by calling its onNaviExit method, keeping the
 * binding that created it alongside the activity.
 */
package com.lanvenex.cast.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class NaviExitClickListener extends DebouncingOnClickListener {
    final WebActivity_ViewBinding binding;
    final WebActivity activity;

    NaviExitClickListener(WebActivity_ViewBinding binding, WebActivity activity) {
        this.binding = binding;
        this.activity = activity;
    }

    @Override
    public void doClick(View view) {
        activity.onNaviExit();
    }
}
