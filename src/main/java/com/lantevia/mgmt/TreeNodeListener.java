/*
 * Callbacks sent when a GuiNode gains or loses a child, or when a node or its subtree changes.
 * MgmtTreeModel turns them into Swing tree-model events.
 */
package com.lantevia.mgmt;

import java.util.EventListener;

public interface TreeNodeListener extends EventListener
{
	public void childAdded (GuiNode child);

	public void childRemoved (GuiNode parent, GuiNode child);

	public void nodeChanged (GuiNode node);

	public void nodeStructureChanged (GuiNode node);
}
