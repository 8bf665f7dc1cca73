/*
 * Controller for the dialog that adds or edits a VOMP mount point. When the given node is a
 * VompMountPoint it is edited in place. Otherwise it is the parent that a new mount point is added
 * under. The constructor fills the fields from the existing link and login. onOk builds a link
 * from host, port and service, stores a login with just the user name, and then either attaches
 * the new node or reports the change to the parent.
 */
package com.lantevia.mgmt;

import com.lantevia.vomp.types.Link;

import java.awt.Frame;

import javax.swing.JDialog;

import sxul.Controller;
import sxul.XulFactory;

public class VompMPPropsCtl extends Controller
{
	private boolean addNode;
	private GuiNode node;
	
	public VompMPPropsCtl (Frame owner, GuiNode node)
	{
		view = XulFactory
			.buildDialog (owner, true, Chrome.urlOf ("mp_props.xul"));
		view.setController (this);
		
		this.node = node;
		// true means adding a mount point under node, and false means editing node itself.
		this.addNode = ! (node instanceof VompMountPoint); 
		
		if (!addNode)
		{
			VompMountPoint mountPoint = (VompMountPoint) node;
			view.setValue ("name", mountPoint.getName());
			
			Link link = mountPoint.getLink();
			if (link != null)
			{
				view.setValue ("host", link.getHost());
				view.setValue ("port", link.getPort());
				// The path is stored with a leading slash, which is removed for display, so "/svc"
				// shows as "svc".
				if (link.getPath().length() > 0)
					view.setValue ("service", link.getPath().substring(1));
			}

			Login login = mountPoint.getLogin();
			if (login != null)
			{
				view.setValue ("user", login.getUserName());
			}
		}
		else
		{
			((JDialog) view).setTitle ("Add Lantevia Tree");
		}
	}
	
	public void onOk()
	{
		try
		{
			VompMountPoint mountPoint = addNode ? 
				new VompMountPoint() : (VompMountPoint) node;
			
			mountPoint.setName (view.getStringValue("name"));
			String host = view.getStringValue ("host");
			String port = view.getStringValue ("port");
			String service = view.getStringValue ("service");
			String user = view.getStringValue ("user");

			mountPoint.setLink 
				(new Link (host + ':' + port + '/' + service));
			// Only the user name is stored. The password stays null.
			mountPoint.setLogin (new Login (user, (char []) null));
			mountPoint.containsOnlyNodes();
			
			if (addNode)
			{
				node.add (mountPoint);
				// A new mount point is added under the parent and announced to listeners. An
				// edited one instead makes its parent report a change.
				node.fireAdded (mountPoint);
			}
			else
			{
				((GuiNode) mountPoint.getParent()).fireChanged();
			}
			
			((JDialog) view).dispose();
		}
		catch (Exception ex)
		{
			// On any exception the error is shown over the dialog, which stays open.
			ex.printStackTrace();
			new ExceptionPane((JDialog) view, ex);
		}
	}
	
	public void onCancel()
	{
		((JDialog) view).dispose();
	}
}
