// Stand-in for the maker's multi-process preferences library, not the real library: every
// process reads and writes plain SharedPreferences of the given name.
package com.lanvenex.sharedpreference;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesProxy {

    /**
     * The preferences of the given name. The authority names the provider the real library
     * shares them through; plain SharedPreferences need none.
     */
    public static SharedPreferences getSharedPreferences(Context context, String authority, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
