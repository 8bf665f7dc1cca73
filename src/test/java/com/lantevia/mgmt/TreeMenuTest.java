/*
 * Exercises the menus of the tree controller, folders, Lantevia trees and NetGates in the console
 * that ConsoleCase provides. Each result is checked on the live tree and, where it is saved, in
 * the tree that Config.readConfig reads back. Dialogs are answered by title and field values, and
 * changes that happen later are awaited with Ui.until.
 */
package com.lantevia.mgmt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.lantevia.mgmt.netgate.NetGateMountPoint;

import java.security.Permission;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

/** The tree's menus. */
public class TreeMenuTest extends ConsoleCase {

  @Test
  public void treeMenuShowsAboutTogglesLoggingAndExits() {
    Ui.menu(ctl, ctl.getTreeCtl(), "About...");
    Ui.answer("About", "OK");
    boolean logging = Config.logProtocol;
    Ui.menu(ctl, ctl.getTreeCtl(), "Toggle Protocol Logging");
    // Only a change in logProtocol is checked, so the test passes whichever value it starts with;
    // it is then set to false for later tests.
    Ui.until("logging toggled", () -> Config.logProtocol != logging);
    Config.logProtocol = false;
    Ui.menu(ctl, ctl.getTreeCtl(), "Root Node", "Add Folder...");
    Ui.answer("Add Folder", "OK", "name", "Lab");
    Ui.until("folder", () -> root.getChildCount() == 1);

    final int[] exit = {-1};
    // This security manager allows everything except exit, which it records and then refuses by
    // throwing, so Exit does not end the test JVM; the wait requires status 0.
    System.setSecurityManager(new SecurityManager() {
      public void checkPermission(Permission perm) {
      }

      public void checkExit(int status) {
        exit[0] = status;
        throw new SecurityException("exit");
      }
    });
    try {
      Ui.menu(ctl, ctl.getTreeCtl(), "Exit");
      Ui.until("exit", () -> exit[0] == 0);
    } finally {
      // Removed in finally, so later tests run without it.
      System.setSecurityManager(null);
    }
  }

  @Test
  public void foldersAreAddedAndRenamedButNotWithAnEmptyName() throws Exception {
    Ui.menu(ctl, root, "Add Folder...");
    // An empty name adds nothing: after the second dialog the root has exactly one child, Lab.
    Ui.answer("Add Folder", "OK", "name", "");
    Ui.menu(ctl, root, "Add Folder...");
    Ui.answer("Add Folder", "OK", "name", "Lab");
    Ui.until("folder", () -> root.getChildCount() == 1);
    final FolderNode lab = (FolderNode) root.getChildAt(0);
    Ui.menu(ctl, lab, "Rename Folder...");
    // An empty name likewise leaves the folder's name alone, and only the rename to Office takes
    // effect and is saved.
    Ui.answer("Rename Folder", "OK", "name", "");
    Ui.menu(ctl, lab, "Rename Folder...");
    Ui.answer("Rename Folder", "OK", "name", "Office");
    Ui.until("renamed", () -> "Office".equals(lab.getName()));
    assertEquals(1, root.getChildCount());
    assertEquals("Office", ((GuiNode) Config.readConfig().getChildAt(0)).getName());
  }

  @Test
  public void lanteviaTreeNeedsANumericPortAndItsPropertiesEdit() throws Exception {
    Ui.menu(ctl, root, "Add Lantevia Tree...");
    // The non-numeric port x2 keeps the dialog open and brings up an error naming x2; nothing is
    // added until the port in the open dialog is changed to 2222.
    Ui.answer("Add Lantevia Tree", "OK", "name", "tree", "host", "127.0.0.1", "port", "x2",
              "service", "exgateway", "user", "oper");
    JDialog dlg = Ui.showing("Add Lantevia Tree");
    assertNotNull(dlg, "a bad port keeps the dialog open");
    Elements.error(ctl, "x2");
    assertEquals(0, root.getChildCount());
    Ui.answer("Add Lantevia Tree", "OK", "port", "2222");
    Ui.until("tree", () -> root.getChildCount() == 1);
    VompMountPoint tree = (VompMountPoint) root.getChildAt(0);

    Ui.menu(ctl, tree, "Properties...");
    JDialog props = Ui.dialog("Lantevia Tree Properties");
    // The dialog shows the service without the leading slash that the link path has.
    assertEquals("exgateway", ((sxul.View) props).getStringValue("service"));
    Ui.answer("Lantevia Tree Properties", "OK", "name", "gk", "service", "gatekeeper");
    Ui.until("edited", () -> "gk".equals(tree.getName()));
    VompMountPoint read = (VompMountPoint) Config.readConfig().getChildAt(0);
    // The edit is saved: the new service becomes the path /gatekeeper, and the user entered when
    // adding stays.
    assertEquals("/gatekeeper", read.getLink().getPath());
    assertEquals("oper", read.getLogin().getUserName());
  }

  @Test
  public void netGatePropertiesEdit() throws Exception {
    Ui.menu(ctl, root, "Add NetGate...");
    Ui.answer("Add NetGate", "OK", "name", "gw", "host", "127.0.0.1", "port", "2222", "user", "admin");
    Ui.until("netgate", () -> root.getChildCount() == 1);
    NetGateMountPoint gw = (NetGateMountPoint) root.getChildAt(0);
    Ui.menu(ctl, gw, "Properties...");
    Ui.answer("NetGate Properties", "OK", "port", "2200", "user", "root");
    // Edits apply later, so the test waits for the port before reading the saved tree.
    Ui.until("edited", () -> gw.getLink().getPort() == 2200);
    NetGateMountPoint read = (NetGateMountPoint) Config.readConfig().getChildAt(0);
    assertEquals(2200, read.getLink().getPort());
    assertEquals("root", read.getLogin().getUserName());
  }

  @Test
  public void removeTakesFoldersAndElementsOutOfTheSavedTree() throws Exception {
    // A folder, a NetGate and a Lantevia tree are added without menus and removed from the last
    // index down, so each index used is still valid; after each removal the saved tree must have
    // one child fewer.
    FolderNode lab = new FolderNode("Lab");
    Ui.edt(() -> {
      root.add(lab);
      lab.fireAdded();
    });
    Elements.addNetGate(root, 2222);
    Elements.addTree(root, 2222, "exgateway");
    for(int i = 2; i >= 0; i--) {
      final int left = i;
      Ui.menu(ctl, root.getChildAt(i), "Remove");
      Ui.until("removed", () -> Config.readConfig().getChildCount() == left);
    }
    assertEquals(0, root.getChildCount());
    // The root has no parent, so Remove does nothing, and after a short pause the saved root is
    // still Nodes.
    Ui.menu(ctl, root, "Remove");
    Ui.pause(300);
    assertEquals("Nodes", Config.readConfig().getName());
  }
}
