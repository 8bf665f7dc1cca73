/*
 * Shows the NetGate start page as read-only HTML and turns clicks on its links into device
 * actions. The page template is read from the bundled chrome resources, and the mount point's
 * properties are put into it before display. Activated links are matched by their href text.
 * "save-config", "reboot" and "ssh-keygen" first ask for confirmation, and "passwd" asks for a new
 * password. Each accepted action is queued as a Task on the main controller's worker, which sends
 * the command through the mount point's connector.
 */
package com.lantevia.mgmt.netgate;

import com.lantevia.mgmt.Chrome;
import com.lantevia.mgmt.GuiNode;
import com.lantevia.mgmt.Login;
import com.lantevia.mgmt.MainFrameCtl;
import com.lantevia.mgmt.NetWorker;
import com.lantevia.mgmt.ProgressDialog;
import com.lantevia.mgmt.Task;
import com.lantevia.util.TextPropertiesReplacer;

import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;

import lombok.SneakyThrows;
import sxul.Controller;

public class IndexCtl extends Controller implements HyperlinkListener {
    private JEditorPane htmlPane;

    private MainFrameCtl mainCtl;
    private NetGateMountPoint mp;

    public IndexCtl(MainFrameCtl mainCtl, NetGateMountPoint mp) throws IOException {
        this.mainCtl = mainCtl;
        this.mp = mp;

        htmlPane = new JEditorPane();
        htmlPane.setContentType("text/html");
        htmlPane.setEditable(false);
        StringBuffer sb = new StringBuffer();
        URL pageUrl = Chrome.urlOf("netgate/index.html");
        // The properties are filled into the raw template text before setText parses it as HTML.
        TextPropertiesReplacer.replaceProperties(mp.props, pageUrl.openStream(), sb);
        HTMLDocument doc = new HTMLDocument();
        // Setting the base before the text is loaded lets relative links and images resolve
        // against the template's own location.
        doc.setBase(pageUrl);
        htmlPane.setDocument(doc);
        htmlPane.setText(sb.toString());
        // The controller listens to its own pane; hyperlinkUpdate receives every link event but
        // acts only on ACTIVATED ones, so hovering does nothing.
        htmlPane.addHyperlinkListener(this);
    }

    public JEditorPane getHtmlPane() {
        return htmlPane;
    }

    @SneakyThrows
    public void hyperlinkUpdate(HyperlinkEvent evt) {
        if(evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            // getDescription gives the raw href, so links must use exactly these strings; any
            // other link is ignored.
            if("save-config".equals(evt.getDescription())) {
                int ret = JOptionPane.showConfirmDialog(
                    mainCtl.getView(),
                    "Save configuration?",
                    "Save Config",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE
                );
                // Any other answer, including closing the dialog, does nothing.
                if(ret == JOptionPane.YES_OPTION) {
                    Task task = new Task() {
                        @Override
						public void perform(NetWorker worker) throws Exception {
                            mp.getConnector().sendCommand("configuration save");
                        }
                    };
                    mainCtl.getWorker().scheduleTask(task);
                }
            }
            else if("reboot".equals(evt.getDescription())) {
                int ret = JOptionPane.showConfirmDialog(
                    mainCtl.getView(),
                    "NetGate will reboot. Do you want to continue?",
                    "Reboot NetGate",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE
                );
                if(ret == JOptionPane.YES_OPTION)
                    mainCtl.getWorker().scheduleTask(new RebootTask(mp));
            }
            else if("passwd".equals(evt.getDescription())) {
                PasswordCtl pctl = new PasswordCtl(mainCtl.getView());
                // If getPassword returns null, nothing is scheduled.
                if(pctl.getPassword() != null) {
                    PasswdTask passwdTask = new PasswdTask(pctl.getPassword());
                    mainCtl.getWorker().scheduleTask(passwdTask);
                }
            }
            else if("ssh-keygen".equals(evt.getDescription())) {
                int ret = JOptionPane.showConfirmDialog(
                    mainCtl.getView(),
                    "SSH key pair will be generated. Do you want to continue?",
                    "Generate Key Pair",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE
                );
                if(ret == JOptionPane.YES_OPTION) {
                    ProgressDialog pdlg = new ProgressDialog(mainCtl.getView(), "Generating SSH - RSA and DSS key pairs ...");
                    // The dialog is handed to the worker before the keygen task is queued, and is
                    // shown only after that.
                    mainCtl.getWorker().setProgressDialog(pdlg);
                    mainCtl.getWorker().scheduleTask(new SshKeygenTask(mp));
                    pdlg.show();
                }
            }
        }
    }

    /**
     * An inner class, so it can use the enclosing controller's mp for the connector, the login and
     * the parent node.
     */
    class PasswdTask extends Task {
        private String password;

        PasswdTask(String password) {
            this.password = password;
        }

        @Override
		public void perform(NetWorker worker) throws Exception {
            // The new password goes on the command line after "passwd -s". If a login is stored,
            // its saved password is then cleared and the parent tree node is told that it changed.
            mp.getConnector().sendCommand("passwd -s " + password);
            Login login = mp.getLogin();
            if(login != null) {
                login.clearPassword();
                ((GuiNode) mp.getParent()).fireChanged();
            }
            // Reached only when sendCommand returns without throwing; otherwise perform throws and
            // no message is shown.
            JOptionPane.showMessageDialog(
                worker.getMainCtl().getView(),
                "Password changed...",
                "NetGate password",
                JOptionPane.INFORMATION_MESSAGE
            );
        }
    }
}
