package com.lantevia.mgmt.netgate;

import com.lantevia.mgmt.NetWorker;
import com.lantevia.mgmt.Task;

/**
 * Task that sends a single command through a connector and discards the command's output.
 */
public class NetGateWriteQuery extends Task {
    private String command;
    private NetGateConnector connector;

    public NetGateWriteQuery(NetGateConnector connector, String command) {
        this.command = command;
        this.connector = connector;
    }

    public void perform(NetWorker worker) throws Exception {
        connector.sendCommand(command);
        // Runs only if sendCommand did not throw, so a printed command is one that succeeded.
        System.out.println(command);
    }

}
