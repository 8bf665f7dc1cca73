/*
 * Manages the main window's content panel and shows one component at a time, chosen from the node
 * selected in the tree. That component is a netgate form, the VOMP attribute table or an empty
 * panel. showForm replaces the panel's content, optionally wrapping it in the shared scroll pane.
 * It also makes a XulPanel's default button the main window's default button. The netgate form and
 * its controller are recorded for the getters.
 */
package com.lantevia.mgmt;

import com.lantevia.mgmt.netgate.DhcpCtl;
import com.lantevia.mgmt.netgate.IPFilterCtl;
import com.lantevia.mgmt.netgate.IndexCtl;
import com.lantevia.mgmt.netgate.NatCtl;
import com.lantevia.mgmt.netgate.NetGateFormController;
import com.lantevia.mgmt.netgate.NetGateMountPoint;
import com.lantevia.mgmt.netgate.NetworkSettingsCtl;
import com.lantevia.mgmt.netgate.VoiceCtl;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import sxul.XulPanel;

public class PageCtl 
{
	/**
	 * BorderLayout panel that holds a single child at CENTER. Its 0x0 minimum size lets enclosing
	 * layouts shrink it to nothing.
	 */
	private JPanel view;
	private JTable vompTable;
	/**
	 * Created lazily in showNetGateForm and reused afterwards. showForm with scroll=true relies on
	 * it, and showNetGateForm is the only caller of showForm.
	 */
	private JScrollPane netGateScrollPane;
	private JComponent form;
	
	private NetWorker networker;
	private MainFrameCtl mainCtl;
	/**
	 * The last netgate form controller. Showing the index page or nothing does not reset it.
	 */
	private NetGateFormController formCtl;

	public PageCtl (NetWorker networker, MainFrameCtl mainCtl)
	{
		this.networker = networker;
		this.mainCtl = mainCtl;
		
		view = new JPanel();
		view.setLayout (new BorderLayout());
		view.setMinimumSize (new Dimension (0, 0));
	}

	public JComponent getView()
	{
		return this.view;
	}
	
	public JComponent getCurrentForm()
	{
		return form;
	}
	
	public Object getCurrentFormCtl()
	{
		return formCtl;
	}
	
	private void showForm (JComponent form, boolean scroll)
	{
		view.removeAll();
		
		if (scroll)
		{
			netGateScrollPane.setViewportView(form);
			view.add(netGateScrollPane, BorderLayout.CENTER);
		}
		else
		{
			view.add (form, BorderLayout.CENTER);
		}
			
		// When the form is not a XulPanel, the root pane keeps whatever default button it had
		// before.
		if (form instanceof XulPanel)
		{
			JButton btn = ((XulPanel) form).getDefaultButton();
			mainCtl.getView().getRootPane().setDefaultButton(btn);
		}
		view.validate();

		// Only netgate forms update this. After showNothing or showVompTable, getCurrentForm still
		// returns the last netgate form.
		this.form = form;
	}
	
	public void showNetGateForm (GuiNode node)	
	{
		if (netGateScrollPane == null)
		{
			netGateScrollPane = new JScrollPane ();
			netGateScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		}
		
		// A connected netgate mount point gets its index page. Any other node is matched by its
		// exact display name, and its parent is cast to NetGateMountPoint to get the connection.
		if (node instanceof NetGateMountPoint && ((NetGateMountPoint) node).getState() == MountPoint.CONNECTED)
		{
			try
			{
				IndexCtl indexCtl = new IndexCtl (mainCtl, (NetGateMountPoint) node);
				showForm(indexCtl.getHtmlPane(), true);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// The page is blanked before the error pane is shown, so no half-built form stays
				// visible.
				showNothing();
				new ExceptionPane(mainCtl.getView(), e);
			}
		}
		else if ("Network Settings".equals(node.getName()))
		{
			formCtl = new NetworkSettingsCtl(((NetGateMountPoint) node.getParent()).getConnector(), mainCtl);
			// The view is put in place first and loadContent fills it afterwards. The same create,
			// show, load order is used for each form.
			showForm((JPanel) formCtl.getView(), true);
			formCtl.loadContent();
		}
		else if ("DHCP".equals(node.getName()))
		{
			formCtl = new DhcpCtl (((NetGateMountPoint) node.getParent()).getConnector(), mainCtl);
			showForm ((JPanel) formCtl.getView(), true);
			formCtl.loadContent();
		}
		else if ("H323 (Voice)".equals(node.getName()))
		{
			formCtl = new VoiceCtl ((NetGateMountPoint) node.getParent(), mainCtl);
			showForm ((JPanel) formCtl.getView(), true);
			formCtl.loadContent();
		}
		else if ("Packet Filter".equals(node.getName()))
		{
			formCtl = new IPFilterCtl (((NetGateMountPoint) node.getParent()).getConnector(), mainCtl);
			// Packet Filter and NAT fill the panel directly, without the scroll pane.
			showForm ((JPanel) formCtl.getView(), false);
			formCtl.loadContent();
		}
		else if ("NAT".equals(node.getName()))
		{
			formCtl = new NatCtl (((NetGateMountPoint) node.getParent()).getConnector(), mainCtl);
			showForm ((JPanel) formCtl.getView(), false);
			formCtl.loadContent();
		}
		else
		{
			showNothing();
		}
	}
	
	public void showNothing()
	{
		view.removeAll();
		view.add (new JPanel(), BorderLayout.CENTER);
		view.validate();
	}

	public void showVompTable (GuiNode node)
	{	
		// The table and its controller are built once and reused. Each call wraps the table in a
		// new scroll pane.
		if (vompTable == null)
		{
			vompTable = new JTable (new VompTableModel());
			new VompTableCtl (vompTable, mainCtl);
		}
		
		JScrollPane sp = new JScrollPane (vompTable);
		// Gives the viewport the table's background, so the empty area below the rows matches the
		// table.
		sp.getViewport().setBackground (vompTable.getBackground());

		VompTableModel model = (VompTableModel) vompTable.getModel();
		// The node must be a VompGuiNode, or this cast throws.
		model.setRootNode ( (VompGuiNode) node);
		view.removeAll();
		view.add (sp, BorderLayout.CENTER);
		view.validate();
	}
	
}
