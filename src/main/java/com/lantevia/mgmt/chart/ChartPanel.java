/*
 * Declares an empty class; ChartCtl paints its chart on its own anonymous JPanel.
 */
package com.lantevia.mgmt.chart;

public class ChartPanel {
}
