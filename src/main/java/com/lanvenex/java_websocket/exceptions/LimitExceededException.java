/*
 * InvalidDataException fixed to close code 1009 that also records a limit, which b() returns;
 * constructors without a limit use Integer.MAX_VALUE.
 */
package com.lanvenex.java_websocket.exceptions;

public class LimitExceededException
  extends InvalidDataException
{
  private final int b;
  
  public LimitExceededException()
  {
    this(Integer.MAX_VALUE);
  }
  
  public int b()
  {
    return b;
  }
  
  public LimitExceededException(int limit)
  {
    super(1009);
    b = limit;
  }
  
  public LimitExceededException(String message)
  {
    this(message, Integer.MAX_VALUE);
  }
  
  public LimitExceededException(String message, int limit)
  {
    super(1009, message);
    b = limit;
  }
}
