// Stand-in for the achartengine charting library (no registry serves it): only what Graph calls.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** Points in the order they were added; Graph adds them in time order. */
public class XYSeries {
  private final List<double[]> points = new ArrayList<double[]>();
  private double minX = Double.MAX_VALUE;
  private double maxX = -Double.MAX_VALUE;

  /** The title would name the series in a legend, which the stand-in does not draw. */
  public XYSeries(String title) {
  }

  public synchronized void add(double x, double y) {
    points.add(new double[] {x, y});
    minX = Math.min(minX, x);
    maxX = Math.max(maxX, x);
  }

  public synchronized void remove(int index) {
    points.remove(index);
    minX = Double.MAX_VALUE;
    maxX = -Double.MAX_VALUE;
    if (!points.isEmpty()) {
      minX = points.get(0)[0];
      maxX = points.get(points.size() - 1)[0];
    }
  }

  public synchronized void clear() {
    points.clear();
    minX = Double.MAX_VALUE;
    maxX = -Double.MAX_VALUE;
  }

  public synchronized int getItemCount() {
    return points.size();
  }

  public synchronized double getX(int index) {
    return points.get(index)[0];
  }

  public synchronized double getY(int index) {
    return points.get(index)[1];
  }

  public synchronized double getMinX() {
    return minX;
  }

  public synchronized double getMaxX() {
    return maxX;
  }
}
