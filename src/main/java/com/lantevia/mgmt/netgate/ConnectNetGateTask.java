/*
 * Connects a NetGate mount point over SSH when run by the worker. It opens the connection to the
 * link's host and port, checks the host key through a dialog and authenticates with the stored
 * user name and password. It requires the reply to "version" to start with "NetGate". On success
 * it records the version and host, marks the node CONNECTED and rebuilds its children as four
 * section nodes plus an H323 node holding a VompMountPoint. On any exception it clears and
 * collapses the node, blanks the page and disconnects, then rethrows to the worker.
 */
package com.lantevia.mgmt.netgate;

import com.sshtools.j2ssh.SshClient;
import com.sshtools.j2ssh.authentication.AuthenticationProtocolException;
import com.sshtools.j2ssh.authentication.AuthenticationProtocolState;
import com.sshtools.j2ssh.authentication.PasswordAuthenticationClient;
import com.sshtools.j2ssh.configuration.SshConnectionProperties;
import com.sshtools.common.hosts.DialogHostKeyVerification;
import com.lantevia.mgmt.Chrome;
import com.lantevia.mgmt.GuiNode;
import com.lantevia.mgmt.Login;
import com.lantevia.mgmt.MainFrameCtl;
import com.lantevia.mgmt.MgmtTreeModel;
import com.lantevia.mgmt.MountPoint;
import com.lantevia.mgmt.NetWorker;
import com.lantevia.mgmt.SshTransportStateObserver;
import com.lantevia.mgmt.Task;
import com.lantevia.mgmt.VompMountPoint;
import com.lantevia.vomp.types.Link;

import java.util.Properties;

import javax.swing.tree.TreePath;

public class ConnectNetGateTask extends Task {
    private NetGateMountPoint mountPoint;

    public ConnectNetGateTask (NetGateMountPoint mountPoint) {
        this.mountPoint = mountPoint;
    }

    public void perform(NetWorker worker)
    throws Exception {

        worker.showStatus ("Connecting NetGate on " + mountPoint.getLink());
        MainFrameCtl mainCtl = worker.getMainCtl();

        try {
            Link link = mountPoint.getLink();
            Login login = mountPoint.getLogin();
            // With no login the task returns quietly, leaving state and children untouched.
            if (login == null) {
                return;
            }

            // Make a client connection
            SshClient ssh = new SshClient();
            NetGateConnector con = new NetGateConnector(ssh);
            // The connector is attached before ssh.connect, so it is already in place when a later
            // failure calls mountPoint.disconnect().
            mountPoint.setConnector(con);

            SshConnectionProperties properties = new SshConnectionProperties();

            properties.setHost(link.getHost());
            properties.setPort(link.getPort());

            ssh.connect(properties, new DialogHostKeyVerification(mainCtl.getView()));

            // Authenticate the user using password authentication
            PasswordAuthenticationClient pwd = new PasswordAuthenticationClient();

            pwd.setUsername(login.getUserName());

            pwd.setPassword(login.getPassword());

            int result = ssh.authenticate(pwd);

            if (result != AuthenticationProtocolState.COMPLETE) {
                // The password is cleared before disconnecting; the thrown exception is caught by
                // the catch block below, which runs the same rollback as every other failure.
                mountPoint.getLogin().clearPassword();
                mountPoint.disconnect();
                throw new AuthenticationProtocolException ("Permission denied");
            }

            SshTransportStateObserver sshStateObserver =
                    new SshTransportStateObserver (ssh.getConnectionState(), mountPoint, mainCtl.getTreeCtl());
            sshStateObserver.start();

            // The connection is registered only after authentication succeeds and the state
            // observer is running.
            mainCtl.addConnection(con);

            // The reply is trimmed first, so leading white space does not defeat the "NetGate"
            // prefix test.
            String versionString = con.sendCommand("version").trim();

            if (!versionString.startsWith("NetGate")) {
                throw new Exception ("Invalid version string: " + versionString);
            }

            // A fresh Properties object replaces any values kept from an earlier connection.
            mountPoint.props = new Properties();
            mountPoint.props.put ("version.string", versionString);
            mountPoint.props.put ("host", mountPoint.getLink().getHost());

            mountPoint.setState (MountPoint.CONNECTED);

            // Removing the children first drops placeholders such as a clock node and any tree
            // left from an earlier connect.
            mountPoint.removeAllChildren();

            mountPoint.add (new GuiNode("Network Settings", Chrome.getIcon("net")));
            mountPoint.add (new GuiNode("Packet Filter", Chrome.getIcon("firewall")));
            mountPoint.add (new GuiNode("NAT", Chrome.getIcon("nat")));
            mountPoint.add (new GuiNode("DHCP", Chrome.getIcon("dhcp")));

            GuiNode h323Node = new GuiNode("H323 (Voice)", Chrome.getIcon("h323"));
            VompMountPoint vompMountPoint = new VompMountPoint();
            vompMountPoint.setName("H323 Router");
            // The H323 router node gets the NetGate's link after its path is set to /exgateway,
            // and the NetGate's login, so it reaches the same host with the same credentials.
            link.setPath ("/exgateway");
            vompMountPoint.setLink(link);
            vompMountPoint.setLogin(mountPoint.getLogin());
            vompMountPoint.containsOnlyNodes();
            h323Node.add(vompMountPoint);
            mountPoint.add (h323Node);

            MgmtTreeModel model = (MgmtTreeModel) mainCtl.getTree().getModel();
            // The tree model is registered as a listener before fireStructureChanged, so the tree
            // sees the rebuilt children.
            mountPoint.addTreeNodeListener(model);
            mountPoint.fireStructureChanged();

            mainCtl.getPageCtl().showNetGateForm (mountPoint);
        }
        catch (Exception ex) {
            // The rollback is best-effort: an exception inside it is dropped, so the original
            // exception is the one rethrown.
            try {
                mountPoint.removeAllChildren();
                mainCtl.getTree().collapsePath (new TreePath(mountPoint.getPath()));
                mainCtl.getPageCtl().showNothing();
                mountPoint.disconnect();
                mountPoint.fireStructureChanged();
            }
            catch (Exception ex1) {
            }
            throw ex;
        }
    }
}
