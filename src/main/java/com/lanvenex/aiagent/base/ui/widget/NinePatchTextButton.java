/*
 * A Button that paints a nine-patch under its own content, stretched along the axes chosen by
 * stretchDirection with the drawable's padding placed outside the button. It optionally zooms on
 * focus through a listener chosen by zoomWhenFocused. On the first padded draw it walks up the
 * parents turning off child and padding clipping until its enlarged draw bound fits inside one or
 * the android content view is reached. A draw that requests a redraw of the root view is always
 * followed by one that does not.
 */
package com.lanvenex.aiagent.base.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;

import com.lanvenex.aiagent.base.R;
import com.lanvenex.aiagent.base.log.Logger;

public class NinePatchTextButton extends Button {
    /**
     * Growth factor applied about the button centre to the bound that parent clipping must leave
     * room for.
     */
    private float maximumScale = 1.1f;
    private Drawable ninePatch = null;
    private boolean fillHeight = false;
    private boolean fillWidth = false;
    /**
     * Scratch rect refilled by getPadding before each use.
     */
    private final Rect padding = new Rect();
    /**
     * Receives every focus change; null when zoomWhenFocused is 0 or unknown.
     */
    private FocusZoomListener focusZoomListener = null;
    /**
     * Toggled in onDraw so that only every other draw invalidates the root.
     */
    private boolean skipRootInvalidate = false;

    public NinePatchTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs, 0, 0);
    }

    public NinePatchTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs, defStyleAttr, 0);
    }

    private void loadAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyle) {
        TypedArray a = null;
        // A failure while reading is logged, and the fields already read keep their values.
        try {
            a = context.obtainStyledAttributes(attrs, R.styleable.NinePatchTextButton, defStyleAttr, defStyle);
            // 1 fills height, 2 width, 3 both; any other value fills neither.
            int direction = a.getInteger(R.styleable.NinePatchTextButton_stretchDirection, 0);
            switch (direction) {
            case 1:
                fillWidth = false;
                fillHeight = true;
                break;
            case 2:
                fillWidth = true;
                fillHeight = false;
                break;
            case 3:
                fillWidth = true;
                fillHeight = true;
                break;
            default:
                fillWidth = false;
                fillHeight = false;
                break;
            }
            // 1 picks FocusZoomEffect, 2 picks FocusScaleEffect, any other value leaves no
            // listener.
            int zoomType = a.getInteger(R.styleable.NinePatchTextButton_zoomWhenFocused, 0);
            switch (zoomType) {
            case 1:
                focusZoomListener = new FocusZoomEffect(false);
                break;
            case 2:
                focusZoomListener = new FocusScaleEffect(false);
                break;
            default:
                focusZoomListener = null;
                break;
            }
            ninePatch = a.getDrawable(R.styleable.NinePatchTextButton_ninePatch);
            maximumScale = a.getFloat(R.styleable.NinePatchTextButton_maximumScale, 1.1F);
        } catch (Exception e) {
            Logger.error("NinePatchTextButton", e);
        } finally {
            if (a != null) {
                a.recycle();
            }
        }

        if (ninePatch != null) {
            invalidate();
        }
    }

    /**
     * Invalidates the whole root view, or only this view when getRootView gives null.
     */
    private void invalidateRoot() {
        View root = getRootView();
        if (root != null) {
            root.invalidate();
        } else {
            invalidate();
        }
    }

    /**
     * Nearest ancestor with id android.R.id.content, or null.
     */
    private View getAndroidContentView() {
        ViewParent current = this.getParent();
        while (current != null && current instanceof View) {
            View v = (View) current;
            if (isAndroidContentView(v)) {
                return v;
            }
            current = current.getParent();
        }
        return null;
    }

    /**
     * Rect in this view's coordinates that the drawing may cover, cut to the content view. Example
     * with no fill: a 40x40 nine-patch with 10 padding per side on a 100x50 button gives 120 by
     * 70, times 1.1 gives 132 by 77, offset by (-16, -13) to (-16, -13, 116, 64).
     */
    private Rect getDrawBound() {
        float width = getWidth();
        float height = getHeight();

        if (ninePatch != null) {
            // 最合适的缩放大小
            Drawable current = ninePatch.getCurrent();
            if (current != null) {
                // Stretchable area
                current.getPadding(padding);
                int pw = current.getIntrinsicWidth();
                int ph = current.getIntrinsicHeight();
                int stretchW = pw - padding.left - padding.right;
                int stretchH = ph - padding.top - padding.bottom;
                int viewW = getWidth();
                int viewH = getHeight();

                float scaleX, scaleY, scale;
                scaleX = fillWidth ? viewW / (float) stretchW : 0;
                scaleY = fillHeight ? viewH / (float) stretchH : 0;
                scale = Math.max(scaleX, scaleY);
                // Scale 1 when neither axis fills, so the padding is added unscaled.
                scale = scale == 0 ? 1.0f : scale;
                width = fillWidth ? (int) (pw * scale) : (int) (viewW + padding.left * scale + padding.right * scale);
                height = fillHeight ? (int) (ph * scale) : (int) (viewH + padding.top * scale + padding.bottom * scale);
            }
        }

        // 依据缩放的基准大小, 计算缩放后尺寸
        float br, bb; // 右侧, 底部边缘相对坐标值
        br = width * maximumScale;
        bb = height * maximumScale;
        // 因为缩放中心是View的中心
        float maxDx, maxDy;
        maxDx = (br-getWidth())/2;
        maxDy = (bb-getHeight())/2;

        Rect clip = new Rect(0, 0, (int) br, (int) bb);
        clip.offset((int) -maxDx, (int) -maxDy);

        View androidContent = getAndroidContentView();
        // why androidContent is NOT ViewGroup ?
        if (androidContent != null && androidContent instanceof ViewGroup) {
            // Throws IllegalArgumentException when this view is not below the content view; the
            // clip is then used without that limit.
            try {
                Rect bound = new Rect(0, 0, androidContent.getWidth(), androidContent.getHeight());
                ViewGroup g = (ViewGroup) androidContent;
                g.offsetRectIntoDescendantCoords(this, bound);
                if (!clip.intersect(bound)) {
                    clip.setEmpty();
                }
            } catch (IllegalArgumentException e) {
                // this view is not a descendant of android.R.id.content !!??
                Logger.error("NinePatchTextButton", "getDrawBound: this view is not a descendant of android.R.id.content!!??", e);
            }
        }

        return clip;
    }

    /**
     * Set after one walk so the walk runs once per attachment; cleared on detach.
     */
    private boolean parentsClipped = false;
    /**
     * Every visited parent has its clipping turned off, including the content view or the
     * containing parent where the walk stops, and there is no layer limit. Each step converts the
     * bound into the parent's coordinates and moves upward only while the parent's rect does not
     * fully hold it.
     */
    private void disableParentClipping() {
        if (parentsClipped) {
            return;
        }

        Rect rect_T = getDrawBound();
        Rect rect_T_parent = new Rect();
        Rect parentRect = new Rect();
        View myself = this;
        View parent;

        while (myself.getParent() != null && myself.getParent() instanceof ViewGroup) {
            parent = (View) myself.getParent();
            ((ViewGroup) parent).setClipChildren(false);
            ((ViewGroup) parent).setClipToPadding(false);
            if (isAndroidContentView(parent)) {
                break;
            }

            parentRect.set(0, 0, parent.getWidth(), parent.getHeight());
            rect_T_parent.set(rect_T);
            ((ViewGroup) parent).offsetDescendantRectToMyCoords(myself, rect_T_parent);

            if (parentRect.contains(rect_T_parent)) {
                // 在父窗口的内部
                break;
            } else {
                rect_T.set(rect_T_parent);
                myself = parent;
            }
        }

        parentsClipped = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Lets the walk run again after reattachment.
        parentsClipped = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 每隔一次绘制刷新整个根View
        if (skipRootInvalidate) {
            skipRootInvalidate = false;
        } else {
            invalidateRoot();
            skipRootInvalidate = true;
        }

        // Restoring to the saved count drops drawNinePatch's scale and translate before the button
        // draws its own content over the nine-patch.
        int saveCount = canvas.getSaveCount();
        canvas.save();
        drawNinePatch(canvas);
        canvas.restoreToCount(saveCount);
        super.onDraw(canvas);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (focusZoomListener != null) {
            focusZoomListener.onFocusChanged(this, gainFocus);
        }
    }

    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();

        int[] state = getDrawableState();
        Drawable ninePatch = this.ninePatch;
        if (ninePatch != null && ninePatch.isStateful() && ninePatch.setState(state)) {
            invalidate();
        }
    }

    @SuppressLint("ResourceType")
    public void setNinePatch(int resID) {
        Drawable ninePatch = getContext().getResources().getDrawable(resID);
        if (ninePatch != null) {
            this.ninePatch = ninePatch;
            if (ninePatch.isStateful()) {
                ninePatch.setState(getDrawableState());
            }
            invalidate();
        }
    }

    /**
     * Scales the canvas so the drawable's stretchable part spans the filled axis, then centres
     * bounds that add the padding outside the button. With width fill, a 100x60 drawable with 20
     * padding per side on a 200x100 button gives scale 3.33, a canvas size of 60x30, bounds of 100
     * by 70 and a (-20, -20) translate.
     */
    private void drawNinePatch(Canvas canvas) {
        if (ninePatch == null) {
            return;
        }

        // Nine-patch drawable, resize needed
        Drawable current = ninePatch.getCurrent();
        if (current == null) {
            current = ninePatch;
        }
        // Stretchable area
        current.getPadding(padding);
        // Without padding the drawable is drawn with its existing bounds, and no parent walk runs.
        if (padding.left != 0 || padding.right != 0 || padding.top != 0 || padding.bottom != 0) {
            int pw = current.getIntrinsicWidth();
            int ph = current.getIntrinsicHeight();
            if (pw != 0 && ph != 0) {
                // Parent clipping is lifted here, on the first padded draw after layout.
                disableParentClipping();

                int stretchW = pw - padding.left - padding.right;
                int stretchH = ph - padding.top - padding.bottom;
                float viewW = getWidth();
                float viewH = getHeight();

                float scaleX, scaleY, scale;
                scaleX = fillWidth ? viewW / (float) stretchW : 0;
                scaleY = fillHeight ? viewH / (float) stretchH : 0;
                scale = Math.max(scaleX, scaleY);
                if (scale != 0) {
                    canvas.scale(scale, scale);
                    viewW /= scale;
                    viewH /= scale;
                }

                Rect bounds = current.getBounds();
                bounds.top = 0;
                bounds.left = 0;
                bounds.right = fillWidth ? pw : (int) (viewW + padding.left + padding.right);
                bounds.bottom = fillHeight ? ph : (int) (viewH + padding.top + padding.bottom);
                // Half the size difference centres the bounds, so equal padding overflows equally
                // on both sides.
                float dx = (viewW - bounds.right) * 0.5f;
                float dy = (viewH - bounds.bottom) * 0.5f;
                canvas.translate(dx, dy);
                current.setBounds(bounds);
            }
        }

        current.draw(canvas);
    }

    private static boolean isAndroidContentView(View v) {
        return android.R.id.content == v.getId();
    }
}
