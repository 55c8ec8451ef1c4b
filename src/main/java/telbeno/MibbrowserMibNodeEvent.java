/*
 * Event for one MIB node, filled in field by field by Mibbrowser.fireMibNode; type, syntax and
 * access each arrive both as an int and as text.
 */
package telbeno;

import java.util.EventObject;

public class MibbrowserMibNodeEvent extends EventObject  {

  public String nodeLabel = null;
  public String nodeOid = null;
  public int nodeType = 0;
  public String nodeTypeString = null;
  public int nodeSyntax = 0;
  public String nodeSyntaxString = null;
  public int nodeAccess = 0;
  public String nodeIndex = null;
  public String nodeParentName = null;
  public String nodeDescription = null;
  public String nodeModuleName = null;
  public String nodeFileName = null;

  MibbrowserMibNodeEvent(Object source) {
    super(source);
  }
}
