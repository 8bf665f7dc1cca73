package com.lantevia.mgmt;

import com.sshtools.j2ssh.transport.TransportProtocolState;

import javax.swing.SwingUtilities;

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
		// On the event thread, where a Disconnect from the element's menu also runs, so that the
		// two do not change the tree at the same time.
		SwingUtilities.invokeLater (new Runnable()
		{
			public void run()
			{
				mountPoint.disconnect ();
				
				// With a null treeCtl only the disconnect happens.
				if (treeCtl != null)
					treeCtl.processSelection();
			}
		});
	}
}
