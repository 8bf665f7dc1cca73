/*
 * Tree node for one NetGate device. It holds the device's name, link and login, the SSH connector
 * and a connection state. getIcon switches between a connected and a disconnected icon based on
 * that state. disconnect takes down things in order: first any nested mount point two levels down,
 * then the connector, and finally the node's children, with a structure-changed event fired at the
 * end.
 */
package com.lantevia.mgmt.netgate;

import com.lantevia.mgmt.Chrome;
import com.lantevia.mgmt.GuiNode;
import com.lantevia.mgmt.Login;
import com.lantevia.mgmt.MountPoint;
import com.lantevia.vomp.types.Link;

import java.util.Map;
import java.util.NoSuchElementException;

import javax.swing.Icon;

public class NetGateMountPoint extends GuiNode implements MountPoint {
    /** Node name. */
    private String name;
    /** NetGate link. */
    private Link link;
    /** NetGate login. */
    private Login login;
    /** Mount point. */
    private GuiNode node;
    /** SSH connection. */
    private NetGateConnector conn;
    /**
     * Mount point state: DISCONNECTED, CONNECTING or CONNECTED.
     * */
    private int state;

    /**
     * Extended properties of this mount point.
     */
    public Map props;

    public Icon getIcon() {
        // The connected icon is shown only when connected. A connecting node shows the
        // disconnected icon.
        if(state == CONNECTED) {
            return Chrome.getIcon("netgate");
        } else {
            return Chrome.getIcon("netgate-discon");
        }
    }
    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setConnector(Object conn) {
        this.conn = (NetGateConnector) conn;
    }

    public void connect() throws Exception {
        // Only records the state; no connection is opened here.
        state = CONNECTED;
    }

    public void disconnect() {
        disconnectExgw();
        // The connector is dropped after disconnecting, so getConnector returns null until
        // setConnector is called again.
        if(conn != null) {
            conn.disconnect();
            conn = null;
        }
        state = DISCONNECTED;
        // The children are removed after the nested mount point has been disconnected, because
        // disconnectExgw finds it through them.
        removeAllChildren();
        fireStructureChanged();
    }

    /**
     * Follows last child, then that child's last child, and disconnects the second one if it is a
     * MountPoint; a missing node at either level ends the walk quietly.
     */
    public void disconnectExgw() {
        try {
            GuiNode node = (GuiNode)getLastChild();
            if(node == null) return;
            node = (GuiNode)node.getLastChild();
            if(node == null || !(node instanceof MountPoint)) return;
            MountPoint mp = (MountPoint)node;
            mp.disconnect();
        } catch (NoSuchElementException e) {
        }
    }

    public NetGateConnector getConnector() {
        return conn;
    }

    public void setNode(GuiNode node) {
        this.node = node;
    }

    public Link getLink() {
        return link;
    }

    public void setLink(Link link) {
        this.link = link;
    }

    public Login getLogin() {
        return login;
    }

    public void setLogin(Login login) {
        this.login = login;
    }

    public String toString() {
        return name;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
