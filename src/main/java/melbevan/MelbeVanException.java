package melbevan;

import PridaRix.EngineException;

/**
 * Error thrown by the components; like the other components' public error it keeps the engine's
 * code, message and cause.
 */
public class MelbeVanException extends teltetix.TelteTixException {

  public MelbeVanException(EngineException e) {
    super(e);
  }

  @Override
  public String toString() {
    return "MelbeVanException: [" + getCode() + "] " + getMessage();
  }

}
