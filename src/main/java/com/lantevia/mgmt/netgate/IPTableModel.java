/*
 * Shows a list of IPTableRule objects as a ten-column Swing table, one row per rule, tied to the
 * name of the rule table it displays. The list comes from outside through setRules and is held by
 * reference, so getRules and the mutators work on the caller's list. Each change fires a full
 * data-changed event so attached tables redraw. Cell values are computed on demand from the rule
 * at that row.
 */
package com.lantevia.mgmt.netgate;

import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class IPTableModel extends AbstractTableModel {
    protected List rules;
    protected String tableName;

    /**
     * Header labels, whose order must match the column indexes used in getColumnClass and
     * getValueAt; each "Inv" column comes just before the address column it qualifies.
     */
    private static final String[] columnNames = { "Pos",
                                                  "Target",
                                                  "Prot",
                                                  "In",
                                                  "Out",
                                                  "Inv",
                                                  "Source",
                                                  "Inv",
                                                  "Destination",
                                                  "State"
                                                };

    public IPTableModel(String tableName) {
        this.tableName = tableName;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        // Before setRules is called the list is null, so the table shows zero rows instead of
        // failing.
        return rules == null ? 0 : rules.size();
    }

    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    @Override
	public Class getColumnClass(int columnIndex) {
		// Columns 5 and 7 report Boolean so a JTable draws the inversion flags as check boxes;
		// every other column is text.
		switch(columnIndex) {
        case 5:
        case 7: return Boolean.class;
        default: return String.class;
		}
	}

    @Override
	public Object getValueAt(int rowIndex, int columnIndex) {
        IPTableRule rule = (IPTableRule) rules.get(rowIndex);
		switch(columnIndex) {
        // Shows the 1-based row number, so row 0 reads "1", not the rule's stored position field.
        case 0: return String.valueOf(rowIndex+1);
		case 1: return rule.getTargetAsString();
		case 2: return rule.getProtocolAsString();
		case 3: return rule.inIfc;
		case 4: return rule.outIfc;
        case 5: return new Boolean(rule.srcInvert);
        case 6: return rule.getSource();
        case 7: return new Boolean(rule.dstInvert);
        case 8: return rule.getDestination();
        case 9: return rule.getStateAsString();
        default: return "";
        }
	}

    public String getTableName() {
        return tableName;
    }

    public void setRules(List rules) {
        this.rules = rules;
        fireTableDataChanged();
    }

    public void addRule(IPTableRule rule) {
        // Needs a list from setRules first, or rules is still null.
        rules.add(rule);
        fireTableDataChanged();
    }

    public IPTableRule getRule(int idx) {
        return (IPTableRule) rules.get(idx);
    }

    public int indexOf(IPTableRule rule) {
        return rules.indexOf(rule);
    }

    /**
     * Matches with IPTableRule.equals, which compares field values rather than identity. It
     * removes the first match at its index and returns that index, or returns -1 without firing an
     * event.
     */
    public int removeRule(IPTableRule rule) {
        Iterator iter = rules.iterator();
        int i = 0;
        while(iter.hasNext()) {
            if(iter.next().equals(rule)) {
                rules.remove(i);
                fireTableDataChanged();
                return i;
            }
            i++;
        }
        return -1;
    }

    public List getRules() {
        return rules;
    }
}
