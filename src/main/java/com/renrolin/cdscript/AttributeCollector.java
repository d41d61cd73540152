package com.renrolin.cdscript;

import java.util.HashMap;
import java.util.Map;

/**
 * Hash map wrapper with lazy instantiation.
 */
public class AttributeCollector extends NodeListCollector {
  /**
   * Internal map of attribute values by name.
   */
  private Map attributes = null;

  /**
   * Provides lazy instantiation for the map members.
   * 
   * @return A map instance.
   */
  private Map ensureAttributes() {
    if (attributes == null) {
      attributes = new HashMap();
    }
    return attributes;
  }

  /**
   * Gets a stored attribute by name.
   * 
   * @param name The name of the searched attribute.
   * @return The value of the searched attribute or null.
   */
  @SuppressWarnings("unused")
  public String getAttribute(String name) {
    // Reads without creating the map. An unknown name and an unset map both give null. Values are
    // cast to String.
    return (attributes == null) ? null : (String) attributes.get(name);
  }

  /**
   * Stores an attribute.
   * 
   * @param name The name of the stored attribute.
   * @param value The value of the stored attribute.
   */
  public void setAttribute(String name, String value) {
    // A repeated name overwrites the earlier value.
    ensureAttributes().put(name, value);
  }

  /**
   * Get the attribute map.
   * 
   * @return The hash map instance or null.
   */
  public Map getAttributes() {
    // Null until the first setAttribute. Otherwise this is the live map itself.
    return attributes;
  }
}
