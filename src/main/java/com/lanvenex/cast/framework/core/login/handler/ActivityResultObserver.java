/*
 * Receives activity results forwarded from the host, as the QQ handler needs.
 */
package com.lanvenex.cast.framework.core.login.handler;

import android.content.Intent;

public interface ActivityResultObserver {
    void onActivityResult(int i, int i2, Intent intent);
}
