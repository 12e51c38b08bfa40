// Stand-in for the JCE/TAF helpers (com.qq.taf.jce), not the real library.
package com.qq.taf.jce;

import java.util.Objects;

/**
 * Field comparison used by the structs' equals.
 */
public final class JceUtil {
    private JceUtil() {
    }

    public static boolean equals(int a, int b) {
        return a == b;
    }

    public static boolean equals(long a, long b) {
        return a == b;
    }

    public static boolean equals(double a, double b) {
        return Double.compare(a, b) == 0;
    }

    public static boolean equals(boolean a, boolean b) {
        return a == b;
    }

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
