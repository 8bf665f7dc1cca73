/*
 * Extends Swing's mutable tree node with an icon, a name taken from the user object, slash-path
 * lookup, name-ordered insertion and change events. Names join into paths from the root's children
 * downward, and findByPath walks such a path back one child at a time. An event fired on a node
 * goes to that node's own TreeNodeListeners if it has any. Otherwise it climbs the parent chain
 * until an ancestor has some, so one listener on the root hears the whole tree. The expanded and
 * notLeaf flags are plain state that callers set.
 */
package com.lantevia.mgmt;

import java.util.Collections;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.event.EventListenerList;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class GuiNode  extends DefaultMutableTreeNode implements Comparable {
  private Icon icon;
  /**
   * When set, isLeaf reports false even with no children, so the tree can show an expand handle
   * before any child is added.
   */
  private boolean notLeaf;
  private boolean expanded;
  protected EventListenerList listenerList = new EventListenerList();

  public GuiNode() {
    super(null);
  }

  public GuiNode(Object userObject) {
    super(userObject);
  }

  public GuiNode(String name, Icon icon) {
    super(name);
    this.icon = icon;
  }

  public void removeAllChildren() {
    super.removeAllChildren();
    // Sets the children list to null, which addSorted treats as the empty case.
    children = null;
  }

  public Icon getIcon() {
    return icon;
  }

  public void setIcon(Icon icon) {
    this.icon = icon;
  }

  public String getName() {
    Object userObject = getUserObject();
    if(userObject != null) return getUserObject().toString();
    return null;
  }

  public String getPathAsString() {
    TreeNode[] nodePath = getPath();
    StringBuffer path = new StringBuffer();
    // Starts at 1 to skip the root, so the root alone yields "/" and a child b under a child a
    // yields "/a/b".
    for(int i = 1; i < nodePath.length; ++i) {
      path.append('/');
      path.append(((GuiNode) nodePath[i]).getName());
    }
    return path.length() == 0 ? "/" : path.toString();
  }

  public GuiNode findByPath(String path) {
    StringTokenizer st = new StringTokenizer(path, "/");
    GuiNode node = this;
    GuiNode subnode = null;
    while(st.hasMoreTokens()) {
      String label = (String) st.nextElement();
      boolean found = false;
      Enumeration enumeration = node.children();
      while(enumeration.hasMoreElements()) {
        subnode = (GuiNode) enumeration.nextElement();
        if(label.equals(subnode.getName())) {
          found = true;
          break;
        }
      }
      // Returns null as soon as a segment matches no child. The tokenizer skips empty segments, so
      // "" or "/" returns this node.
      if(! found) return null;
      node = subnode;
    }
    return node;
  }

  public boolean addSorted(GuiNode newChild) {
    if(children == null) {
      add(newChild);
      return true;
    } else {
      // The binary search relies on children already being in name order, as addSorted keeps them.
      // A negative result encodes the insertion point as -(point)-1, so -3 inserts at index 2.
      int index = Collections.binarySearch((java.util.List) children, newChild);
      if(index < 0) {
        children.add( -index - 1, newChild);
        newChild.setParent(this);
        return true;
      } else {
        // A child with an equal name is not added: it takes over the new node's user object and
        // false is returned.
        GuiNode existing = (GuiNode) children.get(index);
        existing.setUserObject(newChild.getUserObject());
        return false;
      }
    }
  }

  public int compareTo(Object o) {
    String name = getName();
    if(o instanceof GuiNode)
      return name.compareTo(((GuiNode) o).getName());
    else
      return ((Comparable) name).compareTo(o);
  }

  public void setNotLeaf() {
    notLeaf = true;
  }

  public boolean isExpanded() {
    return expanded;
  }

  public void setExpanded(boolean expanded) {
    this.expanded = expanded;
  }

  public boolean isLeaf() {
    if(notLeaf) return false;
    return super.isLeaf();
  }

  public void addTreeNodeListener(TreeNodeListener l) {
    if(listenerList == null) listenerList = new EventListenerList();
    listenerList.add(TreeNodeListener.class, l);
  }

  public void removeTreeNodeListener(TreeNodeListener l) {
    listenerList.remove(TreeNodeListener.class, l);
  }

  public void fireChanged() {
    fireChanged(this);
  }

  protected void fireChanged(GuiNode node) {
    if(listenerList != null && listenerList.getListenerCount() > 0) {
      Object[] listeners = listenerList.getListenerList();
      // The listener list stores class and listener pairs, so stepping back by two from the end
      // visits each listener, last added first.
      for(int i = listeners.length - 2; i >= 0; i -= 2)
        ((TreeNodeListener) listeners[i + 1]).nodeChanged(node);
    } else if(parent != null) ((GuiNode) parent).fireChanged(node);
  }

  public void fireAdded() {
    fireAdded(this);
  }

  public void fireAdded(GuiNode node) {
    if(listenerList != null && listenerList.getListenerCount() > 0) {
      Object[] listeners = listenerList.getListenerList();
      for(int i = listeners.length - 2; i >= 0; i -= 2)
        ((TreeNodeListener) listeners[i + 1]).childAdded(node);
    } else if(parent != null) ((GuiNode) parent).fireAdded(node);
  }

  public void fireRemoved(GuiNode node) {
    fireRemoved(this, node);
  }

  protected void fireRemoved(GuiNode parent, GuiNode node) {
    if(listenerList != null && listenerList.getListenerCount() > 0) {
      Object[] listeners = listenerList.getListenerList();
      for(int i = listeners.length - 2; i >= 0; i -= 2)
        ((TreeNodeListener) listeners[i + 1]).childRemoved(parent, node);
    } else {
      GuiNode thisParent = (GuiNode) getParent();
      if(thisParent != null) thisParent.fireRemoved(parent, node);
    }
  }

  public void fireStructureChanged() {
    fireStructureChanged(this);
  }

  protected void fireStructureChanged(GuiNode node) {
    if(listenerList != null && listenerList.getListenerCount() > 0) {
      Object[] listeners = listenerList.getListenerList();
      for(int i = listeners.length - 2; i >= 0; i -= 2)
        ((TreeNodeListener) listeners[i + 1]).nodeStructureChanged(node);
    } else if(parent != null) ((GuiNode) parent).fireStructureChanged(node);
  }
}
