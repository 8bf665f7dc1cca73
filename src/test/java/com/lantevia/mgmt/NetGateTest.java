/*
 * Drives the NetGate sections of a console against StandIn instances. Each test adds a NetGate for
 * a StandIn's port, connects with the password secret and waits for five sections. It then selects
 * a section, changes its form on the event thread, and checks the commands sent and the values a
 * reload shows. Output on System.out is captured to see the commands sent. The first test uses the
 * StandIn shared through Elements; the others make their own.
 */
package com.lantevia.mgmt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lantevia.mgmt.netgate.IPTableModel;
import com.lantevia.mgmt.netgate.NetGateMountPoint;

import java.awt.Container;
import java.awt.event.FocusEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

import stub.StandIn;
import sxul.Controller;
import sxul.View;

/** NetGate pages against the stand-in. */
public class NetGateTest extends ConsoleCase {

  /**
   * Adds the NetGate under the root and connects it; 5 is the child count the connect waits for,
   * one per section.
   */
  NetGateMountPoint connected(StandIn standIn) throws Exception {
    NetGateMountPoint gw = Elements.addNetGate(root, standIn.getPort());
    Elements.connect(ctl, gw, "secret", 5);
    return gw;
  }

  /** Selects a section of the NetGate and waits until its form has loaded. */
  View open(NetGateMountPoint gw, int section, final String loadedId) {
    // The current form controller is kept so that the wait below can tell when selecting the
    // section has replaced it.
    final Object old = ctl.getPageCtl().getCurrentFormCtl();
    final TreePath path = new TreePath(((GuiNode) gw.getChildAt(section)).getPath());
    // The selection is cleared first so that selecting the same section again still changes the
    // selection and loads a new form, which the reload checks need.
    SwingUtilities.invokeLater(() -> {
      ctl.getTree().clearSelection();
      ctl.getTree().setSelectionPath(path);
    });
    final View[] view = new View[1];
    // Waits for a form controller other than the old one, then, when loadedId is given, until that
    // field has a non-empty value, which marks the data as arrived; a null loadedId waits only for
    // the new form.
    Ui.until("form loaded", () -> {
      Controller form = (Controller) ctl.getPageCtl().getCurrentFormCtl();
      if(form == old) return false;
      view[0] = form.getView();
      if(loadedId == null) return true;
      String value = view[0].getStringValue(loadedId);
      return value != null && value.length() > 0;
    });
    return view[0];
  }

  void press(View view, String id) {
    Ui.click((JButton) view.getComponent(id));
  }

  @Test
  public void connectShowsSectionsAndIndexAndRefusesOtherDevices() throws Exception {
    // A second StandIn reports another version string, so the connect must fail with an error
    // naming it and leave the element disconnected and without children.
    StandIn other = newStandIn();
    other.setVersion("Linux 6.1");
    NetGateMountPoint refused = Elements.addNetGate(root, other.getPort());
    Ui.menu(ctl, refused, "Connect");
    Ui.answer("Login", "OK", "passwd", "secret");
    Elements.error(ctl, "Invalid version string: Linux 6.1");
    Ui.until("disconnected", () -> refused.getState() == MountPoint.DISCONNECTED && refused.getChildCount() == 0);
    other.stop();

    NetGateMountPoint gw = connected(Elements.standIn());
    // The sections come in this order, and open() selects them by these indices: 0 settings, 1
    // packet filter, 2 NAT, 3 DHCP, 4 voice.
    String[] sections = {"Network Settings", "Packet Filter", "NAT", "DHCP", "H323 (Voice)"};
    for(int i = 0; i < sections.length; i++) assertEquals(sections[i], ((GuiNode) gw.getChildAt(i)).getName());
    final GuiNode settings = (GuiNode) gw.getChildAt(0);
    // Waits until the section row has bounds in the tree, so that the right-click lands on it.
    Ui.until("sections shown", () -> ctl.getTree().getPathBounds(new TreePath(settings.getPath())) != null);
    Ui.rightClick(ctl.getTree(), settings);
    MenuElement[] shown = MenuSelectionManager.defaultManager().getSelectedPath();
    assertTrue(shown.length > 0, "a section's menu shows");
    assertFalse(Ui.item(shown[0], "Edit").isEnabled());
    // Closes the popup so it stays out of the steps that follow.
    Ui.edt(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
    Ui.until("index page", () -> index().getText().contains("NetGate 2.1"));
    assertTrue(index().getText().contains("127.0.0.1"));
    Ui.menu(ctl, gw, "Disconnect");
    Ui.until("sections cleared", () -> gw.getChildCount() == 0 && gw.getState() == MountPoint.DISCONNECTED);
  }

  JEditorPane index() {
    return (JEditorPane) Ui.find((Container) ctl.getPageCtl().getView(), JEditorPane.class);
  }

  /**
   * Follows an index link as a click would, firing an ACTIVATED event on the event thread with the
   * href as its description and no URL.
   */
  void link(final String href) {
    Ui.until("index page", () -> index() != null);
    final JEditorPane pane = index();
    SwingUtilities.invokeLater(() ->
      pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, null, href)));
  }

  @Test
  public void indexLinksSaveRebootChangePasswordAndMakeKeys() throws Exception {
    // A StandIn of its own, because the password change and the reboot alter the device.
    StandIn own = newStandIn();
    NetGateMountPoint gw = connected(own);
    PrintStream stdout = System.out;
    ByteArrayOutputStream sent = new ByteArrayOutputStream();
    System.setOut(new PrintStream(sent, true));
    // With protocol logging on, the save shows up in the captured output as the text '<
    // configuration save'.
    Config.logProtocol = true;
    try {
      link("save-config");
      Ui.answer("Save Config", "Yes");
      Ui.until("saved", () -> sent.toString().contains("< configuration save"));
    } finally {
      Config.logProtocol = false;
      System.setOut(stdout);
    }

    link("ssh-keygen");
    Ui.answer("Generate Key Pair", "Yes");
    JDialog keys = Ui.dialog("SSH Public Keys");
    String text = Ui.text(keys);
    // Both fingerprints must show: the ssh-dss one as 16 two-digit hex groups separated by colons,
    // followed by an ssh-rsa one.
    assertTrue(text.matches("(?s)ssh-dss fingerprint ([0-9a-f]{2}:){15}[0-9a-f]{2}.*ssh-rsa fingerprint .*"), text);
    Ui.press(keys, "Close");

    link("passwd");
    Ui.answer("Change Password", "OK", "passwd1", "one", "passwd2", "two");
    // Mismatched passwords bring up a message with an empty title, and after it is closed the
    // Change Password dialog appears again for a second try.
    JDialog refusal = Ui.dialog("");
    assertTrue(Ui.text(refusal).contains("Passwords do not match"));
    Ui.press(refusal, "OK");
    Ui.answer("Change Password", "OK", "passwd1", "n3w", "passwd2", "n3w");
    Ui.answer("NetGate password", "OK");
    // The stored password must be null after the change, so the next connect asks for it and is
    // given n3w.
    assertEquals(null, gw.getLogin().getPassword());

    link("reboot");
    Ui.answer("Reboot NetGate", "Yes");
    // The reboot drops the connection; connecting again with n3w shows that the new password took
    // effect.
    Ui.until("rebooted", () -> gw.getState() == MountPoint.DISCONNECTED);
    Elements.connect(ctl, gw, "n3w", 5);
    own.stop();
  }

  @Test
  public void networkSettingsSubmitOnlyChangesAndReloadShowsThem() throws Exception {
    NetGateMountPoint gw = connected(newStandIn());
    // The Network Settings form counts as loaded once wan_gateway has a value; submit stays
    // disabled until a field changes.
    final View form = open(gw, 0, "wan_gateway");
    Ui.until("loaded", () -> "true".equals(form.getStringValue("rt_enabled")) && !form.getComponent("submit").isEnabled());
    assertEquals("192.168.1.1", form.getStringValue("lan_address"));
    PrintStream stdout = System.out;
    ByteArrayOutputStream sent = new ByteArrayOutputStream();
    System.setOut(new PrintStream(sent, true));
    try {
      // Two fields change on the event thread: the gateway and the router switch, set to off.
      Ui.edt(() -> {
        form.setValue("wan_gateway", "198.51.100.254");
        form.setValue("rt_disabled", "true");
      });
      press(form, "submit");
      Ui.until("sent", () -> sent.size() > 0);
    } finally {
      System.setOut(stdout);
    }
    String line = sent.toString().trim();
    // Only the changed settings are sent, joined by && into one line that ends with wan reload.
    assertTrue(line.matches("wan gateway 198.51.100.254 && router stop && wan reload"), line);
    // Opening the section again loads a new form from the device, which must show the submitted
    // values.
    final View reloaded = open(gw, 0, "wan_gateway");
    Ui.until("reloaded", () -> "true".equals(reloaded.getStringValue("rt_disabled")));
    assertEquals("198.51.100.254", reloaded.getStringValue("wan_gateway"));
  }

  @Test
  public void dhcpLoadsSubmitsAndStartsAndStopsTheService() throws Exception {
    NetGateMountPoint gw = connected(newStandIn());
    // DHCP starts out Running, with service_start disabled while the service runs.
    final View form = open(gw, 3, "service");
    Ui.until("loaded", () -> !form.getComponent("submit").isEnabled());
    assertEquals("192.168.1.100", form.getStringValue("range_from"));
    assertEquals("24", form.getStringValue("lt_h"));
    assertEquals("Running", form.getStringValue("service"));
    assertFalse(form.getComponent("service_start").isEnabled());
    Ui.edt(() -> {
      form.setValue("lt_m", "30");
      form.setValue("range_to", "192.168.1.150");
    });
    press(form, "submit");
    press(form, "service_stop");
    // Stopping updates the form in place: the state reads Stopped and only service_start is
    // enabled.
    Ui.until("stopped", () -> "Stopped".equals(form.getStringValue("service"))
             && form.getComponent("service_start").isEnabled());
    assertFalse(form.getComponent("service_stop").isEnabled());
    // The reload shows the submitted lease minutes and range end, and that the service is still
    // stopped.
    View reloaded = open(gw, 3, "service");
    assertEquals("30", reloaded.getStringValue("lt_m"));
    assertEquals("192.168.1.150", reloaded.getStringValue("range_to"));
    assertEquals("Stopped", reloaded.getStringValue("service"));
  }

  @Test
  public void voiceSplitsTheBandwidthAndSubmitsAndSwitchesRouting() throws Exception {
    NetGateMountPoint gw = connected(newStandIn());
    final View form = open(gw, 4, "service");
    // The voice form loads with data_band 384 and voice_band 128.
    Ui.until("voice loaded", () -> "384".equals(form.getStringValue("data_band"))
             && "128".equals(form.getStringValue("voice_band")) && !form.getComponent("submit").isEnabled());
    final JTextField data = (JTextField) form.getComponent("data_band");
    leave(data, "500");
    // The assertions pin a remainder: from 384 plus 128, that is 512, a data share of 500 leaves a
    // voice share of 12.
    assertEquals("12", form.getStringValue("voice_band"));
    assertEquals(97, ((javax.swing.JSlider) form.getComponent("slider")).getValue());
    Ui.edt(() -> form.setValue("duplex", "half"));
    // Half duplex shows the band_up field.
    assertTrue(form.getComponent("band_up").isShowing());
    Ui.edt(() -> form.setValue("band_up", "256"));
    leave(data, "200");
    // With band_up at 256, a data share of 200 leaves 56 for voice.
    assertEquals("56", form.getStringValue("voice_band"));
    press(form, "submit");
    press(form, "service_stop");
    Ui.until("stopped", () -> "Stopped".equals(form.getStringValue("service")));
    View reloaded = open(gw, 4, "service");
    Ui.until("voice reloaded", () -> "56".equals(reloaded.getStringValue("voice_band")));
    assertEquals("half", reloaded.getStringValue("duplex"));
    assertEquals("256", reloaded.getStringValue("band_up"));
    assertEquals("56", reloaded.getStringValue("voice_band"));
    assertTrue(reloaded.getComponent("service_start").isEnabled());

    // The command goes straight through the connector, so the next load finds no bandwidth:
    // data_band 0 and an unchanged form.
    gw.getConnector().sendCommand("bandwidth upload 0");
    final View none = open(gw, 4, "service");
    Ui.until("no bandwidth loaded", () -> "0".equals(none.getStringValue("data_band"))
             && !none.getComponent("submit").isEnabled());
  }

  /** Types into the field and leaves it, as focus moving on tells its listeners. */
  static void leave(final JTextField field, final String text) throws Exception {
    // Runs on the event thread and waits; calling the focus listeners directly runs their on-leave
    // handling without the field ever having real focus.
    SwingUtilities.invokeAndWait(() -> {
      field.setText(text);
      java.awt.event.FocusListener[] listeners = field.getFocusListeners();
      for(int i = 0; i < listeners.length; i++) listeners[i].focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
    });
  }

  @Test
  public void packetFilterListsAddsInsertsAndRemovesRules() throws Exception {
    NetGateMountPoint gw = connected(newStandIn());
    // The packet filter form has no single field to wait on, so only the new form is awaited.
    final View form = open(gw, 1, null);
    final JTable forward = (JTable) form.getComponent("forward");
    Ui.press((Container) form, "Add...");
    Ui.answer("Packet Filter Rule", "OK", "protocol", "tcp", "src_address", "10.0.0.0",
              "src_netmask", "8", "dst_port", "80", "target", "ACCEPT");
    Ui.until("added", () -> forward.getRowCount() == 1);
    Ui.press((Container) form, "Add...");
    // Position 1 inserts the DROP rule before the first one, which moves down to row 1.
    Ui.answer("Packet Filter Rule", "OK", "position", "1", "protocol", "udp", "target", "DROP");
    Ui.until("inserted", () -> forward.getRowCount() == 2);
    assertEquals("DROP", forward.getValueAt(0, 1));
    assertEquals("10.0.0.0/8", forward.getValueAt(1, 6));
    assertEquals("0.0.0.0:80", forward.getValueAt(1, 8));

    SwingUtilities.invokeAndWait(() -> forward.setRowSelectionInterval(1, 1));
    // Removing the selected row 1 takes out the first rule added and leaves the DROP rule.
    press(form, "remove");
    Ui.until("removed", () -> forward.getRowCount() == 1);
    Ui.press((Container) form, "Add...");
    JDialog again = Ui.dialog("Packet Filter Rule");
    assertEquals("10.0.0.0", ((View) again).getStringValue("src_address"));
    assertEquals("FORWARD", ((View) again).getStringValue("table"));
    Ui.press(again, "Cancel");

    final JTabbedPane tabs = (JTabbedPane) form.getComponent("tabbox");
    SwingUtilities.invokeLater(() -> tabs.setSelectedIndex(1));
    final JTable input = (JTable) form.getComponent("input");
    Ui.until("INPUT listed", () -> input.getRowCount() == 1 && "0.0.0.0/0:22".equals(input.getValueAt(0, 8)));
  }

  @Test
  public void natSwitchesSnatAndListsAddsAndRemovesDnatRules() throws Exception {
    NetGateMountPoint gw = connected(newStandIn());
    final View form = open(gw, 2, "enabled");
    // SNAT starts on; clicking disabled turns it off.
    Ui.until("snat state", () -> "true".equals(form.getStringValue("enabled")));
    Ui.click((javax.swing.AbstractButton) form.getComponent("disabled"));
    Ui.until("snat off", () -> "true".equals(form.getStringValue("disabled")));
    final JTable dnat = (JTable) form.getComponent("dnat");
    Ui.press((Container) form, "Add...");
    Ui.answer("DNAT Rule", "OK", "protocol", "tcp", "output_if", "eth1", "dst_port", "8080", "to_address", "192.168.1.10");
    Ui.until("dnat added", () -> dnat.getRowCount() == 1);
    assertEquals("192.168.1.10", dnat.getValueAt(0, 5));
    // The DNAT table has no column for the output interface, so it is checked through the model's
    // rule.
    assertEquals("eth1", ((IPTableModel) dnat.getModel()).getRule(0).outIfc);
    SwingUtilities.invokeAndWait(() -> dnat.setRowSelectionInterval(0, 0));
    press(form, "remove");
    Ui.until("dnat removed", () -> dnat.getRowCount() == 0);
    // The reload shows that SNAT stayed off through the DNAT changes.
    View reloaded = open(gw, 2, "enabled");
    Ui.until("snat still off", () -> "true".equals(reloaded.getStringValue("disabled")));
  }
}
