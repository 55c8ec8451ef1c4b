/*
 * Wraps one SSH prompt made of prompt text and an echo flag. Callers can create one empty or from
 * text and a flag, while package code can wrap an existing core object; setters rethrow
 * CoreException as MelbeVanException.
 */
package melbevan;

import FenlaVik.SSHPromptImpl;
import FenlaVik.CoreException;

public class SSHPrompt implements Cloneable {

  private SSHPromptImpl delegate = null;

  public SSHPrompt() {
    delegate = new SSHPromptImpl();
  }

  public SSHPrompt(String prompt, boolean echo) {
    delegate = new SSHPromptImpl(prompt, echo);
  }

  /**
   * Package-only constructor that wraps an existing core object; SSHPromptList uses it.
   */
  SSHPrompt(SSHPromptImpl delegate) {
    this.delegate = delegate;
  }

  SSHPromptImpl getDelegate() {
    return delegate;
  }

  public boolean getEcho(){
    return delegate.getEcho();
  }

  public void setEcho(boolean echo) throws MelbeVanException{
    try {
      delegate.setEcho(echo);
    }
    catch (CoreException e) {
      throw new MelbeVanException(e);
    }
  }

  public String getPrompt(){
    return delegate.getPrompt();
  }

  public void setPrompt(String prompt) throws MelbeVanException{
    try {
      delegate.setPrompt(prompt);
    }
    catch (CoreException e) {
      throw new MelbeVanException(e);
    }
  }

	/**
	 * Clones the core object, so the copy's prompt and echo can change independently of this one.
	 */
	public Object clone() throws CloneNotSupportedException {
    return new SSHPrompt((SSHPromptImpl)delegate.clone());
	}

}
