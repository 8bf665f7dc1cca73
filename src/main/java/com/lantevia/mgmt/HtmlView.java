/*
 * Holds a read-only HTML editor pane preloaded with fixed markup: a stylesheet, a shaded
 * full-width table with two fields, and a form with one text input and a submit button.
 */
package com.lantevia.mgmt;

import javax.swing.JEditorPane;

public class HtmlView {
  private JEditorPane htmlPane = new JEditorPane();

  public HtmlView() {
    htmlPane.setEditable(false);
    htmlPane.setContentType("text/html");
    htmlPane.setText("<html><head><style type=\"text/css\">table { background-color: #eef2f6; border: 10px solid black }</style></head><table style=\"width: 100%\"><tr><td style=\"border: 1px solid black\">Field 1<td>Field 2</tr></table><form><input type=\"text\" value=\"aaa\"><input type=\"submit\"></form></html>");
  }

  public JEditorPane getHtmlPane() {
    return htmlPane;
  }
}
