/*
 * Adapts a tree of GuiNode objects to a JTree and turns the node events it listens for into Swing
 * tree-model events. The constructor registers the model as a listener on the root node. Added,
 * removed and structure-changed events each report the parent's subtree as restructured, and a
 * node change reports just that node. After an add, the new child is scrolled into view in the
 * JTree.
 */
package com.lantevia.mgmt;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class MgmtTreeModel extends DefaultTreeModel implements TreeNodeListener
{
    private JTree jTree;

    public MgmtTreeModel (JTree tree, GuiNode root)
    {
      super (root);
	  jTree = tree;
      root.addTreeNodeListener (this);
    }
	
	public void childAdded (GuiNode child)
	{
		// The whole subtree under the parent is reported as restructured, with null child indices,
		// rather than as a single insertion at one index.
		fireTreeStructureChanged (this, getPathToRoot (child.getParent()), null, null);
		makeVisible (child);
	}

	public void childRemoved (GuiNode parent, GuiNode child)
	{
		fireTreeStructureChanged (this, getPathToRoot (parent), null, null);
	}

	public void nodeChanged (GuiNode node)
	{
		fireTreeNodesChanged (node, getPathToRoot (node), null, null);
	}

	public void nodeStructureChanged (GuiNode node)
	{
		fireTreeStructureChanged (this, getPathToRoot(node), null, null);
	}
	
	/**
	 * Calls the protected two-argument form with depth 0, which returns the nodes from the root
	 * down to aNode.
	 */
	public TreeNode[] getPathToRoot (TreeNode aNode)
	{
		return (getPathToRoot (aNode, 0));
	}
	
	public void makeVisible (GuiNode node)
	{
		jTree.scrollPathToVisible (new TreePath (getPathToRoot (node)));
	}

	public Object getChild (Object parent, int index)
	{
		return ( (GuiNode) parent) .getChildAt (index);
	}

	public int getChildCount (Object parent)
	{
		return ( (GuiNode) parent) .getChildCount();
	}

	public int getIndexOfChild (Object parent, Object child)
	{
		// Returns -1 for a null parent or child instead of throwing.
		if (parent == null || child == null)
			return -1;
		return ( (TreeNode) parent) .getIndex ( (TreeNode) child);
	}

	public Object getRoot()
	{
		return root;
	}

	public boolean isLeaf (Object node)
	{
		return ( (GuiNode) node) .isLeaf();
	}
}
