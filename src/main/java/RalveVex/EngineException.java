package RalveVex;

/**
 * Error raised by the archive engines: a numeric code, a message and, where one exists, the
 * cause. getCode and getErrorCode give the same value.
 */
public class EngineException extends PridaRix.EngineException {

  public EngineException(int code, String message) {
    super(code, message);
  }

  public EngineException(Throwable cause, int code, String message) {
    super(cause, code, message);
  }

}
