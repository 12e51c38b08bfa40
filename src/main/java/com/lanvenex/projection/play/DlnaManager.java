/*
 * Contract for a DLNA device finder that starts a search and reports results to a
 * DeviceScanListener.
 */
package com.lanvenex.projection.play;

import com.lanvenex.projection.a.callback.DeviceScanListener;

public interface DlnaManager {

    void startSearch();

    void setScanListener(DeviceScanListener listener);
}
