/*
 * Carries name, cover, url, jump target, description and type as a JCE struct under tags 1 to 6.
 * writeTo writes name and cover without a check, skips the other strings when they are null, and
 * skips type when it is zero.
 */
package com.lanvenex.cast.business.record.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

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
    public void readFrom(JceInputStream input) {
        input.readString(1, true);
        throw new NullPointerException();
    }

    @Override
    public void writeTo(JceOutputStream output) {
        output.write(this.name, 1);
        output.write(this.cover, 2);
        // A null string here produces no tag at all, but an empty string is still written.
        if (this.url != null) {
            output.write(this.url, 3);
        }
        if (this.jumpUrl != null) {
            output.write(this.jumpUrl, 4);
        }
        if (this.desc != null) {
            output.write(this.desc, 5);
        }
        // A type of zero is treated as unset and is not written under tag 6.
        if (this.type != 0) {
            output.write(this.type, 6);
        }
    }
}
