/*
 * Runtime-retained method annotation naming the module and function a handler receives, with a
 * ThreadMode defaulting to CALLER, an intercept flag defaulting to false and an integer priority
 * defaulting to 0.
 */
package com.lanvenex.cast.base.jsapi.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 供API处理方法声明使用，声明在方法上。
 *
 * <p>使用例：
 *
 * public class TestApiObject {
 *      @JsApiMethod(receiveModule = "module", receiveFunction = "method")
 *      public void ObjectMethod(String data) { }
 * }
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface JsApiMethod {
    String receiveModule();

    String receiveFunction();

    /**
     * ThreadMode.postInCaller is true only for this default.
     */
    ThreadMode threadMode() default ThreadMode.CALLER;

    /**
     * API处理方法返回值是否拦截之后的子事件修改
     */
    boolean intercept() default false;

    int priority() default 0;
}
