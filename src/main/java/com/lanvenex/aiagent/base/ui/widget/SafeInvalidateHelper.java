package com.lanvenex.aiagent.base.ui.widget;

import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.view.ViewGroup;

import com.lanvenex.aiagent.base.util.ArgChecker;
import com.lanvenex.aiagent.base.util.HandlerHelper;

/**
 * Below API 18, posts at most one pending full invalidate of a view group at a time.
 */
public class SafeInvalidateHelper {

    ViewGroup viewGroup;
    boolean invalidatePending = false;

    public SafeInvalidateHelper(ViewGroup vg) {
        // The group must not be null. Every later call reads its size and handler.
        ArgChecker.checkNotNull(vg, "viewGroup");
        viewGroup = vg;
    }

    public void postInvalidateIfClipped(Rect rect) {
        // Below API 18, a dirty rect that does not cover the whole group
        // triggers one full invalidate of the group, posted at the front of the queue.
        if (Build.VERSION.SDK_INT >= 18 || invalidatePending || rect.isEmpty() || rect
                .contains(0, 0, viewGroup.getWidth(), viewGroup.getHeight()))
            return;
        Handler h = viewGroup.getHandler();
        // The flag is set before posting, so repeated calls before the task runs post nothing
        // more.
        invalidatePending = true;
        if (h == null) {
            // A detached group has no handler, so the shared handler is used instead.
            HandlerHelper.getHandler().postAtFrontOfQueue(new InvalidateTask(this));
        } else
            h.postAtFrontOfQueue(new InvalidateTask(this));
    }
}
