/*
 * Holds a current choice and the list of available choices, each a NameValue, and exports them as
 * a Hippy map.
 */
package com.lanvenex.cast.transport.model;

import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.common.HippyMap;

import java.util.ArrayList;

public class OptionList {
    public NameValue current;
    public ArrayList<NameValue> options;

    public OptionList() {
        current = new NameValue();
        options = new ArrayList<NameValue>();
    }

    /**
     * Exports the current pair under "cur" and the options under "list" in order; an empty list
     * still yields the key.
     */
    public HippyMap toHippyMap() {
        HippyMap map = new HippyMap();
        map.pushMap("cur", current.toHippyMap());
        HippyArray array = new HippyArray();
        for(NameValue nv : options) {
            array.pushMap(nv.toHippyMap());
        }
        map.pushArray("list", array);
        return map;
    }
}
