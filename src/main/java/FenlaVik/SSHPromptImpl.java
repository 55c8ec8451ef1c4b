package FenlaVik;

/**
 * One keyboard-interactive prompt that a server sends: its text and whether the answer is echoed.
 */
public class SSHPromptImpl implements Cloneable {

  private String prompt = "";
  private boolean echo = false;

  public SSHPromptImpl() {
  }

  public SSHPromptImpl(String prompt, boolean echo) {
    this.prompt = prompt;
    this.echo = echo;
  }

  public boolean getEcho() {
    return echo;
  }

  public void setEcho(boolean echo) throws CoreException {
    this.echo = echo;
  }

  public String getPrompt() {
    return prompt;
  }

  public void setPrompt(String prompt) throws CoreException {
    this.prompt = prompt;
  }

  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e);
    }
  }

}
