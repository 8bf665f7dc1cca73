/*
 * Writes one value to the remote server: it builds the node's path relative to its mount point and
 * sends a "set" command through that mount point's connector. It then updates the local VompNode
 * and fires a change event so views redraw.
 */
package com.lantevia.mgmt;

import com.lantevia.vomp.VompNode;

/**
   task that writes into the database from VompAdmin
 */
public class VompWriteTask
   extends Task
{
   private GuiNode node;
   private String  value;

   public VompWriteTask(GuiNode   node,
                        String    value)
   {
      this.node  = node;
      this.value = value;
   }

   public void perform(NetWorker worker)
      throws Exception
   {
      StringBuffer path = new StringBuffer();
      VompMountPoint mp = VompTreeOp.findMountPoint(node, path);

      // For example, path "/a/b" and value "42" send "set /a/b 42".
      mp.getConnector().sendCommand("set " + path + " " + value);
      VompNode vompNode = (VompNode)node.getUserObject();
      // PASSWD values are sent in full but stored locally as asterisks.
      if ("PASSWD".equals(vompNode.getType()))
         value = "******";
      vompNode.setValue(value);
      mp.fireChanged(node);
   }
}
