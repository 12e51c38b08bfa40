/*
 * Satisfies HippyLogAdapter with empty methods, so init, log and upload do nothing and the upload
 * callback is never invoked.
 */
package com.lanvenex.cast.hippy.adapters;

import com.tencent.mtt.hippy.adapter.HippyLogAdapter;

public class NoopHippyLogAdapter implements HippyLogAdapter {
    @Override
    public void init(int i, String s) {

    }

    @Override
    public void log(String s, String s1) {

    }

    @Override
    public void upload(callBack callBack) {

    }
}
