package com.lantevia.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/** 
   Replaces all occurrences of ${...} in an input stream
   by the value of the corresponding property.
*/
public class TextPropertiesReplacer
{  
   /**
      Replaces the property values in the input.
      @param props a map containing property names and replacement values
      @param in the input stream
      @param buffer receives the output text with properties replaced
   */
   public static void replaceProperties(Map props, InputStream in, StringBuffer buffer) 
      throws IOException
   {  
      int propertyStart = -1;

      int ch;
      String propertyName;
      String propertyValue;
      while ((ch = in.read()) >= 0) 
      {
         // Each byte becomes one char, so multi-byte encodings are not decoded.
         char cch = (char) ch;
         int pos = buffer.length();
         // The '$' is already in the buffer when '{' arrives. Its index marks the start, and the
         // '{' itself is never appended. Text the caller left in the buffer counts too.
         if (cch == '{' && pos > 0 && buffer.charAt(pos - 1) == '$'
            && propertyStart < 0) 
         {
            propertyStart = pos - 1;
            continue;
         }
         if (cch == '}' && propertyStart >= 0) 
         {
            // Takes the text after the '$' up to this '}'. "a${x}b" with x mapped to "1" gives
            // "a1b", and unknown names vanish.
            propertyName 
               = buffer.substring(propertyStart + 1, buffer.length());
            propertyValue = (String) props.get(propertyName);
            buffer.setLength(propertyStart);
            if (propertyValue != null) 
               buffer.append(propertyValue);
            propertyStart = -1;
            continue;
         }
         buffer.append(cch);
      }
   }
}
