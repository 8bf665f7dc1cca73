/*
 * Drives a modal dialog that either adds a NetGate mount point or edits one that already exists.
 * The constructor picks the mode from the node: a NetGateMountPoint is edited in place, and any
 * other GuiNode is the parent that receives a new mount point. onOk copies name, "host:port" and
 * user from the form into the mount point. In add mode it then attaches the new node and fires an
 * add event; in edit mode it fires a change event on the node's parent.
 */
package com.lantevia.mgmt.netgate;

import com.lantevia.mgmt.Chrome;
import com.lantevia.mgmt.ExceptionPane;
import com.lantevia.mgmt.GuiNode;
import com.lantevia.mgmt.Login;
import com.lantevia.vomp.types.Link;

import java.awt.Frame;

import javax.swing.JDialog;

import sxul.Controller;
import sxul.XulFactory;

public class NetGateMPPropsCtl extends Controller {
    private boolean addNode;
    private GuiNode node;

    public NetGateMPPropsCtl(Frame owner, GuiNode node) {
        view = XulFactory.buildDialog(owner, true, Chrome.urlOf("netgate/mp_props.xul"));
        view.setController(this);
        this.node = node;

        // In add mode, node is the parent that the new mount point is added to.
        addNode = ! (node instanceof NetGateMountPoint);

        if (!addNode) {
            NetGateMountPoint mountPoint = (NetGateMountPoint)node;
            view.setValue("name", mountPoint.getName());
            Link link = mountPoint.getLink();
            // Host and port fields stay empty when the mount point has no link.
            if (link != null) {
                view.setValue("host", link.getHost());
                view.setValue("port", link.getPort());
            }
            if (mountPoint.getLogin() != null) {
                view.setValue("user", mountPoint.getLogin().getUserName());
            }
        } else {
            ((JDialog)view).setTitle("Add NetGate");
        }
    }

    public void onOk() {
        try {
            NetGateMountPoint mountPoint = addNode? new NetGateMountPoint(): (NetGateMountPoint)node;

            mountPoint.setName(view.getStringValue("name"));
            String host = view.getStringValue("host");
            String port = view.getStringValue("port");
            String user = view.getStringValue("user");

            mountPoint.setLink(new Link(host+':'+port));
            // Only the user name is stored; the login is created with a null password.
            mountPoint.setLogin(new Login(user, (char[])null));

            if (addNode) {
                node.add(mountPoint);
                node.fireAdded(mountPoint);
            } else {
                ((GuiNode)mountPoint.getParent()).fireChanged();
            }

            ((JDialog)view).dispose();
        } catch (Exception ex) {
            // On failure the error is shown over the dialog, which stays open.
            ex.printStackTrace();
            new ExceptionPane((JDialog)view, ex);
        }
    }

    public void onCancel() {
        ((JDialog)view).dispose();
    }

}
