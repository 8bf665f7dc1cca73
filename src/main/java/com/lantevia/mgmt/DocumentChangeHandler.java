/*
 * Callback run by DocumentAdapter after each document event, given the adapter that fired it.
 */
package com.lantevia.mgmt;

public interface DocumentChangeHandler {
  public void documentChanged(DocumentAdapter src);
}
