package com.lanvenex.cast.business.record.model;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.d;

/**
 * Only two fields exist. vid goes under tag 1 with no check, and a null title is omitted.
 */
public final class TraceHistory extends JceStruct {
    public String vid;
    public String title;

    public TraceHistory() {
        this.vid = "";
        this.title = "";
    }

    @Override
    public void readFrom(com.qq.taf.jce.c_2 input) {
        input.a(1, true);
        throw new NullPointerException();
    }

    @Override
    public void writeTo(d output) {
        output.a(this.vid, 1);
        if (this.title != null) {
            output.a(this.title, 2);
        }
    }
}
