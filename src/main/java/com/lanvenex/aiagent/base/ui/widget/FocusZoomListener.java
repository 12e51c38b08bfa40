/*
 * Callback invoked with a view and whether it now has focus.
 */
package com.lanvenex.aiagent.base.ui.widget;

import android.view.View;

public interface FocusZoomListener {
    void onFocusChanged(View view, boolean
            hasFocus);
}
