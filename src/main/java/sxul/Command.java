/*
 * Binds a Swing button to a command string: each click passes the string to the attached
 * Controller's invoke, if one is set, and prints any exception instead of propagating it.
 */
package sxul;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;

public class Command implements ActionListener
{
   private String code;
   private Controller ctl;

   public Command(AbstractButton btn, String code)
   {
      btn.addActionListener(this);
      this.code = code;
   }

   public void setController(Controller ctl)
   {
      this.ctl = ctl;
   }

   public void actionPerformed(ActionEvent e)
   {
      try{
         if (ctl != null)
            ctl.invoke(code);
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }
}
