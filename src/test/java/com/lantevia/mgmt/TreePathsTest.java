/*
 * Checks paths without a console: GuiNode paths as slash-separated strings, lookup by path,
 * insertion sorted by name, and VompTreeOp paths counted from the nearest VompMountPoint.
 */
package com.lantevia.mgmt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lantevia.vomp.types.ContainerNode;
import com.lantevia.vomp.types.Link;
import com.lantevia.vomp.types.Numeric;

import org.junit.jupiter.api.Test;

/** Paths between tree nodes and the agent's paths. */
public class TreePathsTest {
  static VompGuiNode container(String name) {
    ContainerNode node = new ContainerNode();
    node.setName(name);
    return new VompGuiNode(node);
  }

  @Test
  public void guiNodesFindAndSortByName() {
    FolderNode root = new FolderNode("Nodes");
    FolderNode b = new FolderNode("b");
    root.add(b);
    FolderNode a = new FolderNode("a");
    b.add(a);
    assertEquals("/b/a", a.getPathAsString());
    assertEquals("/", root.getPathAsString());
    // Lookup skips the empty segments that doubled and trailing slashes make; an empty path finds
    // the root itself, and an unknown name gives null.
    assertSame(a, root.findByPath("b//a/"));
    assertSame(root, root.findByPath(""));
    assertNull(root.findByPath("/b/c"));

    GuiNode parent = new GuiNode("p");
    // addSorted inserts by name and sets the parent; a duplicate name returns false and adds
    // nothing, which leaves three children.
    assertTrue(parent.addSorted(new FolderNode("m")));
    assertTrue(parent.addSorted(new FolderNode("z")));
    assertTrue(parent.addSorted(new FolderNode("c")));
    assertEquals("c", ((GuiNode) parent.getChildAt(0)).getName());
    assertEquals("z", ((GuiNode) parent.getChildAt(2)).getName());
    assertSame(parent, parent.getChildAt(0).getParent());
    assertFalse(parent.addSorted(new FolderNode("m")));
    assertEquals(3, parent.getChildCount());
  }

  @Test
  public void vompPathsCountFromTheMountPoint() throws Exception {
    VompMountPoint mp = new VompMountPoint(new Link("h:22/exgateway"));
    VompGuiNode gateway = container("gateway");
    mp.add(gateway);
    Numeric calls = new Numeric();
    calls.setName("maxCalls");
    VompGuiNode leaf = new VompGuiNode(calls);
    gateway.add(leaf);
    StringBuffer path = new StringBuffer();
    // The path is built below the mount point and leaves it out, so the mount point's own path is
    // /.
    assertSame(mp, VompTreeOp.findMountPoint(leaf, path));
    assertEquals("/gateway/maxCalls", path.toString());
    path.setLength(0);
    VompTreeOp.findMountPoint(mp, path);
    assertEquals("/", path.toString());

    // The clone shares the user object and hangs under a new mount point with the same path, while
    // the original gateway keeps its one child.
    VompGuiNode copy = VompTreeOp.cloneToMountPoint(leaf);
    assertSame(calls, copy.getUserObject());
    assertTrue(copy.getRoot() instanceof VompMountPoint && copy.getRoot() != mp);
    assertEquals(1, gateway.getChildCount());
    path.setLength(0);
    VompTreeOp.findMountPoint(copy, path);
    assertEquals("/gateway/maxCalls", path.toString());
  }
}
