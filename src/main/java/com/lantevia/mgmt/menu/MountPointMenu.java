package com.lantevia.mgmt.menu;

import com.lantevia.mgmt.GuiNode;
import com.lantevia.mgmt.MountPoint;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;

/**
 * Items shared by folders and network elements: Remove takes the node out of its parent, after
 * disconnecting an element. The root has no parent and cannot be removed.
 */
public class MountPointMenu extends MenuCtl {
    public MountPointMenu() {
    }

    public void addMenuItems(JMenu menu) {
        final GuiNode node = (GuiNode) obj;
        Action action;

        action = new AbstractAction("Remove") {
            public void actionPerformed(ActionEvent event) {
                GuiNode parent = (GuiNode) node.getParent();
                if (parent == null) {
                    return;
                }
                if (node instanceof MountPoint) {
                    ((MountPoint) node).disconnect();
                }
                parent.remove(node);
                parent.fireRemoved(node);
            }
        };
        menu.add(action);
    }
}
