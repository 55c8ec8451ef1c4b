/*
 * Read-only view of one package metadata property held in a PackagePropertyData, with every getter
 * forwarding to it. The public constructor starts an empty entry, while the package-private one
 * wraps existing data for use inside the package. clone returns a new wrapper around
 * property.clone(), so the two wrappers never share one data object.
 */
package telrifen;

import RalveVex.PackagePropertyData;

public class PackageProperty implements Cloneable {

  private PackagePropertyData property = null;

  public PackageProperty() {
    property = new PackagePropertyData();
  }


  PackageProperty(PackagePropertyData property) {
    this.property = property;
  }


  PackagePropertyData getProperty() {
    return property;
  }


  public String getDataType() {
    return property.getDataType();
  }



  public String getName() {
    return property.getName();
  }



  public String getNamespace() {
    return property.getNamespace();
  }



  public String getPropId() {
    return property.getPropId();
  }



  public String getPropSet() {
    return property.getPropSet();
  }



  public String getValue() {
    return property.getValue();
  }



  public Object clone() throws CloneNotSupportedException
  {
    return new PackageProperty((PackagePropertyData) property.clone());
  }

}
