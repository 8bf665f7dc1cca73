/*
 * Draws a value-over-time chart into an AWT Graphics: callers set the horizontal and vertical
 * ranges (and may round them to ruler steps with the adjust methods) and the colours, then call
 * paint. paint sizes the plot area from the y-label widths, computes pixels per unit, and
 * translates the origin so that every later draw converts a value to pixels by multiplying it by
 * the scale. The scales live in fields that paint recomputes, so the drawing helpers and drawGraph
 * depend on paint having run first with the current ranges.
 */
package com.lantevia.mgmt.chart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

public class Chart {

   private int xMin;
   private int xMax;
   private int yMin;
   private int yMax;

   /**
    * Spacing of ruler labels and grid lines in data units; it stays 0 until the matching set
    * method accepts a range, and the adjust methods return early while it is 0.
    */
   private int xStep;
   private int yStep;

   /**
    * Pixels per data unit; yScale is negative because screen y grows downward while values grow
    * upward.
    */
   private double xScale, yScale;

   private Color gridColor;

   private Color graphColor;

   public boolean isTimeInSeconds(){
      // When xStep is 60 or more, drawRulers divides each label value by 60 before formatting it.
      return (xStep < 60);
   }

   public void paint(Graphics g, Dimension panelDim, Graph graph) {

System.out.println("Chart.paint() "+panelDim);
System.out.println("xr: "+xMin+" "+xMax);
System.out.println("yr: "+yMin+" "+yMax);
      // Nothing is drawn until both spans are positive, which also keeps calcScaleFactors from
      // dividing by zero.
      if ( (yMax - yMin <= 0) || (xMax - xMin <= 0) ) return;

      Rectangle graphRect = new Rectangle();             // bounding rectangle
		FontMetrics fm = g.getFontMetrics();

System.out.println("before calcYRulerWidth");

		// The left margin fits the widest y label and the right margin is 8 px; half an ascent on
		// top keeps the top label inside, and one line height at the bottom holds the x labels.
		graphRect.x = calcYRulerWidth(fm) ;
		graphRect.width = panelDim.width - graphRect.x - 8;
		graphRect.y = fm.getAscent() / 2;
		graphRect.height = panelDim.height - graphRect.y - fm.getHeight();

		calcScaleFactors(graphRect.width, graphRect.height);

		// translate the coordinate system to (xMin, yMax)
		g.setColor(graphColor);
		// After this shift the point (xMin, yMax) lands on the plot's top-left corner; with xMin
		// -40, xScale 2 and a margin of 30, x moves by 110, so -40 maps to -80 + 110 = 30.
		g.translate(graphRect.x - (int)(xMin*xScale), graphRect.y - (int)(yMax*yScale));
		g.setColor(graphColor);
		drawRulers(g, panelDim);
		// Bars are drawn before the grid so the grid shows over them, while a line graph is drawn
		// after the grid so it stays on top.
		if(graph != null && graph.getType() == Graph.BAR) drawGraph(g, graph);
		drawGridLines(g, panelDim);
		if(graph != null && graph.getType() == Graph.LINE) drawGraph(g, graph);
	}

   /**
    * The two head strokes start 8 px back along the shaft and 4 px to each side, so a negative
    * length turns the head the other way.
    */
   public void drawArrow(Graphics g, int x, int y, int length, boolean horizontal) {
      if(horizontal) {
         int x1 = x + length;
         int direction = length > 0 ? 8 : -8;  // short head points in the direction of the arrow
         g.drawLine(x, y, x1, y);
         g.drawLine(x1-direction, y + 4, x1, y);
         g.drawLine(x1-direction, y - 4, x1, y);
      } else {
         int y1 = y + length;
         int direction = length > 0 ? 8 : -8;
         g.drawLine(x, y, x, y1);
         g.drawLine(x+4, y1-direction, x, y1);
         g.drawLine(x-4, y1-direction, x, y1);
      }
   }

   public void drawGraph(Graphics g, Graph graph) {
      g.setColor(graphColor);
      // Clips to the plot rectangle in translated coordinates; because yScale is negative the raw
      // height is negative and gets normalised, and the +1 keeps the edge pixels inside the clip.
      int x = (int)(xMin*xScale);
      int y = (int)(yMin*yScale);
      int width = (int)(xMax*xScale) - x;
      int height = (int)(yMax*yScale) - y;
      if(width < 0) {x += width; width = -width;}
      if(height < 0) {y += height; height = -height;}
      // The clip stays on g, so in paint the grid lines drawn after a bar graph are clipped as
      // well.
      g.clipRect(x, y, width+1, height+1);
      // Graph.draw puts the newest value at x 0 and older ones at negative x, which is why
      // ChartCtl sets ranges that end at 0.
      graph.draw(g, xScale, yScale);
   }

   public void setHorizontalScale(int xMin, int xMax) {
      if(xMin < xMax) {
         // Aims at about six steps, then rounds to a divisor of 60 seconds, or to whole minutes
         // that divide an hour; -38..0 gives 38/6+1 = 7, then 6, and -600..0 gives 101, then 1
         // minute, which is 60.
         xStep = (xMax-xMin)/6 + 1;
         if(xStep > 60) xStep = factor60(xStep/60)*60;
         else xStep = factor60(xStep);
         this.xMin = xMin;
         this.xMax = xMax;
      }
   }

   /**
    * Counts down from x to the largest divisor of 60 that is not above x: 7 gives 6, 45 gives 30,
    * and anything above 60 gives 60. It needs x of at least 1, which setHorizontalScale always
    * passes.
    */
   private int factor60(int x) {
      int i;
      for(i = x; 60%i != 0; i--);
      return i;
   }

   public void setVerticalScale(int yMin, int yMax) {
      if(yMin < yMax) {
         yStep = calcRulerStep(yMin, yMax);
         this.yMin = yMin;
         this.yMax = yMax;
      }
   }

   public void adjustHorizontalScale() {
      if(xStep <= 0) return;
      int i;
      // The bottom is rounded down to a step, and the top always grows by one step. With step 20,
      // -38..0 becomes -40..20.
      i = (int)Math.floor((double)xMin/xStep);
      xMin = i*xStep;
      i = xMax/xStep + 1;
      xMax = i*xStep;
   }

   public void adjustVerticalScale() {
      if(yStep <= 0) return;
      int i;
      // Math.floor keeps negative minimums rounding down, so with step 5 the range 3..47 becomes
      // 0..50 and -3..47 becomes -5..50.
      i = (int)Math.floor((double)yMin/yStep);
      yMin = i*yStep;
      i = yMax/yStep + 1;
      yMax = i*yStep;
   }

   private int calcRulerStep(int min, int max) {
      double ln10 = Math.log(10);
      // Starts from the power of ten below the span, then takes a fifth or a half when fewer than
      // 2 or 5 steps would fit, but never below 1. A span of 30 gives 10, halved to 5.
      double f = Math.log(max-min)/ln10;
      int i = (int)Math.floor(f);
      int step = (int)Math.pow(10, i);
      i = (max-min)/step;
      // A span of 150 starts at 100, fits only one step and becomes 20.
      if(i < 2) step /= 5;
      else if(i < 5) step /= 2;
      return step > 0 ? step : 1;
   }

   private int calcYRulerWidth(FontMetrics fm) {
      int xWidth = 0;
      // Measures every ruler label, the top one included, to find the widest one.
      for(double y = yMin; y <= yMax; y += yStep) {
         String str = String.valueOf((int)y);
         int i = fm.stringWidth(str);
         if(xWidth < i) xWidth = i;
      }
      // The extra 6 px leave room for the 3 px gap that drawRulers puts between a label and the
      // plot.
      xWidth += 6;
      return xWidth;
   }

   private void calcScaleFactors(int width, int height) {
      // With a height of 100 px and a range of 0..50, yScale is -2 px per unit.
      yScale = -(double)height/(yMax-yMin);
      xScale = (double)width/(xMax-xMin);
   }

   private void drawRulers(Graphics g, Dimension dim) {
      // calculations
      double f = Math.floor(xMin/xStep);
      int xGridStart = (int)(f*xStep);
      f = Math.floor(yMin/yStep);
      int yGridStart = (int)(f*yStep);
      int xiMin = (int)(xMin*xScale);
      int xiMax = (int)(xMax*xScale);
      int yiMin = (int)(yMin*yScale);
      int yiMax = (int)(yMax*yScale);
      g.setColor(graphColor);

      // rules
      FontMetrics fontMetr = g.getFontMetrics();
      // Since yScale is negative, yiMin is the bottom edge of the plot, and the x labels sit one
      // line below it.
      int yi = yiMin+fontMetr.getHeight();
      String str;
      for(int x = xGridStart; x <= xMax; x += xStep) {
         if(x >= xMin) {
            int xi = (int)(x*xScale);
            // timeToString drops the sign, so x -30 with a step of 10 is shown as "0:30", and x
            // -120 with a step of 60 becomes 2, shown as "0:02".
            str = timeToString(xStep >= 60 ? x/60 : x);
            xi -= fontMetr.stringWidth(str)/2;
            g.drawString(str, xi, yi);
         }
      }
      for(int y = yGridStart; y <= yMax; y += yStep) {
         if(y >= yMin) {
            yi = (int)(y*yScale);
            str = String.valueOf(y);
            // Half an ascent lowers the baseline so that the label is centred on its grid line;
            // the next line right-aligns it 3 px left of the plot.
            yi += fontMetr.getAscent()/2;
            g.drawString(str, xiMin - fontMetr.stringWidth(str) - 3, yi);
         }
      }
   }

   private void drawGridLines(Graphics g, Dimension dim) {
      // calculations

      double f = Math.floor(xMin/xStep);
      int xGridStart = (int)(f*xStep);
      f = Math.floor(yMin/yStep);
      int yGridStart = (int)(f*yStep);

      // grids
      g.setColor(gridColor);

      int xiMin = (int)(xMin*xScale);
      int xiMax = (int)(xMax*xScale);
      int yiMin = (int)(yMin*yScale);
      int yiMax = (int)(yMax*yScale);
System.out.println("xiMin=" + xiMin);
System.out.println("xiMax=" + xiMax);
System.out.println("yiMin=" + yiMin);
System.out.println("yiMax=" + yiMax);

      for(int x = xGridStart; x <= xMax; x += xStep) {
         if(x >= xMin) {
            int xi = (int)(x * xScale);
            g.drawLine(xi, yiMin, xi, yiMax);
System.out.println("g.drawLine(" + xi + "," + yiMin + "," + xi + "," + yiMax + ");");
         }
      }
      for(int y = yGridStart; y <= yMax; y += yStep) {
         if(y >= yMin) {
            int yi = (int)(y * yScale);
            g.drawLine(xiMin, yi, xiMax, yi);
         }
      }
      // The frame rectangle is normalised because yiMax lies above yiMin, which gives a negative
      // height that drawRect cannot use.
      g.setColor(graphColor);
      int width = xiMax-xiMin;
      int height = yiMax-yiMin;
      if(width < 0) {xiMin += width; width = -width;}
      if(height < 0) {yiMin += height; height = -height;}
      g.drawRect(xiMin, yiMin, width, height);
   }

   private String timeToString(int time) {
      // Formats as minutes and zero-padded seconds: 75 gives "1:15", and -5 gives "0:05".
      if(time < 0) time = -time;
      int sec = time%60;
      int min = time/60;
      StringBuffer outString = new StringBuffer();
      outString.append(min).append(':');
      if(sec < 10) outString.append('0');
      outString.append(sec);
      return outString.toString();
   }

   /**
    * Draws a graph origined in the coordinate system origin
    */
   public void drawGraph(Graphics g, int[] values) {
      int xi1 = 0, yi1 = 0;
      int i = 0;
      // Takes one value per x unit from xMin and stops at xMax or at the end of the array; the
      // first point is joined to itself.
      for(double x = xMin; x < xMax && i != values.length; x += 1, i++) {
         double y = values[i];
         int xi = (int)(x*xScale);
         int yi = (int)(y*yScale);
         if(i == 0) {xi1 = xi; yi1 = yi;}
         g.drawLine(xi1, yi1, xi, yi);
         xi1 = xi; yi1 = yi;
      }
   }

   /**
    * Sets the color for the grid lines
    */
   public void setGridColor(Color c) {
      gridColor = c;
   }
   public Color getGridColor(){
      return gridColor;
   }
   /**
    * Sets the color for the graph
    */
   public void setGraphColor(Color c) {
      graphColor = c;
   }
   public Color getGraphColor(){
      return graphColor;
   }

   public Rectangle getScale(){
      // Packs the current data ranges as x = xMin, y = yMin and the two spans; ChartCtl reads the
      // vertical range from it.
      return new Rectangle(xMin, yMin, xMax-xMin, yMax-yMin);
   }
}
