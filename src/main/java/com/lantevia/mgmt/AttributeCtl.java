/*
 * Builds a dialog from attribute.xul that edits the value of one VOMP node, choosing an editor
 * widget by the node's kind. The constructor fills in the tab title and the type label, puts the
 * editor into the "value" panel and shows the dialog. onSubmit reads the editor back through
 * getValue and hands a VompWriteTask to the main frame's worker. onCancel only closes the dialog.
 */
package com.lantevia.mgmt;

import com.lantevia.vomp.VompNode;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import sxul.Controller;
import sxul.XulFactory;

public class AttributeCtl extends Controller
{
	private GuiNode node;
	private MainFrameCtl mainCtl;
	/**
	 * Set once in the constructor to the widget built for the node's kind; getValue and the focus
	 * listener both read it.
	 */
	JComponent editor;

	public AttributeCtl(GuiNode node, MainFrameCtl mainCtl)
	{
		this.view = XulFactory.buildDialog(mainCtl.getView(), true,
				Chrome.urlOf("attribute.xul"));
		view.setController(this);

		this.node = node;
		this.mainCtl = mainCtl;

		JTabbedPane tabPane = (JTabbedPane) view.getComponent("tab");
		tabPane.setTitleAt(0, node.getName());

		if (node != null)
		{
			VompNode vNode = (VompNode) node.getUserObject();

			JLabel lab = (JLabel) view.getComponent("type");
			lab.setText(vNode.getType());

			JPanel valuePanel = (JPanel) view.getComponent("value");

			//*********** Begin layout of a proper editing component ****************
			if (vNode instanceof com.lantevia.vomp.types.Enum)
			{
				// Enum gets one item per range value, and the item equal to the current value is
				// selected; if none matches, the combo keeps its first item selected.
				JComboBox combo = new JComboBox();
				Enumeration rangeValues = (Enumeration) vNode.range();
				while (rangeValues.hasMoreElements())
				{
					String v = (String) rangeValues.nextElement();
					combo.addItem(v);
					if (v.equals(vNode.getValue()))
						combo.setSelectedItem(v);
				}
				editor = combo;
			}
			else if (vNode instanceof com.lantevia.vomp.types.Boolean)
			{
				JComboBox combo = new JComboBox();
				combo.addItem("TRUE");
				combo.addItem("FALSE");
				// Compares the node's toString, not getValue, against "TRUE", so any other text
				// such as "FALSE" or "true" selects index 1.
				combo.setSelectedIndex("TRUE".equals(vNode.toString()) ? 0 : 1);
				editor = combo;
			}
			else if ("PASSWD".equals(vNode.getType()))
			{
				// The password field starts empty, so the current value is not shown.
				JPasswordField pf = new JPasswordField();
				pf.setColumns(16);
				editor = pf;
			}
			else
			{
				JTextField tf = new JTextField(vNode.getValue());
				// A value shorter than 16 characters, or no value, gets 16 columns; a longer value
				// sizes the field to its text.
				if (vNode.getValue() == null || vNode.getValue().length() < 16)
					tf.setColumns(16);
				tf.setText(vNode.getValue());
				editor = tf;
			}
			//*********** End layout of a proper editing component ****************

			valuePanel.add(editor);

			JDialog dlg = (JDialog) view;
			dlg.pack();
			dlg.setLocationRelativeTo(mainCtl.getView());

			//request focus on the editor
			dlg.addWindowListener(new WindowAdapter()
			{
				public void windowActivated(WindowEvent e)
				{
					editor.requestFocus();
				}
			});
			dlg.show();
		}

	}

	private String getValue()
	{
		// JPasswordField is tested before JTextField because it is a subclass of it; in the other
		// order a password would be read through getText.
		if (editor instanceof JComboBox)
			return (String) ((JComboBox) editor).getSelectedItem();
		else if (editor instanceof JPasswordField)
			return new String(((JPasswordField) editor).getPassword());
		else if (editor instanceof JTextField)
			return ((JTextField) editor).getText();
		return null;
	}

	public void onSubmit()
	{
		VompWriteTask task = new VompWriteTask(node, getValue());
		mainCtl.getWorker().scheduleTask(task);
		((JDialog) view).dispose();
	}

	public void onCancel()
	{
		((JDialog) view).dispose();
	}
}
