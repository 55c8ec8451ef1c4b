package PridaRix;

/**
 * Implemented by Rest and Syslog: the fire methods that each engine calls to raise events.
 */
public interface ComponentInterface {

  public void fireError(int errorCode, String description);

}
