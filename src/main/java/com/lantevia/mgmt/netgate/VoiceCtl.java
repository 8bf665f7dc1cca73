/*
 * Controls the voice settings panel built from voice.xul: it loads bandwidth, QoS and
 * gateway-service state from the device, keeps the data/voice split fields and the slider
 * consistent, and sends only the edited settings back. loadContent schedules one chained query
 * whose reply dataCompleted parses line by line in a fixed order. Edits are tracked by a
 * ChangeObserver; submitForm reads its change set, fills Properties, and SubmitCommand turns
 * submitCommands into a chained command line. The duplex field, set only through switchDuplex,
 * decides which bandwidth fields count everywhere else.
 */
package com.lantevia.mgmt.netgate;

import com.lantevia.mgmt.ChangeObserver;
import com.lantevia.mgmt.Chrome;
import com.lantevia.mgmt.DocumentAdapter;
import com.lantevia.mgmt.ExceptionPane;
import com.lantevia.mgmt.MainFrameCtl;
import com.lantevia.mgmt.NetWorker;
import com.lantevia.mgmt.Task;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import sxul.XulFactory;

/**
 * Controller of the voice view
 */
public class VoiceCtl extends NetGateFormController implements ActionListener, FocusListener,
        ItemListener, ChangeListener {

    private boolean changed = false;
    private NetGateMountPoint mountPoint;
    private MainFrameCtl mainCtl;
    private HashSet chgSet;
    /**
     * Either "full" or "half" once switchDuplex has run; bandwidthChanged and submitForm branch on
     * it.
     */
    private String duplex;
    private ChangeObserver chgObs;
    /**
     * Carries the start/stop choice into the scheduled task, which reads it when it runs.
     */
    private boolean startService;

    /**
     * Each "$name" is filled from the submitted Properties and a command whose property is absent
     * is dropped, so only changed settings are sent; e.g. {band_dn=512, qos=restart} becomes
     * "bandwidth download 512 && qos restart".
     */
    public static final String[] submitCommands = {
        "bandwidth duplex $duplex",
        "bandwidth upload $band_up",
        "bandwidth download $band_dn",
        "bandwidth voice $voice_band",
        "qos $qos"
    };

    public VoiceCtl(NetGateMountPoint mountPoint, MainFrameCtl mainCtl) {
        view = XulFactory.buildPanel(Chrome.urlOf("netgate/voice.xul"));
        view.setController(this);
        this.mainCtl = mainCtl;
        this.mountPoint = mountPoint;

        // submitForm later tests the change set by these same component names.
        chgObs = new ChangeObserver();
        String[] compList = {
            "duplex", "band", "band_up", "band_dn", "voice_band",
            "data_band", "qos_enabled", "qos_disabled"
        };
        for (int i = 0; i < compList.length; i++) {
            chgObs.addComponent(view.getComponent(compList[i]));
        }
        chgObs.setButtonForEnabling((JButton) view.getComponent("submit"));

        // Typing into the editor of any bandwidth combo box recomputes the split from the current
        // slider percentage (case 0).
        DocumentAdapter bandDocAdpt = new DocumentAdapter(null) {
            public void documentChanged(DocumentEvent e) {
                bandwidthChanged(0);
            }
        };
        String[] cbNames = {"band", "band_up", "band_dn"};
        for (int i = 0; i < cbNames.length; i++) {
            JComboBox cb = (JComboBox) view.getComponent(cbNames[i]);
            Document doc = ((JTextComponent) cb.getEditor().getEditorComponent()).getDocument();
            doc.addDocumentListener(bandDocAdpt);
        }
        // The split fields are recomputed when they lose focus; focusLost tells the two apart.
        String[] tfNames = {"voice_band", "data_band"};
        for (int i = 0; i < tfNames.length; i++) {
            ((JTextField) view.getComponent(tfNames[i])).addActionListener(this);
            ((JTextField) view.getComponent(tfNames[i])).addFocusListener(this);
        }
        ((JComboBox) view.getComponent("duplex")).addItemListener(this);
        ((JSlider) view.getComponent("slider")).addChangeListener(this);
    }

    // events
    public void actionPerformed(ActionEvent e) {
    }

    public void submitForm() {
        Set chgSet = chgObs.getChanges();
        Properties props = new Properties();
        // Any duplex or bandwidth change needs a QoS restart, but an explicit QoS toggle below
        // replaces it with start or stop.
        boolean restartQos = false;
        if (chgSet.contains("duplex")) {
            restartQos = true;
            props.setProperty("duplex", duplex);
        }
        // In full duplex the single "band" value goes out as the download figure and no upload
        // command is sent.
        if ("full".equals(duplex)) {
            if (chgSet.contains("band")) {
                restartQos = true;
                setBandwidthProperty(props, "band_dn", view.getStringValue("band"));
            }
        } else {
            if (chgSet.contains("band_dn")) {
                restartQos = true;
                setBandwidthProperty(props, "band_dn", view.getStringValue("band_dn"));
            }
            if (chgSet.contains("band_up")) {
                restartQos = true;
                setBandwidthProperty(props, "band_up", view.getStringValue("band_up"));
            }
        }
        if (chgSet.contains("voice_band")) {
            restartQos = true;
            setBandwidthProperty(props, "voice_band", view.getStringValue("voice_band"));
        }
        if (chgSet.contains("qos_enabled")) {
            String val = "true".equals(view.getStringValue("qos_enabled")) ? "start" : "stop";
            props.setProperty("qos", val);
        } else if (restartQos && "true".equals(view.getStringValue("qos_enabled"))) {
            props.setProperty("qos", "restart");
        }

        SubmitCommand cmd = new SubmitCommand(submitCommands, props);
        // Changes are cleared as soon as the write is scheduled, not when the device answers.
        chgObs.clearChanges();
        mainCtl.getWorker().scheduleTask(
                new NetGateWriteQuery(mountPoint.getConnector(), cmd.toString()));
    }

    /**
     * A null or non-numeric value leaves the key unset, so SubmitCommand drops that command; " 256
     * " is stored as "256".
     */
    private static void setBandwidthProperty(Properties props, String key, String value) {
        if (value == null) {
            return;
        }
        try {
            props.setProperty(key, String.valueOf(Integer.parseInt(value.trim())));
        } catch (NumberFormatException ex) {
        }
    }

    public void stateChanged(ChangeEvent event) {
        changed = true;
        view.getComponent("submit").setEnabled(true);
        // Only a slider moved by the user recomputes the split; setValue from bandwidthChanged
        // fires this too while the slider lacks focus, and returning avoids overwriting the fields
        // again.
        if (event.getSource() instanceof JSlider) {
            JSlider source = (JSlider) event.getSource();
            if (!source.hasFocus()) {
                return;
            }
            bandwidthChanged(3);
        } else if (chgSet != null) {
            chgSet.add("qos");
        }
    }

    public void focusGained(FocusEvent event) {
    }

    public void focusLost(FocusEvent event) {
        Object src = event.getSource();
        if (src == view.getComponent("data_band")) {
            bandwidthChanged(1);
        } else {
            // voice_band is the only other component registered for focus events.
            bandwidthChanged(2);
        }
    }

    public void documentChanged(DocumentAdapter adapter) {
    }

    /**
     * @param componentID - who caused bandwidthChange:
     *   0 - band, upload or download
     *   1 - data_band text field
     *   2 - voice_band text field
     *   3 - slider
     */
    private void bandwidthChanged(int componentID) {
        // The total is "band" in full duplex, otherwise the smaller of upload and download; e.g.
        // upload 256, download 1024 gives 256, and slider 40 then gives data 10240/100 = 102 and
        // voice 154.
        JTextField dbf = (JTextField) view.getComponent("data_band");
        JTextField vbf = (JTextField) view.getComponent("voice_band");
        JSlider slid = (JSlider) view.getComponent("slider");
        try {
            int band; // total bandwidth
            if ("full".equals(duplex)) {
                band = Integer.parseInt(view.getStringValue("band"));
            } else {
                int upload = Integer.parseInt(view.getStringValue("band_up"));
                int download = Integer.parseInt(view.getStringValue("band_dn"));
                band = (upload < download ? upload : download);
            }
            // slider bandwidth %
            int percent = slid.getValue();
            int dataBand = 0, voiceBand = 0; // appointed bandwidth
            switch (componentID) {
                case 0:
                    // whole bandwidth has changed - split taken from the slider
                    dataBand = (band * percent) / 100;
                    voiceBand = band - dataBand;
                    break;
                case 1:
                    // data bandwidth has changed - taken from the field
                    dataBand = Integer.parseInt(dbf.getText());
                    // A typed share above the total is capped; typing 300 against 256 gives data
                    // 256, voice 0, percent 100, then the adjustment below makes it 255 and 1.
                    if (band <= dataBand) {
                        dataBand = band;
                    }
                    voiceBand = band - dataBand;
                    if (band > 0) percent = (100 * dataBand) / band;
                    break;
                case 2:
                    // voice bandwidth has changed - taken from the field
                    voiceBand = Integer.parseInt(vbf.getText());
                    if (band <= voiceBand) {
                        voiceBand = band;
                    }
                    dataBand = band - voiceBand;
                    if (band > 0) percent = (100 * dataBand) / band;
                    break;
                case 3:
                    // slider has changed
                    dataBand = (band * percent) / 100;
                    voiceBand = band - dataBand;
                    break;
            }
            // With a positive total each share is pushed to at least 1; with a total of 1 the two
            // steps end at data 0, voice 1.
            if (band == 0) {
                voiceBand = dataBand = 0;
            } else {
                if (dataBand == 0) {
                    dataBand++;
                    voiceBand--;
                }
                if (voiceBand == 0) {
                    dataBand--;
                    voiceBand++;
                }
            }
            // update components
            if (componentID != 1) {
                dbf.setText(String.valueOf(dataBand));
            }
            if (componentID != 2) {
                vbf.setText(String.valueOf(voiceBand));
            }
            if (componentID != 0 && componentID != 3) {
                slid.setValue(percent);
            }
            ((JButton) view.getComponent("submit")).setEnabled(true);
        } catch (NumberFormatException ex) {
        }
    }

    /**
     * Deselection events are ignored so each duplex change is handled once.
     */
    public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            switchDuplex((String) e.getItem());
        }
    }

    /**
     * Any value other than "full", in any case, is treated as half duplex, including the "ERROR"
     * marker; card "0" shows the single band, card "1" separate upload and download.
     */
    private void switchDuplex(String value) {
        JComponent deck = view.getComponent("band_deck");
        if ("full".equalsIgnoreCase(value)) {
            duplex = "full";
            ((CardLayout) deck.getLayout()).show(deck, "0");
        } else {
            duplex = "half";
            ((CardLayout) deck.getLayout()).show(deck, "1");
        }
        bandwidthChanged(0);
    }

    /**
     * Output without the expected prefix changes nothing; a status other than "Stopped" or
     * "Running" leaves both buttons disabled.
     */
    private void updateServiceComponents(String commandOutput) {
        if (commandOutput.startsWith("H.323 Routing... ")) {
            String status = commandOutput.substring("H.323 Routing... ".length()).trim();
            view.setValue("service", status);
            view.getComponent("service_start").setEnabled("Stopped".equals(status));
            view.getComponent("service_stop").setEnabled("Running".equals(status));
        }
    }

    public void startService() {
        startStopService(true);
    }

    public void stopService() {
        // The gateway connection is dropped before the stop command is sent.
        mountPoint.disconnectExgw();
        startStopService(false);
    }

    /**
     * Both buttons stay disabled until the reply sets them from the reported status.
     */
    private void startStopService(boolean start) {
        view.getComponent("service_start").setEnabled(false);
        view.getComponent("service_stop").setEnabled(false);
        startService = start;
        Task task = new Task() {
            public void perform(NetWorker worker) {
                try {
                    String commandOutput = mountPoint.getConnector().sendCommand(
                            "exgateway " + (startService ? "start" : "stop"));
                    updateServiceComponents(commandOutput);
                } catch (Exception ex) {
                    // The service is as it was, so the button pressed works again.
                    view.getComponent(startService ? "service_start" : "service_stop").setEnabled(true);
                    new ExceptionPane(mainCtl.getView(), ex);
                    ex.printStackTrace();
                }
            }
        };
        mainCtl.getWorker().scheduleTask(task);
    }

    /**
     * The three queries are chained so one reply holds every line dataCompleted expects.
     */
    public void loadContent() {
        Task task = new Task() {
            public void perform(NetWorker worker) {
                try {
                    mainCtl.showStatus("Retrieving H323 (Voice) Settings...");
                    String commandOutput = mountPoint.getConnector().sendCommand(
                            "bandwidth && qos stat && exgateway stat");
                    dataCompleted(commandOutput);
                } catch (Exception e) {
                    new ExceptionPane(mainCtl.getView(), e);
                    e.printStackTrace();
                }
            }
        };
        mainCtl.getWorker().scheduleTask(task);
    }

    /**
     * The reply must list duplex=, upload=, download= and voice= lines, then the QOS line, then
     * optionally the gateway status line; the upload value fills both "band" and "band_up".
     */
    private void dataCompleted(String reply) {
        StringTokenizer st = new StringTokenizer(reply, "\n\r");
        String str = getNextPropertyValue("duplex", st);
        view.setValue("duplex", str);
        switchDuplex(str);
        str = getNextPropertyValue("upload", st);
        view.setValue("band", str);
        view.setValue("band_up", str);
        view.setValue("band_dn", getNextPropertyValue("download", st));
        view.setValue("voice_band", getNextPropertyValue("voice", st));
        // Too short a reply throws here, which the loading task catches and shows in an
        // ExceptionPane.
        str = st.nextToken();
        if (str.startsWith("QOS ... ")) {
            if ("Enabled".equals(str.substring("QOS ... ".length()))) {
                ((JRadioButton) view.getComponent("qos_enabled")).setSelected(true);
            } else {
                ((JRadioButton) view.getComponent("qos_disabled")).setSelected(true);
            }
        }
        if (st.hasMoreTokens()) {
            updateServiceComponents(st.nextToken());
        }
        // Recomputes the data share and slider from the loaded voice value, then clears changes so
        // these programmatic updates do not count as edits.
        bandwidthChanged(2);
        chgObs.clearChanges();
    }

    /**
     * One line is consumed whether or not it matches; "duplex=half" gives "half", a mismatched or
     * missing line gives "ERROR".
     */
    private String getNextPropertyValue(String key, StringTokenizer st) {
        key = key + '=';
        if (st.hasMoreTokens()) {
            String line = st.nextToken();
            if (line.startsWith(key)) {
                return line.substring(key.length());
            }
        }
        return "ERROR";
    }
}
