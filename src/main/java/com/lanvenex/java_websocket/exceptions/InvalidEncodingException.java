/*
 * Unchecked wrapper around an UnsupportedEncodingException; passing null throws
 * IllegalArgumentException, so the stored field is never null.
 */
package com.lanvenex.java_websocket.exceptions;

import java.io.UnsupportedEncodingException;

public class InvalidEncodingException
  extends RuntimeException
{
  private final UnsupportedEncodingException a;
  
  public InvalidEncodingException(UnsupportedEncodingException encodingException)
  {
    if (encodingException == null) {
      throw new IllegalArgumentException();
    }
    a = encodingException;
  }
}
