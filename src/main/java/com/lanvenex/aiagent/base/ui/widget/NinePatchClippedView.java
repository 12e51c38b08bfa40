/*
 * Draws a nine-patch scaled so its stretchable part spans the axes chosen by stretchDirection,
 * with the drawable's padding area placed outside the view's bounds. Unless autoDisableClipping is
 * off, the first draw with padding walks up the parents and, when canClip allows, turns off their
 * child and padding clipping so that overflow stays visible. getDrawBound gives the area to keep
 * clear, enlarged by maximumScale about the view centre and cut to the android content view. Below
 * API 18, invalidate also covers that area and the root view. In debug builds, attaching without a
 * SafeInvalidateContainer ancestor throws.
 */
package com.lanvenex.aiagent.base.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.core.view.ViewCompat;

import com.lanvenex.aiagent.base.R;
import com.lanvenex.aiagent.base.log.Logger;
import com.lanvenex.aiagent.base.debug.DebugFlags;

public class NinePatchClippedView extends View {

    /**
     * Growth factor applied about the view centre to the draw bound, so lifted clipping also
     * leaves room for the view drawn up to this scale.
     */
    private float maximumScale = 1.1f;
    private Drawable ninePatch = null;
    private boolean fillHeight = false;
    private boolean fillWidth = false;
    /**
     * Scratch rect refilled by getPadding in both getDrawBound and drawNinePatch; its contents
     * hold only right after that call.
     */
    private final Rect padding = new Rect();
    /**
     * When false the parent walk still runs and still sets parentsClipped, but leaves every
     * parent's clipping as it was.
     */
    private boolean canClip = true;
    /**
     * When false disableParentClipping returns at once and never sets parentsClipped.
     */
    private boolean autoDisableClipping = true;
    private boolean disableLocalCheck = false;
    /**
     * Maximum number of ancestors the walk may visit; 0 or less means no limit.
     */
    private int clipToParentLayer = 0;
    /**
     * Set after one walk so parent clipping is changed once per attachment; cleared in
     * onDetachedFromWindow.
     */
    private boolean parentsClipped = false;

    public NinePatchClippedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs, 0, 0);
    }

    public NinePatchClippedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs, defStyleAttr, 0);
    }

    private void loadAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyle) {
        // Clears the will-not-draw flag so onDraw, which paints the nine-patch, is called.
        setWillNotDraw(false);
        TypedArray a = null;
        try {
            a = context.obtainStyledAttributes(attrs, R.styleable.NinePatchClippedView, defStyleAttr, defStyle);
            // 1 fills height, 2 width, 3 both; 0 or any other value fills neither, and the
            // nine-patch is then drawn unscaled around the view.
            int direction = a.getInteger(R.styleable.NinePatchClippedView_stretchDirection, 0);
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
            ninePatch = a.getDrawable(R.styleable.NinePatchClippedView_ninePatch);
            maximumScale = a.getFloat(R.styleable.NinePatchClippedView_maximumScale, 1.1F);
            autoDisableClipping = a.getBoolean(R.styleable.NinePatchClippedView_autoDisableClipping, true);
            canClip = a.getBoolean(R.styleable.NinePatchClippedView_caniclip, true);
            disableLocalCheck = a.getBoolean(R.styleable.NinePatchClippedView_disableLocalCheck, false);
            clipToParentLayer = a.getInteger(R.styleable.NinePatchClippedView_clipToParentLayer, 0);
        } catch (Exception e) {
            Logger.error("NinePatchFrameLayout", e);
        } finally {
            if (a != null) {
                a.recycle();
            }
        }

        if (ninePatch != null) {
            invalidate();
        }
    }

    private static boolean isLegacyApi() {
        // True below API 18, where invalidate widens the dirty area itself.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * Walks up ancestor ViewGroups, carrying the draw bound into each parent's coordinates, and
     * stops at a ClipToLayout, at the clipToParentLayer-th ancestor, at the android content view,
     * or at the first parent whose rect fully holds the bound. Clipping is changed before these
     * checks, so the parent where the walk stops is changed too: with clipToParentLayer 2 and a
     * bound that overflows, the first and second parents are changed, then the walk stops.
     */
    private void disableParentClipping() {
        //仅仅禁止一次
        if (!autoDisableClipping) {
            return;
        } else {
            if (parentsClipped) {
                return;
            }
        }

        // Starts in this view's coordinates and after each step is rewritten into those of the
        // next view up.
        Rect rect_T = getDrawBound();
        Rect rect_T_parent = new Rect();
        Rect parentRect = new Rect();
        View myself = this;
        View parent;
        int curParentLayer = 0;

        while (myself.getParent() != null && myself.getParent() instanceof ViewGroup) {
            parent = (View) myself.getParent();
            curParentLayer++;
            if (verboseLog) log("descendant=" + myself + " parent=" + parent);
            if (canClip) {
                log("setParentClipFalse: " + parent);
                ((ViewGroup) parent).setClipChildren(false);
                ((ViewGroup) parent).setClipToPadding(false);
            }
            if (parent instanceof ClipToLayout) {//parent is IClipToLayout
                if (verboseLog) log("parent is IClipToLayout");
                break;
            } else if (clipToParentLayer > 0 && curParentLayer >= clipToParentLayer) {//reach parentLayer limit
                if (verboseLog) log("reach parentLayer limit: " + curParentLayer);
                break;
            } else if (isAndroidContentView(parent)) {
                if (verboseLog) log("isAndroidContentView");
                break;
            } else {
                parentRect.set(0, 0, parent.getWidth(), parent.getHeight());
                if (verboseLog) log("parentRect: " + parentRect + " descendantRect: " + rect_T);
                rect_T_parent.set(rect_T); // rect_T_parent 是 rect_T 的copy
                ((ViewGroup) parent).offsetDescendantRectToMyCoords(myself, rect_T_parent); //转换到parent的坐标系统,就是copy后的rect_T_parent
                if (verboseLog) log("offsetDescendantRectToMyCoords: " + rect_T_parent);

                if (parentRect.contains(rect_T_parent)) {
                    if (verboseLog) log("parentRect contains rect_T_parent: " + rect_T_parent);
                    // 在父窗口的内部
                    break;
                } else {
                    // The next step tests the same bound, now in this parent's coordinates,
                    // against the grandparent.
                    rect_T.set(rect_T_parent); // rect_T = rect_T_parent
                    myself = parent;
                }
            }
        }

        // Marked even when the walk stopped at the first parent, so later draws skip it until
        // detach.
        parentsClipped = true;
    }

    /**
     * Returns the nearest ancestor whose id is android.R.id.content, or null if the chain has none
     * or reaches a parent that is not a View.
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
     * Computes the rect, in this view's coordinates, that the drawing may cover. Example: a 100x60
     * nine-patch with 20 padding per side, a 200x100 view and width fill give scale 200/60 ≈ 3.33,
     * width 333 and height (int)(100 + 66.7 + 66.7) = 233. Times 1.1 that is 366.3 by 256.3,
     * offset by (-83, -78) to (-83, -78, 283, 178) before it is cut to the content view.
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
                scale = scale == 0 ? 1.0f : scale;
                // A filled axis takes the whole drawable at scale; an unfilled one keeps the view
                // size plus the scaled padding, matching the bounds drawNinePatch uses.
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
        maxDx = (br - getWidth()) / 2;
        maxDy = (bb - getHeight()) / 2;

        Rect clip = new Rect(0, 0, (int) br, (int) bb);
        clip.offset((int) -maxDx, (int) -maxDy);

        View androidContent = getAndroidContentView();
        // why androidContent is NOT ViewGroup ?
        if (androidContent != null && androidContent instanceof ViewGroup) {
            // offsetRectIntoDescendantCoords throws IllegalArgumentException when this view is not
            // a descendant, and the clip is then returned without that limit.
            try {
                Rect bound = new Rect(0, 0, androidContent.getWidth(), androidContent.getHeight());
                ViewGroup g = (ViewGroup) androidContent;
                g.offsetRectIntoDescendantCoords(this, bound);
                if (!clip.intersect(bound)) {
                    clip.setEmpty();
                }
            } catch (IllegalArgumentException e) {
                // this view is not a descendant of android.R.id.content !!??
                Logger.error("NinePatchFrameLayout",
                        "getDrawBound: this view is not a descendant of android.R.id.content!!??", e);
            }
        }

        return clip;
    }

    /**
     * Below API 18 this invalidates the draw bound joined with the view's own rect, then the root
     * view; later versions get a plain invalidate. The call from loadAttributes runs before
     * layout, when the sizes are still 0.
     */
    @Override
    public void invalidate() {
        if (isLegacyApi()) {
            Rect clip = getDrawBound();
            clip.union(0, 0, getWidth(), getHeight());
            super.invalidate(clip);

            View rootView = getRootView();
            if (rootView != null && rootView != this) {
                rootView.invalidate();
            }
        } else {
            super.invalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs the debug ancestor check on every attach.
        checkSafeInvalidateParent();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Lets the walk run again on the next padded draw after reattachment, where the parent
        // chain may differ.
        parentsClipped = false;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Restoring to the saved count undoes drawNinePatch's scale and translate before
        // super.onDraw runs.
        int saveCount = canvas.getSaveCount();
        canvas.save();
        drawNinePatch(canvas);
        canvas.restoreToCount(saveCount);
        super.onDraw(canvas);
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

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (Build.VERSION.SDK_INT < 21 && visibility == View.VISIBLE) {
            postInvalidate();
        }
    }

    /**
     * Draws the current state's drawable with its stretchable part spanning the filled axis and
     * the padding centred outside the view. With the getDrawBound numbers, the canvas is scaled by
     * 3.33, the view becomes 60x30 in canvas units, the bounds are 100 by (int)(30 + 40) = 70, and
     * translating by (-20, -20) puts 20 units, about 67 pixels, of padding past each edge.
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
        // A drawable without padding is drawn with its existing bounds, with no scaling and no
        // parent walk.
        if (padding.left != 0 || padding.right != 0 || padding.top != 0
                || padding.bottom != 0) {
            int pw = current.getIntrinsicWidth();
            int ph = current.getIntrinsicHeight();
            if (pw != 0 && ph != 0) {
                // The walk runs here, on the first padded draw, once the view has its laid-out
                // size.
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

    private static final boolean debugEnabled = DebugFlags.DEBUG;
    /**
     * Constant false, so log and the verbose calls in disableParentClipping do nothing.
     */
    private static final boolean verboseLog = false;

    private void log(String msg) {
        if (verboseLog) {
            Logger.debug("NinePatchFrameLayout", msg);
        }
    }

    private static boolean isAndroidContentView(View v) {
        return android.R.id.content == v.getId();
    }

    /**
     * 检测父容器是否安全继承
     * 防止此控件被用用做非安全更新的容器的子view
     */
    private void checkSafeInvalidateParent() {
        // Checks only in debug builds and only while attached to a window, unless disabled by attribute.
        if (!debugEnabled || !ViewCompat.isAttachedToWindow(this) || disableLocalCheck) {
            return;
        }

        ViewParent parent = getParent();
        boolean parentSafe = false;
        // Climbs every ViewParent to the top, not only View ancestors, looking for a
        // SafeInvalidateContainer.
        while (parent != null) {
            if (parent instanceof SafeInvalidateContainer) {
                parentSafe = true;
                break;
            }
            parent = parent.getParent();
        }
        // With no such ancestor the check throws.
        if (!parentSafe) {
            throw new RuntimeException("Need to be contained by a Safe Invalidate Widget, or the "
                    + "system will have an improper drawing behavior on API 17 and below.");
        }
    }
}
