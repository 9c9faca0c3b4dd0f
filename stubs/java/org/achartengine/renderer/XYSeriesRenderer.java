// Stand-in for the achartengine charting library (no registry serves it): only what Graph calls.
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {
  private int color = Color.BLUE;
  private PointStyle pointStyle = null;
  private boolean fillPoints = false;

  public int getColor() {
    return color;
  }

  public void setColor(int color) {
    this.color = color;
  }

  public PointStyle getPointStyle() {
    return pointStyle;
  }

  public void setPointStyle(PointStyle style) {
    this.pointStyle = style;
  }

  public boolean isFillPoints() {
    return fillPoints;
  }

  public void setFillPoints(boolean fill) {
    this.fillPoints = fill;
  }
}
