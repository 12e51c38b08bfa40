/*
 * JCE struct naming a square tag image by URL and size; writeTo writes these fields under tags 1
 * to 3.
 */
package com.lanvenex.cast.business.video.model;

import com.lanvenex.cast.base.utils.NoProguard;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

@NoProguard
public final class SquareTag extends JceStruct {
    public int height;
    public String strPicUrl;
    public int width;

    public SquareTag() {
        this.strPicUrl = "";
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
        // The URL is skipped when null, and a height or width of 0 is not written, so a zero size
        // and an unset size produce the same output.
        String str = this.strPicUrl;
        if (str != null) {
            outputStream.write(str, 1);
        }
        int i = this.height;
        if (i != 0) {
            outputStream.write(i, 2);
        }
        int i2 = this.width;
        if (i2 != 0) {
            outputStream.write(i2, 3);
        }
    }
}
