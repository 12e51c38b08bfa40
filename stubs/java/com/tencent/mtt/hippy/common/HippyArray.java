package com.tencent.mtt.hippy.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Hippy's HippyArray, not the real library: the list payload passed between native
 * code and the page. toString writes it as JSON.
 */
public class HippyArray {
    private final List<Object> datas = new ArrayList<>();

    public void pushString(String value) {
        datas.add(value);
    }

    public void pushMap(HippyMap value) {
        datas.add(value);
    }

    public Object get(int index) {
        return datas.get(index);
    }

    public int size() {
        return datas.size();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < datas.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            HippyMap.appendJson(sb, datas.get(i));
        }
        return sb.append(']').toString();
    }
}
