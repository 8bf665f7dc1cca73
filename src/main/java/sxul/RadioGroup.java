/*
 * Vertically laid-out panel; add(JRadioButton) only registers the button in a shared ButtonGroup
 * for exclusive selection and does not place it in the panel.
 */
package sxul;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class RadioGroup extends JPanel
{
   private ButtonGroup btnGroup = new ButtonGroup();
   
   public RadioGroup()
   {
      setLayout(new VBoxLayout());
   }
   
   public void add(JRadioButton b)
   {
      btnGroup.add(b);
   }
}
