package me.jessyan.autosize.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Stand-in for the AndroidAutoSize library's AutoSizeUtils, not the real library.
 */
public final class AutoSizeUtils {

    private AutoSizeUtils() {
    }

    /**
     * dp to px with the context's current density, rounded to the nearest pixel.
     */
    public static int dp2px(Context context, float value) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }
}
