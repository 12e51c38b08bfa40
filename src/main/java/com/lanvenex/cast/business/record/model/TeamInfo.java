/*
 * Holds a name, logo, description, numeric id and url as a JCE struct under tags 1 to 5. writeTo
 * writes name without a check and skips each later string when null and teamId when zero. url goes
 * out last under tag 5 even though it is declared after teamId.
 */
package com.lanvenex.cast.business.record.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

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
    public void readFrom(JceInputStream input) {
        input.readString(1, true);
        throw new NullPointerException();
    }

    @Override
    public void writeTo(JceOutputStream output) {
        output.write(this.name, 1);
        if (this.logo != null) {
            output.write(this.logo, 2);
        }
        if (this.desc != null) {
            output.write(this.desc, 3);
        }
        // A teamId of zero counts as unset and produces no tag 4.
        if (this.teamId != 0) {
            output.write(this.teamId, 4);
        }
        if (this.url != null) {
            output.write(this.url, 5);
        }
    }
}
