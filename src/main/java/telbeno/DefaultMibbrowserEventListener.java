/*
 * No-op MibbrowserEventListener, so a subclass needs to override only the callbacks it uses.
 */
package telbeno;

public class DefaultMibbrowserEventListener implements MibbrowserEventListener {


  public void error(MibbrowserErrorEvent e) {}
  public void importSymbols(MibbrowserImportSymbolsEvent e) {}
  public void mibNode(MibbrowserMibNodeEvent e) {}
  public void trapNode(MibbrowserTrapNodeEvent e) {}

}
