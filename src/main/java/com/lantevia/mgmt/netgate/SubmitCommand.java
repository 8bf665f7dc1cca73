package com.lantevia.mgmt.netgate;

import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Builds a netgate command line from a set of command templates joined by " &amp;&amp; ".
 * Tokens starting with "$" are replaced by property values; a command with a missing value is skipped.
 */
public class SubmitCommand {

    private String commandLine;

    /**
     * A "$" token is looked up by the name after the "$". Example: templates "bandwidth duplex
     * $duplex" and "qos $qos" with only qos=restart set give "qos restart".
     */
    public SubmitCommand(String[] cmdSet, Properties prop) {
        StringBuffer cmdlnsb = new StringBuffer();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < cmdSet.length; i++) {
            StringTokenizer st = new StringTokenizer(cmdSet[i]);
            sb.setLength(0);
            while (st.hasMoreTokens()) {
                String tok = st.nextToken();
                if (tok.startsWith("$")) {
                    tok = prop.getProperty(tok.substring(1));
                }
                // One unresolved token drops that whole command, not just the token.
                if (tok == null) {
                    sb.setLength(0);
                    break;
                }
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(tok);
            }
            // Commands that end up empty are not joined, so no stray " && " appears.
            if (sb.length() > 0) {
                if (cmdlnsb.length() > 0) {
                    cmdlnsb.append(" && ");
                }
                cmdlnsb.append(sb);
            }
        }
        commandLine = cmdlnsb.toString();
    }

    public String toString() {
        return commandLine;
    }

}
