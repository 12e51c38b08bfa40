/*
 * The facade d only ever passes isNativeCrash false, so an implementation's native-crash branches
 * go unused here.
 */
package c.c.a.b;

/**
 * Stand-in for the crash-report SDK's crash listener (obfuscated name a_2), not the real library.
 * The stand-in facade {@link d} calls it in this order on a crash: b(boolean) when handling
 * starts, a(6 args) for an extra message, b(6 args) for extra data, a(10 args) when the crash is
 * saved, a(boolean) when handling ends.
 */
public interface a_2 {

    boolean a(boolean isNativeCrash);

    void b(boolean isNativeCrash);

    boolean a(boolean isNativeCrash, String crashType, String crashMessage, String extraMessage, int pid,
              long timeMs, String threadName, String processName, String extraData, String stack);

    String a(boolean isNativeCrash, String crashType, String crashMessage, String stack, int pid, long timeMs);

    byte[] b(boolean isNativeCrash, String crashType, String crashMessage, String stack, int pid, long timeMs);
}
