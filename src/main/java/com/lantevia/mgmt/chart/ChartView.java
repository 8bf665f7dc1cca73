/*
 * Draws a grid with y labels from floating-point time and value ranges. setScale stores the
 * ranges; paint measures the widest y label to place the origin, translates to it, computes the
 * scales and draws the grid and labels. The drawGraph methods rely on the scales and translation
 * from the latest paint, so they must follow it.
 */
package com.lantevia.mgmt.chart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class ChartView {

   private double tMin;
   private double tMax;
   private double yMin;
   private double yMax;

   private double tScale, yScale;
   /**
    * Pixel margins: t0 is the width left for the y labels and y0 the height left below the origin.
    */
   private int t0, y0;

   private Color gridColor;

   private Color graphColor;

   public void paint(Graphics g, Dimension panelDim) {

      if( (yMax - yMin <= 0) || (tMax - tMin <= 0) ) return;

      calcCoordinateOrigin(g);
      // translate the coordinate system to (0, 0)
      g.translate(t0, panelDim.height - y0);
      calcScaleFactors(panelDim);
      drawAxis(g, panelDim);
   }

   /**
    * Draws a graph origined in the coordinate system origin
    */
   public void drawGraph(Graphics g, Graph graph) {
      graph.draw(g, tScale, yScale);
   }

   public void setScale(double tMin, double tMax, double yMin, double yMax) {
      this.tMin = tMin;
      this.tMax = tMax;
      this.yMin = yMin;
      this.yMax = yMax;
   }

   private void calcScaleFactors(Dimension dim) {
      int pad = 4;  // pixel padding
      // A 4 px pad keeps the top and right edges clear; the negative scale makes larger values go
      // up.
      yScale = -(double)(dim.height - y0 - pad)/(yMax-yMin);
      tScale = (double)(dim.width - t0 - pad)/(tMax-tMin);
   }

   private double calcRulerStep(double min, double max) {
      double ln10 = Math.log(10);
      double f = Math.log(max-min)/ln10;
      int i = (int)Math.floor(f);
      double step = Math.pow(10, i);
      i = (int)((max-min)/step);
      // Steps may be fractional: a span of 3 starts at 1, fits three steps and halves to 0.5.
      if(i < 2) step *= 0.2;
      else if(i < 5) step *= 0.5;
      return step;
   }

   private void calcCoordinateOrigin(Graphics g) {
      double tStep = calcRulerStep(tMin, tMax);
      double yStep = calcRulerStep(yMin, yMax);

      double f = Math.floor(yMin/yStep);
      double yStart = f;

      FontMetrics fontMetr = g.getFontMetrics();
      t0 = 0;
      // The loop measures labels below yMax only, matching the labels that drawAxis writes.
      for(double y = yStart*yStep; y < yMax; y += yStep) {
         String str = String.valueOf((int)y);
         int i = fontMetr.stringWidth(str);
         if(t0 < i) t0 = i;
      }
      t0 += 6;
      y0 = fontMetr.getMaxAscent() + 3;
   }

   private void drawAxis(Graphics g, Dimension dim) {
      double tStep = calcRulerStep(tMin, tMax);
      double yStep = calcRulerStep(yMin, yMax);

      double f = Math.floor(tMin/tStep);
      double tStart = f;
      f = Math.floor(yMin/yStep);
      double yStart = f;

      // grid lines

      g.setColor(gridColor);
      // Grid lines come every half step, while labels come every full step; vertical lines run
      // from the origin up to a panel height above it.
      for(double x = tStart*tStep; x < tMax; x += tStep/2) {
         int xi = (int)(x*tScale);
         g.drawLine(xi, 0, xi, -dim.height);
      }
      for(double y = yStart*yStep; y < yMax; y += yStep/2) {
         int yi = (int)(y*yScale);
         g.drawLine(0, yi, dim.width, yi);
      }


      // rules
      g.setColor(graphColor);
      FontMetrics fontMetr = g.getFontMetrics();
      for(double y = yStart*yStep; y < yMax; y += yStep) {
         int yi = (int)(y*yScale);
         String str = String.valueOf((int)y);
         // Labels are right-aligned 3 px left of the origin, inside the t0 margin.
         int xi = -fontMetr.stringWidth(str) - 3;
         g.drawString(str, xi, yi);
      }
   }

   /**
    * Draws a graph origined in the coordinate system origin
    */
   public void drawGraph(Graphics g, int[] values) {
      int xi1 = 0, yi1 = 0;
      int i = 0;
      // Plots one value per time unit starting at tMin, joining consecutive points, and stops at
      // tMax or at the end of the array.
      for(double x = tMin; x < tMax && i != values.length; x += 1, i++) {
         double y = values[i];
         int xi = (int)(x*tScale);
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
   /**
    * Sets the color for the graph
    */
   public void setGraphColor(Color c) {
      graphColor = c;
   }
}
