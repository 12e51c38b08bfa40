/*
 * Forwards each tap on the bound view to H5Activity.onNaviExit; the debouncing base ignores repeat
 * taps until it re-enables itself on the main thread.
 */
package com.lanvenex.cast.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class H5ExitClickListener extends DebouncingOnClickListener {
    final H5Activity_ViewBinding binding;
    final H5Activity activity;

    H5ExitClickListener(H5Activity_ViewBinding binding, H5Activity activity) {
        this.binding = binding;
        this.activity = activity;
    }

    @Override
    public void doClick(View v) {
        activity.onNaviExit();
    }
}
