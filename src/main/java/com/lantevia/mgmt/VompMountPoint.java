/*
 * Represents a connected remote server as a tree node and mirrors that server's data into its
 * child nodes. setConnector registers the mount point as a listener on a VompConnector, and each
 * reply or notification is then turned into added, changed or removed GuiNode children, with
 * events fired so views refresh. A reply or ADDED notification is placed only under a parent that
 * findByPath finds and that is expanded. State is set from outside through setState; only
 * disconnect resets it itself.
 */
package com.lantevia.mgmt;

import com.lantevia.vomp.NotificationListener;
import com.lantevia.vomp.VompConnector;
import com.lantevia.vomp.VompEvent;
import com.lantevia.vomp.VompNode;
import com.lantevia.vomp.types.ContainerNode;
import com.lantevia.vomp.types.Link;

import javax.swing.Icon;

/**
   Mount point represents remote VompAS that is
   connected to VompAdmin
 */
public class VompMountPoint
   extends VompGuiNode
   implements MountPoint, NotificationListener
{
   // states of mount point
   public final static int DISCONNECTED = 0;
   public final static int CONNECTING   = 1;
   public final static int CONNECTED    = 2;

   /**
      state of object (connectd, disconnect, ...)
    */
   private int state;

   /**
      login info for VompNoc, can be null if not logged in
    */
   private Login login;

   /**
      connector to connected VompAS
    */
   private VompConnector pcon;

   /**
    * Set by containsOnlyNodes; replyReceived then drops every reply node that is neither a
    * ContainerNode nor a Link.
    */
   private boolean onlyNodes = false;

   /**
      creates mountpoint
    */
   public VompMountPoint() {
      // A fresh Link is the user object, so the casts in getLink and setLink hold from the start.
      super(new Link());
   }

   /**
      creates mountpoint
      @param vNode value of node
    */
   public VompMountPoint(Link vNode) {
      super (vNode);
   }

   /**
    * A disconnected mount point shows as a leaf, so the tree offers no expand handle until the
    * state changes.
    */
   public boolean isLeaf() {
      return state == DISCONNECTED;
   }

   public Icon getIcon() {
      if (state == CONNECTED) {
         return Chrome.getIcon("mountpoint");
      } else {
         return Chrome.getIcon("mountpoint-discon");
      }
   }

   /**
      sets name of user object
    */
   public void setName(String name) {
      ((VompNode)getUserObject()).setName(name);
   }

   /**
      returns name of user object
    */
   public String getName() {
      return ((VompNode)getUserObject()).getName();
   }

   public Link getLink() {
      return (Link)userObject;
   }

   public void setLink(Link link) {
      // The incoming link takes over the current link's name, so the displayed name survives a
      // link swap.
      link.setName(((Link)userObject).getName());
      userObject = link;
   }

   public Login getLogin() {
      return login;
   }

   public void setLogin(Login login) {
      this.login = login;
   }

   public void containsOnlyNodes() {
      onlyNodes = true;
   }

   public VompConnector getConnector() {
      return pcon;
   }

   /**
      sets connector
    */
   public void setConnector(Object connector) {
      // Moving the listener from the old connector to the new one leaves a single connector
      // feeding events; passing null only detaches.
      VompConnector newConn = (VompConnector)connector;
      if (pcon != null) {
         pcon.removeListener(this);
      }
      if (newConn != null) {
         newConn.addListener(this);
      }
      pcon = newConn;
   }

   public void connect() {
   }

   /**
    * The connector is closed and dropped first, then the children are cleared and announced, and
    * only then does the state become DISCONNECTED for isLeaf and getIcon.
    */
   public void disconnect() {
      if (pcon != null) {
         pcon.disconnect();
         pcon = null;
      }
      removeAllChildren();
      fireStructureChanged();
      state = DISCONNECTED;
   }

   public void replyReceived(VompEvent event) {
      String path = event.getPath();
      VompNode vNode = event.getNode();

      // The root reply "/" is skipped, because the mount point itself stands for it.
      if (vNode.getName().equals("/")) {
         return;
      }

      if (onlyNodes && !(vNode instanceof ContainerNode) && !(vNode instanceof Link)) {
         return;
      }

      // Cuts the node name off the end to get the parent path; for example, path "/a/b/c" with
      // name "c" gives "/a/b/", with the trailing slash kept.
      path = path.substring(0, path.length()-vNode.getName().length());
      GuiNode parent = findByPath(path);

      if (parent != null && parent.isExpanded()) {
         // A ClockNode in first place is removed, together with every sibling, when the first real
         // child arrives.
         if (parent.getChildCount() > 0 && parent.getChildAt(0) instanceof ClockNode) {
            parent.removeAllChildren();
         }

         VompGuiNode newChild = new VompGuiNode(vNode);
         // addSorted returns false when an equal child is already present; that child is then
         // reported as changed rather than added.
         boolean alreadyExist = !parent.addSorted(newChild);
         if (alreadyExist) {
            fireChanged(newChild);
         } else {
            fireAdded(newChild);
         }
      }
   }

   public void notificationReceived(VompEvent event) {
      String path = event.getPath();
      GuiNode parent;
      VompNode vNode;

      switch (event.getType()) {
         // node added
         case VompEvent.ADDED: {
            // The parent path is everything before the last slash: "/a/b" gives "/a", and a
            // top-level "/x" gives the empty string.
            int lastSlashIdx = path.lastIndexOf('/');

            parent = findByPath(path.substring(0, lastSlashIdx));
            if (parent != null && parent.isExpanded()) {
               vNode = event.getNode();
               VompGuiNode newChild = new VompGuiNode(vNode);
               parent.addSorted(newChild);
               fireAdded(newChild);
            }
         } break;

         // node removed
         case VompEvent.REMOVED: {
            GuiNode child = findByPath(path);
            // A removal for a path not in the tree is ignored.
            if (child == null) {
               break;
            }
            child.removeFromParent();
            fireRemoved(child);
         } break;

         // value changed
         case VompEvent.CHANGED: {
            GuiNode changedNode = findByPath(path);
            if (changedNode != null) {
               // The new value goes into the existing VompNode; if setValue throws, the error is
               // printed and the change event still fires.
               vNode = (VompNode)changedNode.getUserObject();
               try {
                  vNode.setValue(event.getValueAsString());
               }
               catch (Exception e) {
                  e.printStackTrace();
               }
               fireChanged(changedNode);
            }
         } break;

         // A lost connection tears the mount point down. A failing disconnect is only printed, and
         // the children are cleared anyway. Other event types are ignored.
         case VompEvent.DISCONNECTED:
            try {
               disconnect();
            }
            catch (Exception ex) {
               ex.printStackTrace();
            }
            removeAllChildren();
            fireStructureChanged();
            break;
      }
   }

   public void setState(int state) {
      this.state = state;
   }

   public int getState() {
      return state;
   }

   /**
    * The copy gets the same login and connector and is registered as one more listener on that
    * connector; it starts DISCONNECTED, with onlyNodes false and no children.
    */
   public Object clone() {
      VompMountPoint newMP = new VompMountPoint();
      newMP.login  = login;
      newMP.pcon   = pcon;
      if (newMP.pcon != null) {
         newMP.pcon.addListener(newMP);
      }
      newMP.setUserObject(getUserObject());

      return newMP;
   }
}
