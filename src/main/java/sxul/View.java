/*
 * Contract between a screen and its Controller: look up components by id and read or write their
 * values.
 */
package sxul;

import javax.swing.JComponent;

public interface View
{
   public void setController(Controller ctl);
   public Controller getController();
   public JComponent getComponent(String id);
   public String getStringValue(String id);
   public void setValue(String id, String value);
   public void setValue(String id, int value);
}
