/*
 * JCE struct holding one tagged value: a number, float, string, boolean, nested map of Value or
 * list of Value, plus a clientReserved flag. writeTo writes the fields under tags 0 to 7 in order,
 * and display and displaySimple print the same eight fields in the same order for logs. Two static
 * fields each hold a one-entry sample collection built when the class loads.
 */
package com.lanvenex.cast.business.video.model;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class Value extends JceStruct implements Cloneable {
    /**
     * Filled once by the static block below: the map with one default Value under the key "", the
     * list with one default Value.
     */
    static Map<String, Value> cache_objVal = new HashMap<>();
    static ArrayList<Value> cache_arrVal = null;
    public boolean boolVal;
    public boolean clientReserved;
    public double floatVal;
    public long intVal;
    public ArrayList<Value> arrVal;
    public Map<String, Value> objVal;
    public String strVal;
    public int valueType;

    static {
        cache_objVal.put("", new Value());
        cache_arrVal = new ArrayList<>();
        cache_arrVal.add(new Value());
    }

    public Value() {
        this.valueType = 0;
        this.intVal = 0;
        this.floatVal = 0.0;
        this.strVal = "";
        // boolVal and clientReserved start true, so a fresh Value writes true at tags 4 and 7.
        this.boolVal = true;
        this.objVal = null;
        this.arrVal = null;
        this.clientReserved = true;
    }

    @Override
    public Object clone() {
        Object obj = null;
        try {
            obj = super.clone();
            // The catch branch returns null when the inherited clone refuses to copy.
            return obj;
        } catch (CloneNotSupportedException ignored) {
            return obj;
        }
    }

    @Override
    public void display(StringBuilder sb, int i) {
        JceDisplayer displayer = new JceDisplayer(sb, i);
        displayer.display(this.valueType, "valueType");
        displayer.display(this.intVal, "intVal");
        displayer.display(this.floatVal, "floatVal");
        displayer.display(this.strVal, "strVal");
        displayer.display(this.boolVal, "boolVal");
        displayer.display(this.objVal, "objVal");
        displayer.display(this.arrVal, "arrVal");
        // The field is labelled "client_reserved" in the output, unlike its Java name.
        displayer.display(this.clientReserved, "client_reserved");
    }

    @Override
    public void displaySimple(StringBuilder sb, int i) {
        JceDisplayer displayer = new JceDisplayer(sb, i);
        // Every call passes true except the last one, which passes false.
        displayer.displaySimple(this.valueType, true);
        displayer.displaySimple(this.intVal, true);
        displayer.displaySimple(this.floatVal, true);
        displayer.displaySimple(this.strVal, true);
        displayer.displaySimple(this.boolVal, true);
        displayer.displaySimple(this.objVal, true);
        displayer.displaySimple(this.arrVal, true);
        displayer.displaySimple(this.clientReserved, false);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        Value value = (Value) obj;
        // All eight fields are compared through JceUtil.equals, in the same order as writeTo
        // writes them.
        return JceUtil.equals(this.valueType, value.valueType) && JceUtil.equals(this.intVal, value.intVal) && JceUtil.equals(this.floatVal, value.floatVal) && JceUtil.equals(this.strVal, value.strVal) && JceUtil.equals(this.boolVal, value.boolVal) && JceUtil.equals(this.objVal, value.objVal) && JceUtil.equals(this.arrVal, value.arrVal) && JceUtil.equals(this.clientReserved, value.clientReserved);
    }

    @Override
    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public void readFrom(JceInputStream inputStream) {
        inputStream.read(this.valueType, 0, true);
        throw null;
    }

    @Override
    public void writeTo(JceOutputStream outputStream) {
        // The numbers, float, boolean and flag are always written; the string, map and list only
        // when non-null, so a default Value writes tags 0, 1, 2, 3, 4 and 7.
        outputStream.write(this.valueType, 0);
        outputStream.write(this.intVal, 1);
        outputStream.write(this.floatVal, 2);
        String str = this.strVal;
        if (str != null) {
            outputStream.write(str, 3);
        }
        outputStream.write(this.boolVal, 4);
        Map<String, Value> map = this.objVal;
        if (map != null) {
            outputStream.write(map, 5);
        }
        ArrayList<Value> arrayList = this.arrVal;
        if (arrayList != null) {
            outputStream.write(arrayList, 6);
        }
        outputStream.write(this.clientReserved, 7);
    }
}
