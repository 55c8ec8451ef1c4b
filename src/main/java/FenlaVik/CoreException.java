package FenlaVik;

/**
 * Error raised by the SSH engines and the data classes: a numeric code, a message and, where one
 * exists, the cause. The engine-specific names of this package extend it.
 */
public class CoreException extends PridaRix.EngineException {

  public CoreException(int code, String message) {
    super(code, message);
  }

  public CoreException(Throwable cause, int code, String message) {
    super(cause, code, message);
  }

}
