package com.lantevia.mgmt.chart;

import java.awt.Graphics;

/**
 * Class for graphs
 */

public class Graph {
  // Graph types
  public final static int LINE = 0;
  public final static int BAR = 1;

  private int period;
  private int[] values;
  private int validCount;
  private int type;

  /**
   * Creates a graph with the given period between values and the given number of stored values.
   */
  public Graph(int period, int length) {
    setPeriod(period);
    values = new int[length];
  }

  /**
   * Paints the graph in the java.awt.Graphics g coordinate system
   */
  public void draw(Graphics g, double xScale, double yScale) {
    if(type == LINE) {
      int[] x = new int[validCount];
      int[] y = new int[validCount];
      for(int i = 0; i < validCount; i++) {
        // Newest value at x 0 and older ones to the left, period seconds apart, hence negative x.
        x[i] = -(int)(i*period*xScale);
        y[i] = (int)(values[i]*yScale);
      }
      g.drawPolyline(x, y, validCount);
    } else if(type == BAR) {
      int x0 = 0;
      for(int i = 0; i < validCount; i++) {
        int x1 = -(int)((i+1)*period*xScale);
        int x = x1;
        int width = x0 - x1;
        // Keeps each bar at least one pixel wide when the scale is tiny.
        if(width <= 0) {width = 1; x--;}
        int y = (int)(values[i]*yScale);
        int height = -y;
        // Bars rise from zero; flipping keeps the height positive for values of either sign.
        if(height < 0) {y += height; height = -height;}
        if(x0 < x1) {int tmp = x1; x0 = x1; x1 = tmp;}
        g.fillRect(x, y, width, height);
        x0 = x1;
      }
    }
  }

  /**
   * Adds new value to the graph.
   */
  public void addValue(int val) {
    // Shifts every value one place toward the older end; once the array is full the oldest falls
    // off.
    System.arraycopy(values, 0, values, 1, values.length-1);
    values[0] = val;
    if(validCount < values.length) validCount++;
  }

  /**
   * Finds the maximum value recorded
   */
  public int max() {
    // An empty graph reports 0.
    if(validCount == 0) return 0;
    int candidate = values[0];
    for(int i = 1; i < validCount; i++) {
      if(values[i] > candidate) candidate = values[i];
    }
    return candidate;
  }

  /**
   * Finds the minimum value recorded
   */
  public int min() {
    if(validCount == 0) return 0;
    int candidate = values[0];
    for(int i = 1; i < validCount; i++) {
      if(values[i] < candidate) candidate = values[i];
    }
    return candidate;
  }

  /**
   * Returns the graph length (number of stored values)
   */
  public int getLength() {
    return values.length;
  }

  /**
   * Sets the graph length (must be > 0).
   */
  public void setLength(int length) {
    // Keeps the newest values that fit the new length.
    if(validCount > length) validCount = length;
    int[] oldValues = values;
    values = new int[length];
    System.arraycopy(oldValues, 0, values, 0, validCount);
  }

  /**
   * Returns the period between data values.
   */
  public int getPeriod() {
    return period;
  }

  public void setPeriod(int period) {
    if(this.period != period) {
      // A new period discards stored samples, since their spacing would no longer match.
      validCount = 0;
      this.period = period;
    }
  }

  public void clear() {
    validCount = 0;
  }

  public void setType(int type) {
    this.type = type;
  }

  public int getType() {
    return type;
  }
}
