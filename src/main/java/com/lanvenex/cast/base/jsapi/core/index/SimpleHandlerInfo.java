/*
 * Serves an index's entries for one class, resolving name-only entries to Method objects on first
 * request and caching the result. Each call to getMethods after that returns the same unmodifiable
 * list.
 */
package com.lanvenex.cast.base.jsapi.core.index;

import com.lanvenex.cast.base.jsapi.core.JsApiMethod;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * HandlerInfo built from entries that name their method; each name is resolved to the public
 * method of that name on the handler class when the methods are first asked for.
 */
public class SimpleHandlerInfo implements HandlerInfo {
    private final Class<?> handlerClass;
    private final boolean shouldCheckSuperclass;
    private final JsApiMethod[] entries;
    /**
     * Null until the first successful getMethods call.
     */
    private volatile List<JsApiMethod> resolved;

    public SimpleHandlerInfo(Class<?> handlerClass, boolean shouldCheckSuperclass, JsApiMethod[] entries) {
        this.handlerClass = handlerClass;
        this.shouldCheckSuperclass = shouldCheckSuperclass;
        this.entries = entries;
    }

    @Override
    public Class<?> getHandlerClass() {
        return handlerClass;
    }

    @Override
    public HandlerInfo getSuperHandlerInfo() {
        // Always null, so the superclass is looked up or scanned elsewhere.
        return null;
    }

    @Override
    public boolean shouldCheckSuperclass() {
        return shouldCheckSuperclass;
    }

    @Override
    public List<JsApiMethod> getMethods() {
        // Read into a local once, so the check and the return see the same value. Two threads may
        // both resolve at once; each builds an equivalent list.
        List<JsApiMethod> methods = resolved;
        if (methods == null) {
            methods = new ArrayList<>(entries.length);
            for (JsApiMethod entry : entries) {
                // Entries that already hold a Method keep it; only name-only entries are looked
                // up.
                Method method = entry.method != null ? entry.method : findMethod(entry.methodName);
                methods.add(new JsApiMethod(method, entry.module, entry.function, entry.threadMode, entry.priority, entry.intercept));
            }
            // Unmodifiable, so a caller cannot change the list the cache shares.
            methods = Collections.unmodifiableList(methods);
            resolved = methods;
        }
        return methods;
    }

    private Method findMethod(String name) {
        for (Method method : handlerClass.getMethods()) {
            // The first public instance method with the name, inherited ones included.
            // Class.getMethods has no fixed order, so with overloads the one picked is not
            // defined; bridge methods are excluded.
            if (method.getName().equals(name) && !Modifier.isStatic(method.getModifiers()) && !method.isBridge()) {
                return method;
            }
        }
        // Thrown out of getMethods; resolved stays null, so the next call tries again.
        throw new IllegalStateException("no public method " + name + " in " + handlerClass.getName());
    }
}
