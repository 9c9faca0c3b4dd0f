// Stand-in for the achartengine charting library (no registry serves it): only what Graph calls.
package org.achartengine.tools;

/** A zoom step; the stand-in's view never zooms, so none is ever made. */
public class ZoomEvent {
}
