/*
 * Table model for the attribute log: each row is a two-element String array of time and value,
 * appended in arrival order.
 */
package com.lantevia.mgmt;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.table.AbstractTableModel;

public class AttributeLogModel extends AbstractTableModel
{
	private ArrayList list = new ArrayList();
	private String path;

	public AttributeLogModel(String path)
	{
		this.path = path;
	}

	public int getRowCount()
	{
		return list.size();
	}

	public int getColumnCount()
	{
		return 2;
	}

	public String getColumnName(int columnIndex)
	{
		switch (columnIndex)
		{
			case 0 :
				return "Time";
			case 1 :
				return "Value";
		}

		return null;

	}

	public Object getValueAt(int row, int col)
	{
		String[] rowValue = (String[]) list.get(row);
		return rowValue[col];
	}

	public void addRecord(String path, String value)
	{
		// Records for any other path are dropped, so notifications for a whole connector can be
		// passed in without filtering.
		if (path.equals(this.path))
			addRow(value);
	}

	public void disconnected()
	{
		addRow("** Disconnected");
	}

	private void addRow(String value)
	{
		String[] row = new String[2];
		// The hour has no padding and the zone offset follows, e.g. "9:05:03+0100".
		SimpleDateFormat formatter = new SimpleDateFormat("H:mm:ssZ");
		row[0] = formatter.format(new Date());
		row[1] = value;
		list.add(row);
		fireTableDataChanged();
	}

}
