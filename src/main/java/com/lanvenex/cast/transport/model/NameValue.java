/*
 * A name and value pair, such as one video definition, that can be exported as a Hippy map.
 */
package com.lanvenex.cast.transport.model;

import com.tencent.mtt.hippy.common.HippyMap;

public class NameValue {
    public String name;
    public String value;

    /**
     * Both start as empty strings, so an unfilled pair exports blanks rather than nulls.
     */
    public NameValue() {
        name = "";
        value = "";
    }

    public HippyMap toHippyMap() {
        HippyMap map = new HippyMap();
        map.pushString("name", name);
        map.pushString("value", value);
        return map;
    }
}
