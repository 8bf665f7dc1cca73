/*
 * Drives the DHCP settings panel built from dhcp.xul. A ChangeObserver tracks edits to eight
 * fields and enables the submit button. loadContent queues a task that sends "dhcpconf && dhcpd
 * stat" and parses the reply into the fields. submitForm turns the changed fields into dhcpconf
 * commands and queues them as a NetGateWriteQuery. The start and stop actions send "dhcpd start"
 * or "dhcpd stop" and set the service label and buttons from the reply. All device traffic runs as
 * tasks on the main frame's worker.
 */
package com.lantevia.mgmt.netgate;

import com.lantevia.mgmt.ChangeObserver;
import com.lantevia.mgmt.Chrome;
import com.lantevia.mgmt.ExceptionPane;
import com.lantevia.mgmt.MainFrameCtl;
import com.lantevia.mgmt.NetWorker;
import com.lantevia.mgmt.Task;

import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JTextField;

import sxul.XulFactory;

public class DhcpCtl extends NetGateFormController {

    private NetGateConnector connector;

    private MainFrameCtl mainCtl;

    private ChangeObserver chgObs;

    /**
     * Written on the event thread just before a start or stop task is queued, and read by that
     * task and its error handler to pick the command and the button to re-enable.
     */
    private boolean startService;

    /**
     * The $ names in these templates match the component names used as property keys, except $lt,
     * which submitForm derives from lt_h and lt_m.
     */
    public static final String[] submitCommands =
    {
        "dhcpconf range $range_from $range_to",
        "dhcpconf netmask $netmask",
        "dhcpconf dns $dns",
        "dhcpconf gw $gateway",
        "dhcpconf domain $domain",
        "dhcpconf lease-time $lt"
    };


    public DhcpCtl (NetGateConnector connector, MainFrameCtl mainCtl) {
        view = XulFactory.buildPanel(
                                Chrome.urlOf("netgate/dhcp.xul"));
        view.setController(this);
        this.mainCtl = mainCtl;
        this.connector = connector;

        // configure ChangeObserver
        chgObs = new ChangeObserver();
        // These component names are also the keys that submitForm reads from the change set and
        // passes to SubmitCommand.
        String[] compList = {"netmask", "gateway", "range_from", "range_to",
                "dns", "domain", "lt_h", "lt_m"};
        for (int i = 0; i < compList.length; i++) {
            chgObs.addComponent (view.getComponent(compList[i]));
        }
        chgObs.setButtonForEnabling ((JButton)view.getComponent("submit"));
    }

    public void submitForm() {

        Set chgSet = chgObs.getChanges();
        // A null or empty change set sends nothing and only resets the observer.
        if ((chgSet != null) && !chgSet.isEmpty()) {

            // if in any of two is change, we need to put both in changed list
            // because both values are sent in one command

            if (chgSet.contains ("range_from") || chgSet.contains("range_to")) {
                chgSet.add ("range_from");
                chgSet.add ("range_to");
            }

            // Hours and minutes are likewise both needed, because together they give the single
            // lease-time value.
            boolean leaseTimeSet = chgSet.contains("lt_h") || chgSet.contains("lt_m");

            if (leaseTimeSet) {
                chgSet.add ("lt_h");
                chgSet.add ("lt_m");
            }

            // Only changed fields, widened to whole pairs, are copied from their text fields, so a
            // single edited netmask yields props holding just netmask.
            Properties props = new Properties();
            Iterator iter = chgSet.iterator();
            while (iter.hasNext()) {
                String name = (String) iter.next();
                String val = ((JTextField)view.getComponent(name)).getText();
                props.setProperty (name, val);
            }

            if (leaseTimeSet) {
                // transform lease time from hours and minutes to milliseconds
                int h = Integer.parseInt(props.getProperty("lt_h"));
                int m = Integer.parseInt(props.getProperty("lt_m"));
                // Example: 2 h 30 min gives 2*3600000 + 30*60000 = 9000000. Non-numeric text
                // throws NumberFormatException.
                props.setProperty ("lt", String.valueOf(h * 3600000L + m * 60000L));
            }

            SubmitCommand cmd = new SubmitCommand (submitCommands, props);
            // Changes are cleared when the write is queued, not when the device confirms it.
            chgObs.clearChanges();
            mainCtl.getWorker().scheduleTask (new NetGateWriteQuery(connector, cmd.toString()));

        } else {
            chgObs.clearChanges();
        }
    }

    public void startService() {
        startStopService (true);
    }

    public void stopService () {
        startStopService (false);
    }

    private void startStopService (boolean start) {
        // Both buttons stay disabled until a reply with the "DHCP server... " prefix enables one
        // of them, or a failure enables the pressed one again.
        view.getComponent("service_start").setEnabled(false);
        view.getComponent("service_stop").setEnabled(false);
        startService = start;

        Task task = new Task() {
            public void perform (NetWorker worker) {
                try {
                    String commandReply = connector.sendCommand ("dhcpd " + (startService ? "start" : "stop"));
                    updateServiceComponents(commandReply);
                } catch (Exception ex) {
                    // On failure the pressed button is enabled again, the error is shown and all
                    // tasks still queued on the worker are dropped.
                    view.getComponent(startService ? "service_start" : "service_stop").setEnabled(true);
                    new ExceptionPane (mainCtl.getView(), ex);
                    ex.printStackTrace();
                    worker.removeAllTasks();
                }
            }
        };
        mainCtl.getWorker().scheduleTask(task);
    }

    public void loadContent() {
        Task task = new Task() {
            public void perform (NetWorker worker) {
                try {
                    mainCtl.showStatus("Retrieving DHCP Settings...");

                    // Both commands run in one round trip, and dataCompleted parses their joined
                    // output line by line.
                    dataCompleted(connector.sendCommand ("dhcpconf && dhcpd stat"));
                } catch (Exception e) {
                    new ExceptionPane (mainCtl.getView(), e);
                    e.printStackTrace();
                }
            }
        };
        mainCtl.getWorker().scheduleTask(task);
    }

    private void updateServiceComponents (String commandOutput) {
        // A "Running" status enables only Stop and "Stopped" enables only Start; any other status
        // text disables both, and a reply without the prefix changes nothing.
        if (commandOutput.startsWith("DHCP server... ")) {
            String status = commandOutput.substring("DHCP server... ".length()).trim();
            view.setValue ("service", status);
            view.getComponent("service_start").setEnabled ("Stopped".equals(status));
            view.getComponent("service_stop").setEnabled ("Running".equals(status));
        }
    }

    private void dataCompleted (String reply) {

        // Using both \n and \r as delimiters means CRLF line ends and blank lines produce no empty
        // tokens.
        StringTokenizer st = new StringTokenizer (reply, "\n\r");

        String range = getNextPropertyValue("range", st);
        StringTokenizer st1 = new StringTokenizer (range);
        view.setValue ("range_from", st1.nextToken());
        if (st1.hasMoreTokens()) {
            view.setValue ("range_to", st1.nextToken());
        }

        view.setValue ("netmask", getNextPropertyValue("netmask", st));
        view.setValue ("gateway", getNextPropertyValue("gateway", st));
        view.setValue ("dns", getNextPropertyValue("dns", st));
        view.setValue ("domain", getNextPropertyValue("domain", st));
        // The reply gives milliseconds; for example 9000000 / 60000 = 150 minutes, shown as lt_h 2
        // and lt_m 30. A missing or mismatched line yields "ERROR", and parseLong then throws
        // NumberFormatException.
        int lt = (int) (Long.parseLong(getNextPropertyValue("lease-time", st)) / 60000); // now in minutes
        view.setValue ("lt_h", String.valueOf (lt / 60));
        view.setValue ("lt_m", String.valueOf (lt % 60));

        // An optional last line is the dhcpd stat status, handled like a start or stop reply.
        if (st.hasMoreTokens()) {
            updateServiceComponents (st.nextToken());
        }

        // freshly loaded values are not changes
        chgObs.clearChanges();
    }

    /**
     * Each call consumes one line even when its key does not match, so the reply must list range,
     * netmask, gateway, dns, domain and lease-time in exactly this order. Returns "ERROR" when
     * lines run out or the prefix differs.
     */
    private String getNextPropertyValue (String key, StringTokenizer st) {
        key = key + '=';
        if (!st.hasMoreTokens())
            return "ERROR";
        String line = st.nextToken();
        if (!line.startsWith (key))
            return "ERROR";
        return line.substring(key.length());
    }

}
