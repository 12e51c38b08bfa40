package com.lanvenex.cast.business.record.model;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.d;

/**
 * Tag 4 holds teamId and tag 5 holds url. The tag numbers differ from the field order, so
 * renumbering would break readers.
 */
public final class TeamInfo extends JceStruct {
    public String name;
    public String logo;
    public String desc;
    public int teamId;
    public String url;

    public TeamInfo() {
        this.name = "";
        this.logo = "";
        this.desc = "";
        this.teamId = 0;
        this.url = "";
    }

    @Override
    public void readFrom(com.qq.taf.jce.c_2 input) {
        input.a(1, true);
        throw new NullPointerException();
    }

    @Override
    public void writeTo(d output) {
        output.a(this.name, 1);
        if (this.logo != null) {
            output.a(this.logo, 2);
        }
        if (this.desc != null) {
            output.a(this.desc, 3);
        }
        // A teamId of 0 is omitted.
        if (this.teamId != 0) {
            output.a(this.teamId, 4);
        }
        if (this.url != null) {
            output.a(this.url, 5);
        }
    }
}
