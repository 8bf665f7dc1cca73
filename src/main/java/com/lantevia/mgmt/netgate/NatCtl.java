/*
 * Manages a panel listing DNAT port-forwarding rules, plus a switch that turns SNAT on or off on a
 * NetGate device reached through a NetGateConnector. Every remote action becomes a Task on the
 * main controller's worker, so the handlers here only build tasks and schedule them. Removing a
 * rule keeps that rule in removedRule, and the next Add opens RuleCtl's modal dialog already
 * filled with it. RuleCtl reads the form into an IPTableRule whose target is always DNAT and
 * schedules an ADD task, which also clears removedRule. Replies from "nat" commands are matched by
 * prefix to choose the enabled or disabled radio value.
 */
package com.lantevia.mgmt.netgate;

import com.lantevia.mgmt.Chrome;
import com.lantevia.mgmt.ExceptionPane;
import com.lantevia.mgmt.MainFrameCtl;
import com.lantevia.mgmt.NetWorker;
import com.lantevia.mgmt.Task;
import com.lantevia.swing.TableUtil;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import sxul.Controller;
import sxul.View;
import sxul.XulDialog;
import sxul.XulFactory;

public class NatCtl extends NetGateFormController implements ListSelectionListener {
    private JDialog ruleDlg;
    private MainFrameCtl mainCtl;
    private NetGateConnector connector;
    /**
     * Rule taken out by the last onRemove; it pre-fills the next Add dialog until an Add is
     * confirmed.
     */
    private IPTableRule removedRule;
    /**
     * Written by enableDisableSnat before scheduling and read when the task runs, to choose
     * between "nat start" and "nat stop".
     */
    private boolean snatEnabled;

    public NatCtl(NetGateConnector connector, MainFrameCtl mainCtl) {
        super();
        view = XulFactory.buildPanel(Chrome.urlOf("netgate/nat.xul"));
        view.setController(this);

        this.mainCtl = mainCtl;
        this.connector = connector;

        // onRemove later casts this table's model to IPTableModel, so the model set here must
        // satisfy that cast.
        JTable table = (JTable)view.getComponent("dnat");
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setModel(new DnatTableModel());
        // Selection changes drive updateButtons, so the Remove button is enabled only while a row
        // is selected.
        table.getSelectionModel().addListSelectionListener(this);

        TableUtil.adjustColumnSizes(table);
    }

    public void onAdd() {
        // The RuleCtl constructor shows a modal dialog owned by the main frame; with a non-null
        // removedRule the form opens holding that rule's values.
        new RuleCtl(removedRule, (JTable)view.getComponent("dnat"), mainCtl.getView());
    }

    public void onRemove() {
        JTable table = (JTable)view.getComponent("dnat");
        int selRow = table.getSelectedRow();
        // The rule is kept before the remove task runs, so it can still be offered to Add after
        // the row is gone.
        removedRule = ((IPTableModel)table.getModel()).getRule(selRow);

        IPTableTask task = new IPTableTask(connector, table, IPTableTask.REMOVE, selRow, null);
        mainCtl.getWorker().scheduleTask(task);
    }

    public void enableSnat() {
        enableDisableSnat(true);
    }

    public void disableSnat() {
        enableDisableSnat(false);
    }

    /**
     * @see ListSelectionListener#valueChanged(ListSelectionEvent)
     */
    public void valueChanged(ListSelectionEvent e) {
        updateButtons();
    }

    private void updateButtons() {
        JButton btn = (JButton)view.getComponent("remove");
        JTable table = (JTable)view.getComponent("dnat");
        int sel = table.getSelectedRow();
        btn.setEnabled(sel >= 0);
    }

    private void updateSnatButtons(String statusLine) {
        // The reply is matched only by these two prefixes; any other text leaves both radio values
        // as they were.
        if (statusLine.startsWith("NAT ... Enabled")) {
            view.setValue("enabled", "true");
        } else if (statusLine.startsWith("NAT ... Disabled")) {
            view.setValue("disabled", "true");
        }
    }

    private void enableDisableSnat(boolean enabled) {
        snatEnabled = enabled;

        // The command is chosen from the snatEnabled field when the task performs, not from the
        // enabled argument.
        Task task = new Task() {
            public void perform(NetWorker worker) throws Exception {
                String commandOutput = connector.sendCommand("nat "+(snatEnabled? "start": "stop"));
                // The reply to "nat start" or "nat stop" is parsed like a "nat stat" reply, so the
                // radios show what the device reports back.
                updateSnatButtons(commandOutput);
            }
        };

        mainCtl.getWorker().scheduleTask(task);
    }

    public void loadContent() {
        Task task = new Task() {
            public void perform(NetWorker worker) throws Exception {
                updateSnatButtons(connector.sendCommand("nat stat"));
            }
        };

        // The SNAT status query is scheduled first, then the IPTableTask that fills the DNAT
        // table.
        mainCtl.getWorker().scheduleTask(task);
        task = new IPTableTask(connector, (JTable)view.getComponent("dnat"));
        mainCtl.getWorker().scheduleTask(task);
    }



    /**
     * Modal editor for a single DNAT rule; the constructor returns only after the dialog has
     * closed.
     */
    public class RuleCtl extends Controller {
        JTable table;

        RuleCtl(IPTableRule rule, JTable table, JFrame owner) {
            XulDialog form = XulFactory.buildDialog(owner, true, Chrome.urlOf("netgate/dnat_rule.xul"));
            view = form;
            view.setController(this);

            this.table = table;

            // A null rule opens the form empty.
            if (rule != null) {
                fillForm(rule);
            }

            form.setLocationRelativeTo(owner);
            // For a modal dialog, show blocks until onOk or onCancel disposes it.
            form.show();
        }

        public void onOk() {
            try {
                // readForm can throw while parsing a field; the catch below then shows the error
                // over the dialog and keeps it open.
                IPTableRule rule = readForm();


                IPTableTask task = new IPTableTask(
                        connector, table, IPTableTask.ADD, -1, rule);
                mainCtl.getWorker().scheduleTask(task);

                // Cleared only after a successful add, so the next Add opens a blank form.
                removedRule = null;

                ((JDialog)view).dispose();
            } catch (Exception ex) {
                ex.printStackTrace();
                new ExceptionPane((JDialog)view, ex);
            }
        }

        public void onCancel() {
            ((JDialog)view).dispose();            
        }

        private void fillForm(IPTableRule rule) {
            View form = view;

            // A negative position, mask or port means the value is absent, and that field is left
            // blank.
            if (rule.position >= 0) {
                form.setValue("position", rule.position);
            }
            form.setValue("input_if", rule.inIfc);
            form.setValue("output_if", rule.outIfc);

            form.setValue("target", rule.getTargetAsString());
            form.setValue("protocol", rule.getProtocolAsString());

            form.setValue("src_address", rule.srcAddr);
            if (rule.srcMask >= 0) form.setValue("src_netmask", rule.srcMask);
            if (rule.srcPort >= 0) form.setValue("src_port", rule.srcPort);

            form.setValue("dst_address", rule.dstAddr);
            if (rule.dstMask >= 0) form.setValue("dst_netmask", rule.dstMask);
            if (rule.dstPort >= 0) form.setValue("dst_port", rule.dstPort);

            form.setValue("state", rule.getStateAsString());

            form.setValue("to_address", rule.toAddr);
            if (rule.toPort >= 0) form.setValue("to_port", rule.toPort);
        }

        private IPTableRule readForm() throws Exception {
            View form = view;
            IPTableRule rule = new IPTableRule();

            // The target is always DNAT, whatever value fillForm had shown for it.
            rule.target = IPTableRule.TARGET_DNAT;

            String str = form.getStringValue("position");

            // Blank optional fields are skipped, so the rule keeps whatever values IPTableRule
            // starts with.
            if (str.length() > 0) {
                rule.setPosition(str);
            }
            rule.inIfc = form.getStringValue("input_if");
            rule.outIfc = form.getStringValue("output_if");

            rule.setProtocol(form.getStringValue("protocol"));

            rule.srcAddr = form.getStringValue("src_address");
            if (rule.srcAddr.length() == 0) {
                rule.srcAddr = "0.0.0.0";
            }
            str = form.getStringValue("src_netmask");
            if (str.length() > 0) {
                rule.setSrcMask(str);
            }
            str = form.getStringValue("src_port");
            if (str.length() > 0) {
                rule.setSrcPort(str);
            }

            rule.dstAddr = form.getStringValue("dst_address");
            if (rule.dstAddr.length() == 0) {
                rule.dstAddr = "0.0.0.0";
            }
            str = form.getStringValue("dst_netmask");
            if (str.length() > 0) {
                rule.setDstMask(str);
            }
            str = form.getStringValue("dst_port");
            if (str.length() > 0) {
                rule.setDstPort(str);
            }

            rule.toAddr = form.getStringValue("to_address");

            str = form.getStringValue("to_port");
            if (str.length() > 0) {
                rule.setToPort(str);
            }

            rule.setState(form.getStringValue("state"));

            return rule;
        }
    }
}
