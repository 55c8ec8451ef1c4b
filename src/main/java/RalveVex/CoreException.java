package RalveVex;

/**
 * The engine error under the name that the Tar and Sevenzip engines and the data records throw.
 */
public class CoreException extends EngineException {

  public CoreException(int code, String message) {
    super(code, message);
  }

  public CoreException(Throwable cause, int code, String message) {
    super(cause, code, message);
  }

}
