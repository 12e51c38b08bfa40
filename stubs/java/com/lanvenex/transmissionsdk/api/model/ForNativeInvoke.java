// Stand-in for the maker's transmission SDK (com.lanvenex.transmissionsdk), not the real library.
package com.lanvenex.transmissionsdk.api.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that native code calls back, so it must keep its name and signature.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface ForNativeInvoke {
}
