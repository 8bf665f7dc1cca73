/*
 * Runs shell commands on a NetGate device over an SSH client it is given, opening a new session
 * channel for each command. The sendCommand overloads all lead to one method, which may write
 * input to the command, waits for the channel to close within a timeout, and then returns stdout
 * as a string. If the exit code is missing or non-zero, that method throws RemoteCommandException
 * with the stderr text instead. A command whose channel does not close in time raises an
 * IOException.
 */
package com.lantevia.mgmt.netgate;

import com.sshtools.j2ssh.SshClient;
import com.sshtools.j2ssh.connection.ChannelState;
import com.sshtools.j2ssh.session.SessionChannelClient;
import com.lantevia.mgmt.Config;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

import javax.swing.event.EventListenerList;

public class NetGateConnector {
    private Thread stateObserver;
    private SshClient sshClient;
    private EventListenerList listenerList;

    public NetGateConnector(SshClient sshClient) {
        this.sshClient = sshClient;
    }

    public void connect() {

    }

    public Object getConnectionClient() {
        return sshClient;
    }

    public synchronized void disconnect() {
        // Checked first so that a disconnect on a missing or already disconnected client does
        // nothing.
        if(sshClient != null && sshClient.isConnected()) {
            sshClient.disconnect();
        }
    }

    public boolean isConnected() {
        return sshClient.isConnected();
    }

    public String sendCommand(String command)
        throws IOException, RemoteCommandException, InterruptedException
    {
        // Overloads without a timeout pass 20000 to the full method; overloads without input pass
        // null, and then nothing is written.
        return sendCommand(command, null, 20000);
    }

    public String sendCommand(String command, int timeout)
        throws IOException, RemoteCommandException, InterruptedException
    {
        return sendCommand(command, null, timeout);
    }

    public String sendCommand(String command, String input)
        throws IOException, RemoteCommandException, InterruptedException
    {
        return sendCommand(command, input, 20000);
    }

    public String sendCommand(String command, String input, int timeout)
        throws IOException, RemoteCommandException, InterruptedException
    {
        // Each call opens its own session channel and never reuses one from an earlier command.
        SessionChannelClient session = sshClient.openSessionChannel();

        if (Config.logProtocol) {
            String logMsg = command;
            // Commands starting with "passwd" are logged only as "passwd", so their arguments stay
            // out of the log.
            if (command.startsWith("passwd")) {
                logMsg = "passwd";
            }
            if (Config.logProtocol) System.out.println("< "+logMsg);
        }

        boolean cmdExecuted = session.executeCommand(command);
        if (!cmdExecuted) {
            throw new IOException("Command: "+command+" was not executed");
        }

        if (input != null) {
            OutputStream out = session.getOutputStream();
            out.write(input.getBytes());
            // Closing the stream after writing tells the remote command that its input has ended.
            out.close();
        }

        // wait until the channel is closed
        session.getState().waitForState(ChannelState.CHANNEL_CLOSED, timeout);
        // The channel is still open when waitForState returned because of the timeout; it is
        // closed here before the timeout error is thrown.
        if(!session.isClosed()) {
            session.close();
            throw new IOException("Remote command timed out");
        }

        Integer exitCode = session.getExitCode();
        char[] cbuf = null;

        // Only if exit code is missing or non zero
        if(exitCode  == null || exitCode.intValue() != 0) {
            StringBuffer errorOutput = new StringBuffer();

            Reader err = new InputStreamReader(session.getStderrInputStream());
            cbuf = new char[400];
            // Reads 400-character chunks for as long as the reader reports ready and a read
            // returns characters; a read of zero or less ends the loop.
            while(err.ready()) {
                int length = err.read(cbuf);
                if(length > 0) {
                    errorOutput.append(cbuf, 0, length);
                }
                else {
                    break;
                }
            }

            // The exit code passed here is null when the session reported none.
            throw new RemoteCommandException(exitCode, errorOutput.toString());
        }

        StringBuffer commandOutput = new StringBuffer();

        Reader in = new InputStreamReader(session.getInputStream());
        cbuf = new char[400];
        while(in.ready()) {
            int length = in.read(cbuf);
            if(length > 0) {
                commandOutput.append(cbuf, 0, length);
            }
            else {
                break;
            }
        }

        if (Config.logProtocol) System.out.println("> "+commandOutput);
        return commandOutput.toString();
    }
}
