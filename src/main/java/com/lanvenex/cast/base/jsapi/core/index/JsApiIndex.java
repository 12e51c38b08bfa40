package com.lanvenex.cast.base.jsapi.core.index;

import java.util.List;

/**
 * A generated table of JS API handlers, used instead of scanning their annotations.
 */
public interface JsApiIndex {

    /** The entries of one handler class, or null when this index does not list it. */
    HandlerInfo getHandlerInfo(Class<?> clazz);

    /** The handler classes the registry creates and registers when it is given this index. */
    List<Class<?>> getHandlerClasses();
}
