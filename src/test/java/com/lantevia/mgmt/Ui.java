package com.lantevia.mgmt;

import com.lantevia.mgmt.menu.MenuProvider;
import com.lantevia.mgmt.netgate.NetGateConnector;
import com.lantevia.vomp.VompConnector;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import sxul.View;

/** Drives the console as a user does: context menus, dialogs and their buttons. */
public class Ui {
  /** The running test's main window: the dialogs looked up are those it owns. */
  static JFrame frame;

  /** A main window joined as Manager joins it, over the given root folder. */
  public static MainFrameCtl console(final FolderNode root) {
    final MainFrameCtl[] ctl = new MainFrameCtl[1];
    edt(() -> ctl[0] = new MainFrameCtl(frame = new JFrame("test"), root));
    return ctl[0];
  }

  /** Runs the step on the event thread and waits for it. */
  public static void edt(Runnable step) {
    try {
      SwingUtilities.invokeAndWait(step);
    } catch(Exception e) {
      throw new RuntimeException(e.getCause());
    }
  }

  /** Leaves the console as Exit does, but for ending the process, and waits for its threads to end. */
  public static void close(MainFrameCtl ctl) throws InterruptedException {
    ctl.getWorker().scheduleTask(null);
    for(long end = System.currentTimeMillis() + 20000; ctl.getWorker().isAlive() && System.currentTimeMillis() < end; ) {
      edt(Ui::closeDialogs);
      ctl.getWorker().join(100);
    }
    for(Iterator i = ctl.connections.iterator(); i.hasNext(); ) {
      Object connector = i.next();
      if(connector instanceof VompConnector) ((VompConnector) connector).disconnect();
      else ((NetGateConnector) connector).disconnect();
    }
    for(Iterator i = Thread.getAllStackTraces().keySet().iterator(); i.hasNext(); ) {
      Thread thread = (Thread) i.next();
      if(thread.getName().equals("SshTransportStateObserver")) thread.join(20000);
    }
    edt(() -> {
      closeDialogs();
      frame.dispose();
    });
  }

  /** Closes every dialog still showing: those of the test's steps, whichever window owns them. */
  static void closeDialogs() {
    Window[] windows = Window.getWindows();
    for(int i = 0; i < windows.length; i++) if(windows[i] instanceof java.awt.Dialog) windows[i].dispose();
  }

  /** Clicks the item of the node's context menu found by its path of labels. */
  public static void menu(MainFrameCtl ctl, Object node, String... labels) {
    MenuElement menu = new MenuProvider(ctl).createMenuFor(node);
    for(int i = 0; i < labels.length; i++) {
      menu = item(menu, labels[i]);
      if(menu == null) throw new AssertionError("no menu item " + labels[i]);
    }
    click((AbstractButton) menu);
  }

  /** Right-clicks the node's row in the tree, as a user opens its context menu. */
  public static void rightClick(final JTree tree, final GuiNode node) {
    edt(() -> {
      Rectangle r = tree.getPathBounds(new TreePath(node.getPath()));
      tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, 1, true, MouseEvent.BUTTON3));
    });
  }

  /** The menu item of that label in the menu or its submenus. */
  public static JMenuItem item(MenuElement menu, String label) {
    MenuElement[] items = menu.getSubElements();
    for(int i = 0; i < items.length; i++) {
      if(items[i] instanceof JMenuItem && label.equals(((JMenuItem) items[i]).getText()))
        return (JMenuItem) items[i];
      JMenuItem found = item(items[i], label);
      if(found != null) return found;
    }
    return null;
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
      JDialog dlg = showing(title);
      if(dlg != null) return dlg;
      pause(50);
    }
    throw new AssertionError("no dialog " + title);
  }

  /** The showing dialog of that title that the test's main window owns, or null. */
  public static JDialog showing(String title) {
    Window[] windows = Window.getWindows();
    for(int i = 0; i < windows.length; i++)
      if(windows[i] instanceof JDialog && windows[i].isShowing() && owned(windows[i])
         && title.equals(((JDialog) windows[i]).getTitle())) return (JDialog) windows[i];
    return null;
  }

  static boolean owned(Window window) {
    for(Window w = window.getOwner(); w != null; w = w.getOwner())
      if(w == frame) return true;
    return false;
  }

  /** The text of all labels, text areas and option panes in the container. */
  public static String text(Container c) {
    StringBuffer sb = new StringBuffer();
    Component[] comps = c.getComponents();
    for(int i = 0; i < comps.length; i++) {
      if(comps[i] instanceof javax.swing.JLabel) sb.append(((javax.swing.JLabel) comps[i]).getText()).append('\n');
      if(comps[i] instanceof javax.swing.text.JTextComponent)
        sb.append(((javax.swing.text.JTextComponent) comps[i]).getText()).append('\n');
      if(comps[i] instanceof javax.swing.JOptionPane) sb.append(((javax.swing.JOptionPane) comps[i]).getMessage()).append('\n');
      if(comps[i] instanceof Container) sb.append(text((Container) comps[i]));
    }
    return sb.toString();
  }

  /** Fills the named fields of a XUL dialog (id, value pairs) and presses a button. */
  public static void answer(String title, String button, String... fields) {
    final JDialog dlg = dialog(title);
    edt(() -> {
      for(int i = 0; i < fields.length; i += 2) ((View) dlg).setValue(fields[i], fields[i + 1]);
    });
    press(dlg, button);
    long end = System.currentTimeMillis() + 2000;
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
