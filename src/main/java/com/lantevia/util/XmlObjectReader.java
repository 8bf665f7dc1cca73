package com.lantevia.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds a tree of objects from an XML stream, using a factory for each element.
 */
public class XmlObjectReader extends DefaultHandler
{
    HashMap factories;

    Stack stack;

    SAXParser saxParser;

    InputStream is;


    /**
     * Creates an object reader that uses a given set of factories.
     *
     * @param is        the input stream to parse.
     * @param factories the mapping from element names to
     *                  XmlObjectFactory objects
     */
    public XmlObjectReader(InputStream is, HashMap factories)
    {
        this.factories = factories;
        this.stack = new Stack();
        this.is = is;
    }

    /**
     * Parse the XML file and return the root object.
     *
     * @return the object.
     * @throws IOException                  the io exception
     * @throws ParserConfigurationException the parser configuration exception
     * @throws SAXException                 the sax exception
     */
    public Object read() throws IOException, ParserConfigurationException,
            SAXException
    {
        SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        // Validation is off, so a DTD is not used to check the document.
        parserFactory.setValidating(false);
        // Do not resolve external entities.
        parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        SAXParser saxParser = parserFactory.newSAXParser();
        saxParser.parse(is, this);
        // endElement never pops the root entry, so it is the only entry left here.
        return ((StackEntry) stack.pop()).obj;
    }

    public void startElement(String uri, String localName, String qName,
                             Attributes attributes)
    {
        // get the factory for the current element
        try
        {
            // Looked up by the qualified name, prefix included, and localName is ignored. An
            // element without a factory aborts the parse.
            XmlObjectFactory fact = (XmlObjectFactory) factories.get(qName);
            if (fact == null)
                throw new RuntimeException("No factory defined for element: <" + qName + ">");
            Object obj = fact.construct(attributes);
            // The factory is kept with the object so that the parent's factory can receive the
            // finished child in endElement.
            stack.push(new StackEntry(fact, obj));
        } catch (RuntimeException e)
        {
            // The new message carries the exception text and its top two stack frames. The
            // original is not chained as a cause.
            throw new RuntimeException(e + " at " + e.getStackTrace()[0] + "\n at " + e.getStackTrace()[1]);
        }
    }

    public void endElement(String uri, String localName, String qName)
    {
        try
        {
            // Leaves the root on the stack for read() to return.
            if (stack.size() == 1)
                return;
            StackEntry e = (StackEntry) stack.pop();
            Object completedObj = e.obj;
            // A child reaches its parent's factory add only once its own subtree is complete, in
            // document order.
            e = (StackEntry) stack.peek();
            e.factory.add(e.obj, completedObj);
        } catch (RuntimeException e)
        {
            throw new RuntimeException(e + " at " + e.getStackTrace()[0] + "\n at " + e.getStackTrace()[1]);
        }
    }

    /**
     * Prints error details to standard output.
     *
     * @param e the sax exception to print .
     * @throws SAXException Encapsulate a general SAX error or warning.
     */
    public void error(SAXParseException e) throws SAXException
    {
        // Recoverable parse errors are printed and parsing goes on, since the exception is not
        // rethrown.
        System.out.println(e.getMessage());
    }

    static class StackEntry
    {
        XmlObjectFactory factory;

        Object obj;

        StackEntry(XmlObjectFactory factory, Object obj)
        {
            this.factory = factory;
            this.obj = obj;
        }
    }
}
