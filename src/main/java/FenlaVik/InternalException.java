package FenlaVik;

/**
 * CoreException under the name that Sshdaemon and its engine catch.
 */
public class InternalException extends CoreException {

  public InternalException(int code, String message) {
    super(code, message);
  }

  public InternalException(Throwable cause, int code, String message) {
    super(cause, code, message);
  }

}
