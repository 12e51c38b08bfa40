// Stand-in for the CyberLink fork's org.cybergarage.util.Debug, not the real library. It shadows
// the served upnp-stack 1.8.0 class of the same name: same members and output, plus the fork's
// Printer hook (setPrinter) that lets the app take the stack's log lines.
package org.cybergarage.util;

import java.io.PrintStream;

public final class Debug {
    public static Debug debug = new Debug();
    public static boolean enabled = false;

    private PrintStream out = System.out;
    private Printer printer;

    public Debug() {
    }

    public synchronized PrintStream getOut() {
        return out;
    }

    public synchronized void setOut(PrintStream out) {
        this.out = out;
    }

    /**
     * With a printer set, every message and warning goes to it instead of the print stream.
     */
    public synchronized void setPrinter(Printer printer) {
        this.printer = printer;
    }

    public synchronized Printer getPrinter() {
        return printer;
    }

    public static Debug getDebug() {
        return debug;
    }

    public static final void on() {
        enabled = true;
    }

    public static final void off() {
        enabled = false;
    }

    public static boolean isOn() {
        return enabled;
    }

    public static final void message(String s) {
        if (enabled) {
            printMessage("CyberDomo message : " + s);
        }
    }

    public static final void message(String m1, String m2) {
        if (enabled) {
            printMessage("CyberDomo message : ");
            printMessage(m1);
            printMessage(m2);
        }
    }

    public static final void warning(String s) {
        printWarning("CyberDomo warning : " + s, null);
    }

    public static final void warning(String m, Exception e) {
        if (e.getMessage() == null) {
            printWarning("CyberDomo warning : " + m + " START", e);
            printWarning("CyberDomo warning : " + m + " END", null);
        } else {
            printWarning("CyberDomo warning : " + m + " (" + e.getMessage() + ")", e);
        }
    }

    public static final void warning(Exception e) {
        warning(e.getMessage(), e);
    }

    private static void printMessage(String s) {
        Printer p = debug.getPrinter();
        if (p != null) {
            p.message(s);
        } else {
            debug.getOut().println(s);
        }
    }

    private static void printWarning(String s, Exception e) {
        Printer p = debug.getPrinter();
        if (p != null) {
            p.warning(s, e);
        } else {
            debug.getOut().println(s);
            if (e != null) {
                e.printStackTrace(debug.getOut());
            }
        }
    }

    /**
     * Receives the stack's log lines once installed with setPrinter.
     */
    public abstract static class Printer {
        public abstract void message(String msg);

        /**
         * e is null for a warning without an exception.
         */
        public abstract void warning(String msg, Throwable e);
    }
}
