package com.lantevia.mgmt.netgate;

import com.lantevia.mgmt.NetWorker;
import com.lantevia.mgmt.Task;

/**
 * Task that sends "reboot" to a NetGate; the connector is taken from the mount point when the task
 * runs.
 */
public class RebootTask extends Task {
    private NetGateMountPoint mp;

    public RebootTask(NetGateMountPoint mp) {
        this.mp = mp;
    }

    public void perform(NetWorker worker) throws Exception {
        mp.getConnector().sendCommand("reboot");
    }
}
