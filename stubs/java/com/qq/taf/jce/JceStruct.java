// Stand-in for the JCE/TAF struct base class (com.qq.taf.jce), not the real library.
package com.qq.taf.jce;

/**
 * A struct that writes its fields under numbered tags and reads them back the same way.
 */
public abstract class JceStruct {

    public abstract void writeTo(JceOutputStream outputStream);

    public abstract void readFrom(JceInputStream inputStream);

    public void display(StringBuilder sb, int level) {
    }

    public void displaySimple(StringBuilder sb, int level) {
    }
}
