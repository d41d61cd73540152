package com.renrolin.cdscript;

/**
 * Helper class for formating a parsed tree or subtree in a readable syntax.
 */
public class TreeNodePrinter {
  private TreeNode node = null;

  /**
   * Param constructor.
   * 
   * @param input The root TreeNode instance for formatting.
   */
  public TreeNodePrinter(TreeNode input) {
    this.node = input;
  }

  public TreeNode getNode() {
    return this.node;
  }

  @SuppressWarnings({"unused"})
  public void appendTo(StringBuffer output) {
    // Every line starts with ">". The root line has no branch marker.
    this.node.appendTo(output, ">");
  }

  /**
   * Renders the whole subtree, one node per line.
   */
  @Override public String toString() {
    StringBuffer output = new StringBuffer();
    appendTo(output);

    return output.toString();
  }
}
