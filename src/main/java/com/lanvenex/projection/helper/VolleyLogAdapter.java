/*
 * Sends each Volley log call to MyLog at the matching level and returns 0; b and a are the warning
 * and error variants that take a Throwable.
 */
package com.lanvenex.projection.helper;

import com.lanvenex.common.MyLog;
import com.lanvenex.tencent.volley.VolleyLog;

class VolleyLogAdapter implements VolleyLog.Logger {
    final ProjectionHelper helper;

    VolleyLogAdapter(ProjectionHelper projectionHelper) {
        this.helper = projectionHelper;
    }

    @Override
    public int v(String str, String str2) {
        MyLog.verbose(str, str2);
        return 0;
    }

    @Override
    public int d(String str, String str2) {
        MyLog.debug(str, str2);
        return 0;
    }

    @Override
    public int i(String str, String str2) {
        MyLog.info(str, str2);
        return 0;
    }

    public int warning(String str, String str2) {
        MyLog.warning(str, str2);
        return 0;
    }

    @Override
    public int b(String str, String str2, Throwable th) {
        // With a throwable, its message is appended right after the text with no separator;
        // without one, the call falls back to the plain warning path.
        if (th != null) {
            MyLog.warning(str, str2 + th.getMessage());
        } else {
            warning(str, str2);
        }
        return 0;
    }

    @Override
    public int e(String str, String str2) {
        MyLog.error(str, str2);
        return 0;
    }

    @Override
    public int a(String str, String str2, Throwable th) {
        // Same as b, but at error level.
        if (th != null) {
            MyLog.error(str, str2 + th.getMessage());
        } else {
            e(str, str2);
        }
        return 0;
    }
}
