/*
 * Checked exception that stores a size given at construction, which a() returns.
 */
package com.lanvenex.java_websocket.exceptions;

public class IncompleteException
  extends Exception
{
  private final int a;
  
  public IncompleteException(int preferedsize)
  {
    this.a = preferedsize;
  }
  
  public int a()
  {
    return a;
  }
}
