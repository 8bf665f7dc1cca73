/*
 * Node type whose value may only be the exact, case-sensitive strings TRUE or FALSE; setValue
 * rejects anything else, including lowercase forms and null, with a VompException.
 */
package com.lantevia.vomp.types;

import com.lantevia.vomp.VompException;
import com.lantevia.vomp.VompNode;

import java.util.Collections;
import java.util.LinkedList;

public class Boolean extends VompNode {
    public Boolean() {}
    public Boolean( String value ) throws VompException {
	      setValue( value );
    }

    public String getType() {
	    return "BOOLEAN";
    }

    public void setValue( String value ) throws VompException {
	     if( "TRUE".equals( value ) )
	        this.value = "TRUE";
	     else if( "FALSE".equals( value ) )  
	        this.value = "FALSE";
	     else 
	        throw new VompException(
	           new StringBuffer()
	           .append("BOOLEAN value can be TRUE or FALSE, not: ")
	           .append( value ).toString() );
    }

    /**
     * Builds a fresh Enumeration of the two allowed values, FALSE then TRUE, on each call.
     */
    public Object range() {
      LinkedList range = new LinkedList();
      range.add( "FALSE" );
      range.add( "TRUE" );
      return Collections.enumeration( range );
    }
}
