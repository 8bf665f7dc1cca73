/*
 * Builds the popup for a folder in the management tree. Add Folder asks for a name and attaches a
 * new FolderNode under this folder, and the two other Add actions open property dialogs for a new
 * mount point under it. Rename changes the folder's own name. Every action looks up the main
 * controller through the shared "mainCtl" attribute when it runs, not when the menu is built.
 */
package com.lantevia.mgmt.menu;

import com.lantevia.mgmt.Chrome;
import com.lantevia.mgmt.FolderNode;
import com.lantevia.mgmt.GuiNode;
import com.lantevia.mgmt.MainFrameCtl;
import com.lantevia.mgmt.MessageBox;
import com.lantevia.mgmt.VompMPPropsCtl;
import com.lantevia.mgmt.netgate.NetGateMPPropsCtl;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JSeparator;

/**
 * Context menu for a folder node: items to add a folder, a Lantevia tree or a NetGate, then rename,
 * then the mount-point items for the same object.
 */
public class FolderNodeMenu extends MenuCtl {
    public FolderNodeMenu() {
    }

    public void addMenuItems(JMenu menu) {
        final GuiNode node = (GuiNode) obj;
        Action action;

        action = new AbstractAction("Add Folder...", Chrome.getIcon("node")) {
            public void actionPerformed(ActionEvent event) {
                final MainFrameCtl mainCtl = (MainFrameCtl) getAttribute("mainCtl");
                // The same new_folder.xul form serves both adding and renaming; here its result is
                // read straight after the box is constructed.
                MessageBox msg = new MessageBox(mainCtl.getView(), Chrome.urlOf("new_folder.xul"));
                // Any selection other than OK abandons the add without touching the tree.
                if (msg.getSelectedValue() != MessageBox.OK) {
                    return;
                }

                String name = msg.getValue("name");
                // An empty name, as when OK is pressed with a blank field, is ignored and no
                // folder is created.
                if (name.length() == 0) {
                    return;
                }

                GuiNode node = (GuiNode) obj;
                GuiNode newFolder = new FolderNode(name);
                // The folder is attached to its parent before fireAdded, so the notice is raised
                // for a node that already sits in the tree.
                node.add(newFolder);
                newFolder.fireAdded();
            }
        };
        menu.add(action);

        action = new AbstractAction("Add Lantevia Tree...", Chrome.getIcon("new-mountpoint")) {
            public void actionPerformed(ActionEvent event) {
                final MainFrameCtl mainCtl = (MainFrameCtl) getAttribute("mainCtl");
                // The folder is passed as the parent for the new tree, and the dialog is centred
                // on the main window before it is shown.
                VompMPPropsCtl ctl = new VompMPPropsCtl(mainCtl.getView(), (GuiNode) obj);
                JDialog dlg = (JDialog) ctl.getView();
                dlg.setLocationRelativeTo(mainCtl.getView());
                dlg.show();
            }
        };
        menu.add(action);

        action = new AbstractAction("Add NetGate...", Chrome.getIcon("new-netgate")) {
            public void actionPerformed(ActionEvent event) {
                final MainFrameCtl mainCtl = (MainFrameCtl) getAttribute("mainCtl");
                NetGateMPPropsCtl ctl = new NetGateMPPropsCtl(mainCtl.getView(), (GuiNode) obj);
                JDialog dlg = (JDialog) ctl.getView();
                dlg.setLocationRelativeTo(mainCtl.getView());
                dlg.show();
            }
        };
        menu.add(action);
        menu.add(new JSeparator());

        action = new AbstractAction("Rename Folder...", Chrome.getIcon("node")) {
            public void actionPerformed(ActionEvent event) {
                MainFrameCtl mainCtl = (MainFrameCtl) getAttribute("mainCtl");
                // Unlike Add Folder, the box is built with false and shown only after its title
                // and the current name are filled in.
                MessageBox msg = new MessageBox(mainCtl.getView(), Chrome.urlOf("new_folder.xul"), false);
                msg.setTitle("Rename Folder");
                // Rename assumes obj is a FolderNode; any other GuiNode would fail this cast.
                FolderNode node = (FolderNode) obj;
                msg.getView().setValue("name", node.getName());
                msg.show();

                if (msg.getSelectedValue() != MessageBox.OK) {
                    return;
                }

                String name = msg.getValue("name");
                if (name.length() == 0) {
                    return;
                }

                node.setName(name);
                // The node stays where it is; only its name changes, and fireChanged reports that
                // to listeners.
                node.fireChanged();
            }
        };
        menu.add(action);
        menu.add(new JSeparator());

        MountPointMenu mpMenuCtl = new MountPointMenu();
        // The mount-point items act on this same folder object.
        mpMenuCtl.obj = obj;
        mpMenuCtl.addMenuItems(menu);
    }
}
