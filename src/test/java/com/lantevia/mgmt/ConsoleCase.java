package com.lantevia.mgmt;

import org.junit.jupiter.api.AfterEach;

/** A test on a main window of its own, over an empty "Nodes" folder. */
public abstract class ConsoleCase {
  FolderNode root = new FolderNode("Nodes");
  MainFrameCtl ctl = Ui.console(root);

  @AfterEach
  public void close() {
    ctl.getView().dispose();
  }
}
