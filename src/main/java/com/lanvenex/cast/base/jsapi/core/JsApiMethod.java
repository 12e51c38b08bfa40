/*
 * Describes one JS API entry as immutable public fields. It either holds a resolved Method from
 * annotation scanning, or only a method name from an index, in which case SimpleHandlerInfo builds
 * a resolved copy later. JsApiRegistry reads priority, intercept and threadMode when ordering and
 * running calls.
 */
package com.lanvenex.cast.base.jsapi.core;

import com.lanvenex.cast.base.jsapi.annotation.ThreadMode;

import java.lang.reflect.Method;

/**
 * One JS API entry point: module and function name, the handler method that serves it, and how it
 * is run. Built from a scanned annotation (with the Method), or by an index (with the method's
 * name, resolved later by the index's HandlerInfo).
 */
public class JsApiMethod {
    /**
     * Null for entries built from a name until they are resolved.
     */
    public final Method method;
    /**
     * Always set, either from the Method or as given, so toString works before resolution.
     */
    public final String methodName;
    public final String module;
    public final String function;
    public final ThreadMode threadMode;
    /**
     * Higher runs first; equal values keep the order they were registered in.
     */
    public final int priority;
    /**
     * When set and the method returns non-null, the remaining handlers for the same call are
     * skipped.
     */
    public final boolean intercept;

    public JsApiMethod(Method method, String module, String function, ThreadMode threadMode, int priority, boolean intercept) {
        this.method = method;
        // The Method must not be null, since its name is read here.
        this.methodName = method.getName();
        this.module = module;
        this.function = function;
        this.threadMode = threadMode;
        this.priority = priority;
        this.intercept = intercept;
    }

    public JsApiMethod(String methodName, String module, String function, ThreadMode threadMode, int priority, boolean intercept) {
        this.method = null;
        this.methodName = methodName;
        this.module = module;
        this.function = function;
        this.threadMode = threadMode;
        this.priority = priority;
        this.intercept = intercept;
    }

    @Override
    public String toString() {
        return "JsApiMethod{" + module + "." + function + " -> " + methodName + ", " + threadMode + "}";
    }
}
