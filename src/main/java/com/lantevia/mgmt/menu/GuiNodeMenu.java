/*
 * Builds a two-item popup for a generic tree node: Edit opens an attribute editor and Log Changes
 * opens a change log, both for the node. Edit is enabled only for a writable VompNode user object
 * and becomes the default action, while Log Changes needs just a VompNode.
 */
package com.lantevia.mgmt.menu;

import com.lantevia.mgmt.AttributeCtl;
import com.lantevia.mgmt.AttributeLogCtl;
import com.lantevia.mgmt.GuiNode;
import com.lantevia.mgmt.MainFrameCtl;
import com.lantevia.vomp.VompNode;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;

public class GuiNodeMenu extends MenuCtl {
    public GuiNodeMenu() {
    }

    public void addMenuItems(JMenu menu) {
        final GuiNode node = (GuiNode) obj;
        Action action;

        action = new AbstractAction("Edit") {
            public void actionPerformed(ActionEvent event) {
                GuiNode node = (GuiNode) obj;
                // The test is repeated when the action fires, so Edit does nothing for a null node
                // or one that is not a writable VompNode at that moment.
                if (   (node != null)
                    && (node.getUserObject() instanceof VompNode)
                    && ((VompNode) node.getUserObject()).isWritable()
                   ) {
                    MainFrameCtl mainCtl = (MainFrameCtl) getAttribute("mainCtl");
                    new AttributeCtl(node, mainCtl);
                }
            }
        };
        // A user object that is not a VompNode, such as a NetGate section's name, disables Edit.
        action.setEnabled(   (node.getUserObject() instanceof VompNode)
                          && ((VompNode) node.getUserObject()).isWritable());
        // Recording Edit as the default lets a caller fetch it through getDefaultAction.
        setDefaultAction(action);
        menu.add(action);

        action = new AbstractAction("Log Changes") {
            public void actionPerformed(ActionEvent event) {
                new AttributeLogCtl((GuiNode) obj, (MainFrameCtl) getAttribute("mainCtl"));
            }
        };
        menu.add(action);
        action.setEnabled(node.getUserObject() instanceof VompNode);

        view = menu;
    }
}
