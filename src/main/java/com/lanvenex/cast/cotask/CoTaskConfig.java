/*
 * Holds the immutable settings for one CoTask: group, thread choice, timeout, priority, and the
 * main body class plus any further ones. Every field is final and set only in the constructor, so
 * a config can be shared freely once built.
 */
package com.lanvenex.cast.cotask;

import java.util.Arrays;
import java.util.List;

/**
 * CoTask Config
 */
public class CoTaskConfig {
    /**
     * Task group name.
     */
    public final String group;
    /**
     * The method will be hosted at UI thread
     */
    public final boolean runAtUiThread;
    /**
     * Further task body classes; null when none were given.
     */
    public final List<Class<? extends CoTaskBody>> bodyClasses;
    /**
     * The expected upper bound of the method execution time.
     */
    public final long timeout;
    /**
     * CoTask method's priority.
     */
    public final int priority;
    /**
     * CoTask method's class.
     */
    public final Class<? extends CoTaskBody> bodyClass;

    public CoTaskConfig(String group, boolean runAtUiThread, long timeout,
                        int priority, Class<? extends CoTaskBody> bodyClass,
                        Class<? extends CoTaskBody>... bodyClasses) {
        this.group = group;
        this.runAtUiThread = runAtUiThread;
        // With no trailing classes, Java passes an empty array, so this becomes an empty list; it
        // is null only when null is passed explicitly. Arrays.asList gives a fixed-size view that
        // add or remove calls reject.
        this.bodyClasses = bodyClasses != null ? Arrays.asList(bodyClasses) : null;
        this.timeout = timeout;
        this.priority = priority;
        this.bodyClass = bodyClass;
    }

    @Override
    public String toString() {
        // bodyClasses is left out of this string; only the main bodyClass appears.
        return "CoTask{"
                + "group='" + group + '\''
                + ", runAtUiThread=" + runAtUiThread
                + ", timeout=" + timeout
                + ", priority=" + priority
                + ", bodyClass=" + bodyClass
                + '}';
    }
}
