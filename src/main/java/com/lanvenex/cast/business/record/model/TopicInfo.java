package com.lanvenex.cast.business.record.model;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.d;

/**
 * Fields are written under tags 1 to 4. A null cover or desc, or a count of 0, is skipped.
 */
public final class TopicInfo extends JceStruct {
    public String name;
    public String cover;
    public String desc;
    public int count;

    public TopicInfo() {
        this.name = "";
        this.cover = "";
        this.desc = "";
        this.count = 0;
    }

    @Override
    public void readFrom(com.qq.taf.jce.c_2 input) {
        input.a(1, true);
        throw new NullPointerException();
    }

    @Override
    public void writeTo(d output) {
        output.a(this.name, 1);
        if (this.cover != null) {
            output.a(this.cover, 2);
        }
        if (this.desc != null) {
            output.a(this.desc, 3);
        }
        if (this.count != 0) {
            output.a(this.count, 4);
        }
    }
}
