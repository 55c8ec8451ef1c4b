/*
 * Checked wrapper for an EccRuntimeException that keeps its message and code and chains its first
 * cause that is not itself an EccRuntimeException.
 */
package telbeno;

import SyveLin.EccRuntimeException;

public class TelbeNoException extends Exception
{

  private int code;

  /**
   * Skips nested EccRuntimeException links; returns null if the chain has no other cause.
   */
  static private Throwable rootCause(Throwable exception)
  {
    while (exception != null && exception instanceof EccRuntimeException)
      exception = exception.getCause();
    return exception;
  }

  public TelbeNoException(EccRuntimeException exception)
  {
    super(exception.getMessage(), rootCause(exception));
    code = exception.getCode();
  }

  public int getCode()
  {
    return code;
  }
}
