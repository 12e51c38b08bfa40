/*
 * Routes a tap on the bound view to TestActivity.goNetAccessPage; ButterKnife's debouncing base
 * drops repeated taps until its posted re-enable runs on the main thread.
 */
package com.lanvenex.cast.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class NetAccessPageClickListener extends DebouncingOnClickListener {
    final TestActivity_ViewBinding binding;
    final TestActivity activity;

    NetAccessPageClickListener(TestActivity_ViewBinding binding, TestActivity activity) {
        this.binding = binding;
        this.activity = activity;
    }

    @Override
    public void doClick(View v) {
        activity.goNetAccessPage();
    }
}
