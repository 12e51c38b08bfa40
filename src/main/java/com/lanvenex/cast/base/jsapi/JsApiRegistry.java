/*
 * Maps each module.function pair to a priority-ordered list of handler subscriptions and runs them
 * when a JS call arrives. register asks the finder for a handler's annotated methods, or adds an
 * index to the finder and registers every class it lists. subscribe inserts each method by
 * priority, and invoke walks the list while dispatch picks the thread and call matches arguments
 * to the method's parameter count. Changes to the map happen under the instance lock, while invoke
 * reads without it; the copy-on-write lists give each call a fixed snapshot.
 */
package com.lanvenex.cast.base.jsapi;

import android.os.Looper;

import com.lanvenex.cast.base.jsapi.core.JsApiMethod;
import com.lanvenex.cast.base.jsapi.core.index.JsApiIndex;
import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.utils.thread.pool.ThreadUtils;
import com.tencent.mtt.hippy.common.HippyMap;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Dispatches JS API calls (module, function) to the handler methods registered for them.
 * Handlers are found by their @JsApiMethod annotations, or through a JsApiIndex.
 */
public class JsApiRegistry {
    private static final String TAG = "JsApiRegistry";

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile JsApiRegistry instance;

    /**
     * Indexes are added to this finder, and every handler's methods are looked up through it.
     */
    private final HandlerMethodFinder finder = new HandlerMethodFinder(new ArrayList<>(), true);

    /** Keyed by "module.function"; each list is ordered by descending priority. */
    private final Map<String, CopyOnWriteArrayList<Subscription>> subscriptions = new ConcurrentHashMap<>();

    public static JsApiRegistry getInstance() {
        if (instance == null) {
            synchronized (JsApiRegistry.class) {
                if (instance == null) {
                    instance = new JsApiRegistry();
                }
            }
        }
        return instance;
    }

    private JsApiRegistry() {
    }

    /**
     * Registers a handler object. A JsApiIndex is added to the lookup, and each handler class it
     * lists is created and registered.
     */
    public void register(Object handler) {
        if (handler == null) {
            return;
        }
        if (handler instanceof JsApiIndex) {
            JsApiIndex index = (JsApiIndex) handler;
            // Taken under the same lock as subscribe, so index changes and subscription changes
            // never interleave.
            synchronized (this) {
                finder.addIndex(index);
            }
            // Each listed class is created and then registered recursively; a class that cannot be
            // created is skipped and the rest continue.
            for (Class<?> handlerClass : index.getHandlerClasses()) {
                Object created = createHandler(handlerClass);
                if (created != null) {
                    register(created);
                }
            }
            return;
        }
        // The method lookup runs outside the lock; only the map and list changes are locked.
        List<JsApiMethod> methods = finder.findMethods(handler.getClass());
        synchronized (this) {
            for (JsApiMethod method : methods) {
                subscribe(handler, method);
            }
        }
        PLog.info(TAG, "register " + handler.getClass().getName() + ", methods: " + methods.size());
    }

    private void subscribe(Object handler, JsApiMethod method) {
        String key = key(method.module, method.function);
        // This get-then-put is not atomic on its own, but subscribe only runs inside register's
        // lock, so one key never gets two lists.
        CopyOnWriteArrayList<Subscription> list = subscriptions.get(key);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            subscriptions.put(key, list);
        }
        for (Subscription existing : list) {
            // Identity on the handler plus an equal Method means registering the same object twice
            // adds nothing, while a second instance of the same class is subscribed again.
            if (existing.handler == handler && existing.method.method.equals(method.method)) {
                return;
            }
        }
        // Inserts after every entry of equal or higher priority, so equal priorities keep
        // registration order. Example: priorities [5, 3, 3] with a new 4 gives position 1; a new 3
        // gives position 3, the end.
        int position = 0;
        while (position < list.size() && list.get(position).method.priority >= method.priority) {
            position++;
        }
        list.add(position, new Subscription(handler, method));
    }

    private static Object createHandler(Class<?> handlerClass) {
        try {
            // getMethod sees public methods only, including inherited ones.
            Method getInstance = handlerClass.getMethod("getInstance");
            // A getInstance that is not static, or whose return type is not the class or a
            // subclass, is ignored and the constructor is used instead.
            if (java.lang.reflect.Modifier.isStatic(getInstance.getModifiers())
                    && handlerClass.isAssignableFrom(getInstance.getReturnType())) {
                return getInstance.invoke(null);
            }
        } catch (NoSuchMethodException e) {
            // no singleton accessor: use the no-arg constructor
        } catch (Exception e) {
            // Any failure inside getInstance itself ends here and returns null without trying the
            // constructor.
            PLog.errorWithThrowable(TAG, "can not get instance of " + handlerClass.getName(), e);
            return null;
        }
        try {
            // Only this class's own no-argument constructor; setAccessible lets a private one be
            // used.
            java.lang.reflect.Constructor<?> constructor = handlerClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            PLog.errorWithThrowable(TAG, "can not create handler " + handlerClass.getName(), e);
            return null;
        }
    }

    /**
     * Calls the handlers of module.function in priority order. The result is the last non-null
     * one returned, or the first non-null one of a handler that intercepts. Handlers that run on
     * the main or a background thread give no result. With no handler, the response carries code
     * -1 and a message, and null is returned.
     */
    public Object invoke(String module, String function, JSONObject params, HippyMap response) {
        // Read without the lock; the concurrent map and copy-on-write lists allow this while
        // registration goes on.
        List<Subscription> list = subscriptions.get(key(module, function));
        if (list == null || list.isEmpty()) {
            PLog.error(TAG, "no js api registered for " + module + "." + function);
            // With a null response, the only output is the log line and the null return.
            if (response != null) {
                response.pushInt("code", -1);
                response.pushString("msg", "no js api for " + module + "." + function);
            }
            return null;
        }
        Object result = null;
        // Iterates a snapshot, so a handler registered during this call is not run by it.
        for (Subscription subscription : list) {
            Object value = dispatch(subscription, params, response);
            if (value != null) {
                result = value;
                // Example: A (priority 10) returns "a" and B (priority 5, intercept) returns "b",
                // so the result is "b". If A intercepts, B never runs. An intercepting handler
                // that returns null does not stop the loop.
                if (subscription.method.intercept) {
                    break;
                }
            }
        }
        return result;
    }

    private Object dispatch(final Subscription subscription, final JSONObject params, final HippyMap response) {
        switch (subscription.method.threadMode) {
            case MAIN:
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    // Already on the main thread, the handler runs inline and its value counts.
                    return call(subscription, params, response);
                }
                // Posted to the main thread, so the return value is lost and the response may be
                // filled after invoke has returned.
                ThreadUtils.runOnMainThread(() -> call(subscription, params, response));
                return null;
            case BACKGROUND:
                // Runs on the pool; as with a posted main-thread call, the result never reaches
                // invoke.
                ThreadUtils.execute(() -> call(subscription, params, response));
                return null;
            case CALLER:
            // CALLER and any other mode run on the invoking thread.
            default:
                return call(subscription, params, response);
        }
    }

    private Object call(Subscription subscription, JSONObject params, HippyMap response) {
        Method method = subscription.method.method;
        Object[] args;
        // Arguments are chosen by parameter count: none for 0, params for 1, and params plus
        // response for 2.
        switch (method.getParameterTypes().length) {
            case 0:
                args = new Object[0];
                break;
            case 1:
                args = new Object[]{params};
                break;
            default:
                args = new Object[]{params, response};
                break;
        }
        try {
            return method.invoke(subscription.handler, args);
        } catch (InvocationTargetException e) {
            // The handler's own exception is logged, not the reflection wrapper around it.
            PLog.errorWithThrowable(TAG, "js api " + subscription.method + " failed", e.getCause());
        } catch (IllegalAccessException e) {
            PLog.errorWithThrowable(TAG, "js api " + subscription.method + " not accessible", e);
        }
        // Null lets invoke go on to the next handler as if this one had returned nothing.
        return null;
    }

    private static String key(String module, String function) {
        return module + "." + function;
    }

    /**
     * Pairs a handler instance with one of its methods; the instance is what the call goes to and
     * what the duplicate check compares.
     */
    private static final class Subscription {
        final Object handler;
        final JsApiMethod method;

        Subscription(Object handler, JsApiMethod method) {
            this.handler = handler;
            this.method = method;
        }
    }
}
