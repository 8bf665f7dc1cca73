/*
 * Runs the device's "sshkeygen generate" command with a 120000 timeout argument, pulls the DSS and
 * RSA public keys out of its output, and shows each key with its hex fingerprint in a dialog. A
 * key line is any output line whose first whitespace-separated token is "ssh-dss" or "ssh-rsa";
 * the second token is taken as the key.
 */
package com.lantevia.mgmt.netgate;

import com.lantevia.mgmt.NetWorker;
import com.lantevia.mgmt.Task;
import com.lantevia.mgmt.TextAreaDialog;
import com.lantevia.security.Fingerprint;

import java.util.StringTokenizer;

public class SshKeygenTask extends Task {

    private NetGateMountPoint mp;

    public SshKeygenTask(NetGateMountPoint mp) {
        this.mp = mp;
    }

    @Override
    public void perform(NetWorker worker) throws Exception {
        String commandOutput = mp.getConnector().sendCommand("sshkeygen generate", 120000);
        // The command has returned here, so progress stops before the output is parsed and the
        // dialog is built.
        worker.stopProgress();
        String dssPubKey = null;
        String rsaPubKey = null;
        StringTokenizer st = new StringTokenizer(commandOutput, "\n");
        while (st.hasMoreTokens()) {
            StringTokenizer st1 = new StringTokenizer(st.nextToken());
            if (st1.hasMoreTokens()) {
                String str = st1.nextToken();
                // If several lines carry the same key type, the last one wins.
                if ("ssh-dss".equals(str) && st1.hasMoreTokens()) {
                    dssPubKey = st1.nextToken();
                }
                if ("ssh-rsa".equals(str) && st1.hasMoreTokens()) {
                    rsaPubKey = st1.nextToken();
                }
            }
        }
        StringBuffer text = new StringBuffer();
        // A missing key type is left out of the text, so with neither key found the dialog opens
        // empty.
        if (dssPubKey != null) {
            text.append("ssh-dss fingerprint ").append(new Fingerprint(dssPubKey).toHexString()).append("\n\n");
            text.append("ssh-dss ").append(dssPubKey).append("\n\n");
        }
        if (rsaPubKey != null) {
            text.append("ssh-rsa fingerprint ").append(new Fingerprint(rsaPubKey).toHexString()).append("\n\n");
            text.append("ssh-rsa ").append(rsaPubKey).append("\n\n");
        }
        TextAreaDialog dlg = new TextAreaDialog(worker.getMainCtl().getView(),
                "SSH Public Keys", text.toString());
        dlg.show();
    }

}
