/*
 * JCE struct naming a tag image by URL, type and size; writeTo writes these fields under tags 1 to
 * 4.
 */
package com.lanvenex.cast.business.video.model;

import com.lanvenex.cast.base.utils.NoProguard;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

@NoProguard
public final class OttTagImage extends JceStruct {
    public int height;
    public String strPicUrl;
    public int tagImageTyp;
    public int width;

    public OttTagImage() {
        // The URL defaults to "" rather than null, so a fresh instance still writes tag 1.
        this.strPicUrl = "";
        this.tagImageTyp = 0;
        this.height = 0;
        this.width = 0;
    }

    @Override
    public void readFrom(JceInputStream inputStream) {
        inputStream.readString(1, false);
        throw null;
    }

    @Override
    public void writeTo(JceOutputStream outputStream) {
        // The URL is written only when non-null, height and width only when non-zero, while the
        // type is always written at tag 2, even when it is 0.
        String str = this.strPicUrl;
        if (str != null) {
            outputStream.write(str, 1);
        }
        outputStream.write(this.tagImageTyp, 2);
        int i = this.height;
        if (i != 0) {
            outputStream.write(i, 3);
        }
        int i2 = this.width;
        if (i2 != 0) {
            outputStream.write(i2, 4);
        }
    }
}
