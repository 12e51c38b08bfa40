/*
 * Holds a name, url, cover and count as a JCE struct under tags 1 to 4. writeTo skips url and
 * cover when they are null but always writes count, even at zero, while the other structs here
 * drop zero ints.
 */
package com.lanvenex.cast.business.record.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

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
    public void readFrom(JceInputStream input) {
        input.readString(1, true);
        throw new NullPointerException();
    }

    @Override
    public void writeTo(JceOutputStream output) {
        output.write(this.name, 1);
        if (this.url != null) {
            output.write(this.url, 2);
        }
        if (this.cover != null) {
            output.write(this.cover, 3);
        }
        // Unlike the strings above, count has no zero check, so tag 4 is present on every write.
        output.write(this.count, 4);
    }
}
