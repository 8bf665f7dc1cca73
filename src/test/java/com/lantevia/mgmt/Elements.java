package com.lantevia.mgmt;

import com.lantevia.mgmt.netgate.NetGateMountPoint;
import com.lantevia.vomp.types.Link;

import java.io.File;

import javax.swing.AbstractButton;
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
    mp.setLogin(new Login("admin", (char[]) null));
    mp.containsOnlyNodes();
    parent.add(mp);
    parent.fireAdded(mp);
    return mp;
  }

  /** A NetGate as its Properties dialog adds it. */
  public static NetGateMountPoint addNetGate(GuiNode parent, int port) throws Exception {
    NetGateMountPoint mp = new NetGateMountPoint();
    mp.setName("gw");
    mp.setLink(new Link("127.0.0.1:" + port));
    mp.setLogin(new Login("admin", (char[]) null));
    parent.add(mp);
    parent.fireAdded(mp);
    return mp;
  }

  /** Connect from the element's menu, giving the password and accepting the host key. */
  public static void connect(MainFrameCtl ctl, MountPoint mp, String password, int children) {
    Ui.menu(ctl, mp, "Connect");
    if(password != null) Ui.answer("Login", "OK", "passwd", password);
    waitForConnect(mp, children);
  }

  /** Accepts the host key if asked, and waits until the element shows its children. */
  public static void waitForConnect(final MountPoint mp, final int children) {
    Ui.until("connected", () -> {
      acceptHostKey();
      return mp.getState() == MountPoint.CONNECTED && ((GuiNode) mp).getChildCount() == children
        && !(((GuiNode) mp).getChildAt(0) instanceof ClockNode);
    });
  }

  static void acceptHostKey() {
    java.awt.Window[] windows = java.awt.Window.getWindows();
    for(int i = 0; i < windows.length; i++) {
      if(!(windows[i] instanceof JDialog) || !windows[i].isShowing()) continue;
      AbstractButton always = Ui.button((JDialog) windows[i], "Always");
      if(always != null) always.doClick();
    }
  }

  /** The text of the error dialog shown, which is then closed. */
  public static String error() {
    JDialog dlg = Ui.dialog("Error");
    String text = Ui.text(dlg);
    Ui.press(dlg, "OK");
    return text;
  }
}
