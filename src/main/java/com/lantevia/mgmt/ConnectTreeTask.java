/*
 * Worker task that connects a VOMP mount point over SSH and fills its tree. It opens the SSH
 * session with password login, starts the VOMP connector over it, marks the mount point connected,
 * shows the root's table and subscribes to root notifications when the root is dynamic. A failure
 * is shown to the user and empties the worker's task queue; while the mount point is still
 * CONNECTING, its tree and page are also reset.
 */
package com.lantevia.mgmt;

import com.sshtools.j2ssh.SshClient;
import com.sshtools.j2ssh.authentication.AuthenticationProtocolException;
import com.sshtools.j2ssh.authentication.AuthenticationProtocolState;
import com.sshtools.j2ssh.authentication.PasswordAuthenticationClient;
import com.sshtools.j2ssh.configuration.SshConnectionProperties;
import com.sshtools.common.hosts.DialogHostKeyVerification;
import com.lantevia.vomp.Message;
import com.lantevia.vomp.VompConnector;
import com.lantevia.vomp.VompNode;
import com.lantevia.vomp.types.Link;

import javax.swing.tree.TreePath;

public class ConnectTreeTask extends Task
{
	private GuiNode node;

	public ConnectTreeTask(GuiNode node)
	{
		this.node = node;
	}	
	
	public void perform(NetWorker worker) throws Exception
	{
		VompMountPoint mountPoint = (VompMountPoint) node;
		worker.showStatus("Connecting to " + mountPoint.getLink());

		MainFrameCtl mainCtl = worker.getMainCtl();
		MgmtTreeModel model = (MgmtTreeModel) mainCtl.getTree().getModel();

		try
		{
			Link link = mountPoint.getLink();
			Login login = mountPoint.getLogin();
			// Without a login the task ends without connecting or reporting anything.
			if (login == null)
				return;

			String service = link.getPath();
			// cut off the leading / from service
			if (service.length() > 0)
				service = service.substring(1);

			VompConnector conn = new VompConnector(service);

			SshClient ssh = new SshClient();
			conn.setSshClient(ssh);
			mountPoint.setConnector(conn);
			SshConnectionProperties properties = new SshConnectionProperties();
			properties.setHost(link.getHost());
			properties.setPort(link.getPort());
			// Host key verification is handed to a dialog owned by the main window.
			ssh.connect(properties, new DialogHostKeyVerification(mainCtl
					.getView()));

			PasswordAuthenticationClient pwd = new PasswordAuthenticationClient();
			pwd.setUsername(login.getUserName());
			pwd.setPassword(login.getPassword());
			int result = ssh.authenticate(pwd);

			if (result != AuthenticationProtocolState.COMPLETE)
			{
				// On failed authentication the stored password is cleared and the session closed
				// before throwing, so the catch below reports the failure.
				mountPoint.getLogin().clearPassword();
				mountPoint.disconnect();
				throw new AuthenticationProtocolException("Permission denied");
			}

			conn.connect();
			mainCtl.addConnection(conn);
			mountPoint.setState(MountPoint.CONNECTED);

			SshTransportStateObserver sshStateObserver = new SshTransportStateObserver(
					ssh.getConnectionState(), mountPoint, mainCtl.getTreeCtl());
			sshStateObserver.start();

			VompGuiNode newNode = VompTreeOp
					.cloneToMountPoint((VompGuiNode) node);

			mainCtl.getPageCtl().showVompTable(newNode );

			Message msg = conn.sendCommand("get -l /");
			VompNode vompNode = (VompNode) msg.getContent(); 
			if (vompNode.isDynamic())
				conn.sendCommand("notify /");

			mountPoint.addTreeNodeListener(model);

			VompTreeOp.expand(node, false /* interactive */);
		}
		catch (Exception ex)
		{
			try
			{
				// Cleanup runs only while the state is still CONNECTING; errors during it are
				// swallowed so the original exception is the one reported.
				if (mountPoint.getState() == MountPoint.CONNECTING)
				{
					node.removeAllChildren();
					mainCtl.getTree().collapsePath(new TreePath(node.getPath() ) );
					mainCtl.getPageCtl().showNothing();
					mountPoint.disconnect();
					model.nodeStructureChanged(node);
				}
			}
			catch (Exception ex1)
			{
				// ignore any errors now
			}
			ex.printStackTrace();
			new ExceptionPane(mainCtl.getView(), ex);
			worker.removeAllTasks();
		}
	}

}
