/*
 * Wraps a list of ActionValue entries and serves as the list branch of ActionValue. Equality and
 * hash come from ArrayList, which compares entries in order through ActionValue.equals.
 */
package com.lanvenex.cast.business.video.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ActionValueList implements Serializable {
    private ArrayList<ActionValue> items = new ArrayList<>();

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        Class<?> cls = obj.getClass();
        Class<?> cls2 = ActionValueList.class;
        // An exact class match is required, as in ActionValue.
        if (cls2 != cls) {
            return false;
        }
        ArrayList<ActionValue> arrayList = this.items;
        ArrayList<ActionValue> arrayList2 = ((ActionValueList) obj).items;
        if (arrayList != null) {
            // ArrayList equality needs the same size and pairwise equal entries in order, so a
            // list [a, b] differs from [b, a].
            return arrayList.equals(arrayList2);
        }
        if (arrayList2 != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        ArrayList<ActionValue> arrayList = this.items;
        return arrayList != null ? arrayList.hashCode() : 0;
    }
}
