/*
 * Opens a window that charts a numeric node's value over time. The constructor builds a Chart and
 * a 20-sample Graph, records the current value, lays out the panel, registers with the connector
 * of the node's mount point, and shows the frame. Each notification for the node's path is parsed
 * as an int and, on the event thread, added to the graph; the vertical range is then recomputed
 * and the panel repainted. Closing the window deregisters the listener.
 */
package com.lantevia.mgmt.chart;

import com.lantevia.mgmt.Chrome;
import com.lantevia.mgmt.MainFrameCtl;
import com.lantevia.mgmt.VompGuiNode;
import com.lantevia.mgmt.VompMountPoint;
import com.lantevia.mgmt.VompTreeOp;
import com.lantevia.vomp.NotificationListener;
import com.lantevia.vomp.VompConnector;
import com.lantevia.vomp.VompEvent;
import com.lantevia.vomp.types.Numeric;
import com.lantevia.webman.applet.FlatButton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.StyleSheet;

import sxul.Controller;

public class ChartCtl extends Controller implements NotificationListener {

   private JPanel chartPanel;

   Chart chart;
   Graph graph;

   /**
    * Seconds between samples; with 20 samples the x range -period*19..0 spans exactly the stored
    * values, -38..0, which gives a ruler step of 6.
    */
   private int period = 2;

   private String sessionID;

   private String nodeName = "/a/very/long/node/path";

   private JLabel topLabel;
   private JLabel bottomLabel;

   VompConnector connector;
   private String path;

   /**
    * C'tor
    */
   public ChartCtl(VompGuiNode node, MainFrameCtl mainCtl) {
                      
      chart = new Chart();
      graph = new Graph(period, 20);
      // The oldest of the 20 samples lands on the left edge, and the newest lands at 0 on the
      // right.
      chart.setHorizontalScale(-period*19, 0);
      
      // The node's value must be a Numeric, or the cast throws a ClassCastException.
      Numeric numeric = (Numeric) node.getVompNode();
      graph.addValue(numeric.intValue());
      
      setVerticalScale();
      initLayout();
      
      StringBuffer sbPath = new StringBuffer();
      // findMountPoint fills sbPath with the path that notificationReceived compares events
      // against.
      VompMountPoint mp = VompTreeOp.findMountPoint(node, sbPath);
      path = sbPath.toString();
      connector = mp.getConnector();
      connector.addListener(this);
      
      JFrame wnd = new JFrame("Chart for "+node.getName()+" attribute");
      wnd.getContentPane().add(chartPanel);
      wnd.setSize(160, 100);
      wnd.setLocationRelativeTo(mainCtl.getView());
      // Closing disposes the window, so windowClosed below ends the listening.
      wnd.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      wnd.addWindowListener(new WindowAdapter() {
         public void windowClosed(WindowEvent e) {
            connector.removeListener(ChartCtl.this);
         }
      });
      
      wnd.show();
   }
   
   private void initLayout()
   {
      // Row one is the top label, row two the chart panel taking all extra space, and row three
      // the bottom label stretched beside the Settings and Clear buttons.
      JPanel chartContainerPanel = new JPanel();
      chartContainerPanel.setLayout(new GridBagLayout());
      
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.fill = GridBagConstraints.BOTH;
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      
      StyleSheet style = new StyleSheet();
      style.importStyleSheet(Chrome.urlOf("style.css"));
      // The foreground of the stylesheet's "form" rule colours the grid, the graph, the labels and
      // the buttons.
      Color fgColor = StyleConstants.getForeground(style.getRule("form"));
      chart.setGridColor(fgColor);
      chart.setGraphColor(fgColor);
      
      topLabel = new JLabel();
      topLabel.setForeground(fgColor);
      constraints.weightx = 1.0;
      
      chartContainerPanel.add(topLabel, constraints);
      
      chartPanel = new JPanel()
      {
         public void paintComponent(Graphics g)
         {
            Dimension size = getSize();
            // The opaque panel clears its background first, and the chart then paints at the
            // panel's current size.
            super.paintComponent(g);
            
            ChartCtl.this.chart.paint(g, size, ChartCtl.this.graph);
            
         }
      };
         
      chartPanel.setOpaque(true);
      
      constraints.weightx = 1.0;
      constraints.weighty = 1.0;
      
      chartContainerPanel.add(chartPanel, constraints);
      
      bottomLabel = new JLabel();
      bottomLabel.setForeground(fgColor);
      constraints.weighty = 0.0;
      // A gridwidth of 1 lets the bottom label share its row with the buttons, and REMAINDER on
      // Clear ends that row.
      constraints.gridwidth = 1;
      chartContainerPanel.add(bottomLabel, constraints);
      
      constraints.fill = GridBagConstraints.NONE;
      
      FlatButton fbtn = new FlatButton("Settings");
      fbtn.setForeground(fgColor);
      constraints.weightx = 0.0;
      chartContainerPanel.add(fbtn, constraints);
      
      fbtn = new FlatButton("Clear");
      fbtn.setForeground(fgColor);
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      chartContainerPanel.add(fbtn, constraints);
   }
   
   private void setVerticalScale(){
      Rectangle scale = chart.getScale();
      
      int min = graph.min();
      int max = graph.max();
      int i;
      
      // The range is kept while the data stays inside it with each extreme within an eighth of its
      // edge; for 0..100 (threshold 12), a min of 5 keeps 0, while a min of 30 gives 30 -
      // (100-30)/8 = 22, and a max of 90 keeps 100.
      int threshold = scale.height/8;
      
      if(min < scale.y || min > scale.y + threshold){
         i = (scale.y + scale.height - min)/8;
         if(i > 0) min -= i;
         else System.out.println("err");
      } else min = scale.y;
      
      if(max > scale.y + scale.height || max < scale.y + scale.height - threshold){
         i = (max - scale.y)/8;
         if(i > 0) max += i;
         else System.out.println("err");
      } else max = scale.y+scale.height;
      System.out.println(" newMin="+min+" newMax="+max);
      
      chart.setVerticalScale(min, max);
      // The widened range is then rounded out to whole ruler steps, with the top always growing by
      // one step.
      chart.adjustVerticalScale();
      
   }
   

   /**
    * Called by connector when reply received
    */
   public void replyReceived(VompEvent event) {
      
   }

   /**
    * Called by connector when notification received
    */
   public void notificationReceived(VompEvent event) {
      // A lost connection is ignored; other events count only for this node's path.
      if(event.getType() != VompEvent.DISCONNECTED){
         if(!path.equals(event.getPath())) return;
      } else return;

      // Text that is not an integer throws NumberFormatException on the connector's calling
      // thread; the variable is final so that the Runnable can read it.
      final int intValue = Integer.parseInt(event.getValueAsString());

      // The graph and its scale change on the event thread, where they are painted.
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            graph.addValue(intValue);
            setVerticalScale();
            chartPanel.repaint();
         }
      });
   }
}
