/*
 * Non-leaf tree node labelled with its user object's text and shown with the disconnected NetGate
 * icon.
 */
package com.lantevia.mgmt.netgate;

import com.lantevia.mgmt.Chrome;
import com.lantevia.mgmt.GuiNode;

public class NetGateNode extends GuiNode {

    public NetGateNode(Object userObject) {
        // userObject must be non-null, since its toString gives the node's label.
        super(userObject.toString());
        setIcon(Chrome.getIcon("netgate-discon"));
    }

    public boolean isLeaf() {
        return false;
    }

}
