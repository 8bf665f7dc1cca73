package com.lantevia.vomp;

/**
  * Vomp event contains information about VOMP state change
  */
public class VompEvent {
    /**
      * Node has been added to the structure
      */
    public static final int ADDED = 0;
    /**
      * Node has been removed from the structure
      */
    public static final int REMOVED = 1;
    /**
      * Value of the node has been changed
      */
    public static final int CHANGED = 2;
    /**
      * Request has been completed
      */
    public static final int RESPONSE = 3;
    /**
      * VOMP connection has been lost
      */
    public static final int DISCONNECTED = 4;

    /**
     * type is one of the constants above (0 to 4); source stays null until setSource is called.
     */
    private int type;
    private String path;
    private Object value;
    private Object source;

    public VompEvent( int type, String path, Object value ) {
      this.type  = type;
      this.path  = path;
      this.value = value;
    }

    /**
      * Set source for the event.
      * @param source	new event source
      */
    public void setSource( Object source ) {
      this.source = source;
    }

    /**
      * Get event source.
      * @returns event source
      */
    public Object getSource() {
      return source;
    }

    /**
      * Return the event type.
      * @returns event type code
      */
    public int getType() {
      return type;
    }

    /**
      * Get the path of the node.
      * @returns full node path
      */
    public String getPath() {
      return path;
    }

    /**
      * Return node that caused an event.
      * @returns Node from the original source, or null if the value is not a node
      */
    public VompNode getNode() {
      // Returns null whenever the value is a String rather than a node.
      return (value instanceof VompNode) ? (VompNode)value : null;
    }

    /**
      * Get event value as a string.
      * If the value is a string, returns it,
      * otherwise returns the value of the node.
      * @returns string value of the event
      */
    public String getValueAsString() {
      // Value must be a String or a VompNode; any other object fails the cast, and a null value or
      // a node with a null value throws.
      return (value instanceof String)
         ? (String)value
         : ((VompNode)value).getValue().toString();
    }
}
