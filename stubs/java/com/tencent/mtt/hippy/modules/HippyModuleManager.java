package com.tencent.mtt.hippy.modules;

import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.common.Provider;
import com.tencent.mtt.hippy.modules.javascriptmodules.HippyJavaScriptModule;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Hippy's module manager, not the real library. No page script runs: a caller plays
 * the page's part with callNativeMethod, and every call native code makes into a page-side module
 * is recorded in order (getJsCalls) instead of reaching JavaScript.
 */
public class HippyModuleManager {
    private final Map<String, Provider<? extends HippyNativeModuleBase>> providers = new HashMap<>();
    private final Map<String, HippyNativeModuleBase> modules = new HashMap<>();
    private final Map<Class<?>, Object> jsModules = new HashMap<>();
    private final List<JsCall> jsCalls = new CopyOnWriteArrayList<>();

    public synchronized void addNativeModules(
            Map<Class<? extends HippyNativeModuleBase>, Provider<? extends HippyNativeModuleBase>> map) {
        if (map == null) {
            return;
        }
        for (Map.Entry<Class<? extends HippyNativeModuleBase>, Provider<? extends HippyNativeModuleBase>> e : map.entrySet()) {
            HippyNativeModule annotation = e.getKey().getAnnotation(HippyNativeModule.class);
            if (annotation == null) {
                throw new IllegalArgumentException(e.getKey() + " has no @HippyNativeModule");
            }
            providers.put(annotation.name(), e.getValue());
        }
    }

    /**
     * The module registered under this name, created on first use; null when none is.
     */
    public synchronized HippyNativeModuleBase getNativeModule(String name) {
        HippyNativeModuleBase module = modules.get(name);
        if (module == null && providers.containsKey(name)) {
            module = providers.get(name).get();
            modules.put(name, module);
        }
        return module;
    }

    /**
     * Calls a native module method as the page would. A Promise parameter the caller leaves out is
     * supplied and returned, so the caller can read the answer; null when the method takes none.
     */
    public Promise callNativeMethod(String moduleName, String methodName, Object... args) {
        HippyNativeModuleBase module = getNativeModule(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("no native module " + moduleName);
        }
        for (Method method : module.getClass().getMethods()) {
            HippyMethod annotation = method.getAnnotation(HippyMethod.class);
            if (annotation == null || !annotation.name().equals(methodName)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            List<Object> values = new ArrayList<>(Arrays.asList(args == null ? new Object[0] : args));
            Promise promise = null;
            if (types.length == values.size() + 1 && types[types.length - 1] == Promise.class) {
                promise = new Promise();
                values.add(promise);
            } else if (types.length > 0 && types[types.length - 1] == Promise.class
                    && values.size() == types.length) {
                promise = (Promise) values.get(values.size() - 1);
            }
            try {
                method.invoke(module, values.toArray());
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            return promise;
        }
        throw new IllegalArgumentException("no method " + methodName + " in native module " + moduleName);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends HippyJavaScriptModule> T getJavaScriptModule(Class<T> moduleClass) {
        Object module = jsModules.get(moduleClass);
        if (module == null) {
            module = Proxy.newProxyInstance(moduleClass.getClassLoader(), new Class<?>[]{moduleClass},
                    (proxy, method, args) -> {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.getName().equals("equals") ? proxy == args[0]
                                    : method.getName().equals("hashCode") ? System.identityHashCode(proxy)
                                    : moduleClass.getSimpleName();
                        }
                        jsCalls.add(new JsCall(moduleClass.getSimpleName(), method.getName(),
                                args == null ? new Object[0] : args));
                        return null;
                    });
            jsModules.put(moduleClass, module);
        }
        return (T) module;
    }

    /**
     * Every call native code made into the page, oldest first.
     */
    public List<JsCall> getJsCalls() {
        return Collections.unmodifiableList(jsCalls);
    }

    public synchronized void destroy() {
        for (HippyNativeModuleBase module : modules.values()) {
            module.destroy();
        }
        modules.clear();
    }

    /**
     * One call into a page-side module: e.g. EventDispatcher.receiveNativeEvent(name, params).
     */
    public static final class JsCall {
        public final String module;
        public final String method;
        public final Object[] args;

        JsCall(String module, String method, Object[] args) {
            this.module = module;
            this.method = method;
            this.args = args;
        }

        @Override
        public String toString() {
            return module + "." + method + Arrays.toString(args);
        }
    }
}
