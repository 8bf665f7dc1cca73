/*
 * Checks how Chart widens a scale to ruler steps. Horizontal -38..0 becomes x -42 with width 48,
 * and vertical -7..12 becomes y -8 with height 22. A narrow span of 3..5 keeps y 3 and gets height
 * 3.
 */
package com.lantevia.mgmt.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.time.Duration;

import org.junit.jupiter.api.Test;

/** The chart's scales: their ruler steps and rounding. */
public class ChartRulesTest {
  @Test
  public void smallSpansPaintAndNegativeMinimaRoundDown() {
    final Chart chart = new Chart();
    chart.setGridColor(Color.black);
    chart.setGraphColor(Color.black);
    chart.setHorizontalScale(-38, 0);
    chart.adjustHorizontalScale();
    chart.setVerticalScale(-7, 12);
    chart.adjustVerticalScale();
    assertEquals(new Rectangle(-42, -8, 48, 22), chart.getScale());

    chart.setVerticalScale(3, 5);
    chart.adjustVerticalScale();
    assertEquals(new Rectangle(-42, 3, 48, 3), chart.getScale());
    final BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
    // Painting the narrow scale must end within ten seconds, so a ruler loop that never ends fails
    // the test instead of hanging it.
    assertTimeoutPreemptively(Duration.ofSeconds(10), () -> chart.paint(image.getGraphics(), new Dimension(200, 100), null));
  }
}
