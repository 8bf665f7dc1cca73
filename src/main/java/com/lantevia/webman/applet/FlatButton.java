package com.lantevia.webman.applet;

import javax.swing.BorderFactory;
import javax.swing.JButton;

/**
 * A button drawn as its text alone, with no border or filled background.
 */
public class FlatButton extends JButton {
   public FlatButton(String text) {
      super(text);
      setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
      setContentAreaFilled(false);
      setFocusPainted(false);
   }
}
