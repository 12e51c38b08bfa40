/*
 * Pairs a video id with a title as a JCE struct. vid is written under tag 1 without a check, and
 * title is written under tag 2 only when it is non-null.
 */
package com.lanvenex.cast.business.record.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class TraceHistory extends JceStruct {
    public String vid;
    public String title;

    public TraceHistory() {
        this.vid = "";
        this.title = "";
    }

    @Override
    public void readFrom(JceInputStream input) {
        input.readString(1, true);
        throw new NullPointerException();
    }

    @Override
    public void writeTo(JceOutputStream output) {
        output.write(this.vid, 1);
        if (this.title != null) {
            output.write(this.title, 2);
        }
    }
}
