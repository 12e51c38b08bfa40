/*
 * Checked exception that carries an integer close code, with an optional message or cause passed
 * to Exception; a() returns the code.
 */
package com.lanvenex.java_websocket.exceptions;

public class InvalidDataException
  extends Exception
{
  private final int a;
  
  public InvalidDataException(int closecode)
  {
    super();
    this.a = closecode;
  }
  
  public int a()
  {
    return a;
  }
  
  public InvalidDataException(int closecode, String message)
  {
    super(message);
    a = closecode;
  }
  
  public InvalidDataException(int closecode, Throwable cause)
  {
    super(cause);
    a = closecode;
  }
}
