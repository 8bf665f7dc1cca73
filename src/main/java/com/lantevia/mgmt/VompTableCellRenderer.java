/*
 * Draws each column of a table row from the GuiNode passed as the cell value: column 0 shows the
 * node name with its icon, column 1 the VompNode type and column 2 its value. Text is black for
 * writable nodes and grey for read-only ones.
 */
package com.lantevia.mgmt;

import com.lantevia.vomp.VompNode;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
   Cell renderer for {@link VompAdmin VompAdmin} root table
 */
public class VompTableCellRenderer extends DefaultTableCellRenderer {

   public Component getTableCellRendererComponent(JTable table, Object value,
      boolean isSelected, boolean hasFocus, int row, int column) {

      // The model hands over the whole GuiNode for every column, so the column index decides which
      // field becomes the label.
      GuiNode node = (GuiNode)value;
      VompNode vNode = (VompNode)node.getUserObject();

      String label = null;
      switch (column) {
         case 0:
            label = node.getName();
            break;
         case 1:
            label = vNode.getType();
            break;
         case 2:
            label = vNode.getValue();
            break;
      }

      super.getTableCellRendererComponent(table, label,
         isSelected, hasFocus, row, column);

      // A node with no VompNode is drawn in the writable colour.
      if (vNode == null || vNode.isWritable()) {
         Color rwColor = new Color(0,0,0);
         setForeground(rwColor);
      } else {
         Color readonlyColor = new Color(92,92,92);
         setForeground(readonlyColor);
      }

      // The renderer instance is reused for every cell, so the icon must be cleared again in the
      // non-name columns.
      setIcon(column == 0 ? node.getIcon() : null);

      return this;
   }
}
