/*
 * Runs a dialog from login.xul that collects a user name and password for a MountPoint, prefilling
 * the name from its current login. OK stores them as a new Login and fires a change on the mount
 * point's tree parent before closing; Cancel just closes.
 */
package com.lantevia.mgmt;

import java.awt.Frame;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import sxul.Controller;
import sxul.XulFactory;

public class LoginCtl extends Controller implements FocusListener {
  private MountPoint mp;

  public LoginCtl(Frame owner, MountPoint mp) {
    view = XulFactory.buildDialog(owner, true, Chrome.urlOf("login.xul"));
    view.setController(this);
    JTextField tf = (JTextField) view.getComponent("login");
    if(mp.getLogin() != null) tf.setText(mp.getLogin().getUserName());
    tf.addFocusListener(this);
    this.mp = mp;
    ( (JDialog) view).setLocationRelativeTo(owner);
    ( (JDialog) view).show();
  }

  public void onOk() {
    String loginName = ( (JTextField) view.getComponent("login")).getText();
    String passwd = new String( ( (JPasswordField) view.getComponent("passwd")).getPassword());
    mp.setLogin(new Login(loginName, passwd));
    GuiNode node = (GuiNode) mp;
    GuiNode parent = (GuiNode) node.getParent();
    parent.fireChanged(node);
    ( (JDialog) view).dispose();
  }

  public void onCancel() {
    ( (JDialog) view).dispose();
  }

  public void focusGained(FocusEvent e) {
    // On the login field's first focus, jumps to the password field when a user name is already
    // known. The listener then removes itself, so this runs only once.
    if(mp.getLogin() != null && mp.getLogin().getUserName() != null) view.getComponent("passwd").requestFocus();
    view.getComponent("login").removeFocusListener(this);
  }

  public void focusLost(FocusEvent e) {
  }
}
