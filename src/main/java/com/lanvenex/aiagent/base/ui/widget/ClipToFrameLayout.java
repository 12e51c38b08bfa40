/*
 * RelativeLayout that reports each child invalidation to a SafeInvalidateHelper. As a ClipToLayout
 * it ends NinePatchClippedView's upward clipping walk, and as a SafeInvalidateContainer it passes
 * that view's debug ancestor check.
 */
package com.lanvenex.aiagent.base.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.RelativeLayout;

public class ClipToFrameLayout extends RelativeLayout implements ClipToLayout, SafeInvalidateContainer {
    private SafeInvalidateHelper safeInvalidateHelper = new SafeInvalidateHelper(this);

    @Override
    public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
        ViewParent ret = super.invalidateChildInParent(location, dirty);
        // Runs after super, so the helper receives dirty as super's call left it. The parent that
        // super returned is passed back unchanged.
        safeInvalidateHelper.postInvalidateIfClipped(dirty);
        return ret;
    }

    public ClipToFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipToFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
