/*
 * Tests the console end to end: one test starts the whole application and checks the tree root and
 * the log file, the other edits the tree through menu dialogs and reads the saved configuration
 * back. Both delete ne.xml under the user's .lantevia/mgmt directory first, so each begins without
 * a saved tree. The second test also checks that the saved file can be read by its owner only.
 */
package com.lantevia.mgmt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lantevia.Manager;
import com.lantevia.mgmt.netgate.NetGateMountPoint;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JTree;

import org.junit.jupiter.api.Test;

/** Start and the saved tree. */
public class ConsoleTest {
  /**
   * Directory where ne.xml and ssh.log are expected.
   */
  static File home = new File(System.getProperty("user.home"), ".lantevia/mgmt");

  @Test
  public void startShowsNodesFolderAndWritesLog() throws Exception {
    new File(home, "ne.xml").delete();
    // The main window appears asynchronously after main returns, hence the wait until a showing
    // frame with the console title exists.
    Manager.main(new String[0]);
    Ui.until("main window", new Ui.Check() {
      public boolean holds() {
        return mainFrame() != null;
      }
    });
    JTree tree = (JTree) Ui.find(mainFrame().getContentPane(), JTree.class);
    assertEquals("Nodes", ((GuiNode) tree.getModel().getRoot()).getName());
    assertTrue(new File(home, "ssh.log").exists());
    // The window is disposed on the event thread, and the console's NetWorker threads are then
    // found among all live threads.
    Ui.edt(() -> mainFrame().dispose());
    // Manager keeps no handle on its console's worker; an interrupt ends its wait for a task.
    for(Iterator i = Thread.getAllStackTraces().keySet().iterator(); i.hasNext(); ) {
      Thread thread = (Thread) i.next();
      if(thread instanceof NetWorker) {
        thread.interrupt();
        // Joining waits until each interrupted worker has ended, so none outlives this test.
        thread.join();
      }
    }
  }

  /**
   * Returns the showing frame titled as the console, or null while there is none; the wait in the
   * start test depends on that null.
   */
  static JFrame mainFrame() {
    Frame[] frames = Frame.getFrames();
    for(int i = 0; i < frames.length; i++)
      if("Lantevia Management Console".equals(frames[i].getTitle()) && frames[i].isShowing())
        return (JFrame) frames[i];
    return null;
  }

  @Test
  public void treeChangesAreSavedAndReadBack() throws Exception {
    new File(home, "ne.xml").delete();
    FolderNode root = new FolderNode("Nodes");
    MainFrameCtl ctl = Ui.console(root);
    Ui.menu(ctl, root, "Add Folder...");
    Ui.answer("Add Folder", "OK", "name", "Lab");
    Ui.until("folder", () -> root.getChildCount() == 1);
    final GuiNode lab = (GuiNode) root.getChildAt(0);
    Ui.menu(ctl, lab, "Add NetGate...");
    Ui.answer("Add NetGate", "OK", "name", "gw", "host", "127.0.0.1", "port", "2222", "user", "admin");
    Ui.menu(ctl, lab, "Add Lantevia Tree...");
    Ui.answer("Add Lantevia Tree", "OK", "name", "tree", "host", "127.0.0.1", "port", "2222",
              "service", "exgateway", "user", "oper");
    Ui.until("elements", () -> lab.getChildCount() == 2);
    NetGateMountPoint gw = (NetGateMountPoint) lab.getChildAt(0);
    // The test needs fireChanged to save the tree, since the readConfig below must see the new
    // password.
    Ui.edt(() -> {
      gw.setLogin(new Login("admin", "s3cret"));
      gw.fireChanged();
    });

    // Reads the saved configuration as a new tree, apart from the live one, so each assertion
    // checks what was written.
    FolderNode read = Config.readConfig();
    assertEquals("Nodes", read.getName());
    GuiNode readLab = (GuiNode) read.getChildAt(0);
    assertEquals("Lab", readLab.getName());
    NetGateMountPoint readGw = (NetGateMountPoint) readLab.getChildAt(0);
    assertEquals("gw", readGw.getName());
    assertEquals("admin", readGw.getLogin().getUserName());
    assertEquals("s3cret", readGw.getLogin().getPassword());
    assertEquals(2222, readGw.getLink().getPort());
    VompMountPoint readTree = (VompMountPoint) readLab.getChildAt(1);
    assertEquals("tree", readTree.getName());
    assertEquals("oper", readTree.getLogin().getUserName());
    // The service typed as exgateway is kept as the link path /exgateway.
    assertEquals("/exgateway", readTree.getLink().getPath());
    Set perms = Files.getPosixFilePermissions(new File(home, "ne.xml").toPath());
    assertTrue(perms.contains(PosixFilePermission.OWNER_READ), perms.toString());
    // The saved file holds the password, and group and others must have no read permission on it.
    assertFalse(perms.contains(PosixFilePermission.GROUP_READ) || perms.contains(PosixFilePermission.OTHERS_READ), perms.toString());
    Ui.close(ctl);
  }
}
