/*
 * SeekBar that works in a script-defined double range (min, max, step) while the platform bar
 * works in whole steps. Changing min, max or step recomputes the step count as the SeekBar max and
 * then moves the progress to the stored value. toRealProgress turns a step index back into a
 * value, and the listener is stored so the controller can swap it out.
 */
package com.lanvenex.cast.framework.hippy.view;

import android.content.Context;
import android.os.Build;
import android.widget.SeekBar;

import com.lanvenex.cast.base.log.PLog;
import androidx.annotation.Keep;
import com.tencent.mtt.hippy.uimanager.HippyViewBase;
import com.tencent.mtt.hippy.uimanager.NativeGestureDispatcher;

@Keep
public class HippySliderView extends SeekBar implements HippyViewBase {

    private static final String TAG = "Hippy_HippySliderView";

    /**
     * 2 << 6 is 128, the step count used when no explicit step is set.
     */
    private static int DEFAULT_TOTAL_STEPS = 2 << 6;

    private double mMinValue = 0;

    private double mMaxValue = 0;

    private double mValue = 0;

    private double mStep = 0;

    /**
     * Used only while mStep is 0, and set to range / 128 in updateAll.
     */
    private double mStepCalculated = 0;

    private NativeGestureDispatcher mGestureDispatcher;

    private OnSeekBarChangeListener mOnSeekListener;

    public HippySliderView(Context context) {
        super(context);
        disableStateListAnimatorIfNeeded();
    }

    private void disableStateListAnimatorIfNeeded() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Clears the default state list animator on API 23 to 25.
            super.setStateListAnimator(null);
        }
    }

    private double getStepValue() {
        return mStep > 0 ? mStep : mStepCalculated;
    }

    private int getTotalSteps() {
        double totalRange = mMaxValue - mMinValue;
        double stepValue = getStepValue();
        // Rounds up so a range not divisible by the step still reaches max. Example: range 10 with
        // step 3 gives ceil(3.33) = 4 steps.
        return (int) Math.ceil(totalRange / stepValue);
    }

    private void updateAll() {
        if (mStep == 0) {
            double range = mMaxValue - mMinValue;
            // Example: min 0 and max 100 give a step of 0.78125, and ceil(100 / 0.78125) = 128
            // steps.
            mStepCalculated = range / DEFAULT_TOTAL_STEPS;
        }
        int thisSteps = getTotalSteps();
        setMax(thisSteps);
        updateValue();
    }

    private void updateValue() {
        double progressSteps = (mValue - mMinValue) / getStepValue();
        int thisSteps = getTotalSteps();
        // Values at or above max pin to the last step. Otherwise the value is rounded to the
        // nearest step; with the default step on 0..100, value 50 gives 50 / 0.78125 = 64.
        setProgress(mValue >= mMaxValue ? thisSteps : (int) Math.round(progressSteps));
    }

    public NativeGestureDispatcher getGestureDispatcher() {
        return mGestureDispatcher;
    }

    @Override
    public void setGestureDispatcher(NativeGestureDispatcher dispatcher) {
        mGestureDispatcher = dispatcher;
    }

    OnSeekBarChangeListener getOnSeekListener() {
        return mOnSeekListener;
    }

    @Override
    protected void onAttachedToWindow() {
        PLog.info(TAG, "onAttachedToWindow");
        super.onAttachedToWindow();
    }

    void setMaxValue(double max) {
        mMaxValue = max;
        updateAll();
    }

    void setMinValue(double min) {
        mMinValue = min;
        updateAll();
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        super.setOnSeekBarChangeListener(l);
        // SeekBar itself does not expose its listener, so a copy is kept here for
        // getOnSeekListener.
        mOnSeekListener = l;
    }

    void setStep(double step) {
        mStep = step;
        updateAll();
    }

    void setValue(double val) {
        mValue = val;
        updateValue();
    }

    public double toRealProgress(int progress) {
        if (progress == getMax()) {
            return mMaxValue;
        }
        // The last step returns max exactly instead of min + steps * step. Example: range 0..10
        // with step 3 gives 10 at step 4, not 12.
        return mMinValue + progress * getStepValue();
    }
}
