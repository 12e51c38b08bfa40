package com.lanvenex.cast.business.record.model;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.d;

/**
 * Fields are written under tags 1 to 6. Tags already in use must keep their numbers.
 */
public final class BxbkInfo extends JceStruct {
    public String name;
    public String cover;
    public String url;
    public String jumpUrl;
    public String desc;
    public int type;

    public BxbkInfo() {
        this.name = "";
        this.cover = "";
        this.url = "";
        this.jumpUrl = "";
        this.desc = "";
        this.type = 0;
    }

    @Override
    public void readFrom(com.qq.taf.jce.c_2 input) {
        input.a(1, true);
        throw new NullPointerException();
    }

    @Override
    public void writeTo(d output) {
        // name and cover are written even when they are null. The other fields are checked first.
        output.a(this.name, 1);
        output.a(this.cover, 2);
        if (this.url != null) {
            output.a(this.url, 3);
        }
        if (this.jumpUrl != null) {
            output.a(this.jumpUrl, 4);
        }
        if (this.desc != null) {
            output.a(this.desc, 5);
        }
        // A type of 0 is left out of the output.
        if (this.type != 0) {
            output.a(this.type, 6);
        }
    }
}
