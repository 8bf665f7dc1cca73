/*
 * Builds the popup for a NetGate mount point: Connect and Disconnect, enabled by the node's
 * connection state, then the shared mount-point items, then Properties. Connect makes sure a
 * password is known, marks the node as connecting, shows a ClockNode child under it and schedules
 * a ConnectNetGateTask on the main controller's worker. Disconnect disconnects the node and tells
 * the page controller to show nothing. Errors in either action are printed and shown in an
 * ExceptionPane.
 */
package com.lantevia.mgmt.menu;

import com.lantevia.mgmt.ClockNode;
import com.lantevia.mgmt.ExceptionPane;
import com.lantevia.mgmt.LoginCtl;
import com.lantevia.mgmt.MainFrameCtl;
import com.lantevia.mgmt.MountPoint;
import com.lantevia.mgmt.netgate.ConnectNetGateTask;
import com.lantevia.mgmt.netgate.NetGateMPPropsCtl;
import com.lantevia.mgmt.netgate.NetGateMountPoint;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JSeparator;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class NetGateMountPointMenu extends MenuCtl {

    public NetGateMountPointMenu() {
    }

    public void addMenuItems(JMenu menu) {
        NetGateMountPoint node = (NetGateMountPoint) obj;
        Action action;

        action = createConnectAction();
        // Connect is enabled only when disconnected and Disconnect only when connected, so while
        // connecting neither can be chosen.
        action.setEnabled(MountPoint.DISCONNECTED == node.getState());
        menu.add(action);

        action = createDisconnectAction();
        action.setEnabled(MountPoint.CONNECTED == node.getState());
        menu.add(action);

        menu.add(new JSeparator());

        MountPointMenu mpMenuCtl = new MountPointMenu();
        mpMenuCtl.obj = obj;
        mpMenuCtl.addMenuItems(menu);

        menu.add(new JSeparator());
        action = new AbstractAction("Properties...") {
            public void actionPerformed(ActionEvent event) {
                MainFrameCtl mainCtl = (MainFrameCtl) getAttribute("mainCtl");
                // Properties edits this existing mount point, whereas the folder menu passes a
                // parent for a new one.
                NetGateMPPropsCtl ctl = new NetGateMPPropsCtl(mainCtl.getView(), (NetGateMountPoint) obj);
                JDialog dlg = (JDialog) ctl.getView();
                dlg.setLocationRelativeTo(mainCtl.getView());
                dlg.show();
            }
        };
        menu.add(action);

        view = menu;
    }

    private Action createConnectAction() {
        return new AbstractAction("Connect") {
            public void actionPerformed(ActionEvent event) {
                NetGateMountPoint node = (NetGateMountPoint) obj;
                try {
                    MainFrameCtl mainCtl = (MainFrameCtl) getAttribute("mainCtl");
                    // With no login or no password, a LoginCtl is opened for the node; if the
                    // password is still null afterwards, the connect is abandoned.
                    if ((node.getLogin()== null) || (node.getLogin().getPassword()== null)) {
                        new LoginCtl(mainCtl.getView(), node);
                        if (node.getLogin().getPassword() == null) {
                            return;
                        }
                    }

                    // The state is checked again, since it may have changed after the menu was
                    // built; only a disconnected node schedules a connect task.
                    if (MountPoint.DISCONNECTED == node.getState()) {
                        // Moving to CONNECTING before the task is scheduled means a repeat click
                        // finds the node no longer disconnected and does nothing.
                        node.setState(MountPoint.CONNECTING);
                        ClockNode clock = new ClockNode();
                        // The ClockNode becomes a child of the mount point, and
                        // fireStructureChanged lets the tree pick up the new child.
                        node.add(clock);
                        node.fireStructureChanged();

                        final JTree tree = mainCtl.getTree();
                        // Expanding the node's path makes the new child visible.
                        tree.expandPath(new TreePath(node.getPath()));

                        // The action returns once the task is scheduled; the connect itself is
                        // left to ConnectNetGateTask.
                        mainCtl.getWorker().scheduleTask(new ConnectNetGateTask(node));
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    // The error pane is tied to the view set when the menu was built, which is the
                    // menu itself.
                    new ExceptionPane(view, e);
                }
            }
        };
    }
    private Action createDisconnectAction() {
        return new AbstractAction("Disconnect") {
            public void actionPerformed(ActionEvent event) {
                NetGateMountPoint node = (NetGateMountPoint) obj;
                try {
                    MainFrameCtl mainCtl = (MainFrameCtl) getAttribute("mainCtl");
                    // Disconnect acts only when connected, whatever the menu showed.
                    if (MountPoint.CONNECTED != node.getState()) {
                        return;
                    }

                    node.disconnect();
                    // The page is cleared only after a successful disconnect; an exception from
                    // disconnect skips this and goes to the error pane.
                    mainCtl.getPageCtl().showNothing();
                }
                catch (Exception e) {
                    e.printStackTrace();
                    new ExceptionPane(view, e);
                }
            }
        };
    }
}
