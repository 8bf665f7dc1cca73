package com.lantevia.mgmt;

import com.lantevia.mgmt.menu.MenuProvider;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import sxul.View;

/** Drives the console as a user does: context menus, dialogs and their buttons. */
public class Ui {
  /** A main window joined as Manager joins it, over the given root folder. */
  public static MainFrameCtl console(FolderNode root) {
    return new MainFrameCtl(new JFrame("test"), root);
  }

  /** Clicks the item of the node's context menu found by its path of labels. */
  public static void menu(MainFrameCtl ctl, Object node, String... labels) {
    MenuElement menu = new MenuProvider(ctl).createMenuFor(node);
    for(int i = 0; i < labels.length; i++) {
      MenuElement next = null;
      MenuElement[] items = menu.getSubElements();
      for(int j = 0; j < items.length; j++) {
        MenuElement e = items[j];
        if(e instanceof JMenuItem && labels[i].equals(((JMenuItem) e).getText())) next = e;
        else if(!(e instanceof JMenuItem)) {
          MenuElement[] sub = e.getSubElements();
          for(int k = 0; k < sub.length; k++)
            if(labels[i].equals(((JMenuItem) sub[k]).getText())) next = sub[k];
        }
      }
      if(next == null) throw new AssertionError("no menu item " + labels[i]);
      menu = i + 1 < labels.length ? ((javax.swing.JMenu) next).getPopupMenu() : next;
    }
    click((AbstractButton) menu);
  }

  /** Clicks later on the event thread, so that a modal dialog it opens can be answered. */
  public static void click(final AbstractButton button) {
    if(!button.isEnabled()) throw new AssertionError(button.getText() + " is disabled");
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        button.doClick();
      }
    });
  }

  /** Waits for a dialog with the given title to show. */
  public static JDialog dialog(String title) {
    long end = System.currentTimeMillis() + 20000;
    while(System.currentTimeMillis() < end) {
      Window[] windows = Window.getWindows();
      for(int i = 0; i < windows.length; i++)
        if(windows[i] instanceof JDialog && windows[i].isShowing()
           && title.equals(((JDialog) windows[i]).getTitle())) return (JDialog) windows[i];
      pause(50);
    }
    throw new AssertionError("no dialog " + title);
  }

  /** Fills the named fields of a XUL dialog (id, value pairs) and presses a button. */
  public static void answer(String title, String button, String... fields) {
    JDialog dlg = dialog(title);
    for(int i = 0; i < fields.length; i += 2) ((View) dlg).setValue(fields[i], fields[i + 1]);
    press(dlg, button);
    long end = System.currentTimeMillis() + 5000;
    while(dlg.isShowing() && System.currentTimeMillis() < end) pause(50);
  }

  public static void press(Container c, String label) {
    AbstractButton b = button(c, label);
    if(b == null) throw new AssertionError("no button " + label);
    click(b);
  }

  /** The first component of the given class inside the container. */
  public static Component find(Container c, Class type) {
    Component[] comps = c.getComponents();
    for(int i = 0; i < comps.length; i++) {
      if(type.isInstance(comps[i])) return comps[i];
      if(comps[i] instanceof Container) {
        Component found = find((Container) comps[i], type);
        if(found != null) return found;
      }
    }
    return null;
  }

  static AbstractButton button(Container c, String label) {
    Component[] comps = c.getComponents();
    for(int i = 0; i < comps.length; i++) {
      if(comps[i] instanceof AbstractButton && label.equals(((AbstractButton) comps[i]).getText()))
        return (AbstractButton) comps[i];
      if(comps[i] instanceof Container) {
        AbstractButton b = button((Container) comps[i], label);
        if(b != null) return b;
      }
    }
    return null;
  }

  /** Waits until the condition holds. */
  public static void until(String what, Check check) {
    long end = System.currentTimeMillis() + 20000;
    while(System.currentTimeMillis() < end) {
      try {
        if(check.holds()) return;
      } catch(Exception e) {
      }
      pause(50);
    }
    throw new AssertionError("timed out waiting for " + what);
  }

  public interface Check {
    boolean holds() throws Exception;
  }

  public static void pause(long ms) {
    try {
      Thread.sleep(ms);
    } catch(InterruptedException e) {
    }
  }
}
