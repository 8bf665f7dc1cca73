/*
 * Base node of the VOMP tree: holds a name, a string value, a comment and writable/dynamic flags,
 * and stores any value unchanged. Typed subclasses override setValue to validate input, getType to
 * report their type tag, and setRange/range to hold a constraint; here setRange ignores its
 * argument and range returns null.
 */
package com.lantevia.vomp;

public class VompNode {
    protected String name;
    protected String value;
    private boolean dynamic;
    private boolean writable = true;
    private String comment;

    public VompNode() {
	    this( null );
    }

    public VompNode( String name ) {
	    this.name = name;
    }

    public boolean isAttribute() {
	    return false;
    }

    public void setComment( String comment ) {
	    this.comment = comment;
    }

    public String getComment() {
	    return comment;
    }

    public void setDynamic( boolean dynamic ) {
	    this.dynamic = dynamic;
    }

    public boolean isDynamic() {
	    return dynamic;
    }

    /**
     * Reads a two-character code: 'w' first means writable and 'd' second means dynamic, so "wd"
     * sets both and any other characters clear them; a string shorter than two characters throws
     * StringIndexOutOfBoundsException.
     */
    public void setFlags( String flags ) {
	    writable = flags.charAt(0) == 'w';
	    dynamic  = flags.charAt(1) == 'd';
    }
    
    public void setName( String name ) {
	    this.name = name;
    }

    public String getName() {
	    return name;
    }

    public String getType() {
	    return "NODE";
    }

    public void setValue( String value ) throws VompException {
	    this.value = value; 
    }

    public String getValue() {
	    return value;
    }

    public void setWritable( boolean writable ) {
	    this.writable  = writable;
    }

    public boolean isWritable() {
	    return writable;
    }

    public String toString() {
	    return new StringBuffer()
	      .append( getType() )
	      .append(' ')
	      .append( getName() )
	      .append(' ')
	      .append( getValue() )
	      .toString();
    }

    public void setRange( String rangeDef ) throws VompException {}
    public Object range() { return null; }
}
