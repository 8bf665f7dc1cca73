/*
 * Tests the VOMP line protocol through Message.create, which picks a reply, notification or typed
 * node by the line's first word, and then the typed values, link parsing, the blocking queue and
 * the tokenizer. Each test feeds single lines or values and checks what they become or that
 * VompException is thrown. Several checks show that text after the leading fields keeps its inner
 * spacing, such as doubled spaces.
 */
package com.lantevia.vomp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lantevia.util.ExtendedTokenizer;
import com.lantevia.util.SynchronizedQueue;
import com.lantevia.vomp.types.ContainerNode;
import com.lantevia.vomp.types.Link;
import com.lantevia.vomp.types.Numeric;
import com.lantevia.vomp.types.VompString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The rules of the VOMP line protocol and its typed values. */
public class VompRulesTest {
  @Test
  public void repliesParseByTheirFirstWord() throws Exception {
    // Leading "$" tokens are skipped, so a line with nothing else gives null. After OK, the
    // content is only the next word: "done" is kept and "now" is dropped.
    assertNull(Message.create(" $ "));
    Message ok = Message.create("$ $ OK done now");
    assertEquals(Message.OK, ok.getType());
    assertEquals("done", ok.getContent());
    Message error = Message.create("ERROR bad  thing");
    assertEquals(Message.ERROR, error.getType());
    // The ERROR content is an Exception whose message keeps the rest of the line with its doubled
    // space.
    assertEquals("bad  thing", ((Exception) error.getContent()).getMessage());
    assertEquals("a  remark", Message.create("COMMENT a  remark").getContent());
  }

  @Test
  public void notificationsCarryTheirEventAndPath() throws Exception {
    VompEvent changed = (VompEvent) Message.create("NOTIFICATION CHANGED /a/b two  words").getContent();
    // CHANGED gives type 2 and the rest of the line as the value, or "" when there is none. ADDED
    // gives type 0 and a node parsed from the rest of the line, and REMOVED gives type 1.
    assertEquals(2, changed.getType());
    assertEquals("/a/b", changed.getPath());
    assertEquals("two  words", changed.getValueAsString());
    assertEquals("", ((VompEvent) Message.create("NOTIFICATION CHANGED /a").getContent()).getValueAsString());
    VompEvent added = (VompEvent) Message.create("NOTIFICATION ADDED /a/n NUMERIC -w- n 5").getContent();
    assertEquals(0, added.getType());
    assertEquals("5", added.getNode().getValue());
    assertEquals(1, ((VompEvent) Message.create("NOTIFICATION REMOVED /a/n").getContent()).getType());
    // An ADDED event without a node, or an unknown event word, throws VompException.
    assertThrows(VompException.class, () -> Message.create("NOTIFICATION ADDED /a/n"));
    assertThrows(VompException.class, () -> Message.create("NOTIFICATION MOVED /a/n"));
  }

  @Test
  public void entriesGiveTypedNodesWithRangeFlagsAndValue() throws Exception {
    // NODE(2/5) gives 2 subnodes and 5 children. In "-rd", the d marks the node dynamic and the
    // missing w leaves it read-only.
    ContainerNode node = (ContainerNode) Message.create("NODE(2/5) -rd gateway").getContent();
    assertEquals("gateway", node.getName());
    assertEquals(2, node.getSubnodeCount());
    assertEquals(5, node.getChildCount());
    assertTrue(node.isDynamic());
    assertFalse(node.isWritable());
    VompString text = (VompString) Message.create("STRING(12) -w- name some  text").getContent();
    // STRING(12) sets a size of 12. A value longer than the size is refused, as "long" is for
    // STRING(3) below.
    assertEquals(12, text.getSize());
    assertEquals("some  text", text.getValue());
    assertTrue(text.isWritable());
    VompNode passwd = (VompNode) Message.create("PASSWD -w- secret ******").getContent();
    assertEquals("PASSWD", passwd.getType());
    // A line with no flags field still parses, here as a Numeric.
    assertEquals(Numeric.class, Message.create("NUMERIC x 7").getContent().getClass());
    assertThrows(VompException.class, () -> Message.create("STRING(3) -w- name long"));
  }

  @Test
  public void valuesAreCheckedByType() throws Exception {
    // Numeric refuses "12a". Boolean accepts "FALSE" but refuses the lowercase "true".
    assertThrows(VompException.class, () -> new Numeric().setValue("12a"));
    assertThrows(VompException.class, () -> new com.lantevia.vomp.types.Boolean("true"));
    assertEquals("FALSE", new com.lantevia.vomp.types.Boolean("FALSE").getValue());
    com.lantevia.vomp.types.Enum codec = new com.lantevia.vomp.types.Enum();
    // The empty member of the range makes "" an allowed value, while G723, which is not listed, is
    // refused.
    codec.setRange("G711,,G729");
    codec.setValue("");
    assertThrows(VompException.class, () -> codec.setValue("G723"));
    assertEquals("ENUM", codec.newInstance().getType());
    // The range is null until it has been set.
    assertNull(new com.lantevia.vomp.types.Enum().range());
    VompString unlimited = new VompString();
    // A range of "0" lifts the length limit, and a non-numeric range is refused.
    unlimited.setRange("0");
    unlimited.setValue("any length at all");
    assertThrows(VompException.class, () -> unlimited.setRange("x"));
  }

  @Test
  public void linksSplitIntoProtocolHostPortAndPath() throws Exception {
    Link link = new Link("h:80/s/t");
    // With host, port and path but no scheme, the protocol reads as vomp. Without a path, as in
    // gw:2222, both protocol and path are null and toString leaves out the scheme.
    assertEquals("vomp", link.getProtocol());
    assertEquals("h", link.getHost());
    assertEquals(80, link.getPort());
    assertEquals("/s/t", link.getPath());
    assertEquals("vomp://h:80/s/t", link.toString());
    Link netGate = new Link("gw:2222");
    assertNull(netGate.getPath());
    assertNull(netGate.getProtocol());
    assertEquals("//gw:2222", netGate.toString());
    assertEquals("http", new Link("http://h:8080/").getProtocol());
    assertEquals("/", new Link("h/").getPath());
    // A non-numeric port, or "//" after text, throws VompException.
    assertThrows(VompException.class, () -> new Link("h:port/s"));
    assertThrows(VompException.class, () -> new Link("a//b"));
  }

  @Test
  public void queueConsumersWaitAgainWhenBeatenAndAllEndOnDispose() throws Exception {
    final SynchronizedQueue queue = new SynchronizedQueue();
    final List ended = Collections.synchronizedList(new ArrayList());
    Thread[] consumers = new Thread[2];
    for(int i = 0; i < consumers.length; i++) {
      consumers[i] = new Thread(() -> {
        try {
          // Each consumer records what dequeue returned, or the exception it threw. String.valueOf
          // turns null into "null".
          ended.add(String.valueOf(queue.dequeue()));
        } catch(RuntimeException e) {
          ended.add(e.toString());
        }
      });
      consumers[i].start();
    }
    for(int i = 0; i < consumers.length; i++)
      while(consumers[i].getState() != Thread.State.WAITING) Thread.sleep(10);
    // The entry wakes a waiter, but this thread takes it before the waiter gets the lock back.
    synchronized(queue) {
      queue.enqueue("entry");
      assertEquals("entry", queue.dequeue());
    }
    Thread.sleep(200);  // lets the woken waiter look at the queue again before it is disposed
    queue.dispose();
    for(int i = 0; i < consumers.length; i++) consumers[i].join(5000);
    // Both consumers must end with null from dispose: neither took the entry, and neither failed
    // after being woken and finding the queue empty.
    assertEquals(List.of("null", "null"), ended);
  }

  @Test
  public void tokenizerKeepsEmptyFields() {
    List fields = new ArrayList();
    ExtendedTokenizer st = new ExtendedTokenizer(",a,,b,", ",");
    while(st.hasMoreTokens()) fields.add(st.nextToken());
    // Delimiters at the start, at the end and side by side each give an empty field, so ",a,,b,"
    // yields five fields.
    assertEquals(List.of("", "a", "", "b", ""), fields);
  }
}
