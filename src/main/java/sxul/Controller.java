/*
 * Base for controllers that views drive by command string; invoke runs a public no-argument method
 * of the concrete subclass through reflection.
 */
package sxul;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;

public class Controller
{
   protected View view;

   public Controller()
   {
   }

   public Controller(View view)
   {
      this.view = view;
   }

   public View getView()
   {
      return view;
   }

   public JDialog createDialog(JFrame parent, String title)
   {
      JDialog dlg = new JDialog(parent, title, true);
      dlg.getContentPane().add((JComponent)view);
      dlg.pack();
      dlg.setLocationRelativeTo(parent);
      return dlg;
   }

   public void invoke(String code)
      throws NoSuchMethodException, IllegalAccessException,
             IllegalArgumentException, InvocationTargetException
   {
      // The method name is the text before the first '(', so "save()" calls save(); anything
      // inside the parentheses is ignored, and a string without '(' throws
      // StringIndexOutOfBoundsException.
      String methodName = code.substring(0, code.indexOf('('));
      Method method = getClass().getMethod(methodName, null);
      method.invoke(this, null);
   }
}
