/*
 * Worker task that disconnects the node if it is a mount point, drops its loaded children,
 * refreshes the tree and clears the page view.
 */
package com.lantevia.mgmt;

public class DisconnectTreeTask extends Task
{
	private GuiNode node;

	public DisconnectTreeTask(GuiNode node)
	{
		this.node = node;
	}

	public void perform(NetWorker worker) throws Exception
	{
		if (node instanceof MountPoint)
			((MountPoint) node).disconnect();
		node.removeAllChildren();
		MainFrameCtl mainCtl = worker.getMainCtl();
		((MgmtTreeModel) mainCtl.getTree().getModel())
				.nodeStructureChanged(node);
		mainCtl.getPageCtl().showNothing();
		System.gc();
	}
}
