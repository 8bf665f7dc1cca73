/*
 * Shows and submits a NetGate's LAN, WAN, DNS and routing settings. A ChangeObserver tracks which
 * fields the user has changed and enables the Submit button. submitForm turns only those changed
 * fields into properties, adds the reload and routing keys they imply, and schedules a single
 * write through SubmitCommand. loadContent fetches every setting with one combined command.
 * dataCompleted then parses the reply line by line in a fixed order, and clears the recorded
 * changes only after the routing line has been read.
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
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import sxul.XulFactory;

public class NetworkSettingsCtl extends NetGateFormController implements ChangeListener {
    private NetGateConnector connector;
    private MainFrameCtl mainCtl;
    private ChangeObserver chgObs;

    /**
     * Each template's $name matches a property key that submitForm may set: a field name, or one
     * of wan_reload, lan_reload or routing.
     */
    private static final String submitCommands[] = {
        "lan address $lan_address",
        "lan netmask $lan_netmask",
        "wan address $wan_address",
        "wan netmask $wan_netmask",
        "wan gateway $wan_gateway",
        "dns $dns",
        "router $routing",
        "lan $lan_reload",
        "wan $wan_reload"
    };

    public NetworkSettingsCtl(NetGateConnector connector, MainFrameCtl mainCtl) {
        super();
        view = XulFactory.buildPanel(Chrome.urlOf("netgate/netsettings.xul"));
        view.setController(this);

        this.mainCtl = mainCtl;
        this.connector = connector;

        chgObs = new ChangeObserver();
        // Fields whose edits the observer records; their names are also the property keys used in
        // submitForm.
        String [] compList = {
            "wan_address", "wan_netmask", "wan_gateway",
            "lan_address", "lan_netmask", "qos_enabled",
            "dns", "rt_enabled", "rt_disabled"
        };
        for (int i = 0; i < compList.length; i++) {
            chgObs.addComponent(view.getComponent(compList[i]));
        }
        chgObs.setButtonForEnabling((JButton)view.getComponent("submit"));
    }

    public void submitForm() {
        Set chgSet = chgObs.getChanges();

        // With nothing changed, the observer is reset and nothing is sent.
        if (chgSet == null || chgSet.isEmpty()) {
            chgObs.clearChanges();
            return;
        }


        Properties props = new Properties();

        for (Iterator iter = chgSet.iterator(); iter.hasNext();) {
            String name = (String) iter.next();
            props.setProperty(name, view.getStringValue(name));
        }

        // Changing any WAN field adds wan_reload=reload; for example, a change to wan_gateway
        // alone gives wan_gateway=<value> and wan_reload=reload.
        if (chgSet.contains("wan_address") ||
            chgSet.contains("wan_netmask") ||
            chgSet.contains("wan_gateway")) {
            props.setProperty("wan_reload", "reload");
        }

        if (chgSet.contains("lan_address") ||
            chgSet.contains("lan_netmask")) {
            props.setProperty("lan_reload", "reload");
        }

        // A change to either routing radio becomes routing=start when rt_enabled reads "true", and
        // routing=stop otherwise.
        if (chgSet.contains("rt_enabled") || chgSet.contains("rt_disabled")) {
            String val = "true".equals(view.getStringValue("rt_enabled"))?
                "start": "stop";
            props.setProperty("routing", val);
        }

        SubmitCommand cmd = new SubmitCommand(submitCommands, props);

        // Changes are cleared before the write has run, so a failed write does not leave them
        // marked for the next submit.
        chgObs.clearChanges();

        mainCtl.getWorker().scheduleTask(
                new NetGateWriteQuery(connector, cmd.toString()));
    }

    /**
     * @see ChangeListener#stateChanged(ChangeEvent)
     */
    public void stateChanged(ChangeEvent e) {
        ((JButton)view.getComponent("submit")).setEnabled(true);
    }

    public void dataCompleted(String reply) {
        // Carriage returns and newlines are both delimiters, so blank lines are skipped and each
        // token is one line.
        StringTokenizer st = new StringTokenizer(reply, "\n\r");
        String line;

        // Expected order: LAN address, LAN netmask, WAN address, WAN netmask, WAN gateway, dns,
        // routing; a line with the wrong prefix stops parsing and leaves the remaining fields and
        // the recorded changes as they are.
        line = st.nextToken();
        if (!line.startsWith("address=")) return;
        // 8 is the length of "address="; "netmask=" and "gateway=" are also 8 characters long, and
        // "dns=" is 4.
        view.setValue("lan_address", line.substring(8));

        line = st.nextToken();
        if (!line.startsWith("netmask=")) return;
        view.setValue("lan_netmask", line.substring(8));

        line = st.nextToken();
        if (!line.startsWith("address=")) return;
        view.setValue("wan_address", line.substring(8));

        line = st.nextToken();
        if (!line.startsWith("netmask=")) return;
        view.setValue("wan_netmask", line.substring(8));

        line = st.nextToken();
        if (!line.startsWith("gateway=")) return;
        view.setValue("wan_gateway", line.substring(8));

        line = st.nextToken();
        if (!line.startsWith("dns=")) return;
        view.setValue("dns", line.substring(4));

        line = st.nextToken();
        if (!line.startsWith("IP Routing... ")) return;
        // 14 is the length of "IP Routing... "; any status text other than "Enabled" selects
        // rt_disabled.
        if ("Enabled".equals(line.substring(14))) {
            ((JRadioButton)view.getComponent("rt_enabled")).setSelected(true);
        } else {
            ((JRadioButton)view.getComponent("rt_disabled")).setSelected(true);
        }

        // Reached only after a full parse, so the values just filled in are not recorded as user
        // edits.
        chgObs.clearChanges();
    }

    /**
     * @see com.lantevia.mgmt.netgate.NetGateFormController#loadContent()
     */
    public void loadContent() {
        Task task = new Task() {
            public void perform(NetWorker worker) {
                try {
                    mainCtl.showStatus("Retrieving Network Settings...");
                    String commandReply = connector.sendCommand("lan && wan && dns && router stat");
                    // A reply with fewer lines than expected makes nextToken throw, and that error
                    // is shown by the catch below.
                    dataCompleted(commandReply);
                } catch (Exception e) {
                    new ExceptionPane(mainCtl.getView(), e);                    
                    e.printStackTrace();
                }
            }
        };
        mainCtl.getWorker().scheduleTask(task);
    }

}
