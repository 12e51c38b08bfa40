package com.lanvenex.cast.business.record.model;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.d;

/**
 * Fields are written under tags 1 to 4. Only name is written without a check.
 */
public final class StarInfo extends JceStruct {
    public String name;
    public String avatar;
    public String desc;
    public int rank;

    public StarInfo() {
        this.name = "";
        this.avatar = "";
        this.desc = "";
        this.rank = 0;
    }

    @Override
    public void readFrom(com.qq.taf.jce.c_2 input) {
        input.a(1, true);
        throw new NullPointerException();
    }

    @Override
    public void writeTo(d output) {
        output.a(this.name, 1);
        if (this.avatar != null) {
            output.a(this.avatar, 2);
        }
        if (this.desc != null) {
            output.a(this.desc, 3);
        }
        // A rank of 0 is left out, so a reader sees it as missing.
        if (this.rank != 0) {
            output.a(this.rank, 4);
        }
    }
}
