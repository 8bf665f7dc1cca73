package com.lantevia.mgmt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.AfterEach;

import stub.StandIn;

/** A test on a main window of its own, over an empty "Nodes" folder. */
public abstract class ConsoleCase {
  FolderNode root = new FolderNode("Nodes");
  MainFrameCtl ctl = Ui.console(root);
  List standIns = new ArrayList();

  /** A stand-in of the test's own, stopped when the test ends. */
  StandIn newStandIn() throws Exception {
    StandIn standIn = Elements.newStandIn();
    standIns.add(standIn);
    return standIn;
  }

  @AfterEach
  public void close() throws Exception {
    Ui.close(ctl);
    for(Iterator i = standIns.iterator(); i.hasNext(); ) ((StandIn) i.next()).stop();
  }
}
