package teltetix;

import PridaRix.EngineException;
import PridaRix.MailRecipient;

/**
 * Represents one recipient for the mail list.
 */
public class MessageRecipient implements Cloneable {
  /**
   * Recipient kind: To
   */
  public static final int rtTo = 0;

  /**
   * Recipient kind: CC
   */
  public static final int rtCc = 1;

  /**
   * Recipient kind: BCC
   */
  public static final int rtBCc = 2;

  /**
   * Every public accessor delegates to this record, and the list wraps and unwraps it, so the
   * record is the recipient's real state.
   */
  private MailRecipient record = null;

  /**
   * Default constructor.
   */
  public MessageRecipient() {
    super();
    this.record = new MailRecipient();
  }

  /**
   * Creates an object with the specified address
   */
  public MessageRecipient(String address) {
    super();
    this.record = new MailRecipient(address);
  }

  /**
   * Creates an object with the specified address and recipient type
   */
  public MessageRecipient(String address, int recipientType) {
    super();
    this.record = new MailRecipient(address, recipientType);
  }

  /**
   * Wraps an existing record without copying it, so changes made through this object change the
   * record the list holds.
   */
  MessageRecipient(MailRecipient record) {
    super();
    this.record = record;
  }

  MailRecipient getRecord() {
    return this.record;
  }

  /**
   * The recipient's mail address.
   */
  public String getAddress() {
    return this.record.getAddress();
  }

  /**
   * The recipient's mail address.
   */
  public void setAddress(String address) throws TelteTixException {
    // Engine errors are rethrown as TelteTixException, so callers handle one checked exception
    // type.
    try {
      this.record.setAddress(address);
    } catch (EngineException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * The recipient's name.
   */
  public String getName() {
    return this.record.getName();
  }

  /**
   * The recipient's name.
   */
  public void setName(String name) throws TelteTixException {
    try {
      this.record.setName(name);
    } catch (EngineException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * The recipient's options.
   */
  public String getOptions() {
    return this.record.getOptions();
  }

  /**
   * The recipient's options.
   */
  public void setOptions(String options) throws TelteTixException {
    try {
      this.record.setOptions(options);
    } catch (EngineException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * The recipient's kind: rtTo, rtCc or rtBCc.
   */
  public int getRecipientType() {
    return this.record.getRecipientType();
  }

  /**
   * The recipient's kind: rtTo, rtCc or rtBCc.
   */
  public void setRecipientType(int recipientType) throws TelteTixException {
    try {
      this.record.setRecipientType(recipientType);
    } catch (EngineException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * Returns a new wrapper around a clone of the record, not around the same record.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    return new MessageRecipient((MailRecipient) this.record.clone());
  }
}
