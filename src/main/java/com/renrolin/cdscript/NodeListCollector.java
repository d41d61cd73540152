package com.renrolin.cdscript;

import java.util.ArrayList;
import java.util.List;

/**
 * List wrapper with lazy instantiation that tracks two independent list objects.
 */
public class NodeListCollector {
  /**
   * One internal list structure.
   */
  private List primaryItems = null;

  /**
   * Second internal list structure.
   */
  private List secondaryItems = null;

  /**
   * Provides lazy instantiation for the list members.
   * 
   * @return A list instance.
   */
  private List ensurePrimaryItems() {
    if (primaryItems == null) {
      primaryItems = new ArrayList();
    }
    return primaryItems;
  }

  /**
   * Provides lazy instantiation for the list members.
   * 
   * @return A list instance.
   */
  private List ensureSecondaryItems() {
    if (secondaryItems == null) {
      secondaryItems = new ArrayList();
    }
    return secondaryItems;
  }

  /**
   * Get the list content.
   * 
   * @return A list instance or null.
   */
  public List getPrimaryItems() {
    // Null until something was added. Unlike PairedListNode.getItems, no list is created here.
    return primaryItems;
  }

  /**
   * Takes a specific list node and adds its internal lists.<br>
   * The node's items are added to the primary list and its extras to the secondary list.
   * 
   * @param source A specific list node.
   */
  @SuppressWarnings("unused")
  public void addFrom(PairedListNode source) {
    // Lists are created only when the source has content, so an empty source leaves both getters
    // returning null.
    if (source.hasItems()) {
      // Element references are copied, not the list. Later changes to the source's list are not
      // seen here.
      ensurePrimaryItems().addAll(source.getItems());
    }
    if (source.hasExtras()) {
      ensureSecondaryItems().addAll(source.getExtras());
    }
  }

  /**
   * Writes items to the primary list member.
   * 
   * @param name The items to add.
   */
  @SuppressWarnings("unused")
  public void addPrimaryItems(List name) {
    // Null or empty input is ignored, so the list stays uncreated.
    if ((name == null) || (name.size() == 0)) {
      return;
    }
    ensurePrimaryItems().addAll(name);
  }

  /**
   * Get the second list content or null.
   * 
   * @return A list instance or null.
   */
  @SuppressWarnings("unused")
  public List getSecondaryItems() {
    // Null until something was added.
    return secondaryItems;
  }

  /**
   * Writes items to the secondary list member.
   * 
   * @param nodeList The items to add.
   */
  @SuppressWarnings("unused")
  public void addSecondaryItems(List nodeList) {
    if ((nodeList == null) || (nodeList.size() == 0)) {
      return;
    }
    ensureSecondaryItems().addAll(nodeList);
  }

  @SuppressWarnings("unused")
  public boolean hasPrimaryItems() {
    // Also false when the list was never created.
    return ((primaryItems != null) && (primaryItems.size() != 0));
  }

  public boolean hasSecondaryItems() {
    // Also false when the list was never created.
    return ((secondaryItems != null) && (secondaryItems.size() != 0));
  }
}
