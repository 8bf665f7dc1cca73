/*
 * Modal dialog showing read-only text in a scrolling area with a Close button. Pressing Close
 * disposes the dialog.
 */
package com.lantevia.mgmt;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TextAreaDialog extends JDialog implements ActionListener
{
	private String text;
	private JTextArea textArea;
	
	public TextAreaDialog (JFrame parent, String title, String text)
	{
		super (parent, title, true);
		this.text = text;
		
		initComponents();
		setLocationRelativeTo (parent);
	}
	
	private void initComponents()
	{
		Container cp = getContentPane();
		cp.setLayout (new BorderLayout (10, 10));
		
		textArea = new JTextArea (text);
		// Forty columns by eighteen rows set the preferred size that pack uses.
		textArea.setColumns (40);
		textArea.setRows (18);
		textArea.setLineWrap (true);
		// Wrapping happens at any character, not at word boundaries, so long tokens break
		// mid-word.
		textArea.setWrapStyleWord (false);
		textArea.setEditable (false);
		cp.add (new JScrollPane (textArea), BorderLayout.CENTER);
		
		JPanel pan = new JPanel();
		((FlowLayout) pan.getLayout()).setAlignment (FlowLayout.RIGHT);
		JButton btn = new JButton ("Close");
		btn.addActionListener (this);
		pan.add (btn);
		cp.add (pan, BorderLayout.SOUTH);
		
		pack();
	}
	
	/**
	 * The Close button is the only source registered, so any action event closes the dialog.
	 */
	public void actionPerformed (ActionEvent e)
	{
		dispose();
	}
}
