/*
 * Finds the @JsApiMethod handler methods of a class, either from registered JsApiIndex tables or
 * by reflection, and caches each result per class. Both strategies walk from the class up its
 * superclass chain using a pooled FindState. That state collects methods and drops duplicates
 * keyed by module, function and thread mode. Reflection also checks modifiers and parameters, and
 * throws JsApiResolveException on any violation. A state taken with obtainState goes back through
 * collectAndRecycle, which copies the result before clearing the state.
 */
package com.lanvenex.cast.base.jsapi;

import android.util.Log;

import com.lanvenex.cast.base.jsapi.core.JsApiMethod;
import com.lanvenex.cast.base.jsapi.core.index.HandlerInfo;
import com.lanvenex.cast.base.jsapi.core.index.JsApiIndex;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

class HandlerMethodFinder {

  /**
   * Holds up to four reusable FindState objects; a null slot is empty, and every access locks the
   * array itself.
   */
  private static final FindState[] statePool = new FindState[4];

  /**
   * Every later hit returns the same list instance. Two threads that miss the same class at once
   * may both scan it, and either result is the one kept.
   */
  private final Map<Class<?>, List<JsApiMethod>> methodCache = new ConcurrentHashMap<>();

  private List<JsApiIndex> indexes;
  private boolean useIndexes;

  HandlerMethodFinder(List<JsApiIndex> subscriberIndexes, boolean useIndexes) {
    this.indexes = subscriberIndexes;
    this.useIndexes = useIndexes;
  }

  private List<JsApiMethod> findIndexedMethods(Class<?> subscriberClass) {
    FindState findState = obtainState();
    findState.initFor(subscriberClass);
    while (findState.subscriberClass != null) {
      // currentIndex still holds the previous level's info at this point, which lets findIndex
      // follow that entry's superclass link before it searches the index list.
      findState.currentIndex = findIndex(findState);
      if (findState.currentIndex == null) {
        Log.d("HandlerMethodFinder", "fallback to reflection in single class " + findState.subscriberClass);
        reflectMethods(findState);
      } else {
        List<JsApiMethod> methods = findState.currentIndex.getMethods();
        for (JsApiMethod method : methods) {
          if (findState.checkAndAdd(method.method, methodKey(method))) {
            findState.methods.add(method);
          }
        }
        if (!findState.currentIndex.shouldCheckSuperclass()) {
          findState.skipSuper = true;
        }
      }

      findState.moveToSuperclass();
    }
    return collectAndRecycle(findState);
  }

  private List<JsApiMethod> findReflectedMethods(Class<?> subscriberClass) {
    FindState findState = obtainState();
    findState.initFor(subscriberClass);
    while (findState.subscriberClass != null) {
      reflectMethods(findState);
      findState.moveToSuperclass();
    }
    return collectAndRecycle(findState);
  }

  void addIndex(JsApiIndex index) {
    // Indexes are searched in insertion order and the first match wins, so an earlier index takes
    // precedence for a class found in several.
    if (indexes == null) {
      indexes = new ArrayList<>();
    }
    indexes.add(index);
  }

  /**
   * Uses different strategies to find all methods, looking for indexes, falling back on the Java Reflection as first or last resort.
   * <p>
   * Java 反射机制是在运行状态中，对于任意一个类都能够知道这个类的所有属性和方法；
   * 并且对于任意一个对象，都能够调用它的任意一个方法和属性；这种动态获取的信息以及动态调用对象的方法的功能称为Java语言的反射机制。
   */
  List<JsApiMethod> findMethods(Class<?> subscriberClass) {
    List<JsApiMethod> methods = methodCache.get(subscriberClass);
    if (methods != null) {
      return methods;
    }
    if (useIndexes) {
      methods = findIndexedMethods(subscriberClass);
    } else {
      methods = findReflectedMethods(subscriberClass);
    }
    if (methods != null) {
      methodCache.put(subscriberClass, methods);
    }
    return methods;
  }

  private HandlerInfo findIndex(FindState findState) {
    // When the previous level's declared superclass info is for exactly the class now being
    // visited, it is used without consulting the registered indexes.
    if (findState.currentIndex != null && findState.currentIndex.getSuperHandlerInfo() != null) {
      HandlerInfo superIndexInfo = findState.currentIndex.getSuperHandlerInfo();
      if (findState.subscriberClass == superIndexInfo.getHandlerClass()) {
        return superIndexInfo;
      }
    }
    if (indexes != null) {
      for (JsApiIndex index : indexes) {
        HandlerInfo info = index.getHandlerInfo(findState.subscriberClass);
        if (info != null) {
          return info;
        }
      }
    }
    return null;
  }

  private void reflectMethods(FindState findState) {
    Method[] methods;
    try {
      methods = findState.subscriberClass.getDeclaredMethods();
    } catch (Throwable th) {
      // fall back to public methods and stop walking up the hierarchy
      methods = findState.subscriberClass.getMethods();
      findState.skipSuper = true;
    }
    int len = methods.length;
    for (int i = 0; i < len; i++) {
      Method method = methods[i];
      int modifiers = method.getModifiers();
      // Only public, non-static, non-abstract methods qualify. Any other method carrying
      // @JsApiMethod fails the whole scan.
      if (((modifiers & Modifier.PUBLIC) != 0) && ((modifiers & Modifier.STATIC) == 0) && ((modifiers & Modifier.ABSTRACT) == 0)) {
        // skip bridge and synthetic methods
        if ((modifiers & 0x1040) == 0) {
          com.lanvenex.cast.base.jsapi.annotation.JsApiMethod jsApiMethod = method.getAnnotation(com.lanvenex.cast.base.jsapi.annotation.JsApiMethod.class);
          Class<?>[] parameterTypes = method.getParameterTypes();
          // checkParams returns false only when the annotation is absent. Unannotated public
          // methods are therefore skipped quietly, while annotated ones with bad parameters throw.
          if (checkParams(method, parameterTypes, jsApiMethod)) {
            if (findState.checkAndAdd(method, annotationKey(jsApiMethod))) {
              findState.methods.add(new JsApiMethod(
                  method, jsApiMethod.receiveModule(), jsApiMethod.receiveFunction(), jsApiMethod.threadMode(), jsApiMethod.priority(), jsApiMethod.intercept()));
            }
          }
        }
      } else if (method.isAnnotationPresent(com.lanvenex.cast.base.jsapi.annotation.JsApiMethod.class)) {
        throw new JsApiResolveException(method, "must be public, non-static and non-abstract");
      }
    }
  }

  private List<JsApiMethod> collectAndRecycle(FindState findState) {
    // The list is copied first because clear() below empties findState.methods.
    ArrayList<JsApiMethod> methods = new ArrayList<>(findState.methods);
    findState.clear();
    synchronized (statePool) {
      // The state goes back into the first empty slot; when all four slots are taken, the state is
      // dropped.
      for (int i = 0; i < 4; i++) {
        if (statePool[i] == null) {
          statePool[i] = findState;
          break;
        }
      }
    }
    return methods;
  }

  private boolean checkParams(Method method, Class<?>[] parameterTypes, com.lanvenex.cast.base.jsapi.annotation.JsApiMethod annotation) {
    if (parameterTypes == null || annotation == null) {
      return false;
    }
    // Caller-thread modes take zero to two parameters: an optional JSONObject, then an optional
    // second parameter whose class is loaded by name.
    if (annotation.threadMode().postInCaller()) {
      if (parameterTypes.length > 0 && !JSONObject.class.equals(parameterTypes[0])) {
        throw new JsApiResolveException(method, "param[0] must be JSONObject ");
      }
      if (parameterTypes.length > 1) {
        Class<?> HippyMap = null;
        try {
          HippyMap = Class.forName("com.tencent.mtt.hippy.common.HippyMap");
        } catch (ClassNotFoundException e) {
          throw new JsApiResolveException(method, e.getMessage());
        }
        if (HippyMap == null || !HippyMap.equals(parameterTypes[1])) {
          throw new JsApiResolveException(method, "param[1] must be HippyMap");
        }
      }
      if (parameterTypes.length > 2) {
        throw new JsApiResolveException(method, "at most have 2 params");
      }
      return true;
    } else {
      // Other modes need exactly one JSONObject parameter; a (JSONObject, String) method throws
      // and reports 2 params.
      if (parameterTypes.length != 1) {
        throw new JsApiResolveException(method, "non-caller thread mode can only have 1 params but has " + parameterTypes.length);
      } else if (!JSONObject.class.equals(parameterTypes[0])) {
        throw new JsApiResolveException(method, "param[0] must be JSONObject");
      }
      return true;
    }
  }

  /**
   * Must build the same string as annotationKey, in the form module-function@modeName, so that
   * indexed and reflected entries met in one walk dedupe against each other.
   */
  private String methodKey(JsApiMethod method) {
    return method.module + '-' + method.function + '@' + method.threadMode.name();
  }

  private String annotationKey(com.lanvenex.cast.base.jsapi.annotation.JsApiMethod jsApiMethod) {
    return jsApiMethod.receiveModule() + '-' + jsApiMethod.receiveFunction() + '@' + jsApiMethod.threadMode().name();
  }

  private FindState obtainState() {
    synchronized (statePool) {
      for (int i = 0; i < 4; i++) {
        FindState state = statePool[i];
        if (state != null) {
          statePool[i] = null;
          return state;
        }
      }
    }
    return new FindState();
  }

  private static class FindState {
    final List<JsApiMethod> methods = new ArrayList<>();
    /**
     * Holds the first Method seen for each dedup key. Once a second method with that key arrives,
     * the entry is replaced by this FindState as a marker.
     */
    final Map<String, Object> anyMethodByKey = new HashMap<>();
    /**
     * Keyed by methodName>dedupKey; holds the most derived declaring class accepted so far for
     * that name.
     */
    final Map<String, Class> methodClassByKey = new HashMap<>();
    Class<?> subscriberClass;
    boolean skipSuper;
    HandlerInfo currentIndex;

    void initFor(Class<?> subscriberClass) {
      this.subscriberClass = subscriberClass;
      skipSuper = false;
      currentIndex = null;
    }

    void clear() {
      methods.clear();
      anyMethodByKey.clear();
      methodClassByKey.clear();
      subscriberClass = null;
      skipSuper = false;
      currentIndex = null;
    }

    /**
     * Returns whether to add the method; the first one per key passes, and on a collision the
     * earlier Method is recorded by name before the newcomer is judged. Example: Sub.onPlay and
     * Base.onPlay share the key m-f@X, and Sub passes on its own. When Base arrives, Sub is
     * recorded as onPlay>m-f@X, and Base fails because Sub is not a supertype of Base. A method
     * with a different name but the same key passes.
     */
    boolean checkAndAdd(Method method, String key) {
      Object methodObj = anyMethodByKey.put(key, method);
      if (methodObj == null) {
        return true;
      } else {
        if (methodObj instanceof Method) {
          if (!checkMethodClass((Method) methodObj, key)) {
            // The earlier method's name entry is new at this point, so this check is expected to
            // pass.
            throw new IllegalStateException();
          }
          anyMethodByKey.put(key, this);
        }
        return checkMethodClass(method, key);
      }
    }

    private boolean checkMethodClass(Method method, String key) {
      String methodKey = method.getName() + '>' + key;
      Class<?> methodClass = method.getDeclaringClass();
      Class<?> methodClassOld = methodClassByKey.put(methodKey, methodClass);
      // Passes when nothing is recorded yet, or when the recorded class equals or is a superclass
      // of this one. Because the walk goes upward, superclass copies of overridden methods fail
      // here.
      if (methodClassOld == null || methodClassOld.isAssignableFrom(methodClass)) {
        return true;
      } else {
        // put() already overwrote the entry, so the more derived class is put back.
        methodClassByKey.put(methodKey, methodClassOld);
        return false;
      }
    }

    void moveToSuperclass() {
      if (skipSuper) {
        subscriberClass = null;
      } else {
        subscriberClass = subscriberClass.getSuperclass();
        if (subscriberClass != null) {
          String superclassName = subscriberClass.getName();
          // Platform classes are never scanned, which also stops the walk before Object.
          if (superclassName.startsWith("java.") || superclassName.startsWith("javax.") || superclassName.startsWith("android.")) {
            subscriberClass = null;
          }
        }
      }
    }
  }
}
