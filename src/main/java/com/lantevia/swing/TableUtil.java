package com.lantevia.swing;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
   Helpers for JTable.
*/
public class TableUtil
{
   /**
      Sets each column's width to fit its header and the widest of its cells.
      @param table the table whose columns are sized
   */
   public static void adjustColumnSizes(JTable table)
   {
      for (int col = 0; col < table.getColumnCount(); col++)
      {
         TableColumn column = table.getColumnModel().getColumn(col);
         TableCellRenderer renderer = column.getHeaderRenderer();
         if (renderer == null)
            renderer = table.getTableHeader().getDefaultRenderer();
         Component comp = renderer.getTableCellRendererComponent(
            table, column.getHeaderValue(), false, false, -1, col);
         int width = comp.getPreferredSize().width;
         for (int row = 0; row < table.getRowCount(); row++)
         {
            comp = table.prepareRenderer(table.getCellRenderer(row, col), row, col);
            width = Math.max(width, comp.getPreferredSize().width);
         }
         column.setPreferredWidth(width + table.getIntercellSpacing().width + 8);
      }
   }
}
