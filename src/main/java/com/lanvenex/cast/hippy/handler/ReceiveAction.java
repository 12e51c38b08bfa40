/*
 * Marks an ApiOpenHandler method as the handler for the listed action codes. RUNTIME retention is
 * needed because resolveActionHandlers reads it by reflection.
 */
package com.lanvenex.cast.hippy.handler;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注处理指定动作的方法
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface ReceiveAction {

    int[] receiveAction();

}
