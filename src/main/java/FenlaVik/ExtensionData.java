package FenlaVik;

/**
 * One certificate extension: PridaRix.CertExtensionImpl (OID, DER value and the critical flag)
 * under the name that melbevan.CertExtension wraps.
 */
public class ExtensionData extends PridaRix.CertExtensionImpl {

  public ExtensionData(String oid, byte[] value, boolean critical) {
    super(oid, value, critical);
  }

}
