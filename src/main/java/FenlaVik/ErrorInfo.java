package FenlaVik;

/**
 * CoreException under the name that Psclient and its engine catch.
 */
public class ErrorInfo extends CoreException {

  public ErrorInfo(int code, String message) {
    super(code, message);
  }

  public ErrorInfo(Throwable cause, int code, String message) {
    super(cause, code, message);
  }

}
