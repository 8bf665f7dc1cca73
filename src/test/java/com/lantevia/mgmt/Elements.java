package com.lantevia.mgmt;

import com.lantevia.mgmt.netgate.NetGateMountPoint;
import com.lantevia.vomp.types.Link;

import java.io.File;

import javax.swing.JDialog;

import stub.StandIn;

/** Network elements on the stand-in, added and connected as a user does. */
public class Elements {
  private static StandIn shared;

  /** The stand-in that most tests share (user admin, password secret). */
  public static synchronized StandIn standIn() throws Exception {
    if(shared == null) shared = newStandIn();
    return shared;
  }

  public static StandIn newStandIn() throws Exception {
    return new StandIn(0, "admin", "secret", new File("stubs/trees.txt"));
  }

  /** A Lantevia tree as its Properties dialog adds it. */
  public static VompMountPoint addTree(GuiNode parent, int port, String service) throws Exception {
    VompMountPoint mp = new VompMountPoint();
    mp.setName(service);
    mp.setLink(new Link("127.0.0.1:" + port + "/" + service));
    mp.containsOnlyNodes();
    return (VompMountPoint) add(parent, mp);
  }

  /** A NetGate as its Properties dialog adds it. */
  public static NetGateMountPoint addNetGate(GuiNode parent, int port) throws Exception {
    NetGateMountPoint mp = new NetGateMountPoint();
    mp.setName("gw");
    mp.setLink(new Link("127.0.0.1:" + port));
    return (NetGateMountPoint) add(parent, mp);
  }

  /** Adds the element on the event thread, where its dialog does. */
  static MountPoint add(final GuiNode parent, final MountPoint mp) {
    mp.setLogin(new Login("admin", (char[]) null));
    Ui.edt(() -> {
      parent.add((GuiNode) mp);
      parent.fireAdded((GuiNode) mp);
    });
    return mp;
  }

  /** Connect from the element's menu, giving the password and accepting the host key. */
  public static void connect(MainFrameCtl ctl, MountPoint mp, String password, int children) {
    Ui.menu(ctl, mp, "Connect");
    if(password != null) Ui.answer("Login", "OK", "passwd", password);
    Ui.until("connected", () -> {
      acceptHostKey();
      return mp.getState() == MountPoint.CONNECTED && ((GuiNode) mp).getChildCount() == children
        && !(((GuiNode) mp).getChildAt(0) instanceof ClockNode);
    });
    idle(ctl);
  }

  /** Waits until the console's worker has done its tasks and waits for the next, and the event thread has caught up. */
  public static void idle(MainFrameCtl ctl) {
    final Thread worker = ctl.getWorker();
    Ui.until("worker done", () -> worker.getState() == Thread.State.WAITING
             && java.util.Arrays.toString(worker.getStackTrace()).contains("SynchronizedQueue.dequeue"));
    Ui.edt(() -> { });
  }

  /** Answers the host-key dialog of the test's console with Always, if it is showing. */
  static void acceptHostKey() {
    Ui.edt(() -> {
      JDialog dlg = Ui.showing("Remote host authentication");
      if(dlg != null) Ui.button(dlg, "Always").doClick();
    });
  }

  /** Waits for the error dialog of the test's console that tells the expected text, closes it and waits for the worker. */
  public static void error(MainFrameCtl ctl, final String expected) {
    final JDialog[] dlg = new JDialog[1];
    Ui.until("error " + expected, () -> {
      acceptHostKey();
      dlg[0] = Ui.showing("Error");
      return dlg[0] != null && Ui.text(dlg[0]).contains(expected);
    });
    Ui.press(dlg[0], "OK");
    Ui.until("error closed", () -> !dlg[0].isShowing());
    idle(ctl);
  }
}
