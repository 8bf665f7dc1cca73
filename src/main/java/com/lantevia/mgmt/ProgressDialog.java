/*
 * Modal dialog showing the progress icon next to a message. The window's close button does
 * nothing, so code elsewhere has to dispose it, for example through NetWorker.setProgressDialog.
 */
package com.lantevia.mgmt;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class ProgressDialog extends JDialog
{
	private String message;
	
	public ProgressDialog (JFrame parent, String message)
	{
		// Modal, so making it visible blocks the caller until the dialog is disposed.
		super (parent, true);
		this.message = message;	
		
		initComponents();
		setLocationRelativeTo (parent);
	}

	private void initComponents()
	{
		setDefaultCloseOperation (JDialog.DO_NOTHING_ON_CLOSE);
		
		JPanel cp = new JPanel();
		cp.setBorder (new EmptyBorder (6, 8, 6, 8));
		cp.setLayout (new BorderLayout (20, 0));

		cp.add (new JLabel (Chrome.getIcon ("progress")), BorderLayout.WEST);
		cp.add (new JLabel (message), BorderLayout.CENTER);
		
		setContentPane (cp);		
		pack();
	}
}
