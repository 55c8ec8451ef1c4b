/*
 * Describes one trap for the trapNode callback, filled in by Mibbrowser.fireTrapNode; any field
 * left unset stays null or 0.
 */
package telbeno;

import java.util.EventObject;

public class MibbrowserTrapNodeEvent extends EventObject  {

  public String trapName = null;
  public int specificTrap = 0;
  public String trapEnterprise = null;
  public String trapVariables = null;
  public String trapDescription = null;
  public String trapReferences = null;
  public String trapModuleName = null;
  public String trapFileName = null;

  MibbrowserTrapNodeEvent(Object source) {
    super(source);
  }
}
