/*
 * Tests the NetGate rules that sit below the forms and tables: filling command templates, parsing
 * and comparing firewall rules from a listing, building the commands that IPTableTask sends
 * through a connector, filling page properties, and key fingerprints. Recorder takes the place of
 * the connection: it keeps each command sent and answers only status commands with a fixed
 * listing, so a task's listing and its command lines can be checked without a device.
 */
package com.lantevia.mgmt.netgate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lantevia.security.Fingerprint;
import com.lantevia.util.TextPropertiesReplacer;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The rules that the NetGate forms and tables rest on. */
public class NetGateRulesTest {
  @Test
  public void submitCommandSkipsCommandsWithoutValues() {
    String[] templates = {"bandwidth duplex $duplex", "bandwidth voice $voice_band", "qos $qos"};
    Properties props = new Properties();
    props.setProperty("voice_band", "64");
    props.setProperty("qos", "restart");
    // A template whose variable has no property is dropped: duplex has none, so two commands
    // remain, joined by " && ". With no properties at all the result is the empty string.
    assertEquals("bandwidth voice 64 && qos restart", new SubmitCommand(templates, props).toString());
    assertEquals("", new SubmitCommand(templates, new Properties()).toString());
  }

  @Test
  public void rulesParseFromTheListingAndCompareWithoutPositionOrInversion() throws Exception {
    // A "!" before the source sets srcInvert, and the spt and dpt ports are appended to their
    // addresses as addr:port.
    IPTableRule rule = new IPTableRule("0 0 DNAT tcp -- eth1 * !10.0.0.0/8 0.0.0.0 spt:1024 dpt:80 to:192.168.1.10:8080");
    assertEquals(IPTableRule.TARGET_DNAT, rule.target);
    assertEquals("eth1", rule.inIfc);
    assertTrue(rule.srcInvert);
    assertEquals("10.0.0.0/8:1024", rule.getSource());
    assertEquals("0.0.0.0:80", rule.getDestination());
    assertEquals("192.168.1.10", rule.toAddr);
    assertEquals(-1, rule.toPort);

    IPTableRule same = new IPTableRule("0 0 DNAT tcp -- eth1 * 10.0.0.0/8 0.0.0.0 spt:1024 dpt:80 to:192.168.1.10");
    same.position = 3;
    // The two rules differ in position, source inversion and target port but are still equal. A
    // different destination port makes them unequal.
    assertEquals(rule, same);
    assertNotEquals(rule, new IPTableRule("0 0 DNAT tcp -- eth1 * 10.0.0.0/8 0.0.0.0 spt:1024 dpt:81 to:192.168.1.10"));
    // An unknown target or protocol is refused with IllegalArgumentException.
    assertThrows(IllegalArgumentException.class, () -> new IPTableRule("0 0 REJECT tcp -- * * 0.0.0.0 0.0.0.0"));
    assertThrows(IllegalArgumentException.class, () -> rule.setProtocol("sctp"));
  }

  /** A connector that records the commands and lists its table from them. */
  static class Recorder extends NetGateConnector {
    List sent = new ArrayList();
    String listing;

    Recorder(String listing) {
      super(null);
      this.listing = listing;
    }

    public String sendCommand(String command) {
      sent.add(command);
      // Only a command that contains " stat " after its first character gets the listing back;
      // every other command gets an empty reply.
      return command.indexOf(" stat ") > 0 ? listing : "";
    }
  }

  @Test
  public void tableTasksBuildTheirCommandLines() throws Exception {
    // The FORWARD listing has a chain line and a header line before its one rule, and the table
    // ends up with one row.
    Recorder fw = new Recorder("Chain FORWARD (policy ACCEPT)\nheader\n0 0 ACCEPT tcp -- eth0 * 10.0.0.0/8 0.0.0.0 dpt:22\n");
    JTable table = new JTable(new IPTableModel("FORWARD"));
    final List offEventThread = new ArrayList();
    // Collects model events fired off the event thread; none are expected, even though perform is
    // called from the test thread.
    table.getModel().addTableModelListener(e -> {
      if(!SwingUtilities.isEventDispatchThread()) offEventThread.add(e);
    });
    new IPTableTask(fw, table).perform(null);
    assertEquals(1, table.getRowCount());
    assertEquals(List.of(), offEventThread);
    IPTableRule rule = new IPTableRule();
    rule.position = 12;
    rule.inIfc = "*";
    rule.outIfc = "eth1";
    rule.target = IPTableRule.TARGET_DROP;
    rule.setProtocol("udp");
    rule.srcAddr = "10.0.0.1";
    rule.srcInvert = true;
    rule.dstAddr = "0.0.0.0";
    rule.dstMask = 0;
    rule.dstPort = 53;
    // Asked to add at -1, the rule is inserted at position 1 and its position is set to 1,
    // replacing 12. A "*" interface is left out of the command, an inverted source gives "-s !
    // addr", and a zero mask gives "/0".
    new IPTableTask(fw, table, IPTableTask.ADD, -1, rule).perform(null);
    assertEquals("fw insert FORWARD 1 -o eth1 -p udp -s ! 10.0.0.1 -d 0.0.0.0/0 -dport 53 -j DROP", fw.sent.get(1));
    assertEquals(1, rule.position);
    // Removing row 0 names the listed rule by its fields, not by its position. It is the fourth
    // command sent, so another command goes out between the insert and it.
    new IPTableTask(fw, table, IPTableTask.REMOVE, 0, null).perform(null);
    assertEquals("fw del FORWARD -i eth0 -p tcp -s 10.0.0.0/8 -d 0.0.0.0 -dport 22 -j ACCEPT", fw.sent.get(3));

    // The DNAT listing has no chain line, and column 5 of the table holds the to-address.
    Recorder dnat = new Recorder("header\n0 0 DNAT tcp -- * * 0.0.0.0 0.0.0.0 dpt:80 to:192.168.1.10\n");
    table = new JTable(new DnatTableModel());
    new IPTableTask(dnat, table).perform(null);
    assertEquals("dnat stat DNAT", dnat.sent.get(0));
    assertEquals("192.168.1.10", table.getValueAt(0, 5));
    IPTableRule forward = ((IPTableModel) table.getModel()).getRule(0);
    forward.toPort = 8080;
    // With toPort set to 8080, the add command carries -to for the address and -tport for the
    // port.
    new IPTableTask(dnat, table, IPTableTask.ADD, -1, forward).perform(null);
    assertEquals("dnat add -p tcp -s 0.0.0.0 -d 0.0.0.0 -dport 80 -to 192.168.1.10 -tport 8080", dnat.sent.get(1));
  }

  @Test
  public void pagesGetTheirPropertiesFilledIn() throws Exception {
    Map props = new HashMap();
    props.put("host", "gw");
    StringBuffer page = new StringBuffer();
    // ${host} is filled in, the unknown ${none} becomes empty, and "$5" without braces is left
    // unchanged.
    TextPropertiesReplacer.replaceProperties(props, new ByteArrayInputStream("$5 on ${host}${none}!".getBytes()), page);
    assertEquals("$5 on gw!", page.toString());
  }

  @Test
  public void fingerprintsAreTheMd5OfTheDecodedKey() throws Exception {
    // Only the hex form is compared, and changing one character of the encoded key must change it.
    assertEquals("69:3e:9a:f8:4d:3d:fc:c7:1e:64:0e:00:5b:dc:5e:2e", new Fingerprint("AAAA").toHexString());
    assertFalse(new Fingerprint("AAAB").toHexString().equals(new Fingerprint("AAAA").toHexString()));
  }
}
