/*
 * Gives the registry's finder the methods one indexed handler class declares, plus how to handle
 * its superclasses.
 */
package com.lanvenex.cast.base.jsapi.core.index;

import com.lanvenex.cast.base.jsapi.core.JsApiMethod;

import java.util.List;

/**
 * The indexed JS API methods of one handler class.
 */
public interface HandlerInfo {

    /**
     * The class the entries belong to; method names are looked up on it.
     */
    Class<?> getHandlerClass();

    /** Info to use for the superclass, or null to look it up (or scan it) there. */
    HandlerInfo getSuperHandlerInfo();

    /** Whether the superclasses are searched for further methods. */
    boolean shouldCheckSuperclass();

    /** The entries with their Method resolved on the handler class. */
    List<JsApiMethod> getMethods();
}
