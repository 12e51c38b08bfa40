/*
 * VerticalGridView marked with ClipToLayout and SafeInvalidateContainer, so NinePatchClippedView's
 * upward clipping walk ends here and its debug ancestor check passes; the constructors only
 * forward to the grid view.
 */
package com.lanvenex.aiagent.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.qqlivetv.widget.gridview.VerticalGridView;

public class ClipToVerticalGridView extends VerticalGridView implements ClipToLayout, SafeInvalidateContainer {

    private SafeInvalidateHelper mSafeInvalidateHelper = new SafeInvalidateHelper(this);

    public ClipToVerticalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipToVerticalGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
