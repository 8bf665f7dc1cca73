/*
 * Checked error whose getMessage appends the command line when one was set, e.g. message "bad
 * path" with command "get /a" reads "bad path ( from get /a )".
 */
package com.lantevia.vomp;

public class VompRemoteException extends Exception {
    private String cmdln;

    public VompRemoteException(String message) {
	      super(message);
    }

    public void setCommandLine( String cmdln ) {
        this.cmdln = cmdln;
    }

    public String getMessage() {
        String message = super.getMessage();

        if ( cmdln != null ) {
            message = new StringBuffer()
              .append(message)
              .append(" ( from ")
              .append(cmdln)
              .append(" )")
              .toString();
        }
        return message;
    }
}
