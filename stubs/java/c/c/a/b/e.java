/*
 * Plain setters; d reads back only dir, through getDir, when writing a report.
 */
package c.c.a.b;

/**
 * Stand-in for the crash-report SDK's strategy bean (obfuscated name e), not the real library.
 * It only keeps the values it is given; the stand-in facade {@link d} writes its reports into the
 * folder set by b(String).
 */
public class e {
    boolean c;
    boolean e;
    int cInt;
    int dInt;
    int fInt;
    int gInt;
    int hInt;
    String dir;

    public void c(boolean value) {
        c = value;
    }

    public void e(boolean value) {
        e = value;
    }

    public void c(int value) {
        cInt = value;
    }

    public void d(int value) {
        dInt = value;
    }

    public void f(int value) {
        fInt = value;
    }

    public void g(int value) {
        gInt = value;
    }

    public void h(int value) {
        hInt = value;
    }

    /**
     * Folder the crash reports are written to.
     */
    public void b(String dir) {
        this.dir = dir;
    }

    public String getDir() {
        return dir;
    }
}
