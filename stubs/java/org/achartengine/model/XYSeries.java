// Stand-in for the achartengine charting library (no registry serves it): only what Graph calls.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** Points in the order they were added; Graph adds them in time order. */
public class XYSeries {
  private final List<double[]> points = new ArrayList<double[]>();

  /** The title would name the series in a legend, which the stand-in does not draw. */
  public XYSeries(String title) {
  }

  public synchronized void add(double x, double y) {
    points.add(new double[] {x, y});
  }

  public synchronized void remove(int index) {
    points.remove(index);
  }

  public synchronized void clear() {
    points.clear();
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

  /** The first point's x; Double.MAX_VALUE while empty. */
  public synchronized double getMinX() {
    return points.isEmpty() ? Double.MAX_VALUE : points.get(0)[0];
  }

  /** The last point's x; -Double.MAX_VALUE while empty. */
  public synchronized double getMaxX() {
    return points.isEmpty() ? -Double.MAX_VALUE : points.get(points.size() - 1)[0];
  }
}
