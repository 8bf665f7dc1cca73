/*
 * Controls the navigation JTree. A selection change shows the matching page through PageCtl, and a
 * right click opens a context menu from MenuProvider. Expanding or collapsing a VOMP node
 * schedules a TreeTask on the NetWorker. setMainFrameCtl must be called before any selection or
 * right click, because both paths use mainCtl. While a context menu is open, selection handling is
 * suspended, and afterwards the previous selection is restored.
 */
package com.lantevia.mgmt;

import com.lantevia.mgmt.menu.MenuProvider;
import com.lantevia.mgmt.netgate.NetGateMountPoint;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

public class TreeCtl implements TreeExpansionListener, TreeSelectionListener, 
    TreeWillExpandListener
{
    private JTree view;
	private MainFrameCtl mainCtl;

	private boolean subscribersLoaded = false;
	private boolean generalLoaded = false;

    /**
     * The node last handled by processSelection, which is restored after a context menu closes.
     */
    private GuiNode selectedNode;
    /**
     * Set while a context menu is being opened or shown, so valueChanged ignores selection
     * changes.
     */
    private boolean menuShown;
	private NetWorker networker;
	
    public TreeCtl (JTree view, NetWorker networker)
    {
        this.view = view;
		this.networker = networker;
        
        // Add listeners..
        view.addTreeSelectionListener (this);
        view.addTreeExpansionListener (this);
        view.addTreeWillExpandListener (this);

        view.addMouseListener (
            new MouseAdapter()
            {
                public void mouseClicked (MouseEvent event)
                {
                    if (event.getButton() == MouseEvent.BUTTON3)
                        showContextMenu (event);
                }
            });
    }

	public GuiNode getRootNode()
	{
		Object root = view.getModel().getRoot();
		if (root instanceof GuiNode)
			return (GuiNode) root;
		else
			return null;
	}
	
    final void showContextMenu (MouseEvent event)
    {
        // Outside any row, getRowForLocation gives -1 and the path is null, so the menu is built
        // for this controller instead of for a node.
        int clickedRow = view.getRowForLocation (event.getX(), event.getY());
        TreePath path = view.getPathForRow (clickedRow);
        
        MenuProvider provider = new MenuProvider (mainCtl);

        JPopupMenu menu;

        if (path != null)
        {
            Object node = view.getPathForRow (clickedRow).getLastPathComponent();
            // Set before the row is selected, so the resulting selection event is ignored and the
            // page keeps showing the previous node.
            this.menuShown = true;
            view.setSelectionRow(clickedRow);
        	menu = provider.createMenuFor (node);
            // With no menu to close, selection handling is turned back on at once.
            if (menu == null)
            {
                menuShown = false;
                processSelection();
            }
        }
        else
        	menu = provider.createMenuFor (this);

		if (menu != null)
		{
			menu.addPopupMenuListener (new PopupMenuListener()
				{
					public void popupMenuWillBecomeVisible (PopupMenuEvent e) { }
	
					public void popupMenuWillBecomeInvisible (PopupMenuEvent e)
                    {
                        // The restored selection fires while menuShown is still true and is also
                        // ignored. The right-clicked row is therefore highlighted only while its
                        // menu is open.
                        if (selectedNode != null)
                            view.setSelectionPath (new TreePath (selectedNode.getPath()));
                        menuShown = false;
                    }
	
					public void popupMenuCanceled (PopupMenuEvent e) { }
				});
	
			menu.show (view, event.getX(), event.getY());
		}
    }

    public GuiNode getSelectedNode()
    {
        return selectedNode;
    }
    
    public void setMainFrameCtl (MainFrameCtl mainCtl)
    {
        this.mainCtl = mainCtl;
    }

    public void valueChanged (TreeSelectionEvent e)
    {
        if (menuShown)
            return;
        
        processSelection();
    }
    
    public void processSelection()
    {
        // Every tree node must be a GuiNode, or this cast throws.
        GuiNode node = (GuiNode) view.getLastSelectedPathComponent();
        selectedNode = node;
        PageCtl pageCtl = mainCtl.getPageCtl();
        
        if (node == null)
        {
            pageCtl.showNothing();
            return;
        }
        
        if (node instanceof VompGuiNode)
   		   	lanteviaNodeSelected (node);
		else	
		{
			// Netgate mount points and their direct children get a netgate form. Any other node
			// blanks the page.
			if (node instanceof NetGateMountPoint || node.getParent() instanceof NetGateMountPoint)
				pageCtl.showNetGateForm(node);
			else
				pageCtl.showNothing();
		}		
    }

	public void lanteviaNodeSelected (GuiNode node)
	{
		PageCtl pageCtl = mainCtl.getPageCtl();
			
		// A VOMP mount point that is not connected shows an empty page and schedules no task.
		if (node instanceof VompMountPoint
			&& MountPoint.CONNECTED != ((VompMountPoint) node).getState())
		{
			mainCtl.getPageCtl().showNothing();
			return;
		}			

		// The table shows the clone, and the EXPAND task scheduled below runs on the same clone on
		// the worker thread.
		VompGuiNode newNode = VompTreeOp.cloneToMountPoint ( (VompGuiNode) node);
		pageCtl.showVompTable (newNode);
		networker.scheduleTask (new TreeTask (newNode, TreeTask.EXPAND));

	}
	
	public void treeExpanded (TreeExpansionEvent event)
	{
	}
	
	public void treeCollapsed (TreeExpansionEvent event)
	{
		TreePath path = event.getPath();
		GuiNode node = (GuiNode) path.getLastPathComponent();
		// Collapsing a VOMP node also schedules a COLLAPSE task, which replaces its children on
		// the worker thread.
		node.setExpanded (false);

		if (node instanceof VompGuiNode)
		    networker.scheduleTask (new TreeTask (node, TreeTask.COLLAPSE));
	}

	public void treeWillExpand (TreeExpansionEvent event) throws ExpandVetoException
	{
		TreePath path = event.getPath();
		GuiNode node = ( (GuiNode) path.getLastPathComponent());
		node.setExpanded (true);

		if (node instanceof VompGuiNode)
		{
		    // A disconnected VOMP mount point still expands, but its children are not reloaded.
		    if ( (node instanceof VompMountPoint)
		        && MountPoint.CONNECTED != ( (VompMountPoint) node).getState())
		        return;

			// Old children are removed and the change is announced at once. The EXPAND_NODES task
			// then loads the children on the worker thread.
			node.removeAllChildren();
		    node.fireStructureChanged();
		    networker.scheduleTask (new TreeTask (node, TreeTask.EXPAND_NODES));
		}
	}

	public void treeWillCollapse (TreeExpansionEvent event) throws ExpandVetoException
	{
	}
}
