package telrifen;

import RalveVex.EngineException;

/**
 * Error thrown by the archive components; it keeps the engine's code, message and cause.
 */
public class TelriFenException extends Exception {

  private int code = 0;

  public TelriFenException(EngineException e) {
    super(e.getMessage(), e.getCause() != null ? e.getCause() : e);
    this.code = e.getCode();
  }

  public int getCode() {
    return code;
  }

  @Override
  public String toString() {
    return "TelriFenException: [" + code + "] " + getMessage();
  }

}
