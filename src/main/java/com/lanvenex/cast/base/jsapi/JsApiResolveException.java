/*
 * Unchecked error raised when a @JsApiMethod handler fails validation; it names the offending
 * method and the reason.
 */
package com.lanvenex.cast.base.jsapi;

import java.lang.reflect.Method;

public class JsApiResolveException extends RuntimeException {

  private Method method;
  private String reason;

  public JsApiResolveException(Method method, String reason) {
    super();
    this.method = method;
    this.reason = reason;
  }

  @Override
  public String getMessage() {
    // The message is built on each call from the stored method, so method must not be null.
    return method.getDeclaringClass().getName() + "." + method.getName() + " is a illegal @JsApiMethod method:" + reason;
  }

  @Override
  public String toString() {
    return super.toString();
  }
}
