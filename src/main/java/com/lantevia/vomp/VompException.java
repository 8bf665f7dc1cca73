/*
 * Checked VOMP protocol error; because it extends InterruptedIOException, handlers catching
 * IOException also catch it.
 */
package com.lantevia.vomp;

import java.io.InterruptedIOException;

/**
  * General exception in VOMP Protocol
  */
public class VompException extends InterruptedIOException {
    public VompException() {
      super();
    }
    public VompException( String s ) {
      super(s);
    }
}
