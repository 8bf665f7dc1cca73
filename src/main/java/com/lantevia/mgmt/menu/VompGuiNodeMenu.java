/*
 * Builds the popup for a VompGuiNode with Edit, Log Changes and Chart, each enabled by a test on
 * the node's user object that is made once, while the menu is built.
 */
package com.lantevia.mgmt.menu;

import com.lantevia.mgmt.AttributeCtl;
import com.lantevia.mgmt.AttributeLogCtl;
import com.lantevia.mgmt.MainFrameCtl;
import com.lantevia.mgmt.VompGuiNode;
import com.lantevia.mgmt.chart.ChartCtl;
import com.lantevia.vomp.VompNode;
import com.lantevia.vomp.types.Numeric;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;

/**
 * Like GuiNodeMenu, but with no default action, and Log Changes and Chart only for Numeric user
 * objects.
 */
public class VompGuiNodeMenu extends MenuCtl {
    public VompGuiNodeMenu() {
    }

    public void addMenuItems(JMenu menu) {
        final VompGuiNode node = (VompGuiNode) obj;
        Action action;

        action = new AbstractAction("Edit") {
            public void actionPerformed(ActionEvent event) {
                VompGuiNode node = (VompGuiNode) obj;
                // Edit repeats its test when it fires, so a null node or one whose user object is
                // not a writable VompNode opens no editor.
                if (    (node != null)
                     && (node.getUserObject() instanceof VompNode)
                     && ((VompNode) node.getUserObject()).isWritable()
                   ) {
                    MainFrameCtl mainCtl = (MainFrameCtl) getAttribute("mainCtl");
                    new AttributeCtl(node, mainCtl);
                }
            }
        };
        // The user object is read once here and used for both parts of the Edit test.
        Object userObject = node.getUserObject();
        action.setEnabled(   (userObject instanceof VompNode)
                          && ((VompNode) userObject).isWritable());
        menu.add(action);

        action = new AbstractAction("Log Changes") {
            public void actionPerformed(ActionEvent event) {
                new AttributeLogCtl((VompGuiNode) obj, (MainFrameCtl) getAttribute("mainCtl"));
            }
        };
        menu.add(action);
       	// Log Changes here needs a Numeric user object, unlike GuiNodeMenu, which only asks for a
       	// VompNode.
       	action.setEnabled(node.getUserObject() instanceof Numeric);

        action = new AbstractAction("Chart") {
            public void actionPerformed(ActionEvent event) {
                // Chart opens a ChartCtl on the node with the main controller and shares the
                // Numeric test used for Log Changes.
                new ChartCtl((VompGuiNode) obj, (MainFrameCtl) getAttribute("mainCtl"));
            }
        };
        menu.add(action);
        action.setEnabled(node.getUserObject() instanceof Numeric);

        view = menu;
    }
}
