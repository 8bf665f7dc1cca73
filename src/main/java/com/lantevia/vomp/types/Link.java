/*
 * Node holding a location parsed from text into protocol, host, port and path, which toString
 * joins back together. setValue only assigns the fields its input shape reaches and never clears
 * the others, so values from an earlier parse or the three-argument constructor remain.
 */
package com.lantevia.vomp.types;

import com.lantevia.vomp.VompException;
import com.lantevia.vomp.VompNode;

public class Link extends VompNode {
    private String host;
    private int    port     = -1; 
    private String path;
    private String protocol;

    public Link() {}
    public Link( String host, int port, String path ) {
	      this.host = host;
	      this.port = port;
	      this.path = path;
    }
        
    public Link( String value ) throws VompException {
	      setValue( value );
    }

    /**
     *  Host        = IP or host name
     *  Port        = host port
     *  Path        = vomp path to node 
     *  Protocol    = protocol name, vomp if not given
     *
     *  host:port/path     -> vomp, host, port, path
     *  host/path          -> vomp, host,   -1, path
     *  //host:port/       -> vomp, host, port, / 
     *  //host:port        -> vomp, host, port, - 
     *   /                 -> vomp,   -,   -1, / 
     *   /path             -> vomp,   -,   -1, path 
     *  http://host:port/  -> http, host, port, / 
     */
    public void setValue( String value ) throws VompException {
        String spec = value;
        int limit = spec.length();

        int i = spec.indexOf('/');

        if (i < 0) {
            host = spec; 
        } else {
            if ((i+1) < limit) {
                if (spec.charAt(i+1) == '/') {
                    if (i > 0) {
                        if (spec.charAt(i-1) != ':')
                            throw new VompException("Invalid protocol specification");
                        protocol = spec.substring(0,i-1);
                    }
                    // The host runs to the next '/', which starts the path; "//h:81" has no
                    // further slash and leaves path unset.
                    int j = spec.indexOf('/',i+2);
                    if (j < 0) {
                        host = spec.substring(i+2);
                    } else {
                        host = spec.substring(i+2,j);
                        path = spec.substring(j);
                    }
                } else {
                    // A single slash splits host from path, slash kept: "h/a" gives host h and
                    // path /a, while "/a" gives an empty host.
                    host = spec.substring(0,i);
                    path = spec.substring(i);
                }
            } else {
                // A slash as the last character, as in "h/" or "/", sets path to "/" and leaves
                // host unset.
                path = "/";
            }
            if (protocol == null) {
                protocol = "vomp";
            }
        }

        if (host != null) {
            // The port follows the last ':' in the host, so "h:8080" gives host h and port 8080;
            // non-numeric text raises VompException.
            i = host.lastIndexOf(':');
            if (i >= 0) {
                String str = host.substring( i+1 );
                host = host.substring( 0, i );
                try {
                    port = Integer.parseInt( str );
                } catch (NumberFormatException e) {
                    throw new VompException("Invalid port specification: "+str);
                }
            }
        }
    }

    public String getHost() {
	      return host;
    }

    public int getPort() {
	      return port;
    }

    public void setPath( String path ) {
	      this.path = path;
    }

    public String getPath() {
	      return path;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getType() {
	      return "LINK";
    }
    
    /**
     * Emits each set part in order; the port appears only when non-negative, so the default -1 is
     * omitted.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();

        if (protocol != null)
            sb.append( protocol+':' );
        if (host != null)
            sb.append( "//"+host );
        if (port >= 0)
            sb.append( ":"+port );
        if (path != null)
            sb.append( path );

        return sb.toString();
    }
}
