/*
 * Horizontal box layout: places children left to right, gap pixels apart, at preferred width,
 * sharing spare width among children with a "flex" client property in proportion to preferred
 * width times flex. The container's "align" property (start, center, end) gives children their
 * preferred height and positions them vertically; otherwise each fills the inner height. Parent
 * and children must be JComponents, since client properties are read through casts.
 */
package sxul;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JComponent;

public class HBoxLayout implements LayoutManager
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

      // calculate total size of flex=0 components, correct gaps
      Dimension preferredSize = preferredLayoutSize(parent);
      Dimension currentSize = parent.getSize();
      // Spare width; e.g. a 400-wide container whose preferred width is 300 leaves 100.
      int additionalWidth = currentSize.width - preferredSize.width;
      // get total flex value
      int flexWidth = 0;
      for (int i = 0; i < childCount; i++) {
         JComponent c = (JComponent)parent.getComponent(i);
         Integer flex = (Integer) c.getClientProperty("flex");
         if (flex != null) {
            Dimension prefDim = c.getPreferredSize();
            flexWidth += prefDim.width * flex.intValue();
            // Each flex child's preferred width, less one gap, is added to the spare width,
            // forming the pool shared among flex children.
            additionalWidth += prefDim.width - gap;
         }
      }
      // pack container
      int x = insets.left; 
      if (flexWidth == 0) {
         Object pack = ((JComponent)parent).getClientProperty("pack");
         // With no flex children and pack "end", x becomes the spare width instead of the left
         // inset, shifting the row right.
         if ("end".equals(pack))
            x = currentSize.width - preferredSize.width;
      }
      // prepare for align
      Object align = ((JComponent)parent).getClientProperty("align");
      int height = currentSize.height - insets.top - insets.bottom;
      // loop throu children and place them with consistent gap and flex
      for (int i = 0; i < childCount; i++) {
         JComponent c = (JComponent)parent.getComponent(i);
         Dimension cPrefDim = c.getPreferredSize();
         Integer flex = (Integer) c.getClientProperty("flex");
         int width = cPrefDim.width;
         if (flex != null && flexWidth > 0) {
            // Share is pool * flex * preferred width / flexWidth, floored at preferred width; e.g.
            // pool 180 with flex=1 children 50 and 100 wide (flexWidth 150) gives 60 and 120.
            width = additionalWidth * flex.intValue() * width / flexWidth; 
            if (width < cPrefDim.width)
               width = cPrefDim.width;
         }
         int y = insets.top;
         if (align != null) {
            if ("center".equals(align)) {
               height = cPrefDim.height;
               // Centering uses the full height including insets rather than the inner height.
               y = (dim.height - height) / 2;
            } else
            if ("start".equals(align)) {
               height = cPrefDim.height;
               y = insets.top;
            } else
            if ("end".equals(align)) {
               height = cPrefDim.height;
               y = dim.height - height - insets.bottom;
            }
         }
         // A child taller than the container would get a negative y when centered or end-aligned,
         // so y is clamped to 0.
         if (y < 0) y = 0;
         c.setBounds(x, y, width, height);
         x += width + gap;
      }  
   }

   public Dimension minimumLayoutSize(Container parent)
   {
      int childCount = parent.getComponentCount();
      int width = 0, height = 0;
      for (int i = 0; i < childCount; i++) {
         Dimension dim = parent.getComponent(i).getMinimumSize();
         width += dim.width + gap;
         if (dim.height > height)
            height = dim.height;
      }
      width -= gap;
      return new Dimension(width, height);
   }

   public Dimension preferredLayoutSize(Container parent)
   {
      Insets insets = parent.getInsets();
      int childCount = parent.getComponentCount();
      int width = insets.left + insets.right, height = insets.top + insets.bottom;
      for (int i = 0; i < childCount; i++) {
         Dimension dim = parent.getComponent(i).getPreferredSize();
         width += dim.width + gap;
         if (dim.height > height)
            height = dim.height;
      }
      width -= gap;
      return new Dimension(width, height);
   }

   public void removeLayoutComponent(Component comp)
   {
   }
}
