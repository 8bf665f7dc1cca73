/*
 * Collects the "id" client properties of registered components whose content the user changes, and
 * enables an optional button on a change. addComponent picks the listener by widget kind, and each
 * of the three callbacks records the id and enables the button. clearChanges empties the set and
 * disables the button again.
 */
package com.lantevia.mgmt;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class ChangeObserver extends DocumentAdapter implements ItemListener,
		ChangeListener
{
	private HashSet chgSet = new HashSet();
	private AbstractButton button;

	public ChangeObserver()
	{
		super(null);
	}

	public void addComponent(JComponent comp)
	{
		if (comp instanceof JTextComponent)
		{
			Document doc = ((JTextComponent) comp).getDocument();
			// Document events carry only the document, so the component's id is copied onto it for
			// documentChanged to read.
			doc.putProperty("id", comp.getClientProperty("id"));
			doc.addDocumentListener(this);
		}
		else if (comp instanceof JComboBox)
		{
			JComboBox cb = (JComboBox) comp;
			if (cb.isEditable())
			{
				Document doc = ((JTextComponent) cb.getEditor()
						.getEditorComponent()).getDocument();
				doc.putProperty("id", comp.getClientProperty("id"));

				doc.addDocumentListener(this);
			}
			else
			{
				// Non-editable combos report selections through item events instead of a document.
				cb.addItemListener(this);
			}
		}
		else if (comp instanceof AbstractButton)
		{
			((AbstractButton) comp).addChangeListener(this);
		}
	}
	
	public void setButtonForEnabling(AbstractButton button)
	{
		this.button = button;
	}
	
	public Set getChanges()
	{
		// Returns the live set, so the caller sees later changes and clearChanges empties it for
		// the caller too.
		return chgSet;
	}

	public void clearChanges()
	{
		chgSet.clear();
		if (button != null)
		button.setEnabled(false);
	}

	public void documentChanged(DocumentEvent e)
	{
		String id = (String) e.getDocument().getProperty("id");
		
		if (id != null) chgSet.add(id);

		if (button != null)
			button.setEnabled(true);
	}

	public void itemStateChanged(ItemEvent e)
	{
		// Ignores the DESELECTED event that comes with each selection change.
		if (e.getStateChange() == ItemEvent.SELECTED)
		{
			String id = (String) ((JComponent) e.getSource())
					.getClientProperty("id");
			if (id != null) chgSet.add(id);
			
			if (button != null)
				button.setEnabled(true);
		}
	}

	/**
	 * Button change events fire on any model change, such as rollover or press, not only on
	 * selection.
	 */
	public void stateChanged(ChangeEvent e)
	{
			String id = (String) ((JComponent) e.getSource())
			.getClientProperty("id");
		if (id != null) chgSet.add(id);
		
		if (button != null)
			button.setEnabled(true);
	}
}
