package com.renrolin.cdscript;

import com.renrolin.cdscript.eval.Executor;
import com.renrolin.cdscript.eval.FieldConfig;

/**
 * Container to transfer the node binding.
 */
public class BindingCollector extends NodeListCollector {
  /**
   * Both references are null until set. They are separate from the inherited lists.
   */
  private Executor primaryRef = null;
  private FieldConfig secondaryRef = null;

  /**
   * Writes the primary reference.
   * 
   * @param primaryRef The executor to store.
   */
  @SuppressWarnings("unused")
  public void setPrimaryRef(Executor primaryRef) {
    // Passing null clears the reference.
    this.primaryRef = primaryRef;
  }

  /**
   * Writes the secondary reference.
   * 
   * @param secondaryRef The field config to store.
   */
  @SuppressWarnings("unused")
  public void setSecondaryRef(FieldConfig secondaryRef) {
    // Passing null clears the reference.
    this.secondaryRef = secondaryRef;
  }

  /**
   * Get the primary reference.
   * 
   * @return The object instance.
   */
  public Executor getPrimaryRef() {
    return primaryRef;
  }

  /**
   * Get the secondary reference.
   * 
   * @return The object instance.
   */
  @SuppressWarnings("unused")
  public FieldConfig getSecondaryRef() {
    return secondaryRef;
  }
}
