// Stand-in for the achartengine charting library (no registry serves it): only what Graph calls.
package org.achartengine.chart;

public enum PointStyle {
  CIRCLE
}
