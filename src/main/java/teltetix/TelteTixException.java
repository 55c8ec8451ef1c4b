package teltetix;

import PridaRix.EngineException;

/**
 * Error thrown by the components; it keeps the engine's code, message and cause.
 */
public class TelteTixException extends Exception {

  private int code = 0;

  public TelteTixException(EngineException e) {
    super(e.getMessage(), e);
    this.code = e.getCode();
  }

  public int getCode() {
    return code;
  }

  @Override
  public String toString() {
    return "TelteTixException: [" + code + "] " + getMessage();
  }

}
