package com.lantevia.mgmt;

import com.lantevia.vomp.VompConnector;
import com.lantevia.vomp.VompRequest;

import java.util.Stack;

public class VompTreeOp {

   /**
      finds the mount point over the tree and creates full path from the mount point
         to the node (with respect to the mount point path)
      @param node         find the mount point to this node
      @param path         output relative path
    */
   public static VompMountPoint findMountPoint(GuiNode node, StringBuffer path) {
      // The walk upward needs a VompMountPoint at or above the node. For a node at mount/a/b the
      // path becomes "/a/b", and for the mount point itself "/".
      Stack pathStack = new Stack();
      while(!(node instanceof VompMountPoint)) {
         pathStack.push(node.getName());
         node = (GuiNode)node.getParent();
      }
      path.append('/');
      while(!pathStack.empty()) {
         // The path starts with "/", so a separator is added only from the second segment on. This
         // expects an empty buffer on entry.
         if (path.length() > 1) {
            path.append('/');
         }
         path.append(pathStack.pop());
      }

      return (VompMountPoint)node;
   }

   /**
      clones nodes from the nodes up path to the mount point
    */
   public static VompGuiNode cloneToMountPoint(VompGuiNode node) {
      // This copies only the chain from the node up to the mount point; siblings are not copied.
      // Each copy gets the previous copy as its single child.
      VompGuiNode prevNode = null;
      VompGuiNode newNode = null;
      VompGuiNode returnNode = null;
      while(true) {
         if (node instanceof VompMountPoint) {
            newNode = (VompGuiNode)node.clone();
            if (returnNode == null) {
               returnNode = newNode;
            }
            break;
         }
         newNode = new VompGuiNode(node.getVompNode());
         if (returnNode == null) {
            returnNode = newNode;
         }
         if (prevNode != null) {
            newNode.add(prevNode);
         }
         prevNode = newNode;
         node = (VompGuiNode)node.getParent();
      }
      // The cloned mount point becomes the parent of the topmost copy.
      if (prevNode != null) {
         newNode.add(prevNode);
      }

      // The returned node is the copy of the starting node, or the mount point clone when started
      // there.
      return returnNode;
   }

   public static void expand(GuiNode node, boolean onlyNodes) throws Exception {
      StringBuffer pathBuf = new StringBuffer();
      VompMountPoint mountPoint = findMountPoint(node, pathBuf);
      String relativePath = pathBuf.toString();

      VompConnector pconn = mountPoint.getConnector();
      // Without a connector nothing is requested.
      if (pconn == null) {
         return;
      }

      String regexp = null;
      String firstRegexp = null;
      int nodeChunkSize  = 100;
      if (regexp != null) {
         if (regexp.length() == 0) {
            regexp = null;
         }
      }
      VompRequest req = new VompRequest();
      req.path = relativePath;
      req.onlyNodes = onlyNodes;
      pconn.retrieveChildren(relativePath, onlyNodes);
   }
}
