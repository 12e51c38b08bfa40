/*
 * Holds a name, cover, description and count as a JCE struct under tags 1 to 4. writeTo writes
 * name without a check, skips null cover and desc, and leaves out count when it is zero.
 */
package com.lanvenex.cast.business.record.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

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
    public void readFrom(JceInputStream input) {
        input.readString(1, true);
        throw new NullPointerException();
    }

    @Override
    public void writeTo(JceOutputStream output) {
        output.write(this.name, 1);
        if (this.cover != null) {
            output.write(this.cover, 2);
        }
        if (this.desc != null) {
            output.write(this.desc, 3);
        }
        // A count of zero is not written, unlike the count in PgcInfo, which is always written.
        if (this.count != 0) {
            output.write(this.count, 4);
        }
    }
}
