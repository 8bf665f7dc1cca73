/*
 * Renders each tree cell with the default renderer first, which supplies selection colours and
 * focus, then replaces its text and icon with those of the GuiNode when the value is one.
 */
package com.lantevia.mgmt;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Draws each GuiNode of the management tree with its own icon and name.
 */
public class MgmtTreeCellRenderer extends DefaultTreeCellRenderer {
  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
                                                boolean expanded, boolean leaf, int row,
                                                boolean hasFocus) {
    super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
    if(value instanceof GuiNode) {
      GuiNode node = (GuiNode) value;
      String name = node.getName();
      // A null name becomes an empty label, so the text left by the default renderer is always
      // replaced.
      setText(name == null ? "" : name);
      setIcon(node.getIcon());
    }
    return this;
  }
}
