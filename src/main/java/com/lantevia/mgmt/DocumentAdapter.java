/*
 * Tracks whether a Swing text document has been edited: each insert, remove or attribute-change
 * event sets the changed flag before notifying the optional handler. The handler gets this
 * adapter, so it sees the flag already true and can reset it with setChanged.
 */
package com.lantevia.mgmt;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DocumentAdapter implements DocumentListener {
  protected boolean          changed;
  protected DocumentChangeHandler handler;

  public DocumentAdapter(DocumentChangeHandler handler) {
    this.handler = handler;
  }

  public void changedUpdate(DocumentEvent e) {
    changed = true;
    documentChanged(e);
  }

  public void insertUpdate(DocumentEvent e) {
    changed = true;
    documentChanged(e);
  }

  public void removeUpdate(DocumentEvent e) {
    changed = true;
    documentChanged(e);
  }

  public void documentChanged(DocumentEvent e) {
    if(handler != null) handler.documentChanged(this);
  }

  public void setChanged(boolean changed) {
    this.changed = changed;
  }

  public boolean isChanged() {
    return changed;
  }
}
