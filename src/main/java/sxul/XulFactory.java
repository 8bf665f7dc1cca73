/*
 * Turns an XML document of XUL-style elements into a tree of Swing components rooted at an
 * XulPanel. The static builders open or take a stream, create a new factory for each build and
 * wrap any failure in XulException. buildLayout parses the document, resets the per-build state
 * and lays out the first window element. createComponent dispatches on the element name and
 * recurses through layoutBox, layoutVbox and layoutGrid, which add children to their container as
 * they are created. Meanwhile setCommonAttrs fills the id map and the command list, and
 * buildLayout hands these to the root panel, where the default button is already stored.
 */
package sxul;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;


// XUL Panel Factory
// - build an XulPanel from an XML source document
public class XulFactory
{
        /**
         * Maps each id attribute to its component, or to the scrolled view for a scroll pane; a
         * repeated id keeps the component registered last.
         */
        private Map components;
        /**
         * Root of the tree being built; createComponent stores a default button on it, so
         * buildLayout must set it before any element is created.
         */
        private XulPanel rootPanel;
        /**
         * Command objects, one per button with an oncommand attribute, in the order the buttons
         * are created.
         */
        private List commands;

        /**
         * Opens the URL and builds from its stream, closing the stream in finally whether building
         * succeeds or throws; an IOException from openStream is wrapped in XulException as well.
         */
        public static XulDialog buildDialog( Frame owner, boolean modal, URL url )
        {
            try
                {
                    InputStream is= url.openStream();
                    try
                        { return buildDialog( owner, modal, is ); }
                    finally
                        { is.close(); }
                }
            catch ( Exception e )
                { throw new XulException( e ); }
        }

        public static XulDialog buildDialog( Frame owner, boolean modal, InputStream stream )
        {
            try
                {
                    XulDialog dlg= new XulDialog( owner, modal );
                    // A new factory per call keeps the id map, command list and root of one build
                    // apart from those of any other.
                    XulFactory factory= new XulFactory();
                    XulPanel panel= factory.buildLayout( stream );
                    
                    // The panel is set as content before pack, so the dialog is sized from the
                    // laid-out panel's preferred size.
                    dlg.setContent( panel );
                    dlg.pack();
                    
                    return dlg;
                }
            catch ( Exception e )
                { throw new XulException( e ); }
        }

        /**
         * Same stream handling as the URL dialog builder: the stream is closed in finally even
         * when building throws.
         */
        public static XulPanel buildPanel( URL url )
        {
            try
                {
                    InputStream is= url.openStream();
                    try
                        { return buildPanel( is ); }
                    finally
                        { is.close(); }
                }
            catch ( Exception e )
                { throw new XulException( e ); }
        }

        public static XulPanel buildPanel( InputStream stream )
        {
            try
                {
                    XulFactory factory= new XulFactory();
                    return factory.buildLayout( stream );
                }
            catch ( Exception e )
                { throw new XulException( e ); }
        }

        /**
         * With no window element anywhere in the document, the result is an empty panel that still
         * carries the empty id map and command list.
         */
        private XulPanel buildLayout( InputStream stream )
                throws IOException, ParserConfigurationException, SAXException
        {
                DocumentBuilderFactory factory= DocumentBuilderFactory.newInstance();
                // no external entities or DTDs
                factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
                factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
                // setFeature throws ParserConfigurationException on a parser that does not support
                // one of these features; the public builders wrap it in XulException.
                factory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
                DocumentBuilder builder=        factory.newDocumentBuilder();
                Document doc=                   builder.parse( stream );
                
                // init
                components= new HashMap();
                // New tables for this build; setCommonAttrs fills them while the tree below is
                // created.
                commands= new LinkedList();
                rootPanel= new XulPanel();
                
                // layout
                NodeList nodes= doc.getElementsByTagName( "window" );
                if ( nodes.getLength() > 0 )
                {
                        // getElementsByTagName searches the whole document, so a window nested
                        // below the root is found too; any further window elements are ignored.
                        Node window= nodes.item( 0 );
                        NodeList children= window.getChildNodes();
                    
                            // lay out the children, then add title and border
                        layoutVbox( rootPanel, children, 0, children.getLength(), true );
                        // The title is only stored as a client property here; a missing attribute
                        // yields an empty string, as DOM getAttribute does for absent attributes.
                        rootPanel.putClientProperty( "title", ((Element) window).getAttribute("title") );
                        rootPanel.setBorder( new EmptyBorder(8,10,8,10) ); // outermost margin added by the panel itself..
                }

                // set tables etc
                rootPanel.components=   components;
                rootPanel.commands= commands;

                return rootPanel;
        }

        /**
         * Containers are added to their parent before their own children are built, so a radio
         * further down can walk its parent chain to an enclosing RadioGroup. An element with an
         * unknown name, such as caption, yields null, which setCommonAttrs ignores and callers
         * must allow for.
         */
        public JComponent createComponent( JComponent parentBox, Element elem )
        {
            String           nodeName= elem.getNodeName();
            JComponent              comp= null;
            JPanel                  box;
            
            if ( "box".equals(nodeName) )
                {
                    box= new JPanel();
                    if ( parentBox != null )
                        parentBox.add( box );
                    
                    // layoutBox runs after the add, giving the box a horizontal layout and
                    // building its children inside it.
                    layoutBox( box, elem );
                    comp= box;
                }
            else if ( "vbox".equals(nodeName) )
                {
                    box= new JPanel();
                    if ( parentBox != null )
                        parentBox.add( box );
                    
                    NodeList children= elem.getChildNodes();
                    // Passing true lets a splitter among the children turn this box into a holder
                    // for a split pane.
                    layoutVbox( box, children, 0, children.getLength(), true );
                    comp= box;
                }
            else if ( "groupbox".equals(nodeName) )
                {
                    NodeList children= elem.getChildNodes();
                    
                    box= new JPanel();
                    if ( parentBox != null )
                        parentBox.add( box );
                    
                    // group box has caption & children
                    Border border= new EtchedBorder();
                    // Searches all descendants, so a caption inside a nested element would also
                    // title this group; the caption element itself then reaches createComponent
                    // through layoutVbox and produces nothing.
                    NodeList nodes= elem.getElementsByTagName( "caption" );
                    if ( nodes.getLength() > 0 )
                        {
                            // Example: a caption with label Options gives an etched frame titled
                            // Options; without any caption the plain etched border stays.
                            border= new TitledBorder( border, ((Element) nodes.item(0)).getAttribute( "label" ) );
                        }
                    box.setBorder( border );
                    layoutVbox( box, children, 0, children.getLength(), true );
                    comp= box;
               }
            else if ( "grid".equals(nodeName) )
                {
                    // layoutGrid attaches the grid panel to parentBox itself, before building its
                    // cells.
                    comp= layoutGrid( parentBox, elem );
                }
            else if ( "label".equals(nodeName) )
                {
                    JLabel lab= new JLabel( elem.getAttribute( "value" ) );
                    comp= lab;
                    
                    if ( parentBox != null )
                        parentBox.add( comp );
                }
            else if ( "textbox".equals(nodeName) )
                {
                    String type= elem.getAttribute( "type" );
                    // A missing or non-numeric size falls back to 10 columns.
                    int size= getIntAttribute( elem, "size", 10 );
                    
                    if ( "password".equals(type) )
                        {
                            JPasswordField pf= new JPasswordField();
                            pf.setColumns( size );
                            comp= pf;
                        }
                    else
                        {
                            JTextField tf= new JTextField( elem.getAttribute("value") );
                            tf.setColumns( size );
                            // Only the exact value true makes the field read-only.
                            tf.setEditable( !"true".equals( elem.getAttribute("readonly") ) );
                            comp= tf;
                        }
                    
                    if ( parentBox != null )
                        parentBox.add( comp );
                }
            else if ( "menulist".equals(nodeName) )
                {
                    JComboBox cb= new JComboBox();
                    // Any non-empty editable attribute turns editing on; an absent one leaves the
                    // combo box non-editable.
                    if ( elem.getAttribute( "editable" ).length() > 0 )
                        cb.setEditable( true );
                    
                    // Descendant search, so menuitem elements inside a nested element are
                    // collected too, in document order.
                    NodeList nodes= elem.getElementsByTagName( "menuitem" );
                    for ( int i= 0; i < nodes.getLength(); i++ )
                        cb.addItem( ((Element) nodes.item(i)).getAttribute("label") );
                    
                    comp= cb;
                    
                    if ( parentBox != null )
                        parentBox.add( comp );
                }
            else if ( "button".equals(nodeName) )
                {
                    JButton btn= new JButton( elem.getAttribute("label") );
                    
                    // If several buttons are marked default, the last one created wins, since each
                    // assignment overwrites the field.
                    if ( "true".equals(elem.getAttribute("default")) )
                        {
                            rootPanel.defaultButton= btn;
                        }
                    
                    comp= btn;
                    if ( parentBox != null )
                        parentBox.add( comp );
                }
            
            else if ( "checkbox".equals(nodeName) )
                {
                    comp= new JCheckBox( elem.getAttribute("label") );
                    if ( parentBox != null )
                        parentBox.add( comp );
                }
            
            else if ( "radio".equals(nodeName) )
                {
                    JRadioButton radio= new JRadioButton( elem.getAttribute("label") );
                    
                    // join the nearest enclosing radio group
                    JComponent c= parentBox;
                    // Walks upward from the parent box because the radio itself is only added
                    // below; the first RadioGroup found takes it and the search stops. When the
                    // chain runs out, the radio stays ungrouped, as inside a deck whose cards are
                    // built with no parent.
                    while ( c != null )
                        {
                            if ( c instanceof RadioGroup )
                                {
                                   ((RadioGroup) c).add( radio );
                                   break;
                                }
                            c= (JComponent) c.getParent();
                        }
                    
                    comp= radio;
                    if ( parentBox != null )
                        parentBox.add( comp );
                }
            
            else if ( "scrollbar".equals(nodeName) )
                {
                    JSlider slider= new JSlider();
                    
                    try {
                        // A missing or non-numeric maxpos throws NumberFormatException, which is
                        // swallowed so the slider keeps its default maximum.
                        slider.setMaximum( Integer.parseInt(elem.getAttribute("maxpos")) );
                    }
                    catch ( NumberFormatException e )
                        {
                        }
                    
                       comp= slider;
                       if ( parentBox != null )
                            parentBox.add( comp );
                }
            else if ( "radiogroup".equals(nodeName) )
                {
                    // The group joins its parent first and its children are laid out inside it
                    // afterwards, which is what lets nested radios find it.
                    RadioGroup rg= new RadioGroup();
                    if ( parentBox != null )
                        parentBox.add( rg );
                    
                    NodeList children= elem.getChildNodes();
                    layoutVbox( rg, children, 0, children.getLength(), true );
                    
                    comp= rg;
                }

            // tree is shown as a table inside a scroll pane
            else if ( "tree".equals(nodeName) )
                {
                    JTable table= new JTable();
                    // A zero preferred viewport size keeps the table from asking for viewport
                    // space of its own, leaving its size to the enclosing layout.
                    table.setPreferredScrollableViewportSize( new Dimension(0, 0) );
                    comp= new JScrollPane( table );
                    
                    if ( parentBox != null )
                        parentBox.add( comp );
                }
            
            else if ( "tabbox".equals(nodeName) )
                {
                    JTabbedPane tp= new JTabbedPane();
                    
                    // add tabs
                    NodeList nodes= elem.getElementsByTagName( "tabpanels" );
                    NodeList subNodes;
                    if ( nodes.getLength() > 0 )
                        {
                            // Each tabpanel becomes one JPanel with a vertical layout, added as a
                            // tab in document order; the panel has no parent while its children
                            // are built.
                            subNodes= ((Element) nodes.item(0)).getElementsByTagName( "tabpanel" );
                            for ( int i= 0; i < subNodes.getLength(); i++ )
                                {
                                    NodeList children= subNodes.item( i ).getChildNodes();
                                    
                                    JPanel tabPanel= new JPanel();
                                    
                                    // The tabpanel's own id, flex and other attributes go onto its
                                    // panel here, since tabpanel elements never pass through
                                    // createComponent.
                                    setCommonAttrs( (Element) subNodes.item(i), tabPanel );
                                    layoutVbox( tabPanel, children, 0, children.getLength(), true );
                                    tp.add( tabPanel );
                                }
                        }
                    
                        // set labels
                    nodes= elem.getElementsByTagName( "tabs" );
                    if ( nodes.getLength() > 0 )
                        {
                            // Labels are matched by position: the i-th tab element titles the i-th
                            // tabpanel, so more tab elements than tabpanels make setTitleAt throw
                            // IndexOutOfBoundsException.
                            subNodes= ((Element) nodes.item(0)).getElementsByTagName( "tab" );
                            for ( int i= 0; i < subNodes.getLength(); i++ )
                                {
                                    tp.setTitleAt( i, ((Element) subNodes.item(i)).getAttribute("label") );
                                }
                        }
                    
                    comp= tp;
                    
                    if ( parentBox != null )
                        parentBox.add( comp );
                }
                
            else if ( "deck".equals(nodeName) )
                {
                        // cards are named by their index
                    CardLayout layout= new CardLayout();
                    JPanel pan= new JPanel( layout );
                    NodeList children= elem.getChildNodes();
                    
                    int j= 0;
                    // Only element children become cards and j counts only those, so whitespace
                    // text between elements does not shift the names: the first element is card 0,
                    // the second card 1.
                    for ( int i= 0; i < children.getLength(); i++ )
                        {
                            if ( children.item(i) instanceof Element )
                                {
                                    // Cards are built with no parent and added only afterwards, so
                                    // a radio inside a card finds no enclosing RadioGroup.
                                    pan.add( String.valueOf( j ), createComponent(null, ((Element) children.item(i))) );
                                    j++;
                                }
                        }
                    
                        // show the card named by selectedIndex
                    layout.show( pan, elem.getAttribute("selectedIndex") );
                    
                    // show with a name that matches no card, including an absent selectedIndex,
                    // changes nothing, so the first card added stays visible as CardLayout shows
                    // by default.
                    comp= pan;
                    
                    if ( parentBox != null )
                        parentBox.add( comp );
                }
            else if ( "separator".equals(nodeName) )
                {
                    // A separator is an empty 12 by 12 panel that only takes up space.
                    comp= new JPanel();
                    comp.setPreferredSize( new Dimension(12,12) );
                    if ( parentBox != null )
                        parentBox.add( comp );
                }
            
            // Runs for every element, including containers whose children already got their own
            // attributes, so shared attributes are applied from the leaves upward.
            setCommonAttrs( elem, comp );
            return comp;
        }

        /**
         * Applies the attributes any element kind may carry; oncommand is honoured only on
         * buttons, and id registers the component for lookup through XulPanel.
         */
        private void setCommonAttrs( Element elem, JComponent comp )
        {
            if ( comp == null )
                return;
            
            String attrVal;
            
            // set oncommand -- only for buttons so far
            if ( (comp instanceof AbstractButton) && ( (attrVal=elem.getAttribute("oncommand")).length() > 0) )
                commands.add( new Command((AbstractButton) comp, attrVal) );
            
                // register by id; buttons also get it as action command
            if ( (attrVal=elem.getAttribute("id")).length() > 0 )
                {
                    // A button's action command becomes its id, so an event's action command names
                    // the button that fired it.
                    if ( comp instanceof AbstractButton )
                        ((AbstractButton) comp).setActionCommand( attrVal );
                    
                    // For a tree the id resolves to the JTable inside, so value lookups by id see
                    // the table, while the id client property sits on the scroll pane that was
                    // added to the parent.
                    if ( comp instanceof JScrollPane )
                        {
                            // store the scrolled view, not the scroll pane
                            JComponent view= (JComponent) ((JScrollPane) comp).getViewport().getView();
                            comp.putClientProperty( "id", attrVal );
                            components.put( attrVal, view );
                        }
                    else // store the component by id
                        {
                            comp.putClientProperty( "id", attrVal );
                            components.put( attrVal, comp );
                        }
                }
            
            // set client props
            if ( (attrVal=elem.getAttribute("flex")).length() > 0 )
                comp.putClientProperty( "flex", new Integer(attrVal) );
            // flex above must be an integer, otherwise new Integer throws NumberFormatException
            // and ends the build; pack and align are kept as the raw strings.
            if ( (attrVal=elem.getAttribute("pack")).length() > 0 )
                comp.putClientProperty( "pack", attrVal );
            if ( (attrVal=elem.getAttribute("align")).length() > 0 )
                comp.putClientProperty( "align", attrVal );
            
            // Only the exact value true disables the component.
            if ( "true".equals(elem.getAttribute("disabled")) )
                comp.setEnabled( false );
            
                // indent from the left
            if ( "indent".equals(elem.getAttribute("class")) )
                comp.setBorder( new EmptyBorder( 0,32,0,0 ) );
        }
    
        /**
         * Horizontal counterpart of layoutVbox without splitter handling: a splitter child here
         * reaches createComponent and produces nothing.
         */
        private void layoutBox( JPanel box, Element elem )
        {
            HBoxLayout layout= new HBoxLayout();
            box.setLayout( layout );
            
                // Add contained components
            NodeList children= elem.getChildNodes();
            for ( int i= 0; i < children.getLength(); i++ )
                if ( children.item(i) instanceof Element )
                    createComponent( box, (Element) children.item(i) );
        }
        
        /**
         * Lays out children from startIdx up to but not including endIdx. With checkSplitter set,
         * the first splitter in range splits it: elements before it fill the top panel, those
         * after fill the bottom one, which is checked again, so A, splitter, B, splitter, C
         * becomes A over a split of B over C. When a split is made, box gets only the split pane
         * and its own layout is left unchanged.
         */
        private void layoutVbox( JPanel box, NodeList children, int startIdx, int endIdx, boolean checkSplitter )
        {
            if ( checkSplitter )
                {
                        // a splitter divides the children into a top and a bottom part
                    for ( int i= startIdx; i < endIdx; i++ )
                        {
                            Node node= children.item( i );
                            if ( "splitter".equals(node.getNodeName()) )
                                {
                                    JSplitPane sp= new JSplitPane( JSplitPane.VERTICAL_SPLIT );
                                    
                                    JPanel box1= new JPanel();
                                    // The top range ends before the first splitter, so it holds
                                    // none and needs no check.
                                    layoutVbox( box1, children, startIdx, i, false );
                                    
                                    JPanel box2= new JPanel();
                                    layoutVbox( box2, children, i+1, endIdx, true );
                                    
                                    // Both halves are built before they join the split pane and
                                    // before the pane joins box, so radios in them find no
                                    // RadioGroup above box.
                                    sp.setTopComponent( box1 );
                                    sp.setBottomComponent( box2 );
                                    
                                    // A grippy element anywhere under the splitter gives the
                                    // divider one-touch expand arrows.
                                    NodeList grippy= ((Element)node).getElementsByTagName( "grippy" );
                                    if ( grippy.getLength() > 0 )
                                        sp.setOneTouchExpandable( true );
                        
                                    box.add( sp );
                                    return;
                                }
                        }
                }
            
            // No splitter in range: the elements are stacked with VBoxLayout, and non-element
            // nodes such as whitespace text are skipped.
            VBoxLayout layout= new VBoxLayout();
            box.setLayout( layout );
            
                // Add contained components
            for ( int i= startIdx; i < endIdx; i++ )
                if ( children.item(i) instanceof Element )
                    createComponent( box, (Element) children.item(i) );
        }

        /**
         * The grid is attached to parentBox, when given, before its cells are built, like the
         * boxes, so a radio in a cell finds an enclosing RadioGroup. Only the first rows element
         * is read.
         */
        private JPanel layoutGrid( JComponent parentBox, Element elem )
        {
            JPanel panel= new JPanel();
            if ( parentBox != null )
                parentBox.add( panel );
            GridBagLayout layout= new GridBagLayout();
            panel.setLayout( layout );
                    
            GridBagConstraints c= new GridBagConstraints();
            // Every cell is left-aligned with 4 pixels above and below and 6 at each side; the one
            // constraints object is reused for every add, since GridBagLayout keeps its own copy.
            c.anchor= GridBagConstraints.WEST;
            c.insets= new Insets( 4,6,4,6 );

            NodeList nodes= elem.getElementsByTagName( "rows" );
            // A grid without rows stays an empty panel, already attached to parentBox.
            if ( nodes.getLength() == 0 )
                return panel;
            
                // walk through rows; add components; last component in a row ends the row
            NodeList rows= ((Element) nodes.item(0)).getElementsByTagName( "row" );
            for ( int i= 0; i < rows.getLength(); i++ )
                {
                    Element row= (Element) rows.item( i );
                    NodeList children= row.getChildNodes();
                    
                    // create components, add, store in linked list
                    LinkedList components= new LinkedList();
                    for ( int j= 0; j < children.getLength(); j++ )
                        {
                            if ( children.item(j) instanceof Element )
                                {
                                    // createComponent already adds each cell to panel without
                                    // constraints; the adds below add it again, which first
                                    // removes it from panel and then places it with the grid
                                    // constraints.
                                    JComponent component= createComponent( panel, (Element) children.item(j) );
                                    // Unknown elements give null and leave no cell, so the
                                    // following components move one column left.
                                    if ( component != null )
                                        components.add( component );
                                }
                        }
                    
                    // add components with gridwidth 1; last gets the remainder of the row
                    c.gridwidth= 1;
                    // Example: a row of label, textbox, button puts label and textbox at width 1
                    // and the button at REMAINDER, so the next row starts in the first column
                    // again; a one-element row gets only the REMAINDER cell.
                    for ( int j= 0; j < components.size()-1; j++ )
                            panel.add( (JComponent)components.get(j), c );
                    if ( components.size() > 0 )
                        {
                            c.gridwidth= GridBagConstraints.REMAINDER;
                            panel.add( (JComponent) components.getLast(), c );
                        }
                    
                }
            
            return panel;
        }
    
        /**
         * Returns defaultVal for an absent attribute, whose empty string parseInt rejects, and for
         * any value that is not an integer.
         */
        private int getIntAttribute( Element elem, String name, int defaultVal )
        {
            try {
                return Integer.parseInt( elem.getAttribute(name) );
                }
            catch ( NumberFormatException e )
                {
                return defaultVal;
                }
        }
}
