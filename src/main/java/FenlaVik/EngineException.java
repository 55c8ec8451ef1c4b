package FenlaVik;

/**
 * CoreException under the name that Sftpserver and its engine catch.
 */
public class EngineException extends CoreException {

  public EngineException(int code, String message) {
    super(code, message);
  }

  public EngineException(Throwable cause, int code, String message) {
    super(cause, code, message);
  }

}
