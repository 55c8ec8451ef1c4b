/*
 * Callbacks for MIB browsing; Mibbrowser keeps a single listener, which each add replaces, and
 * calls these from its fire methods.
 */
package telbeno;

import java.util.EventListener;

public interface MibbrowserEventListener extends EventListener  {
  public void error(MibbrowserErrorEvent e);
  public void importSymbols(MibbrowserImportSymbolsEvent e);
  public void mibNode(MibbrowserMibNodeEvent e);
  public void trapNode(MibbrowserTrapNodeEvent e);
}
