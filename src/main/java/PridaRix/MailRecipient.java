/*
 * Stores one recipient's address, display name, option text and type code. It can be cloned or
 * serialized. Each field starts empty or zero, and the constructors set only the address, or the
 * address and the type.
 */
package PridaRix;

/**
 * One mail recipient: address, name, options and type (0 To, 1 Cc, 2 Bcc).
 */
public class MailRecipient implements Cloneable, java.io.Serializable {

  private String address = "";
  private String name = "";
  private String options = "";
  /**
   * The default 0 makes a recipient created with only an address a To recipient.
   */
  private int recipientType = 0;

  public MailRecipient() {
  }

  public MailRecipient(String address) {
    this.address = address;
  }

  public MailRecipient(String address, int recipientType) {
    this.address = address;
    this.recipientType = recipientType;
  }

  public String getAddress() { return address; }
  public void setAddress(String v) throws EngineException { address = v; }
  public String getName() { return name; }
  public void setName(String v) throws EngineException { name = v; }
  public String getOptions() { return options; }
  public void setOptions(String v) throws EngineException { options = v; }
  public int getRecipientType() { return recipientType; }
  public void setRecipientType(int v) throws EngineException { recipientType = v; }

  @Override
  public Object clone() {
    try {
      // Only Strings and an int are copied, so the clone is independent of the original.
      return super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new InternalError(e);
    }
  }

}
