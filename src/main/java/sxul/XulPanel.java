/*
 * Holds the result of an XulFactory build: a panel with the id-to-component map, the oncommand
 * commands and the default button, which the factory fills through the protected fields. Callers
 * read and write widget values by id as strings, and setController links a controller to the panel
 * and to every collected command.
 */
package sxul;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

public class XulPanel
        extends JPanel
        implements View
{
    private Controller ctl;

    // the buttons/textfields etc by id
        protected Map components;

        // the oncommand commands
        protected List commands;

        protected JButton defaultButton;


	/**
	 * Returns null for an unknown id; the factory must have set components first.
	 */
	public JComponent getComponent( String id )
	{
		return (JComponent) components.get( id );
	}
	
	public JButton getDefaultButton()
	{
		return defaultButton;
	}

    public Controller getController()
    {
        return null;
    }


    /**
     * Every Command collected during the build gets this controller; commands is null on a panel
     * the factory did not fill.
     */
    public void setController(Controller ctl)
    {
        this.ctl= ctl;
        ctl.view= this;
        if ( commands != null )
            {
                Iterator iter= commands.iterator();
                while ( iter.hasNext() )
                    {
                        ((Command) iter.next()).setController( ctl );
                    }
            }
    }

    /**
     * Text components and labels give their text, buttons true or false from isSelected, combo
     * boxes the selected item as a string; an unknown id or another kind of component gives null.
     */
    public String getStringValue( String id )
    {
        JComponent comp= (JComponent) components.get( id );
        if ( comp == null )
            return null;
        
        if ( comp instanceof JTextComponent )
            return ((JTextComponent) comp).getText();
        else if ( comp instanceof AbstractButton )
            return String.valueOf( ((AbstractButton) comp).isSelected() );
        else if ( comp instanceof JLabel )
            return ((JLabel) comp).getText();
        else if ( comp instanceof JComboBox )
            {
                Object val= ((JComboBox) comp).getSelectedItem();
                return (val != null) ? val.toString() : null;
            }
        else
            return null;
    }
    
    public void setValue( String id, String value )
    {
        JComponent comp= (JComponent) components.get( id );
        if ( comp == null )
            return;
        
        // Mirrors getStringValue: a button is selected only for the string true, so a value read
        // from it can be written back.
        if ( comp instanceof JTextComponent )
            ((JTextComponent) comp).setText( value  );
        else if ( comp instanceof JLabel )
            ((JLabel) comp).setText( value );
        else if ( comp instanceof JComboBox )
            {
                JComboBox cb= (JComboBox) comp;
                cb.setSelectedItem( value );
            }
        else if ( comp instanceof AbstractButton )
            ((AbstractButton) comp).setSelected( "true".equals(value) );
    }
    
    /**
     * The number is passed on as its decimal string, so 5 becomes "5".
     */
    public void setValue( String id, int value )
    {
        setValue( id, String.valueOf(value) );
    }
}
