package com.lanvenex.cast.business.record.model;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.d;

/**
 * Fields are written under tags 1 to 4. name and count are always written.
 */
public final class PgcInfo extends JceStruct {
    public String name;
    public String url;
    public String cover;
    public int count;

    public PgcInfo() {
        this.name = "";
        this.url = "";
        this.cover = "";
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
        if (this.url != null) {
            output.a(this.url, 2);
        }
        if (this.cover != null) {
            output.a(this.cover, 3);
        }
        // Unlike the other structs here, a count of 0 is still written.
        output.a(this.count, 4);
    }
}
