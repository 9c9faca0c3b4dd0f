// Stand-in for the achartengine charting library (no registry serves it): only what Graph calls.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Ranges, margins, colours and labels of a chart. An axis bound that is not set holds
 * Double.MAX_VALUE (minimum) or -Double.MAX_VALUE (maximum) and is then taken from the data.
 */
public class XYMultipleSeriesRenderer {
  private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
  private double xMin = Double.MAX_VALUE;
  private double xMax = -Double.MAX_VALUE;
  private double yMin = Double.MAX_VALUE;
  private double yMax = -Double.MAX_VALUE;
  private int backgroundColor = Color.BLACK;
  private boolean applyBackgroundColor = false;
  private int marginsColor = Color.TRANSPARENT;
  private int[] margins = new int[] {20, 30, 10, 20};
  private float pointSize = 3;
  private Paint.Align yLabelsAlign = Paint.Align.CENTER;
  private boolean inScroll = false;
  private int xLabels = 5;
  private int yLabels = 5;
  private float labelsTextSize = 10;

  public int getSeriesRendererCount() {
    return renderers.size();
  }

  public void addSeriesRenderer(XYSeriesRenderer renderer) {
    renderers.add(renderer);
  }

  public XYSeriesRenderer getSeriesRendererAt(int index) {
    return renderers.get(index);
  }

  public double getXAxisMin() {
    return xMin;
  }

  public void setXAxisMin(double min) {
    xMin = min;
  }

  public double getXAxisMax() {
    return xMax;
  }

  public void setXAxisMax(double max) {
    xMax = max;
  }

  public boolean isMinXSet() {
    return xMin != Double.MAX_VALUE;
  }

  public boolean isMaxXSet() {
    return xMax != -Double.MAX_VALUE;
  }

  public double getYAxisMin() {
    return yMin;
  }

  public void setYAxisMin(double min) {
    yMin = min;
  }

  public double getYAxisMax() {
    return yMax;
  }

  public void setYAxisMax(double max) {
    yMax = max;
  }

  public boolean isMinYSet() {
    return yMin != Double.MAX_VALUE;
  }

  public boolean isMaxYSet() {
    return yMax != -Double.MAX_VALUE;
  }

  /** Zooming is never offered by the stand-in's view. */
  public void setZoomEnabled(boolean x, boolean y) {
  }

  /** Panning is never offered by the stand-in's view. */
  public void setPanEnabled(boolean x, boolean y) {
  }

  /** The stand-in draws no legend. */
  public void setShowLegend(boolean show) {
  }

  /** The stand-in draws no legend. */
  public void setLegendHeight(int height) {
  }

  public int getBackgroundColor() {
    return backgroundColor;
  }

  public void setBackgroundColor(int color) {
    backgroundColor = color;
  }

  public boolean isApplyBackgroundColor() {
    return applyBackgroundColor;
  }

  public void setApplyBackgroundColor(boolean apply) {
    applyBackgroundColor = apply;
  }

  public int getMarginsColor() {
    return marginsColor;
  }

  public void setMarginsColor(int color) {
    marginsColor = color;
  }

  /** The renderer's own array: {top, left, bottom, right}. */
  public int[] getMargins() {
    return margins;
  }

  public void setMargins(int[] margins) {
    this.margins = margins;
  }

  public float getPointSize() {
    return pointSize;
  }

  public void setPointSize(float size) {
    pointSize = size;
  }

  public Paint.Align getYLabelsAlign() {
    return yLabelsAlign;
  }

  public void setYLabelsAlign(Paint.Align align) {
    yLabelsAlign = align;
  }

  public boolean isInScroll() {
    return inScroll;
  }

  public void setInScroll(boolean inScroll) {
    this.inScroll = inScroll;
  }

  public int getXLabels() {
    return xLabels;
  }

  public void setXLabels(int count) {
    xLabels = count;
  }

  public int getYLabels() {
    return yLabels;
  }

  public void setYLabels(int count) {
    yLabels = count;
  }

  public float getLabelsTextSize() {
    return labelsTextSize;
  }

  public void setLabelsTextSize(float size) {
    labelsTextSize = size;
  }
}
