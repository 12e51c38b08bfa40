/*
 * Unchecked exception holding a size, which a() returns; the no-argument constructor sets that
 * size to zero.
 */
package com.lanvenex.java_websocket.exceptions;

public class IncompleteHandshakeException
  extends RuntimeException
{
  private final int a;
  
  public IncompleteHandshakeException(int size)
  {
    this.a = size;
  }
  
  public int a()
  {
    return a;
  }
  
  public IncompleteHandshakeException()
  {
    a = 0;
  }
}
