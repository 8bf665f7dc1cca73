/*
 * Presents each rule in the inherited rules list as one row of six text columns, numbered from 1,
 * with the target address joined to its port when a port is set.
 */
package com.lantevia.mgmt.netgate;

/**
 * Table model of the DNAT rules: the IPTableModel columns without the target, with the address
 * that each rule translates to.
 */
public class DnatTableModel extends IPTableModel {
    private static final String[] columnNames = { "Pos",
                                                  "Prot",
                                                  "In",
                                                  "Source",
                                                  "Destination",
                                                  "To"
                                                };

    public DnatTableModel() {
        super("DNAT");
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    public Class getColumnClass(int columnIndex) {
        return String.class;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        IPTableRule rule = (IPTableRule) rules.get(rowIndex);
        switch(columnIndex) {
        // Row 0 shows as position 1.
        case 0: return String.valueOf(rowIndex+1);
        case 1: return rule.getProtocolAsString();
        case 2: return rule.inIfc;
        case 3: return rule.getSource();
        case 4: return rule.getDestination();
        case 5: return rule.toPort >= 0 ? rule.toAddr + ":" + rule.toPort : rule.toAddr;
        default: return "";
        }
    }
}
