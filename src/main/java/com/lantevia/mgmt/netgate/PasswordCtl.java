/*
 * Modal dialog that asks for a new password twice. The constructor blocks until the dialog is
 * closed, after which getPassword returns the entered password, or null if no valid password was
 * confirmed.
 */
package com.lantevia.mgmt.netgate;

import com.lantevia.mgmt.Chrome;

import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import sxul.Controller;
import sxul.XulDialog;
import sxul.XulFactory;

public class PasswordCtl extends Controller {
    private String password;

    public PasswordCtl(JFrame parent) {
        XulDialog dlg = XulFactory.buildDialog(parent, true, Chrome.urlOf("netgate/passwd.xul"));
        view = dlg;
        view.setController(this);

        dlg.setLocationRelativeTo(parent);
        dlg.show();

    }

    public void onOk() {
        JPasswordField pf1 = (JPasswordField)view.getComponent("passwd1");
        char[] passwd1 = pf1.getPassword();
        char[] passwd2 = ((JPasswordField)view.getComponent("passwd2")).getPassword();

        String errorMsg = null;

        // The match is checked before emptiness, so two empty fields report an empty password
        // rather than a mismatch.
        if (!Arrays.equals(passwd1, passwd2)) {
            errorMsg = "Passwords do not match";
        } else if (passwd1.length == 0) {
            errorMsg = "Empty password is not allowed";
        }

        if (errorMsg != null) {
            JOptionPane.showMessageDialog(
                    (JDialog)view, errorMsg, "", JOptionPane.ERROR_MESSAGE);
            // On error the dialog stays open and focus goes back to the first field.
            pf1.requestFocus();
        } else {
            password = new String(passwd1);
            ((JDialog)view).dispose();
        }
    }

    public void onCancel() {
        ((JDialog)view).dispose();
    }

    public String getPassword() {
        return password;
    }
}
