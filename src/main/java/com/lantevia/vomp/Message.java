/*
 * Turns one text line from vpacadm into a typed Message. create looks at the first word after any
 * "$" tokens. OK, ERROR, COMMENT and NOTIFICATION lines are handled directly, and every other line
 * is treated as a node or attribute entry and passed to createNode. createNode builds a VompNode
 * by looking up the line's type word in the static types map, which the static block fills once
 * when the class loads. An ADDED notification reuses createNode on the rest of its line.
 */
package com.lantevia.vomp;

import com.lantevia.vomp.types.ContainerNode;
import com.lantevia.vomp.types.DummyType;
import com.lantevia.vomp.types.IPAddress;
import com.lantevia.vomp.types.Link;
import com.lantevia.vomp.types.Numeric;
import com.lantevia.vomp.types.VompString;

import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * A message exchanged with VompConnector.
 */
public class Message
{
    /** The type. */
    private int type;
    
    /** The content. */
    private Object content;
    
    /** The types. */
    private static HashMap types = new HashMap();

    /** The Constant OK. */
    public static final int OK = 0;
    
    /** The Constant ERROR. */
    public static final int ERROR = 1;
    
    /** The Constant COMMENT. */
    public static final int COMMENT = 2;
    
    /** The Constant NODE_ENTRY. */
    public static final int NODE_ENTRY = 3;
    
    /** The Constant NOTIFICATION. */
    public static final int NOTIFICATION = 4;

    /**
     * Builds a throwaway instance of each node class only to read its getType value, which becomes
     * the key. createNode compares the type word of a line against these keys, so a new node type
     * must be registered here, or its entries become DummyType.
     */
    static
    {
        VompNode node;

        node = new VompString();
        types.put(node.getType(), node.getClass());
        node = new ContainerNode();
        types.put(node.getType(), node.getClass());
        node = new com.lantevia.vomp.types.Enum();
        types.put(node.getType(), node.getClass());
        node = new com.lantevia.vomp.types.Boolean();
        types.put(node.getType(), node.getClass());
        node = new Link();
        types.put(node.getType(), node.getClass());
        node = new IPAddress();
        types.put(node.getType(), node.getClass());
        node = new Numeric();
        types.put(node.getType(), node.getClass());
        // add additional node types here.
    }

    /**
     * Instantiates a new message.
     *
     * @param type      the message type (OK, ERROR, reply etc.).
     * @param content   the message content.
     */
    public Message(int type, Object content)
    {
        this.type = type;
        this.content = content;
    }

    /**
     * Creates a message from a line sent by vpacadm.
     *
     * @param msgLine the line sent by vpacadm.
     * @return the message, or null if the line holds no message type.
     * @throws VompException the vomp exception.
     */
    public static Message create(String msgLine) throws VompException
    {
        StringTokenizer st = new StringTokenizer(msgLine);
        String msgType = null, value = null, name = null;
        // Skips any leading "$" tokens. A line that is empty, blank or made only of "$" tokens
        // returns null, and the caller ignores it.
        do
        {
            if (!st.hasMoreTokens())
                return null;
            if (st.hasMoreTokens())
                msgType = st.nextToken();
        } while (msgType.equals("$"));
        if (msgType.equals("OK"))
        {
            // Only the first token after OK is kept; any further words are dropped.
            if (st.hasMoreTokens())
                value = st.nextToken();
            return new Message(OK, value);
        }
        if (msgType.equals("ERROR"))
        {
            if (st.hasMoreTokens())
            {
                value = st.nextToken();
                // Calling nextToken("") clears the delimiters, so it returns the rest of the line,
                // including the space after the first token. For example, "ERROR disk full now"
                // gives "disk full now" with its original spacing.
                if (st.hasMoreTokens())
                    value += st.nextToken("");
            }
            return new Message(ERROR, new VompRemoteException(value));
        }
        if (msgType.equals("COMMENT"))
        {
            if (st.hasMoreTokens())
            {
                value = st.nextToken();
                if (st.hasMoreTokens())
                    value += st.nextToken("");
            }
            return new Message(COMMENT, value);
        }
        if (msgType.equals("NOTIFICATION"))
        {
            // Both tokens are read without a hasMoreTokens check, so a NOTIFICATION line needs an
            // event type and a name.
            String eventType = st.nextToken();
            name = st.nextToken();
            int iEventType;
            Object eventValue = null;
            if (eventType.equals("ADDED"))
            {
                iEventType = VompEvent.ADDED;
                if (!st.hasMoreTokens())
                    throw new VompException("Type field missing for attribute or node: " + msgLine);
                // The remaining tokens are joined with single spaces and parsed as a node line
                // from position 0. For "NOTIFICATION ADDED /a Numeric port 1", the node text is
                // "Numeric port 1".
                StringBuffer theRest = new StringBuffer();
                do
                {
                    theRest.append(st.nextToken());
                    if (!st.hasMoreTokens())
                        break;
                    theRest.append(' ');
                } while (true);
                eventValue = createNode(theRest.toString(), 0);
            }
            else if (eventType.equals("REMOVED"))
            {
                iEventType = VompEvent.REMOVED;
            }
            else if (eventType.equals("CHANGED"))
            {
                iEventType = VompEvent.CHANGED;
                if (st.hasMoreTokens())
                {
                    value = st.nextToken();
                    if (st.hasMoreTokens())
                        value += st.nextToken("");
                    eventValue = value;
                }
                else
                    eventValue = "";
            }
            else
                throw new VompException("Invalid notification event type: " + msgLine);
            return new Message(NOTIFICATION, new VompEvent(iEventType, name, eventValue));
        }

        // Must be a node/attr entry.
        return new Message(NODE_ENTRY, createNode(msgLine, 0));
    }

    /**
     * Creates the node.
     *
     * @param msgLine the msg line
     * @param startPos the start pos
     * @return the vomp node
     * @throws VompException the vomp exception
     */
    private static VompNode createNode(String msgLine, int startPos) throws VompException
    {
        int pos;
        char[] msgLineC = msgLine.toCharArray();
        int length = msgLine.length();
        // Skip whitespace and '$' characters.
        for (pos = startPos; pos < length; ++pos)
        {
            char c = msgLineC[pos];
            if (c != ' ' && c != '\t' && c != '$')
                break;
        }
        startPos = pos;
        // Get entry type.
        for (; pos < length; ++pos)
        {
            char c = msgLineC[pos];
            if (c == ' ' || c == '\t' || c == '(')
                break;
        }
        VompNode node;
        try
        {
            String typeString = new String(msgLineC, startPos, pos - startPos);
            Class nodeClass = (Class) types.get(typeString);
            // Unknown type words do not fail; they become a DummyType that holds the word. A
            // registered class needs a no-argument constructor, because newInstance errors are
            // wrapped into VompException below.
            node = nodeClass != null ? (VompNode) nodeClass.newInstance() : new DummyType(typeString);

        }
        catch (InstantiationException e)
        {
            throw new VompException(e.toString());
        }
        catch (IllegalAccessException e)
        {
            throw new VompException(e.toString());
        }

        // Nested parentheses are counted, so the range ends at the matching ')'. For
        // "Numeric(0..(5))" the range is "0..(5)": pos stops after the final ')', and the length
        // formula drops that one character.
        if (pos < length && msgLineC[pos] == '(')
        {
            // get range.
            ++pos;
            int bracketCnt = 1;
            int rangePos = pos;
            while (pos < length && bracketCnt > 0)
            {
                if (msgLineC[pos] == '(')
                    ++bracketCnt;
                else if (msgLineC[pos] == ')')
                    --bracketCnt;
                ++pos;
            }
            node.setRange(new String(msgLineC, rangePos, pos - rangePos - 1));
        }
        // Skip whitespace.
        for (; pos < length; ++pos)
        {
            char c = msgLineC[pos];
            if (c != ' ' && c != '\t')
                break;
        }
        if (pos < length && msgLineC[pos] == '-')
        {
            // Flags are exactly the two characters after '-'. The extra 1 in pos += 3 skips the
            // '-' itself.
            node.setFlags(new String(msgLineC, pos + 1, 2));
            pos += 3;
            // Skip whitespace.
            for (; pos < length; ++pos)
            {
                char c = msgLineC[pos];
                if (c != ' ' && c != '\t')
                    break;
            }
        }
        // Skip non-whitespace.
        int nameStart = pos;
        for (; pos < length; ++pos)
        {
            char c = msgLineC[pos];
            if (c == ' ' || c == '\t')
                break;
        }
        node.setName(new String(msgLineC, nameStart, pos - nameStart));
        // Skip whitespace.
        for (; pos < length; ++pos)
        {
            char c = msgLineC[pos];
            if (c != ' ' && c != '\t')
                break;
        }
        // If nothing follows the name, setValue is never called, so the node keeps whatever value
        // its constructor set. For "$ Numeric(0..100) -rw port 8080", the parsed node is type
        // Numeric, range "0..100", flags "rw", name "port" and value "8080". The value is the
        // whole rest of the line, spaces included.
        if (pos == length)
            return node;
        node.setValue(new String(msgLineC, pos, length - pos));
        return node;
    }

    /**
     * Gets the type.
     *
     * @return the type.
     */
    public int getType()
    {
        return type;
    }

    /**
     * Gets the content.
     *
     * @return the object.
     */
    public Object getContent()
    {
        // The content depends on the type. It is a String for OK and COMMENT (null if the line had
        // no value), a VompRemoteException for parsed ERROR lines, a VompNode for NODE_ENTRY, and
        // a VompEvent for NOTIFICATION.
        return content;
    }
}
