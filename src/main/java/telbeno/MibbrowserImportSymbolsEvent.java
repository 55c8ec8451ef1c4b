/*
 * Event carrying imported symbols and their module, filled in by Mibbrowser.fireImportSymbols.
 */
package telbeno;

import java.util.EventObject;

public class MibbrowserImportSymbolsEvent extends EventObject  {

  public String symbols = null;
  public String moduleName = null;

  MibbrowserImportSymbolsEvent(Object source) {
    super(source);
  }
}
