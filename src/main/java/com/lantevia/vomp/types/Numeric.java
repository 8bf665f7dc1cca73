/*
 * Integer node: setValue keeps the text only if Integer.parseInt accepts it, so "42" and "-7" pass
 * while "4.2", null or values beyond int range raise VompException; intValue parses the stored
 * text again.
 */
package com.lantevia.vomp.types;

import com.lantevia.vomp.VompException;
import com.lantevia.vomp.VompNode;

public class Numeric extends VompNode {
  
    public void setValue( String value ) throws VompException {
      try {
        Integer.parseInt( value );
        this.value = value;
      } catch ( NumberFormatException e ) {
        throw new VompException(
            new StringBuffer()
              .append("Bad number format: ")
              .append( e.getMessage() )
              .toString() );
      }
    }

    public String getType() {
  	  return "NUMERIC";
    }

    public int intValue() {
      return Integer.parseInt( value );
    }
}
