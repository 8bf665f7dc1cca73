/*
 * An IOException subtype holding only a message, so any IOException handler also catches it.
 */
package com.lantevia.mgmt.netgate;

import java.io.IOException;

public class CommandOutputParsingException extends IOException {

    public CommandOutputParsingException (String message) {
        super (message);
    }

}
