package com.tencent.mtt.hippy.adapter.sharedpreferences;

import android.content.SharedPreferences;

/**
 * Stand-in for Hippy's shared preferences adapter, not the real library.
 */
public interface HippySharedPreferencesAdapter {
    SharedPreferences getSharedPreferences();
}
