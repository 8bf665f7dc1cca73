package com.lantevia.util;

import org.xml.sax.Attributes;

/**
   A factory class that is used by the XmlObjectReader to
   create Java objects for XML elements.
   @see XmlObjectReader
*/
public abstract class XmlObjectFactory
{  
   /**
      Creates an object with the characteristics of a given
      element.
      @param attrs the attributes specifying the object
      (typically in the form name = value).
      @return the newly constructed object
   */
   public abstract Object construct(Attributes attrs);

   /**
      Additional initialization, using an object that is a
      sub-object of this one (applied in nested XML elements)
      By default, this object's add method ignores the
      nested object.
      @param container the object constructed for the enclosing element
      @param nestedObject an object constructed from a
      nested XML element.
   */
   public void add(Object container, Object nestedObject) 
   {
   }
}
