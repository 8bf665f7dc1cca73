/*
 * Drives the packet filter panel, which has a FORWARD and an INPUT rule table on separate tabs.
 * Switching tabs disables Remove and queues an IPTableTask to reload the visible table. Selecting
 * a row re-enables Remove. Remove queues a REMOVE task and keeps the removed rule, and Add opens a
 * RuleCtl dialog pre-filled with that rule. Confirming the dialog reads an IPTableRule from the
 * form and queues an ADD task for the visible tab's table. getSelection ties all of this to
 * whichever tab is showing.
 */
package com.lantevia.mgmt.netgate;

import com.lantevia.mgmt.Chrome;
import com.lantevia.mgmt.ExceptionPane;
import com.lantevia.mgmt.MainFrameCtl;
import com.lantevia.swing.TableUtil;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import sxul.Controller;
import sxul.View;
import sxul.XulDialog;
import sxul.XulFactory;

public class IPFilterCtl extends NetGateFormController implements ChangeListener, ListSelectionListener {

    private MainFrameCtl mainCtl;
    private NetGateConnector connector;

    /**
     * Set by onRemove, used to pre-fill the next Add dialog, and cleared once a rule is queued
     * from that dialog.
     */
    private IPTableRule removedRule;


    public IPFilterCtl (NetGateConnector connector, MainFrameCtl mainCtl) {
        view = XulFactory.buildPanel(
                                Chrome.urlOf("netgate/ipfilter.xul"));
        view.setController(this);
        this.mainCtl = mainCtl;
        this.connector = connector;

        JTable table = (JTable) view.getComponent("forward");
        table.setAutoResizeMode (JTable.AUTO_RESIZE_OFF);
        table.setModel (new IPTableModel("FORWARD"));
        // Both tables share this listener; updateButtons checks only the table on the visible tab.
        table.getSelectionModel().addListSelectionListener(this);
        TableUtil.adjustColumnSizes(table);

        table = (JTable) view.getComponent("input");
        table.setAutoResizeMode (JTable.AUTO_RESIZE_OFF);
        table.setModel (new IPTableModel("INPUT"));
        table.getSelectionModel().addListSelectionListener(this);
        TableUtil.adjustColumnSizes(table);

        ((JTabbedPane)view.getComponent("tabbox")).addChangeListener(this);
    }

    /**
     * Called on a tab switch: Remove is disabled, since the new table's selection is not yet
     * known, and the table on the new tab is reloaded.
     */
    public void stateChanged (ChangeEvent e) {
        JButton btn = (JButton) view.getComponent("remove");
        btn.setEnabled(false);
        loadContent();
    }

    public void valueChanged (ListSelectionEvent e) {
        updateButtons();
    }

    private void updateButtons() {
        JButton btn = (JButton) view.getComponent("remove");
        // Passing null asks only for the selected row, which is -1 when there is no selection or
        // the tab is not one of the two tables.
        int sel = getSelection (null);
        btn.setEnabled (sel >= 0);
    }

    public void onAdd() {
        String table = null;
        if (((JTable)view.getComponent("input")).getSelectedRow() >= 0) {
            table = "INPUT";
        } else if (((JTable)view.getComponent("forward")).getSelectedRow() >= 0) {
            table = "FORWARD";
        }
        showRuleDialog ("Add Rule", table, removedRule, false);
    }

    public void onRemove() {
        // A one-element array works as an out parameter, so getSelection can return the row and
        // the table together.
        JTable[] pTable = new JTable[1];
        int selRow = getSelection (pTable);
        if (selRow < 0) {
            return;
        }

        IPTableModel model = (IPTableModel) pTable[0].getModel();
        // The rule is copied out before the task is queued, so it is kept even after the task
        // changes the model.
        removedRule = model.getRule(selRow);
        IPTableTask task = new IPTableTask (connector, pTable[0],
                                            IPTableTask.REMOVE,
                                           selRow, null);
        mainCtl.getWorker().scheduleTask (task);
    }

    public void loadContent() {
        JTable[] pTable = new JTable[1];
        // Only the visible tab's table is reloaded; an unknown tab leaves pTable[0] null and
        // nothing is queued.
        getSelection (pTable);
        if (pTable[0] != null) {
            IPTableTask task = new IPTableTask (connector, pTable[0]);
            mainCtl.getWorker().scheduleTask (task);
        }
    }

    public void clearChanges() {
    }

    private int getSelection (JTable[] pTable) {
        JTabbedPane tp = (JTabbedPane)view.getComponent("tabbox");
        // The tab is identified by the "id" client property of its component, expected to be
        // "forward_pan" or "input_pan".
        Object tabID = ((JComponent)tp.getSelectedComponent()).getClientProperty("id");

        JTable table;
        if ("forward_pan".equals(tabID)) {
            table = (JTable) view.getComponent("forward");
        } else if ("input_pan".equals(tabID)) {
            table = (JTable) view.getComponent("input");
        } else {
            return -1;
        }
        // A valid tab fills pTable even when no row is selected, in which case -1 is returned with
        // the table set.
        int selRow = table.getSelectedRow();
        if (pTable != null) {
            pTable[0] = table;
        }
        return selRow;
    }

    private void showRuleDialog (String title, String tableName, IPTableRule rule, boolean edit) {

        JTable[] pTable = new JTable[1];
        getSelection (pTable);

        // The dialog is owned by the main frame, pre-filled from removedRule when it is not null,
        // and bound to the table on the visible tab.
        new RuleCtl(removedRule, pTable[0], mainCtl.getView());
    }

    public class RuleCtl extends Controller {
        JTable table;

        /**
         * Builds the rule dialog, fills it from the given rule if there is one, shows the name of
         * the bound table's chain and then displays the form.
         */
        RuleCtl (IPTableRule rule, JTable table, JFrame owner) {

            XulDialog form = XulFactory.buildDialog(owner, true, Chrome.urlOf("netgate/iptable_rule.xul"));
            view = form;
            view.setController(this);
            this.table = table;
            if (rule != null) {
                fillForm(rule);
            }
            form.setValue ("table", ((IPTableModel)table.getModel()).getTableName());
            form.setLocationRelativeTo(owner);
            form.show();
        }

        public void onOk() {
            // readForm or its setters may throw; the dialog then stays open and the error is shown
            // over it, and removedRule is kept.
            try {
                IPTableRule rule = readForm();
                // ADD is queued with row -1, so the position comes only from the rule.
                IPTableTask task = new IPTableTask (connector, table, IPTableTask.ADD, -1, rule);
                mainCtl.getWorker().scheduleTask(task);
                removedRule = null;
                ((JDialog)view).dispose();
            } catch (Exception ex) {
                ex.printStackTrace();
                new ExceptionPane ((JDialog)view, ex);
            }
        }

        public void onCancel() {
            ((JDialog)view).dispose();
        }

        private void fillForm (IPTableRule rule) {
            View form = view;

            // A negative position, mask or port counts as unset and leaves that field as the
            // dialog built it.
            if (rule.position >= 0)
                form.setValue ("position", rule.position);
            form.setValue ("input_if", rule.inIfc);
            form.setValue ("output_if", rule.outIfc);
            form.setValue ("target", rule.getTargetAsString());
            form.setValue ("protocol", rule.getProtocolAsString());
            form.setValue ("src_address", rule.srcAddr);
            if (rule.srcMask >= 0)
                form.setValue ("src_netmask", rule.srcMask);
            if (rule.srcPort >= 0)
                form.setValue ("src_port", rule.srcPort);
            form.setValue ("src_invert", String.valueOf(rule.srcInvert));
            form.setValue ("dst_address", rule.dstAddr);
            if (rule.dstMask >= 0)
                form.setValue ("dst_netmask", rule.dstMask);
            if (rule.dstPort >= 0)
                form.setValue ("dst_port", rule.dstPort);
            form.setValue ("dst_invert", String.valueOf(rule.dstInvert));
            form.setValue ("state", rule.getStateAsString());
        }

        private IPTableRule readForm() throws Exception {
            View form = view;

            String str;

            IPTableRule rule = new IPTableRule();

            // Empty position, mask and port fields skip their setters and keep the values of a new
            // IPTableRule.
            str = form.getStringValue("position");
            if (str.length() > 0) {
                rule.setPosition (str);
            }

            rule.inIfc = form.getStringValue ("input_if");
            rule.outIfc = form.getStringValue ("output_if");

            rule.setTarget (form.getStringValue ("target"));
            rule.setProtocol (form.getStringValue ("protocol"));

            rule.srcAddr = form.getStringValue ("src_address");
            if (rule.srcAddr.length() == 0) {
                rule.srcAddr = "0.0.0.0";
            }

            str = form.getStringValue ("src_netmask");
            if (str.length() > 0) {
                rule.setSrcMask (str);
            }

            str = form.getStringValue ("src_port");
            if (str.length() > 0) {
                rule.setSrcPort (str);
            }

            // The invert flags are true only when the field's text is exactly "true", matching how
            // fillForm writes them.
            rule.srcInvert = "true".equals(form.getStringValue("src_invert"));

            rule.dstAddr = form.getStringValue ("dst_address");
            if (rule.dstAddr.length() == 0) {
                rule.dstAddr = "0.0.0.0";
            }

            str = form.getStringValue ("dst_netmask");
            if (str.length() > 0) {
                rule.setDstMask (str);
            }

            str = form.getStringValue ("dst_port");
            if (str.length() > 0) {
                rule.setDstPort (str);
            }

            rule.dstInvert = "true".equals(form.getStringValue("dst_invert"));

            rule.setState (form.getStringValue("state"));

            return rule;
        }
    }

}
