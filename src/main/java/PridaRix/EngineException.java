package PridaRix;

/**
 * Error raised by the engines: a numeric code, a message and, where one exists, the cause.
 */
public class EngineException extends Exception {

  private int code = 0;

  public EngineException(int code, String message) {
    super(message);
    this.code = code;
  }

  public EngineException(Throwable cause, int code, String message) {
    super(message, cause);
    this.code = code;
  }

  public int getCode() {
    return code;
  }

  /**
   * Same value as getCode.
   */
  public int getErrorCode() {
    return code;
  }

}
