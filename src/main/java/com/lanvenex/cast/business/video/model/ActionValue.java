/*
 * Holds one value that can be an int, long, double, string, boolean, map or list, tagged by
 * valueType, and compares by value. equals and hashCode both cover all eight fields, so equal
 * instances also share a hash code and can serve as keys. Maps and lists nest further ActionValue
 * entries through ActionValueMap and ActionValueList.
 */
package com.lanvenex.cast.business.video.model;

import java.io.Serializable;

public class ActionValue implements Serializable {
    ActionValueList arrVal;
    boolean boolVal;
    double doubleVal;
    int intVal;
    long longVal;
    ActionValueMap objVal;
    String strVal;
    int valueType;

    public void setIntVal(int i) {
        this.intVal = i;
    }

    public int getIntVal() {
        return this.intVal;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The classes must match exactly, so an instance of a subclass never equals an
        // ActionValue.
        Class<?> cls = obj.getClass();
        Class<?> cls2 = ActionValue.class;
        if (cls2 != cls) {
            return false;
        }
        ActionValue actionValue = (ActionValue) obj;
        // Double.compare is used instead of ==, so two NaN values count as equal while 0.0 and
        // -0.0 do not.
        if (this.valueType != actionValue.valueType || this.intVal != actionValue.intVal || this.longVal != actionValue.longVal || Double.compare(actionValue.doubleVal, this.doubleVal) != 0 || this.boolVal != actionValue.boolVal) {
            return false;
        }
        // Each reference field is compared null-safely: two nulls are equal, and one null against
        // a non-null is not.
        String str = this.strVal;
        if (str != null) {
            if (!str.equals(actionValue.strVal)) {
                return false;
            }
        } else if (actionValue.strVal != null) {
            return false;
        }
        ActionValueMap actionValueMap = this.objVal;
        if (actionValueMap != null) {
            if (!actionValueMap.equals(actionValue.objVal)) {
                return false;
            }
        } else if (actionValue.objVal != null) {
            return false;
        }
        ActionValueList actionValueList = this.arrVal;
        if (actionValueList != null) {
            // The list is the last field checked, so its result decides the outcome.
            return actionValueList.equals(actionValue.arrVal);
        }
        if (actionValue.arrVal != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Each long and double is folded to an int by XOR of its two halves; for longVal 1L << 32,
        // (int) ((1L << 32) ^ 1) gives 1.
        long j = this.longVal;
        long doubleToLongBits = Double.doubleToLongBits(this.doubleVal);
        int i = 0;
        int i2 = ((((((((((this.valueType * 31) + this.intVal) * 31) + ((int) (j ^ (j >>> 32)))) * 31) + ((int) (doubleToLongBits ^ (doubleToLongBits >>> 32)))) * 31) + (this.strVal != null ? this.strVal.hashCode() : 0)) * 31) + (this.boolVal ? 1 : 0)) * 31;
        ActionValueMap actionValueMap = this.objVal;
        int hashCode = (i2 + (actionValueMap != null ? actionValueMap.hashCode() : 0)) * 31;
        ActionValueList actionValueList = this.arrVal;
        if (actionValueList != null) {
            i = actionValueList.hashCode();
        }
        return hashCode + i;
    }

    public void setLongVal(long j) {
        this.longVal = j;
    }

    public void setDoubleVal(double d) {
        this.doubleVal = d;
    }

    public String getStrVal() {
        return this.strVal;
    }

    public void setStrVal(String str) {
        this.strVal = str;
    }

    public void setBoolVal(boolean z) {
        this.boolVal = z;
    }

    /**
     * The ordinals run from VT_NULL = 0 to VT_ARRAY = 6.
     */
    public enum ValueType {
        VT_NULL,
        VT_INT,
        VT_FLOAT,
        VT_STRING,
        VT_BOOL,
        VT_OBJECT,
        VT_ARRAY
    }
}
