/*
 * Dialog that acts as a View by forwarding every lookup and value call to its XulPanel content.
 */
package sxul;

import java.awt.Frame;

import javax.swing.JComponent;
import javax.swing.JDialog;

public class XulDialog extends JDialog implements View
{
   private XulPanel content;

   public XulDialog(Frame owner, boolean modal)
   {
      super(owner, modal);
   }

   /**
    * Must be called before the other View methods, which all use content; also copies the panel's
    * "title" property and default button to the dialog.
    */
   public void setContent(XulPanel content)
   {
      this.content = content;
      setContentPane(content);
      String title = (String)content.getClientProperty("title");
      if (title != null)
         setTitle(title);
      getRootPane().setDefaultButton(content.defaultButton);
   }

   public JComponent getComponent(String id)
   {
      return content.getComponent(id);
   }

   public Controller getController()
   {
      return content.getController();
   }

   public void setController(Controller ctl)
   {
      content.setController(ctl);
      // Points the controller back at this dialog, not the panel, as its view.
      ctl.view = this;
   }

   public String getStringValue(String id)
   {
      return content.getStringValue(id);
   }

   public void setValue(String id, String value)
   {
      content.setValue(id, value);
   }

   public void setValue(String id, int value)
   {
      content.setValue(id, value);
   }
}
