/*
 * Holds one packet-filter rule as public fields and converts it to and from text. parseRule fills
 * the fields from one whitespace-separated listing line. The three name tables map the integer
 * codes in target, protocol and state to and from their text. getSource and getDestination rebuild
 * address strings for display. Numeric fields use -1 for "not set", and the String setters parse
 * decimal text into them.
 */
package com.lantevia.mgmt.netgate;

import java.net.UnknownHostException;
import java.util.StringTokenizer;

public class IPTableRule {
    public static final int TARGET_ACCEPT  = 0;
    public static final int TARGET_DROP    = 1;
    public static final int TARGET_DNAT    = 2;

    public static final int PROT_ALL  = 0;
    public static final int PROT_ICMP = 1;
    public static final int PROT_TCP  = 2;
    public static final int PROT_UDP  = 3;

    /**
     * Each code is an index into its table: PROT_TCP is 2 and protocols[2] is "tcp". The setters
     * store the index found by lookup and the getters index back in, so entry order must stay
     * fixed.
     */
    public static final String[] protocols = { "all", "icmp", "tcp", "udp" };
    public static final String[] targets   = { "ACCEPT", "DROP", "DNAT", "LOG" };
    public static final String[] states    = { "*", "ESTABLISHED", "RELATED", "NEW", "INVALID" };

	/**
	 * A value of -1 in position, the masks or the ports marks it as absent; display and command
	 * building only emit values that are >= 0.
	 */
	public int position = -1;
	public String inIfc;
	public String outIfc;
	public int target;
	public int protocol;
	public String srcAddr;
	public int srcMask = -1;
	public int srcPort = -1;
    public boolean srcInvert;
	public String dstAddr;
	public int dstMask = -1;
	public int dstPort = -1;
    public boolean dstInvert;
	public String toAddr;
	public int toPort = -1;
    public int state = 0;

    public IPTableRule() {
    }

    public IPTableRule(String src) throws UnknownHostException {
        parseRule(src);
    }

    /**
     *  Parse the whitespace separated string representation of a rule.
     */
    public IPTableRule parseRule(String src) throws UnknownHostException {
        String field;
        String name;
        String value;
        // Expects tokens in this order: two ignored columns, target, protocol, a "--" placeholder,
        // in and out interfaces, source, destination, then optional name:value options. Too few
        // tokens throw NoSuchElementException. An unknown target or protocol throws
        // IllegalArgumentException from the setters.
        StringTokenizer tokens = new StringTokenizer(src);
        StringTokenizer parts;

        tokens.nextToken();  // Skip the two leading columns
        tokens.nextToken();
        setTarget(tokens.nextToken());
        setProtocol(tokens.nextToken());
        tokens.nextToken();  // Skip --
        inIfc = tokens.nextToken();
        outIfc = tokens.nextToken();

        field = tokens.nextToken();
        // A leading '!' sets the inversion flag and is stripped before the address is split at
        // '/'. For example "!x/24" gives srcInvert true, srcAddr "x" and srcMask 24; without a '/'
        // the mask stays -1.
        if(field.charAt(0) == '!') {
            srcInvert = true;
            field = field.substring(1);
        }
        parts = new StringTokenizer(field, "/");
        srcAddr = parts.nextToken();
        if(parts.hasMoreTokens())
            srcMask = Integer.parseInt(parts.nextToken());

        field = tokens.nextToken();
        if(field.charAt(0) == '!') {
            dstInvert = true;
            field = field.substring(1);
        }
        parts = new StringTokenizer(field, "/");
        dstAddr = parts.nextToken();
        if(parts.hasMoreTokens())
            dstMask = Integer.parseInt(parts.nextToken());

        while(tokens.hasMoreTokens()) {
            // Each option is split at ':', and a token without ':' is skipped. Only spt, dpt and
            // to are used and other names are ignored. The value is only the text between the
            // first and second ':', so "to:a:80" sets toAddr to "a".
            parts = new StringTokenizer(tokens.nextToken(), ":");
            name = parts.nextToken();
            if(!parts.hasMoreTokens())
                continue;
            value = parts.nextToken();
            if("spt".equals(name))
                srcPort = Integer.parseInt(value);
            else if("dpt".equals(name))
                dstPort = Integer.parseInt(value);
            else if("to".equals(name))
                toAddr = value;
        }
        // Returns this so the call can be chained.
        return this;
    }

    public void setTarget(String target) {
        // Case-sensitive linear search. The matching index becomes the stored code, and a name
        // missing from the table throws IllegalArgumentException. setState and setProtocol use the
        // same lookup.
        int i = 0;
        while(i < targets.length && !targets[i].equals(target))
            i++;
        if(i == targets.length)
            throw new IllegalArgumentException("Protocol value: " + target);
        this.target = i;
    }

    public void setState(String state) {
        int i = 0;
        while(i < states.length && !states[i].equals(state))
            i++;
        if(i == states.length)
            throw new IllegalArgumentException("Protocol value: " + state);
        this.state = i;
    }

    public void setProtocol(String proto) {
        int i = 0;
        while(i < protocols.length && !protocols[i].equals(proto))
            i++;
        if(i == protocols.length)
            throw new IllegalArgumentException("Protocol value: " + proto);
        protocol = i;
    }

    /**
     * No range check: a code outside its table throws ArrayIndexOutOfBoundsException, here and in
     * the two getters below.
     */
    public String getStateAsString() {
        return states[state];
    }

    public String getTargetAsString() {
        return targets[target];
    }

    public String getProtocolAsString() {
        return protocols[protocol];
    }

    public String getSource() {
        // Builds address[/mask][:port], leaving out -1 parts; srcAddr "x", srcMask 24 and srcPort
        // 22 give "x/24:22". srcAddr must be non-null because the StringBuffer constructor throws
        // on null.
        StringBuffer sb = new StringBuffer(srcAddr);
        if(srcMask >= 0)
            sb.append('/').append(srcMask);
        if(srcPort >= 0)
            sb.append(':').append(srcPort);
        return sb.toString();
    }

    public String getDestination() {
        StringBuffer sb = new StringBuffer(dstAddr);
        if(dstMask >= 0)
            sb.append('/').append(dstMask);
        if(dstPort >= 0)
            sb.append(':').append(dstPort);
        return sb.toString();
    }

    /**
     * These setters throw NumberFormatException on non-numeric text and leave the field unchanged.
     */
    public void setPosition(String sval) {
        position = Integer.parseInt(sval);
    }

    public void setSrcPort(String sval) {
        srcPort = Integer.parseInt(sval);
    }

    public void setDstPort(String sval) {
        dstPort = Integer.parseInt(sval);
    }

    public void setSrcMask(String sval) {
        srcMask = Integer.parseInt(sval);
    }

    public void setDstMask(String sval) {
        dstMask = Integer.parseInt(sval);
    }

    public void setToPort(String sval) {
        toPort = Integer.parseInt(sval);
    }

    @Override
	public boolean equals(Object o) {
        if(!(o instanceof IPTableRule))
            return false;
        IPTableRule rule = (IPTableRule) o;
        if(!stringsEqual(inIfc, rule.inIfc))
            return false;
        if(!stringsEqual(outIfc, rule.outIfc))
            return false;
        if(target != rule.target)
            return false;
        if(protocol != rule.protocol)
            return false;
        if(!stringsEqual(srcAddr, rule.srcAddr))
            return false;
        if(srcMask != rule.srcMask)
            return false;
        if(srcPort != rule.srcPort)
            return false;
        if(!stringsEqual(dstAddr, rule.dstAddr))
            return false;
        if(dstMask != rule.dstMask)
            return false;
        if(dstPort != rule.dstPort)
            return false;
        if(!stringsEqual(toAddr, rule.toAddr))
            return false;
        if(toPort != rule.toPort)
            return false;
        if(state != rule.state)
            return false;
        return true;
    }

    /**
     * Treats two nulls as equal, and null and non-null as different.
     */
    private boolean stringsEqual(String s1, String s2) {
        if(s1 == null)
            return s2 == null;
        return s1.equals(s2);
    }
}
