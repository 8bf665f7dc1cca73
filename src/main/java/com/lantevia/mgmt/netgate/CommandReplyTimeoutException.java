/*
 * An InterruptedIOException subtype with an optional message, so handlers for
 * InterruptedIOException or IOException also catch it.
 */
package com.lantevia.mgmt.netgate;

import java.io.InterruptedIOException;

public class CommandReplyTimeoutException extends InterruptedIOException {

    public CommandReplyTimeoutException () {
    }

    public CommandReplyTimeoutException (String msg) {
        super(msg);
    }

}
