/*
 * Wires a JTable to this mouse handler and one shared cell renderer for its three columns. On each
 * mouse release it selects the row under the pointer and remembers that row's node in
 * selectedNode. It then opens the attribute dialog on a double click or shows a MenuProvider popup
 * on a right click. attributeDlg and the menu actions all work on that remembered node.
 */
package com.lantevia.mgmt;

import com.lantevia.mgmt.menu.MenuProvider;
import com.lantevia.vomp.VompNode;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
   Controller for {@link javax.swing.JTable JTable} that has attached
   {@link VompTableModel VompTableModel}
 */
public class VompTableCtl
   extends MouseAdapter
{
   /**
      handle to main controller
    */
   MainFrameCtl mainCtl;

   /**
      handle for entry viewer
    */
   private JTable view;

   GuiNode selectedNode;

   /**
      Constructor

      @param   table to be controlled
      @param   mainCtl handle to main controller
    */
   public VompTableCtl(final JTable table, MainFrameCtl mainCtl) {
      this.mainCtl = mainCtl;
      view = table;

      table.addMouseListener(this);
      table.setShowGrid(false);
      VompTableCellRenderer ren = new VompTableCellRenderer();
      table.getColumnModel().getColumn(0).setCellRenderer(ren);
      table.getColumnModel().getColumn(1).setCellRenderer(ren);
      table.getColumnModel().getColumn(2).setCellRenderer(ren);
   }

   public void mouseReleased(MouseEvent ev) {
      Point pt = ev.getPoint();

      // rowAtPoint gives -1 below the last row or outside the table.
      int row = ((JTable)ev.getSource()).rowAtPoint(pt);
      // click outside of any row
      if (row < 0) {
         return;
      }
      VompTableModel model = (VompTableModel)view.getModel();
      selectedNode = (VompGuiNode)model.getValueAt(row, 0);
      view.setRowSelectionInterval(row, row);
      // The click count is checked first, so a right-button double click opens the dialog and no
      // menu.
      if (ev.getClickCount() > 1) {
         attributeDlg();
      } else if (SwingUtilities.isRightMouseButton(ev)) {
         MenuProvider provider = new MenuProvider(mainCtl);
         JPopupMenu menu = provider.createMenuFor(selectedNode);
         // A null menu means the provider offers nothing for this node.
         if (menu != null) {
            menu.show(ev.getComponent(), ev.getX(), ev.getY());
         }
      }
   }

   private JPopupMenu menu() {
      JPopupMenu menu = new JPopupMenu();

      //
      // Edit menu item
      //
      AbstractAction action = new AbstractAction("Edit") {
         public void actionPerformed(ActionEvent e) {
            attributeDlg();
         }
      };
      // Edit is greyed out for read-only nodes; Log Changes is always enabled.
      action.setEnabled(((VompNode)selectedNode.getUserObject()).isWritable());
      menu.add(action);

      //
      // Show log of attribute
      //
      action = new AbstractAction("Log Changes") {
         public void actionPerformed(ActionEvent e) {
            new AttributeLogCtl(selectedNode, mainCtl);
         }
      };

      menu.add(action);

      return menu;
   }

   protected void attributeDlg() {
      // The dialog opens only for a selected, writable VompNode; in every other case nothing
      // happens.
      if (selectedNode != null && selectedNode.getUserObject() instanceof VompNode &&
          (((VompNode)selectedNode.getUserObject()).isWritable())) {
         new AttributeCtl(selectedNode, mainCtl);
      }
   }
}
