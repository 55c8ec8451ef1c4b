/*
 * Holds one LDAP referral URL as a string that can be cloned. The URL starts as an empty string
 * and is set only through the constructor.
 */
package PridaRix;

/**
 * One LDAP referral URL.
 */
public class LDAPReferenceData implements Cloneable {

  private String URL = "";

  public LDAPReferenceData() {
  }

  public LDAPReferenceData(String URL) {
    this.URL = URL;
  }

  public String getURL() { return URL; }

  @Override
  public Object clone() {
    try {
      // The only field is an immutable String, so the shallow copy is fully independent.
      return super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new InternalError(e);
    }
  }

}
