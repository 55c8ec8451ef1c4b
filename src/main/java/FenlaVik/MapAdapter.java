package FenlaVik;

import java.util.Map;

/**
 * The live map view of PridaRix.ObjectMapBase under the name that the connection and channel maps
 * extend; its hooks are wrapItem and unwrapItem.
 */
public abstract class MapAdapter extends PridaRix.ObjectMapBase {

  public MapAdapter(Map map, boolean readOnly) {
    super(map, readOnly);
  }

}
