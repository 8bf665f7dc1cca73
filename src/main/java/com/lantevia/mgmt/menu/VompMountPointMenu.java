/*
 * Builds the pop-up menu for a VompMountPoint tree node. The menu holds Connect and Disconnect
 * actions enabled by the node's connection state, then the generic MountPointMenu items between
 * separators, then a Properties dialog. The node comes from the inherited obj field, which must be
 * set before addMenuItems is called. The menu becomes the view that the actions use as the parent
 * of error panes. Connecting itself runs later as a ConnectTreeTask on the main frame's worker.
 */
package com.lantevia.mgmt.menu;

import com.lantevia.mgmt.ClockNode;
import com.lantevia.mgmt.ConnectTreeTask;
import com.lantevia.mgmt.ExceptionPane;
import com.lantevia.mgmt.GuiNode;
import com.lantevia.mgmt.LoginCtl;
import com.lantevia.mgmt.MainFrameCtl;
import com.lantevia.mgmt.MountPoint;
import com.lantevia.mgmt.VompMPPropsCtl;
import com.lantevia.mgmt.VompMountPoint;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JSeparator;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class VompMountPointMenu extends MenuCtl {

    public void addMenuItems (JMenu menu) {
        VompMountPoint node = (VompMountPoint)obj;
        Action action;

        action = createConnectAction();
        // Connect is enabled only when disconnected and Disconnect only when connected, so both
        // are disabled while connecting.
        action.setEnabled(MountPoint.DISCONNECTED == node.getState());
        menu.add(action);

        action = createDisconnectAction();
        action.setEnabled(MountPoint.CONNECTED == node.getState());
        menu.add(action);

        menu.add(new JSeparator());

        // A second menu controller is given the same node and appends its items into this same
        // menu instead of building its own.
        MountPointMenu mpMenuCtl = new MountPointMenu();
        mpMenuCtl.obj = obj;
        mpMenuCtl.addMenuItems(menu);

        menu.add(new JSeparator());

        action = new AbstractAction("Properties...") {
            public void actionPerformed (ActionEvent e) {
                MainFrameCtl mainCtl = (MainFrameCtl) getAttribute("mainCtl");
                // The properties dialog gets the main frame as owner and the same node, and is
                // centred over the main frame.
                VompMPPropsCtl ctl = new VompMPPropsCtl(mainCtl.getView(),
                                                        (GuiNode)obj);
                JDialog dlg = (JDialog) ctl.getView();
                dlg.setLocationRelativeTo(mainCtl.getView());
                dlg.show();
            }
        };
        menu.add(action);

        // Set last, so the actions' error panes use this menu as parent once it has been filled.
        view = menu;
    }


    private Action createConnectAction () {
        return new AbstractAction("Connect")
        {
            public void actionPerformed(ActionEvent e) {
                VompMountPoint node = (VompMountPoint)obj;
                // The state is read again when the action fires, because it may have changed since
                // the menu was built and the enabled flags were set.
                try {
                    MainFrameCtl mainCtl = (MainFrameCtl) getAttribute("mainCtl");
                    // password may've not been entered
                    if (node.getLogin().getPassword() == null) {
                        // After LoginCtl returns, the password is read again; if it is still null,
                        // no state is changed and no task is scheduled.
                        new LoginCtl(mainCtl.getView(), node);
                        // still none?..
                        if (node.getLogin().getPassword() == null) {
                            return;
                        }
                    }

                    // The DISCONNECTED check keeps a second Connect from scheduling another
                    // ConnectTreeTask while the first is still in CONNECTING.
                    if (MountPoint.DISCONNECTED == node.getState()) {
                        node.setState (MountPoint.CONNECTING);
                        // this will draw a clock as a child node for given node
                        ClockNode clock = new ClockNode();
                        node.add(clock);
                        // fill up the tree
                        node.fireStructureChanged();

                        JTree tree = mainCtl.getTree();
                        tree.expandPath (new TreePath(node.getPath()));

                        // The network work is queued on the worker rather than done here, so the
                        // menu handler returns at once with only the clock child visible.
                        mainCtl.getWorker().scheduleTask(new ConnectTreeTask(node));
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    new ExceptionPane(view, ex);
                }
            }
        };
    }

    private Action createDisconnectAction () {
        return new AbstractAction("Disconnect")
        {
            public void actionPerformed(ActionEvent e) {
                VompMountPoint node = (VompMountPoint)obj;
                try {
                    MainFrameCtl mainCtl = (MainFrameCtl) getAttribute("mainCtl");
                    // An already disconnected node is left alone; otherwise disconnect() is called
                    // even while the node is still CONNECTING.
                    if (node.getState() == MountPoint.DISCONNECTED) {
                        return;
                    }
                    node.disconnect();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    new ExceptionPane(view, ex);
                }
            }
        };
    }

}
