/*
 * Runs one operation on a NetGate rule table as a worker Task: fetching its rules, adding a rule
 * or deleting one, chosen by the op code given at construction. Each operation builds a text
 * command and sends it through the NetGateConnector. Add and delete then fetch the table again, so
 * the IPTableModel matches the device. The table name stored in the model chooses between the
 * "dnat" and "fw" command forms. An exception is printed, shown in an ExceptionPane, and clears
 * the worker's queued tasks.
 */
package com.lantevia.mgmt.netgate;

import com.lantevia.mgmt.ExceptionPane;
import com.lantevia.mgmt.NetWorker;
import com.lantevia.mgmt.Task;
import com.lantevia.swing.TableUtil;

import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class IPTableTask extends Task {
    public static final int GET    = 0;
    public static final int ADD    = 1;
    public static final int REMOVE = 2;

    /**
     * One of GET, ADD or REMOVE; any other value only resizes the columns.
     */
    private int op;

    /**
     * REMOVE uses idx to load the rule from the model; ADD uses the rule passed in.
     */
    private int idx;
    private IPTableRule rule;
    private JTable table;
    private NetGateConnector connector;

    public IPTableTask(NetGateConnector connector, JTable table) {
        this(connector, table, GET, -1, null);
    }

    public IPTableTask(NetGateConnector connector, JTable table, int op, int idx, IPTableRule rule) {
        this.connector = connector;
        this.table = table;
        this.rule = rule;
        this.idx = idx;
        this.op = op;
    }

    public void perform(NetWorker worker) {
        try {
            switch(op) {
            case GET:
                getTable();
                break;
            case ADD:
                addRule();
                break;
            case REMOVE:
                removeRule();
                break;
            }
            if(table != null)
                TableUtil.adjustColumnSizes(table);
        }
        catch(Exception ex) {
            ex.printStackTrace();
            new ExceptionPane(worker.getMainCtl().getView(), ex);
            // A failure here also discards every task still queued on the worker.
            worker.removeAllTasks();
        }
    }

    private void getTable() throws Exception {
        final IPTableModel model = (IPTableModel) table.getModel();
        String tableName = model.getTableName();
        // The table named "DNAT" is queried with "dnat stat DNAT"; any other name, say "INPUT",
        // gives "fw stat INPUT".
        String command = "DNAT".equals(tableName) ? "dnat stat " + tableName : "fw stat " + tableName;
        String commandOutput = connector.sendCommand(command);
        StringTokenizer st = new StringTokenizer(commandOutput, "\n");
        final ArrayList list = new ArrayList();

        // fw output starts with a table-name line and then a header line, while dnat output has
        // only the header. So one or two lines are dropped before each remaining line is parsed as
        // a rule. A line that fails to parse aborts the whole fetch.
        if(!"DNAT".equals(tableName) && st.hasMoreTokens())
            st.nextToken();  // Skip table name
        if(st.hasMoreTokens())
            st.nextToken();  // Skip headers
        while(st.hasMoreTokens())
            list.add(new IPTableRule(st.nextToken()));
        // The rules are swapped on the event thread, where the table reads them.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                model.setRules(list);
            }
        });
    }

    private void addRule() throws Exception {
        IPTableModel model = (IPTableModel) table.getModel();
        String tableName = model.getTableName();
        StringBuffer sb = new StringBuffer();

        // Without a position the rule is appended; with one it is inserted there.
        if("DNAT".equals(tableName)) {
            sb.append("dnat ");
            sb.append(rule.position < 0 ? "add" : "insert");
        }
        else {
            sb.append("fw ");
            sb.append(rule.position < 0 ? "add" : "insert");
            sb.append(' ');
            sb.append(model.getTableName());
        }
        // A position past the end is clamped to the row count and written back into the rule;
        // position 9 on a 5-row INPUT table gives "fw insert INPUT 5" followed by the options.
        if(rule.position >= 0) {
            if(rule.position > model.getRowCount())
                rule.position = model.getRowCount();
            sb.append(' ').append(rule.position);
        }

        constructRuleCmdline(sb);
        connector.sendCommand(sb.toString());
        getTable();
    }

    private void removeRule() throws Exception {
        IPTableModel model = (IPTableModel) table.getModel();
        String tableName = model.getTableName();
        // The device deletes by matching options, not by index, so the rule at idx is sent back
        // with the same options used for adding.
        rule = model.getRule(idx);
        StringBuffer sb = new StringBuffer();

        if("DNAT".equals(tableName))
            sb.append("dnat del ");
        else {
            sb.append("fw del ");
            sb.append(model.getTableName());
        }
        constructRuleCmdline(sb);
        connector.sendCommand(sb.toString());
        getTable();
    }

    private void constructRuleCmdline(StringBuffer sb) {
        // An interface of "*" means any and is left out. inIfc must be non-null here, while a null
        // outIfc is allowed.
        if(!rule.inIfc.equals("*"))
            sb.append(" -i ").append(rule.inIfc);
        if(rule.outIfc != null && !rule.outIfc.equals("*"))
            sb.append(" -o ").append(rule.outIfc);
        sb.append(" -p ").append(rule.getProtocolAsString());

        // Protocol, source and destination are always sent. srcInvert with srcAddr "x", mask 24
        // and port 22 gives " -s ! x/24 -sport 22".
        sb.append(" -s ");
        if(rule.srcInvert)
            sb.append("! ");
        sb.append(rule.srcAddr);
        if(rule.srcMask >= 0)
            sb.append('/').append(rule.srcMask);
        if(rule.srcPort >= 0)
            sb.append(" -sport ").append(rule.srcPort);

        sb.append(" -d ");
        if(rule.dstInvert)
            sb.append("! ");
        sb.append(rule.dstAddr);
        if(rule.dstMask >= 0)
            sb.append('/').append(rule.dstMask);
        if(rule.dstPort >= 0)
            sb.append(" -dport ").append(rule.dstPort);

        // DNAT-target rules get no -j option; others name their target, such as " -j DROP".
        if(rule.target != IPTableRule.TARGET_DNAT)
            sb.append(" -j ").append(rule.getTargetAsString());
        if(rule.toAddr != null && rule.toAddr.length() > 0)
            sb.append(" -to ").append(rule.toAddr);
        if(rule.toPort >= 0)
            sb.append(" -tport ").append(rule.toPort);
    }
}
