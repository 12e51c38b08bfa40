/*
 * Unchecked exception that only wraps a cause and hands it to RuntimeException.
 */
package com.lanvenex.java_websocket.exceptions;

public class NotSendableException
  extends RuntimeException
{
  public NotSendableException(Throwable cause)
  {
    super(cause);
  }
}
