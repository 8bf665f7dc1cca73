/*
 * Enumerated node type: setRange splits a comma-separated definition into the list of allowed
 * values, and setValue then accepts only members of that list. Until a range is set, any value is
 * accepted and range returns null.
 */
package com.lantevia.vomp.types;

import com.lantevia.util.ExtendedTokenizer;
import com.lantevia.vomp.VompException;
import com.lantevia.vomp.VompNode;

import java.util.Collections;
import java.util.LinkedList;

public class Enum extends VompNode {
    private LinkedList range;
  
    public void setValue( String value ) throws VompException {
      // A null range accepts any value.
      if ( range != null && !range.contains(value) )
        throw new VompException("ENUM value out of range: "+value);

      this.value = value;
    }

    public void setRange( String rangeDef ) throws VompException {
      if ( rangeDef == null ) return;

      // For "LOW,HIGH" the allowed list becomes [LOW, HIGH]; each call replaces the previous list.
      ExtendedTokenizer st = new ExtendedTokenizer( rangeDef, "," );
      range = new LinkedList();

      while ( st.hasMoreTokens() )
        range.add( st.nextToken() );
    }

    public Object range() {
      return range == null ? null : Collections.enumeration( range );
    }

    public VompNode newInstance() {
      return new Enum();
    }

    public String getType() {
  	  return "ENUM";
    }
}
