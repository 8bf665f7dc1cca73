/*
 * String node with an optional maximum length, parsed from the range definition by setRange and
 * enforced by setValue.
 */
package com.lantevia.vomp.types;

import com.lantevia.vomp.VompException;
import com.lantevia.vomp.VompNode;

public class VompString extends VompNode {
    /**
     * Maximum length; the default -1, or 0, means no limit, since the check runs only for positive
     * sizes.
     */
    int size = -1;

    public VompString() {}

    public VompString( String value) {
	      this.value = value;
    }

    public void setRange( String rangeDef ) throws VompException {
      try {
        size = Integer.parseInt( rangeDef );
      } catch ( NumberFormatException e )
      {
        throw new VompException(
           new StringBuffer()
              .append("Bad range value in: ")
              .append( rangeDef )
              .toString() );
      }
    }

    public void setValue( String value ) throws VompException {
      // With size 3, "abc" is accepted and "abcd" rejected; a null value fails only when a limit
      // is set.
      if ( size > 0 && value.length() > size )
        throw new VompException(
            new StringBuffer()
              .append("String is too long: ")
              .append( value )
              .toString() );

      this.value = value;
    }

    public int getSize() {
      return size;
    }

    public String getType() {
  	  return "STRING";
    }
}
