package com.lantevia.mgmt.netgate;

/**
 * Carries a remote command's exit code, which may be null, along with its error output.
 */
public class RemoteCommandException extends Exception {
    Integer exitCode;

    public RemoteCommandException(Integer exitCode, String msg) {
        super(msg);
        this.exitCode = exitCode;
    }

    public String getMessage() {
        // Produces, for example, "exit code: 1 message: <stderr>", or "exit code: null ..." when
        // no code was reported.
        return "exit code: " + exitCode +" message: "+super.getMessage();
    }
}
