/*
 * Drives the console's VOMP trees end to end. Each test adds a tree under root that points at the
 * port of the server from Elements.standIn(), connects it through the context menu and Login
 * dialog, and then works the tree, the attribute table, the Edit Attribute dialog and the log and
 * chart windows through Ui. The helpers connected, select and row set up the state that most tests
 * begin from: a connected tree, a selected node, and table rows looked up by name. Clicks are
 * queued on the event thread and replies come in on other threads, so most checks that follow a UI
 * action poll with Ui.until instead of asserting at once.
 */
package com.lantevia.mgmt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lantevia.mgmt.chart.ChartCtl;
import com.lantevia.mgmt.netgate.NetGateMountPoint;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

import stub.StandIn;

/** Lantevia trees against the stand-in. */
public class VompTest extends ConsoleCase {

  /**
   * The last argument passed to Elements.connect is 2 for exgateway and 1 for any other service;
   * the exgateway tree later shows two top nodes, gateway and routes.
   */
  VompMountPoint connected(String service) throws Exception {
    VompMountPoint mp = Elements.addTree(root, Elements.standIn().getPort(), service);
    Elements.connect(ctl, mp, "secret", service.equals("exgateway") ? 2 : 1);
    return mp;
  }

  /** Selects the tree node as the user does, and waits for the table to list its attributes. */
  JTable select(GuiNode node, final int rows) {
    final JTree tree = ctl.getTree();
    final TreePath path = new TreePath(node.getPath());
    // The step is queued with invokeLater instead of run through Ui.edt, so this thread returns at
    // once and polls for the table below.
    SwingUtilities.invokeLater(() -> tree.setSelectionPath(path));
    final JTable[] table = new JTable[1];
    // The table is looked up again on each poll. Until a table shows, Ui.find returns null and
    // getRowCount throws a NullPointerException, which Ui.until swallows and retries. The count
    // must match exactly, for example 9 for the exgateway gateway node and 7 for the gatekeeper's
    // first node.
    Ui.until("attributes", () -> {
      table[0] = (JTable) Ui.find((Container) ctl.getPageCtl().getView(), JTable.class);
      return table[0].getRowCount() == rows;
    });
    return table[0];
  }

  /**
   * Column 0 of each row holds the row's GuiNode. The AssertionError for a missing name is an
   * Error, not an Exception, so inside Ui.until it ends the wait at once instead of being retried.
   */
  static VompGuiNode row(JTable table, String name) {
    for(int i = 0; i < table.getRowCount(); i++)
      if(name.equals(((GuiNode) table.getValueAt(i, 0)).getName())) return (VompGuiNode) table.getValueAt(i, 0);
    throw new AssertionError("no row " + name);
  }

  @Test
  public void connectAsksForThePasswordAndClearsAWrongOne() throws Exception {
    VompMountPoint mp = Elements.addTree(root, Elements.standIn().getPort(), "exgateway");
    Ui.menu(ctl, mp, "Connect");
    Ui.answer("Login", "OK", "passwd", "wrong");
    Elements.error(ctl, "Permission denied");
    // A refused login leaves the stored password null and the tree DISCONNECTED, so the second
    // connect below has to go through the Login dialog again.
    assertNull(mp.getLogin().getPassword());
    assertEquals(MountPoint.DISCONNECTED, mp.getState());

    Elements.connect(ctl, mp, "secret", 2);
    assertEquals("gateway", ((GuiNode) mp.getChildAt(0)).getName());
    assertEquals("routes", ((GuiNode) mp.getChildAt(1)).getName());
  }

  @Test
  public void rightClickOnTheClockOfAConnectingTreeLeavesSelectionWorking() throws Exception {
    VompMountPoint mp = Elements.addTree(root, Elements.standIn().getPort(), "exgateway");
    final JTree tree = ctl.getTree();
    // The agent answers nothing while its lock is held, so the clock stays in the tree.
    synchronized(Elements.standIn().getAgent()) {
      Ui.menu(ctl, mp, "Connect");
      Ui.answer("Login", "OK", "passwd", "secret");
      // The clock must be the first child and must have row bounds: Ui.rightClick reads the
      // bounds' x and y, and null bounds would make that step fail.
      Ui.until("clock", () -> mp.getChildAt(0) instanceof ClockNode
               && tree.getPathBounds(new TreePath(((GuiNode) mp.getChildAt(0)).getPath())) != null);
      // The right-click is sent while the lock is still held, so it lands on the clock before the
      // real nodes replace it.
      Ui.rightClick(tree, (GuiNode) mp.getChildAt(0));
    }
    Ui.until("connected", () -> {
      Elements.acceptHostKey();
      // Connected means state CONNECTED, two children, and the clock gone from the first place.
      return mp.getState() == MountPoint.CONNECTED && mp.getChildCount() == 2 && !(mp.getChildAt(0) instanceof ClockNode);
    });
    Elements.idle(ctl);
    // The check that matters: after the right-click on a node that has since vanished, selecting a
    // node still fills the table with its 9 attributes.
    select((GuiNode) mp.getChildAt(0), 9);
  }

  @Test
  public void browseListsAttributesAndExpandsAndCollapses() throws Exception {
    VompMountPoint mp = connected("exgateway");
    final GuiNode gateway = (GuiNode) mp.getChildAt(0);
    JTable table = select(gateway, 9);
    assertEquals("IPADDR", row(table, "address").getVompNode().getType());
    assertEquals("Lantevia H.323 gateway", row(table, "name").getVompNode().getValue());
    // activeCalls must be read-only, while the edit test below changes other attributes of the
    // same node.
    assertTrue(!row(table, "activeCalls").getVompNode().isWritable());

    final JTree tree = ctl.getTree();
    // Expanding through the tree loads the gateway's children; the second must be the ports
    // container.
    SwingUtilities.invokeLater(() -> tree.expandPath(new TreePath(gateway.getPath())));
    Ui.until("containers and links listed", () -> gateway.getChildCount() == 2
             && "ports".equals(((GuiNode) gateway.getChildAt(1)).getName()));
    SwingUtilities.invokeLater(() -> tree.collapsePath(new TreePath(gateway.getPath())));
    // Collapsing leaves one ClockNode as the gateway's only child.
    Ui.until("clock", () -> gateway.getChildCount() == 1 && gateway.getChildAt(0) instanceof ClockNode);
  }

  @Test
  public void editSendsEachTypesValueAndShowsARefusal() throws Exception {
    VompMountPoint mp = connected("exgateway");
    final JTable table = select((GuiNode) mp.getChildAt(0), 9);
    // The last flag picks the editor: true for a text field (maxCalls, secret), false for a combo
    // box (codec, enabled).
    edit(table, "maxCalls", "31", true);
    edit(table, "codec", "G729", false);
    edit(table, "enabled", "FALSE", false);
    edit(table, "secret", "n3w", true);
    // Each submitted value reaches the node only after the server replies, so all three are polled
    // together.
    Ui.until("values", () -> "31".equals(row(table, "maxCalls").getVompNode().getValue())
             && "G729".equals(row(table, "codec").getVompNode().getValue())
             && "FALSE".equals(row(table, "enabled").getVompNode().getValue()));
    // The secret attribute reads back as asterisks, not as the text entered.
    assertEquals("******", row(table, "secret").getVompNode().getValue());
    // The greedy pattern drops everything up to the last space in the cell text, so a cell reading
    // "x 31" yields "31".
    assertEquals("31", table.getValueAt(indexOf(table, "maxCalls"), 2).toString().replaceAll(".* ", ""));

    // A non-numeric value is refused with a "Not a number" error, and the node keeps 31.
    edit(table, "maxCalls", "many", true);
    Elements.error(ctl, "Not a number");
    assertEquals("31", row(table, "maxCalls").getVompNode().getValue());
  }

  static int indexOf(JTable table, String name) {
    for(int i = 0; i < table.getRowCount(); i++)
      if(name.equals(((GuiNode) table.getValueAt(i, 0)).getName())) return i;
    // Returns -1 when no row has the name.
    return -1;
  }

  /** Double-clicks the row, enters the value in the type's editor and submits it. */
  static void edit(final JTable table, String name, String value, boolean text) {
    final int row = indexOf(table, name);
    // A single MOUSE_RELEASED event with a click count of 2 stands for the double-click. It is
    // queued with invokeLater so that the modal dialog it opens does not block this thread.
    SwingUtilities.invokeLater(() -> {
      java.awt.Rectangle cell = table.getCellRect(row, 0, true);
      table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, 0, 0, cell.x + 2, cell.y + 2, 2, false, MouseEvent.BUTTON1));
    });
    JDialog dlg = Ui.dialog("Edit Attribute");
    // The dialog's first tab is titled with the attribute name, which shows that the intended row
    // was opened.
    assertEquals(name, ((javax.swing.JTabbedPane) Ui.find(dlg.getContentPane(), javax.swing.JTabbedPane.class)).getTitleAt(0));
    Ui.edt(() -> {
      // The first JTextComponent or JComboBox in the content pane is taken as the editor.
      if(text) ((JTextComponent) Ui.find(dlg.getContentPane(), JTextComponent.class)).setText(value);
      else ((JComboBox) Ui.find(dlg.getContentPane(), JComboBox.class)).setSelectedItem(value);
    });
    Ui.press(dlg, "Submit");
    // Waiting for the close keeps the next edit's Ui.dialog from finding this same, still-showing
    // dialog by its shared title.
    Ui.until("closed", () -> !dlg.isShowing());
  }

  static JFrame frame(String title) {
    final JFrame[] found = new JFrame[1];
    // All frames are scanned on each poll. A match needs an equal title and a showing frame, and
    // the last match found wins.
    Ui.until(title, () -> {
      Frame[] frames = Frame.getFrames();
      for(int i = 0; i < frames.length; i++)
        if(title.equals(frames[i].getTitle()) && frames[i].isShowing()) found[0] = (JFrame) frames[i];
      return found[0] != null;
    });
    return found[0];
  }

  @Test
  public void logChangesAddsARowForEachNotifiedValue() throws Exception {
    VompMountPoint mp = connected("gatekeeper");
    JTable table = select((GuiNode) mp.getChildAt(0), 7);
    Ui.menu(ctl, row(table, "maxEndpoints"), "Log Changes");
    JFrame log = frame("maxEndpoints attribute");
    final JTable rows = (JTable) Ui.find(log.getContentPane(), JTable.class);
    // The log opens with one row before any change is notified.
    assertEquals(1, rows.getRowCount());
    Elements.standIn().getAgent().set("gatekeeper", "/zone/maxEndpoints", "120");
    Ui.until("logged", () -> rows.getRowCount() == 2 && "120".equals(rows.getValueAt(1, 1)));
    // After the log closes, the change to 121 must not reach it, so its row count stays at 2.
    close(log);
    changed(table, "121");
    assertEquals(2, rows.getRowCount());
  }

  /** Closes the window as its close button does, and waits until its own listeners are told it closed. */
  static void close(final JFrame wnd) {
    final boolean[] closed = {false};
    Ui.edt(() -> {
      // The listener is added on the event thread before the close is sent, so it cannot miss the
      // event. windowClosed fires only once the window is disposed, so a frame that only hides on
      // close makes Ui.until time out after 20 seconds.
      wnd.addWindowListener(new WindowAdapter() {
        public void windowClosed(WindowEvent e) {
          closed[0] = true;
        }
      });
      wnd.dispatchEvent(new WindowEvent(wnd, WindowEvent.WINDOW_CLOSING));
    });
    Ui.until("window closed", () -> closed[0]);
  }

  /** Sets maxEndpoints on the stand-in and waits until the table and the listeners before it have the value. */
  static void changed(final JTable table, final String value) throws Exception {
    Elements.standIn().getAgent().set("gatekeeper", "/zone/maxEndpoints", value);
    Ui.until("table shows " + value, () -> value.equals(row(table, "maxEndpoints").getVompNode().getValue()));
    // An empty step run through Ui.edt returns only after every event queued before it has run, so
    // updates queued along with the change have landed before the caller checks.
    Ui.edt(() -> { });
  }

  @Test
  public void chartOpensForNumericsAndRedrawsOnANewValue() throws Exception {
    VompMountPoint mp = connected("gatekeeper");
    JTable table = select((GuiNode) mp.getChildAt(0), 7);
    // The Chart item must be disabled for the non-numeric name attribute.
    assertTrue(!Ui.item(new com.lantevia.mgmt.menu.MenuProvider(ctl).createMenuFor(row(table, "name")), "Chart").isEnabled());
    Ui.menu(ctl, row(table, "maxEndpoints"), "Chart");
    final JFrame chart = frame("Chart for maxEndpoints attribute");
    final boolean[] redrawn = {false, false};
    // Waits before the recording manager goes in, so repaint requests made while the chart first
    // opens are not counted.
    Ui.pause(500);
    // Records repaint requests for components whose class is nested in ChartCtl: redrawn[0] for
    // any such request, redrawn[1] for one made off the event thread.
    Ui.edt(() -> RepaintManager.setCurrentManager(new RepaintManager() {
      public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
        if(c.getClass().getEnclosingClass() == ChartCtl.class) {
          redrawn[0] = true;
          redrawn[1] |= !SwingUtilities.isEventDispatchThread();
        }
        super.addDirtyRegion(c, x, y, w, h);
      }
    }));
    try {
      Elements.standIn().getAgent().set("gatekeeper", "/zone/maxEndpoints", "150");
      Ui.until("redrawn", () -> redrawn[0]);
      assertFalse(redrawn[1], "redrawn off the event thread");
      close(chart);
      // The flag is reset so that the change below shows whether the closed chart still asks to be
      // redrawn.
      redrawn[0] = false;
      changed(table, "151");
      assertFalse(redrawn[0], "closed chart redrawn");
    } finally {
      // Runs even on failure, so later tests do not paint through the recording manager.
      Ui.edt(() -> {
        RepaintManager.setCurrentManager(null);
        chart.dispose();
      });
    }
  }

  @Test
  public void disconnectAndALostLinkMarkTheTreeDisconnected() throws Exception {
    VompMountPoint mp = connected("exgateway");
    Ui.menu(ctl, mp, "Disconnect");
    Ui.until("disconnected", () -> mp.getState() == MountPoint.DISCONNECTED && mp.getChildCount() == 0);

    // The test uses its own server here, so stopping it cuts only this tree's link and leaves the
    // shared server running.
    StandIn own = newStandIn();
    VompMountPoint lost = Elements.addTree(root, own.getPort(), "exgateway");
    Elements.connect(ctl, lost, "secret", 2);
    own.stop();
    Ui.until("link lost", () -> lost.getState() == MountPoint.DISCONNECTED && lost.getChildCount() == 0);
  }

  @Test
  public void h323RouterConnectsWithTheNetGateLogin() throws Exception {
    NetGateMountPoint gw = Elements.addNetGate(root, Elements.standIn().getPort());
    Elements.connect(ctl, gw, "secret", 5);
    // The fifth child of the connected NetGate tree is the voice folder that holds the router's
    // VOMP tree.
    GuiNode voice = (GuiNode) gw.getChildAt(4);
    assertEquals("H323 (Voice)", voice.getName());
    VompMountPoint router = (VompMountPoint) voice.getChildAt(0);
    assertEquals("H323 Router", router.getName());
    // A null password is passed for the router, which must still come up with its two top nodes.
    Elements.connect(ctl, router, null, 2);
    assertEquals("gateway", ((GuiNode) router.getChildAt(0)).getName());
  }
}
