package FenlaVik;

/**
 * The events that the Psclient engine fires through its component.
 */
public interface ComponentInterface extends SshClientEvents {
  void firePSObject(String baseType, String value);
}
