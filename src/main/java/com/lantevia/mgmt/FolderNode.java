/*
 * Tree node for a folder that shows the Chrome "node-open" icon while its expanded flag is set,
 * and "node" otherwise.
 */
package com.lantevia.mgmt;

import javax.swing.Icon;

public class FolderNode extends GuiNode {
  private Icon expandedIcon;

  public FolderNode(String name) {
    super(name);
    setIcon(Chrome.getIcon("node"));
    expandedIcon = Chrome.getIcon("node-open");
  }

  public Icon getIcon() {
    return isExpanded() ? expandedIcon : super.getIcon();
  }

  public void setName(String name) {
    setUserObject(name);
  }
}
