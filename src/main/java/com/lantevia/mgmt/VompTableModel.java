package com.lantevia.mgmt;

import javax.swing.table.AbstractTableModel;

/**
   Table model that wraps VompAdmins actual GUI tree model into
   table model that can be then rendered into simple standard {@link
   javax.swing.JTable JTable}
 */
public class VompTableModel
   extends AbstractTableModel
   implements TreeNodeListener
{
   /**
      root node of table, contains all the nodes that will be displayed as a table rows
    */
   private VompGuiNode rootNode;

   /**
      sets root node and takes care of listening to tree model
      listeners
    */
   public void setRootNode(VompGuiNode node) {
      // The old mount point stops notifying this model and loses its connector, so it no longer
      // receives events.
      VompMountPoint mp = null;
      if (rootNode != null && rootNode.getRoot() instanceof VompMountPoint) {
         mp = (VompMountPoint)rootNode.getRoot();
         mp.removeTreeNodeListener(this);
         mp.setConnector(null);
      }
      // A null node leaves rootNode unchanged.
      if (node != null) {
         rootNode = node;
         // The root is marked expanded so that incoming children are added under it; unexpanded
         // parents ignore replies and notifications.
         rootNode.setExpanded(true);
         // The tree root of the node must be a VompMountPoint.
         mp = (VompMountPoint)rootNode.getRoot();
         mp.addTreeNodeListener(this);
      }

      fireTableDataChanged();
   }

   public int getRowCount() {
      if (rootNode == null) {
         return 0;
      }
      return rootNode.getChildCount();
   }

   public int getColumnCount() {
      return 3;
   }

   public String getColumnName(int columnIndex) {
      switch (columnIndex) {
         case 0:
            return "Name";

         case 1:
            return "Type";

         case 2:
            return "Value";

         default:
            return null;
      }
   }

   /**
    * Every column returns the same node, and the renderer picks the field. Rows past the end yield
    * "".
    */
   public Object getValueAt(int row, int col) {
      if (rootNode != null && rootNode.getChildCount() > row) {
         return rootNode.getChildAt(row);
      }
      return "";
   }

   // TreeNodeLisener methods

   public void childAdded(GuiNode child) {
      // Any change under the mount point reloads the whole table.
      fireTableDataChanged();
   }

   public void childRemoved(GuiNode parent, GuiNode child) {
      fireTableDataChanged();
   }

   public void nodeChanged(GuiNode node) {
      fireTableDataChanged();
   }

   public void nodeStructureChanged(GuiNode node) {
      fireTableDataChanged();
   }
}
