/*
 * Vertical box layout: stacks children top to bottom, gap pixels apart, each stretched to the
 * container's inner width at preferred height, sharing spare height among children with a "flex"
 * client property. It reads no pack or align properties. Children must be JComponents.
 */
package sxul;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JComponent;

public class VBoxLayout implements LayoutManager
{
   private int gap = 6;

   public void addLayoutComponent(String name, Component comp)
   {
   }

   public void layoutContainer(Container parent)
   {
      Dimension dim = parent.getSize();
      int childCount = parent.getComponentCount();
      Insets insets = parent.getInsets();
      int x = insets.left; 
      int y = insets.top;
      // calculate total size of flex=0 components, correct gaps
      Dimension preferredSize = preferredLayoutSize(parent);
      Dimension currentSize = parent.getSize();
      // Spare height: current height minus preferred height, which already counts insets and gaps.
      int additionalHeight = currentSize.height - preferredSize.height;
      // get total flex value
      int flexHeight = 0;
      for (int i = 0; i < childCount; i++) {
         JComponent c = (JComponent)parent.getComponent(i);
         Integer flex = (Integer) c.getClientProperty("flex");
         if (flex != null) {
            Dimension prefDim = c.getPreferredSize();
            flexHeight += prefDim.height * flex.intValue();
            // Adding each flex child's preferred height less one gap turns the spare height into
            // the pool shared by flex children.
            additionalHeight += prefDim.height - gap;
         }
      }
      // loop throu children and place them with consistent gap and flex
      int width = currentSize.width - insets.left - insets.right;
      for (int i = 0; i < childCount; i++) {
         JComponent c = (JComponent)parent.getComponent(i);
         Dimension prefDim = c.getPreferredSize();
         Integer flex = (Integer) c.getClientProperty("flex");
         int height = prefDim.height;
         if (flex != null && flexHeight > 0) {
            // Share is pool * flex * preferred height / flexHeight, floored at preferred height;
            // e.g. pool 200 with flex=1 children 20 and 30 high (flexHeight 50) gives 80 and 120.
            height = additionalHeight * flex.intValue() * height / flexHeight; 
            if (height < prefDim.height)
               height = prefDim.height;
         }
         c.setBounds(x, y, width, height);
         y += height + gap;
      }  
   }

   public Dimension minimumLayoutSize(Container parent)
   {
      int childCount = parent.getComponentCount();
      int width = 0, height = 0;
      for (int i = 0; i < childCount; i++) {
         Dimension dim = parent.getComponent(i).getMinimumSize();
         if (dim.width > width)
            width = dim.width;
         height += dim.height + gap;
      }
      Insets insets = parent.getInsets();
      width += insets.left + insets.right;
      // Each child added one gap, so subtracting one leaves gaps only between children.
      height += insets.top + insets.bottom - gap;
      return new Dimension(width, height);
   }

   public Dimension preferredLayoutSize(Container parent)
   {
      int childCount = parent.getComponentCount();
      int width = 0, height = 0;
      for (int i = 0; i < childCount; i++) {
         Dimension dim = parent.getComponent(i).getPreferredSize();
         if (dim.width > width)
            width = dim.width;
         height += dim.height + gap;
      }
      Insets insets = parent.getInsets();
      width += insets.left + insets.right;
      height += insets.top + insets.bottom - gap;
      return new Dimension(width, height);
   }

   public void removeLayoutComponent(Component comp)
   {
   }
}
