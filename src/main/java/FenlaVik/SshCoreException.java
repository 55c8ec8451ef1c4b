package FenlaVik;

/**
 * CoreException under the name that Sshclient and its engine catch.
 */
public class SshCoreException extends CoreException {

  public SshCoreException(int code, String message) {
    super(code, message);
  }

  public SshCoreException(Throwable cause, int code, String message) {
    super(cause, code, message);
  }

}
