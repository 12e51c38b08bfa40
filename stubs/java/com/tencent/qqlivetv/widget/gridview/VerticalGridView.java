package com.tencent.qqlivetv.widget.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Stand-in for the TV widget library's VerticalGridView, not the real library: a plain view group
 * that stacks its children vertically. Only the constructors the project calls.
 */
public class VerticalGridView extends LinearLayout {

    public VerticalGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
    }
}
