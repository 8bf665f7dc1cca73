/*
 * Wraps a dialog built from a XUL resource and records which button closed it: onOk and onCancel
 * each set the result, then dispose the dialog. The result starts as CANCEL, so a dialog closed
 * without onOk reads as cancel. Passing show as false lets a caller set the title before calling
 * show.
 */
package com.lantevia.mgmt;

import java.awt.Frame;
import java.net.URL;

import javax.swing.JDialog;

import sxul.Controller;
import sxul.XulFactory;

public class MessageBox extends Controller {
  public static final int OK = 0;
  public static final int CANCEL = 1;

  private int ret = CANCEL;

  public MessageBox(Frame owner, URL xulUrl) {
    this(owner, xulUrl, true);
  }

  public MessageBox(Frame owner, URL xulUrl, boolean show) {
    view = XulFactory.buildDialog(owner, true, xulUrl);
    view.setController(this);
    JDialog dlg = (JDialog) view;
    dlg.setLocationRelativeTo(owner);
    if(show) dlg.show();
  }

  public String getValue(String name) {
    return view.getStringValue(name);
  }

  public int getSelectedValue() {
    return ret;
  }

  public void onOk() {
    ret = OK;
    ( (JDialog) view).dispose();
  }

  public void onCancel() {
    ret = CANCEL;
    ( (JDialog) view).dispose();
  }

  public void show() {
    JDialog dlg = (JDialog) view;
    dlg.show();
  }

  public void setTitle(String title) {
    JDialog dlg = (JDialog) view;
    dlg.setTitle(title);
  }
}
