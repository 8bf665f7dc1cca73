/*
 * Checks that the XUL factory puts radio buttons into one exclusive group even when a grid and its
 * rows stand between the radios and their radiogroup.
 */
package sxul;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;

import javax.swing.JRadioButton;

import org.junit.jupiter.api.Test;

/** How the XUL factory builds and joins its components. */
public class XulRulesTest {
  @Test
  public void radiosInAGridOfARadiogroupExcludeEachOther() {
    String xul = "<window><radiogroup><grid><rows><row><radio id='a' label='A'/><radio id='b' label='B'/></row>"
      + "</rows></grid></radiogroup></window>";
    XulPanel panel = XulFactory.buildPanel(new ByteArrayInputStream(xul.getBytes()));
    JRadioButton a = (JRadioButton) panel.getComponent("a");
    JRadioButton b = (JRadioButton) panel.getComponent("b");
    // Selecting a and then b must leave only b selected; two JRadioButtons that share no
    // ButtonGroup would both stay selected.
    a.setSelected(true);
    b.setSelected(true);
    assertFalse(a.isSelected());
    assertTrue(b.isSelected());
  }
}
