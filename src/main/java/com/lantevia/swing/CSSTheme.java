package com.lantevia.swing;

import java.awt.Font;
import java.net.URL;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.StyleSheet;

/**
   A Swing theme that is based on the properties in a
   cascading style sheet.
*/
public class CSSTheme extends DefaultMetalTheme
{  
   /**
      Constructs a theme.
      @param url the URL of the cascading style sheet
   */
   public CSSTheme(URL url)
   {  
      css = new StyleSheet();
      css.importStyleSheet(url);
   }

   public String getName() {return "CSS"; }

   /**
      Converts a style object to a font UI resource
      @param style the style containing the font settings
      @return a font that corresponds to the style
   */
   private FontUIResource fontFromStyle(Style style) 
   {  
      int appearance = Font.PLAIN;
      // Bold is assigned and italic is OR-ed on top, so a bold italic style yields BOLD | ITALIC.
      if (StyleConstants.isBold(style)) 
         appearance = Font.BOLD;
      if (StyleConstants.isItalic(style)) 
         appearance |= Font.ITALIC;
      Font f = new Font(StyleConstants.getFontFamily(style), 
         appearance, StyleConstants.getFontSize(style));
      return new FontUIResource(f);
   }

   public FontUIResource getControlTextFont()
   {
      Style f = css.getRule("form");
      return fontFromStyle(f);
   }

   /**
    * Primary colours come from the "selection" rule: primary1 is its background darkened once,
    * primary2 the background itself, primary3 its foreground.
    */
   protected ColorUIResource getPrimary1()
   {
      Style s = css.getRule("selection");
      return new ColorUIResource(
         StyleConstants.getBackground(s).darker());
   }

   protected ColorUIResource getPrimary2()
   {
      Style s = css.getRule("selection");
      return new ColorUIResource(
         StyleConstants.getBackground(s));
   }

   protected ColorUIResource getPrimary3()
   {
      Style s = css.getRule("selection");
      return new ColorUIResource(
         StyleConstants.getForeground(s));
   }

   /**
    * Secondary colours all come from the "form" background, darkened twice, once and not at all
    * for secondary1, 2 and 3.
    */
   protected ColorUIResource getSecondary1()
   {
      Style s = css.getRule("form");
      return new ColorUIResource(
         StyleConstants.getBackground(s).darker().darker());
   }

   protected ColorUIResource getSecondary2()
   {
      Style s = css.getRule("form");
      return new ColorUIResource(
         StyleConstants.getBackground(s).darker());
   }

   protected ColorUIResource getSecondary3()
   {
      Style s = css.getRule("form");
      return new ColorUIResource(
         StyleConstants.getBackground(s));
   }

   /**
    * Metal's black and white are taken from the "body" foreground and the "input" background.
    */
   protected ColorUIResource getBlack()
   {
      Style s = css.getRule("body");
      return new ColorUIResource(
         StyleConstants.getForeground(s));
   }

   protected ColorUIResource getWhite()
   {
      Style s = css.getRule("input");
      return new ColorUIResource(
         StyleConstants.getBackground(s));
   }

   private StyleSheet css;
}
