/*
 * Holds a name, avatar, description and rank as a JCE struct under tags 1 to 4. writeTo writes
 * name without a check, skips null avatar and desc, and leaves out rank when it is zero.
 */
package com.lanvenex.cast.business.record.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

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
    public void readFrom(JceInputStream input) {
        input.readString(1, true);
        throw new NullPointerException();
    }

    @Override
    public void writeTo(JceOutputStream output) {
        output.write(this.name, 1);
        if (this.avatar != null) {
            output.write(this.avatar, 2);
        }
        if (this.desc != null) {
            output.write(this.desc, 3);
        }
        // A rank of zero counts as unset, so tag 4 is missing rather than written as 0.
        if (this.rank != 0) {
            output.write(this.rank, 4);
        }
    }
}
