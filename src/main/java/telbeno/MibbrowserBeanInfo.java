/*
 * Describes the Mibbrowser bean to builder tools: it picks icons by kind and publishes an explicit
 * property list. It attaches custom editors to the license and about properties and to the
 * enumerated node properties, so their values show as tag names or license text. Every descriptor
 * names its getter and setter by string, and these are resolved against beanClass by reflection.
 */
package telbeno;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class MibbrowserBeanInfo extends SimpleBeanInfo {

  /**
   * Every descriptor below resolves its method names against this class, so a renamed Mibbrowser
   * accessor makes the matching PropertyDescriptor constructor throw.
   */
  Class beanClass = Mibbrowser.class;

  public Image getIcon(int iconKind) {
    // SimpleBeanInfo.loadImage resolves these paths as resources relative to this class, and a
    // missing file yields null rather than an exception.
    switch (iconKind) {
      case BeanInfo.ICON_COLOR_16x16:
        return loadImage("img/gif16c/mibbrowser.gif");
      case BeanInfo.ICON_COLOR_32x32:
        return loadImage("img/gif32c/mibbrowser.gif");

      // Mono requests reuse the colour images, so each mono kind returns the same icon as the
      // colour kind of its size.
      case BeanInfo.ICON_MONO_16x16:
        return loadImage("img/gif16c/mibbrowser.gif");
      case BeanInfo.ICON_MONO_32x32:
        return loadImage("img/gif32c/mibbrowser.gif");
      // Any other kind has no icon.
      default:
        return null;
    }
  }

  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      // About and RuntimeLicense get custom editors; About's setter ignores its argument, so the
      // tool only ever shows its text.
      PropertyDescriptor about = new PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
      about.setPropertyEditorClass(MibbrowserAboutPropertyEditor.class);
      PropertyDescriptor runtimeLicense = new PropertyDescriptor("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense");
      runtimeLicense.setPropertyEditorClass(MibbrowserRuntimeLicensePropertyEditor.class);
      // exactMatch is read-write through its is-prefixed getter, while each node descriptor below
      // passes null as the write method, which makes it read-only.
      PropertyDescriptor exactMatch = new PropertyDescriptor("exactMatch", beanClass, "isExactMatch", "setExactMatch");
      exactMatch.setShortDescription("Controls the way the OID matching is done (complete or partial).");
      PropertyDescriptor nodeAccess = new PropertyDescriptor("nodeAccess", beanClass, "getNodeAccess", null);
      nodeAccess.setShortDescription("The access permissions for the selected node.");
      // The int from getNodeAccess is shown through the editor's tag table, so 2 appears as
      // accReadOnly.
      nodeAccess.setPropertyEditorClass(MibbrowserNodeAccessPropertyEditor.class);
      PropertyDescriptor nodeDescription = new PropertyDescriptor("nodeDescription", beanClass, "getNodeDescription", null);
      nodeDescription.setShortDescription("Textual description of the selected node.");
      PropertyDescriptor nodeFileName = new PropertyDescriptor("nodeFileName", beanClass, "getNodeFileName", null);
      nodeFileName.setShortDescription("The absolute path of the file where the selected node is declared.");
      PropertyDescriptor nodeFullLabel = new PropertyDescriptor("nodeFullLabel", beanClass, "getNodeFullLabel", null);
      nodeFullLabel.setShortDescription("The full label of the selected node.");
      PropertyDescriptor nodeIndex = new PropertyDescriptor("nodeIndex", beanClass, "getNodeIndex", null);
      nodeIndex.setShortDescription("The index of the node in a table.");
      PropertyDescriptor nodeLabel = new PropertyDescriptor("nodeLabel", beanClass, "getNodeLabel", null);
      nodeLabel.setShortDescription("The label of the selected node.");
      PropertyDescriptor nodeModuleName = new PropertyDescriptor("nodeModuleName", beanClass, "getNodeModuleName", null);
      nodeModuleName.setShortDescription("The name of the module where the selected node is declared.");
      PropertyDescriptor nodeOid = new PropertyDescriptor("nodeOid", beanClass, "getNodeOid", null);
      nodeOid.setShortDescription("The Object ID of the selected node.");
      PropertyDescriptor nodeSubId = new PropertyDescriptor("nodeSubId", beanClass, "getNodeSubId", null);
      nodeSubId.setShortDescription("The SubId of the currently selected node.");
      PropertyDescriptor nodeSyntax = new PropertyDescriptor("nodeSyntax", beanClass, "getNodeSyntax", null);
      nodeSyntax.setShortDescription("The syntax of the selected node.");
      nodeSyntax.setPropertyEditorClass(MibbrowserNodeSyntaxPropertyEditor.class);
      PropertyDescriptor nodeSyntaxString = new PropertyDescriptor("nodeSyntaxString", beanClass, "getNodeSyntaxString", null);
      nodeSyntaxString.setShortDescription("The node syntax of the selected node in text format.");
      PropertyDescriptor nodeType = new PropertyDescriptor("nodeType", beanClass, "getNodeType", null);
      nodeType.setShortDescription("The type of the selected node.");
      nodeType.setPropertyEditorClass(MibbrowserNodeTypePropertyEditor.class);
      PropertyDescriptor nodeTypeString = new PropertyDescriptor("nodeTypeString", beanClass, "getNodeTypeString", null);
      nodeTypeString.setShortDescription("The node type of the selected node in text format.");


      // This array sets the order in which tools list the properties: exactMatch first, then the
      // node properties, with about and runtimeLicense last.
      PropertyDescriptor rv[] = {exactMatch, nodeAccess, nodeDescription, nodeFileName, nodeFullLabel, nodeIndex, nodeLabel, nodeModuleName, nodeOid, nodeSubId, nodeSyntax, nodeSyntaxString, nodeType, nodeTypeString, about, runtimeLicense};
      return rv;
    }
    catch (IntrospectionException e) {
      // Any misnamed method lands here, and returning null makes the Introspector fall back to
      // reflection over Mibbrowser, so the custom editors and descriptions are lost.
      e.printStackTrace();
      return null;
    }
  }
}
