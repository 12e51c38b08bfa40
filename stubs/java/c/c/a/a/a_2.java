/*
 * Holds only a static entry point whose body is empty and ignores its context.
 */
package c.c.a.a;

import android.content.Context;

/**
 * Stand-in for the crash-report SDK's extra monitor (obfuscated name c.c.a.a.a_2), not the real
 * library. The stand-in monitors nothing, so starting it does nothing.
 */
public final class a_2 {

    private a_2() {
    }

    public static void a(Context context) {
    }
}
