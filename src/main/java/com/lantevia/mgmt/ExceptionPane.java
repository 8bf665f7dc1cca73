/*
 * Shows an error dialog titled "Error" for a throwable, with its simple class name above its
 * message.
 */
package com.lantevia.mgmt;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class ExceptionPane extends JOptionPane {
  public ExceptionPane(Component parentComponent, Throwable e) {
    String name = e.getClass().getName();
    int i = name.lastIndexOf('.');
    // Keeps only the text after the last dot, so java.io.IOException shows as IOException.
    if(i > 0) name = name.substring(i + 1);

    setMessage(name + "\n" + e.getMessage());
    setMessageType(JOptionPane.ERROR_MESSAGE);
    JDialog dlg = createDialog(parentComponent, "Error");
    dlg.show();
  }
}
