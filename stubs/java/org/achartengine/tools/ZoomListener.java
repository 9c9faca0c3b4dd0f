// Stand-in for the achartengine charting library (no registry serves it): only what Graph calls.
package org.achartengine.tools;

public interface ZoomListener {
  void zoomApplied(ZoomEvent e);

  void zoomReset();
}
