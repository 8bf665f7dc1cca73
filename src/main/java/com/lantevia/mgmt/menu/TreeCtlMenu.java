/*
 * Builds the popup for the tree controller: a Root Node submenu holding the folder items for the
 * tree's root, then About, a protocol-logging switch and Exit.
 */
package com.lantevia.mgmt.menu;

import com.lantevia.mgmt.Chrome;
import com.lantevia.mgmt.Config;
import com.lantevia.mgmt.MainFrameCtl;
import com.lantevia.mgmt.MessageBox;
import com.lantevia.mgmt.TreeCtl;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;

public class TreeCtlMenu extends MenuCtl {
    public TreeCtlMenu() {
    }

    public void addMenuItems(JMenu menu) {
        final TreeCtl treeCtl = (TreeCtl) obj;
        Action action;

        FolderNodeMenu rootNodeMenuCtl = new FolderNodeMenu();
        rootNodeMenuCtl.obj = treeCtl.getRootNode();
        // The submenu controller gets the same attribute map, so its actions find mainCtl just as
        // this menu's own actions do.
        rootNodeMenuCtl.attrs = attrs;
        
        JMenu rootNodeMenu = new JMenu("Root Node");
        rootNodeMenuCtl.addMenuItems(rootNodeMenu);
        menu.add(rootNodeMenu);

        action = new AbstractAction("About...") {
            public void actionPerformed(ActionEvent event) {
            	final MainFrameCtl mainCtl = (MainFrameCtl) getAttribute("mainCtl");
                new MessageBox(mainCtl.getView(), Chrome.urlOf("about.xul"));
            }
        };
        menu.add(action);

        action = new AbstractAction("Toggle Protocol Logging") {
            public void actionPerformed(ActionEvent event) {
            	// Each click flips the static Config.logProtocol flag, so the setting changes for
            	// the whole program, not just this tree.
            	Config.logProtocol = !Config.logProtocol;
            }
        };
        menu.add(action);
        
        action = new AbstractAction("Exit") {
            public void actionPerformed(ActionEvent event) {
            	final MainFrameCtl mainCtl = (MainFrameCtl) getAttribute("mainCtl");
            	// Exit is handed to the main controller rather than ending the program here.
            	mainCtl.exit();
            }
        };
        menu.add(action);
    }
}
