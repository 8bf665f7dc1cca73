/*
 * Opens a window that logs each change of one node's value over time. The constructor finds the
 * node's mount point and path, asks the connector to send notifications for that path, seeds the
 * table with the current value and registers itself as a listener. notificationReceived then
 * appends rows until closing the window removes the listener.
 */
package com.lantevia.mgmt;

import com.lantevia.vomp.NotificationListener;
import com.lantevia.vomp.VompConnector;
import com.lantevia.vomp.VompEvent;
import com.lantevia.vomp.VompNode;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import sxul.Controller;

public class AttributeLogCtl extends Controller implements NotificationListener
{
	/**
	 * Hides the inherited view field; here it holds the log table, whose model
	 * notificationReceived reads.
	 */
	private JTable view;
	VompConnector connector;

	public AttributeLogCtl(GuiNode node, MainFrameCtl mainCtl)
	{
		StringBuffer path = new StringBuffer();
		VompMountPoint mp = VompTreeOp.findMountPoint(node, path);
		connector = mp.getConnector();

		try
		{
			// If the notify command fails, the error is shown and no window or listener is set up.
			connector.sendCommand("notify " + path.toString());
		} catch (Exception e)
		{
			e.printStackTrace();
			new ExceptionPane(mainCtl.getView(), e);
			return;
		}

		String name = ((VompNode) node.getUserObject()).getName();
		JFrame parent = mainCtl.getView();
		JFrame wnd = new JFrame(name + " attribute");

		Image frameIcon = Toolkit.getDefaultToolkit().getImage(
				Chrome.urlOf("images/mgmt-icon.gif"));
		wnd.setIconImage(frameIcon);
		// Closing disposes the window, so windowClosed below ends the listening.
		wnd.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		JScrollPane sp = new JScrollPane();
		sp.setPreferredSize(new Dimension(400, 200));

		AttributeLogModel model = new AttributeLogModel(path.toString());
		model.addRecord(path.toString(),
				((VompNode) node.getUserObject()).getValue().toString());
		connector.addListener(this);

		this.view = new JTable(model);
		view.getColumnModel().getColumn(0).setPreferredWidth(5);
		sp.setViewportView(view);
		wnd.getContentPane().add(sp);
		wnd.pack();
		wnd.setLocationRelativeTo(parent);

		wnd.addWindowListener(new WindowAdapter()
		{
			public void windowClosed(WindowEvent e)
			{
				connector.removeListener(AttributeLogCtl.this);
			}
		});

		wnd.show();
	}

	public void replyReceived(VompEvent event)
	{ /* do nothing */
	}

	public void notificationReceived(VompEvent event)
	{
		AttributeLogModel model = (AttributeLogModel) this.view.getModel();
		if (event.getType() == VompEvent.DISCONNECTED)
			model.disconnected();
		else
			model.addRecord(event.getPath(), event.getValueAsString());

		// Requests the cell one past the last row, which scrolls the table to its bottom so the
		// newest entry is visible.
		this.view.scrollRectToVisible(this.view.getCellRect(view.getRowCount(),
				0, false));
	}

}
