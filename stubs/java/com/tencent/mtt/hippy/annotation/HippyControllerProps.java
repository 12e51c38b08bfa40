package com.tencent.mtt.hippy.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for Hippy's view property annotation, not the real library: a controller method
 * (view, value) that applies the page's property of this name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface HippyControllerProps {
    String STRING = "string";
    String NUMBER = "number";
    String BOOLEAN = "boolean";

    String name();

    String defaultType() default "";
}
