package com.lantevia.mgmt;

import com.sshtools.j2ssh.transport.TransportProtocolState;

/**
 * Waits until the SSH transport disconnects, then marks the mount point disconnected and refreshes
 * the page for the current selection.
 */
public class SshTransportStateObserver extends Thread
{
	private TransportProtocolState state;
	private MountPoint mountPoint;
	private TreeCtl treeCtl;
	
	public SshTransportStateObserver (TransportProtocolState state, 
		MountPoint mountPoint, TreeCtl treeCtl)
	{
		super ("SshTransportStateObserver");
		this.state = state;
		this.mountPoint = mountPoint;
		this.treeCtl = treeCtl;
	}
	
	public void run()
	{
		try {
			this.state.waitForState (TransportProtocolState.DISCONNECTED);
		} catch (InterruptedException e) {
			return;
		}
		this.mountPoint.disconnect ();
		
		// With a null treeCtl only the disconnect happens.
		if (this.treeCtl != null)
			this.treeCtl.processSelection();
	}
}
