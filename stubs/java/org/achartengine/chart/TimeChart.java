// Stand-in for the achartengine charting library (no registry serves it): only what Graph calls.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.text.DateFormat;
import java.util.Date;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Draws each series as a line with points over time (x in epoch ms). Y values that are NaN,
 * infinite or Double.MAX_VALUE mark gaps: they break the line and are left out of autoscaling.
 */
public class TimeChart {
  private final XYMultipleSeriesDataset dataset;
  private final XYMultipleSeriesRenderer renderer;

  public TimeChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
    this.dataset = dataset;
    this.renderer = renderer;
  }

  public XYMultipleSeriesRenderer getRenderer() {
    return renderer;
  }

  static boolean isGap(double y) {
    return Double.isNaN(y) || Double.isInfinite(y) || y == Double.MAX_VALUE;
  }

  public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
    int[] m = renderer.getMargins();
    int left = x + m[1];
    int top = y + m[0];
    int right = x + width - m[3];
    int bottom = y + height - m[2];
    if (renderer.isApplyBackgroundColor()) {
      paint.setColor(renderer.getBackgroundColor());
      paint.setStyle(Paint.Style.FILL);
      canvas.drawRect(x, y, x + width, y + height, paint);
    }

    double minX = renderer.getXAxisMin();
    double maxX = renderer.getXAxisMax();
    double minY = renderer.getYAxisMin();
    double maxY = renderer.getYAxisMax();
    double dataMinX = Double.MAX_VALUE, dataMaxX = -Double.MAX_VALUE;
    double dataMinY = Double.MAX_VALUE, dataMaxY = -Double.MAX_VALUE;
    for (int s = 0; s < dataset.getSeriesCount(); s++) {
      XYSeries series = dataset.getSeriesAt(s);
      synchronized (series) {
        for (int i = 0; i < series.getItemCount(); i++) {
          double py = series.getY(i);
          if (!isGap(py)) {
            dataMinX = Math.min(dataMinX, series.getX(i));
            dataMaxX = Math.max(dataMaxX, series.getX(i));
            dataMinY = Math.min(dataMinY, py);
            dataMaxY = Math.max(dataMaxY, py);
          }
        }
      }
    }
    if (!renderer.isMinXSet()) minX = dataMinX;
    if (!renderer.isMaxXSet()) maxX = dataMaxX;
    if (!renderer.isMinYSet()) minY = dataMinY;
    if (!renderer.isMaxYSet()) maxY = dataMaxY;
    boolean ranges = minX <= maxX && minY <= maxY && maxX - minX < Double.MAX_VALUE / 2
        && maxY - minY < Double.MAX_VALUE / 2 && right > left && bottom > top;
    if (ranges) {
      if (maxX == minX) maxX = minX + 1;
      if (maxY == minY) maxY = minY + 1;
      drawSeries(canvas, paint, left, top, right, bottom, minX, maxX, minY, maxY);
    }

    paint.setStyle(Paint.Style.FILL);
    paint.setColor(renderer.getMarginsColor());
    canvas.drawRect(x, y, x + width, top, paint);
    canvas.drawRect(x, bottom, x + width, y + height, paint);
    canvas.drawRect(x, top, left, bottom, paint);
    canvas.drawRect(right, top, x + width, bottom, paint);

    paint.setColor(Color.LTGRAY);
    paint.setStrokeWidth(1);
    canvas.drawLine(left, top, left, bottom, paint);
    canvas.drawLine(left, bottom, right, bottom, paint);
    if (ranges) {
      drawLabels(canvas, paint, left, top, right, bottom, minX, maxX, minY, maxY);
    }
  }

  private void drawSeries(Canvas canvas, Paint paint, int left, int top, int right, int bottom,
      double minX, double maxX, double minY, double maxY) {
    canvas.save();
    canvas.clipRect(left, top, right, bottom);
    float pointSize = renderer.getPointSize();
    for (int s = 0; s < dataset.getSeriesCount() && s < renderer.getSeriesRendererCount(); s++) {
      XYSeries series = dataset.getSeriesAt(s);
      XYSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(s);
      paint.setColor(seriesRenderer.getColor());
      Path line = new Path();
      boolean drawing = false;
      synchronized (series) {
        for (int i = 0; i < series.getItemCount(); i++) {
          double py = series.getY(i);
          if (isGap(py)) {
            drawing = false;
            continue;
          }
          float sx = (float) (left + (series.getX(i) - minX) * (right - left) / (maxX - minX));
          float sy = (float) (bottom - (py - minY) * (bottom - top) / (maxY - minY));
          if (drawing) {
            line.lineTo(sx, sy);
          } else {
            line.moveTo(sx, sy);
            drawing = true;
          }
          if (seriesRenderer.getPointStyle() == PointStyle.CIRCLE) {
            paint.setStyle(seriesRenderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(sx, sy, pointSize, paint);
          }
        }
      }
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(1);
      canvas.drawPath(line, paint);
    }
    canvas.restore();
  }

  private void drawLabels(Canvas canvas, Paint paint, int left, int top, int right, int bottom,
      double minX, double maxX, double minY, double maxY) {
    paint.setStyle(Paint.Style.FILL);
    paint.setTextSize(renderer.getLabelsTextSize());
    // This stub always uses the medium time format, even over a span of days, whereas the
    // library's TimeChart picks a date or time format from the shown span unless one is set.
    DateFormat format = DateFormat.getTimeInstance(DateFormat.MEDIUM);
    int xLabels = Math.max(1, renderer.getXLabels());
    paint.setTextAlign(Paint.Align.CENTER);
    for (int i = 0; i <= xLabels; i++) {
      double value = minX + (maxX - minX) * i / xLabels;
      float sx = left + (right - left) * i / (float) xLabels;
      canvas.drawText(format.format(new Date((long) value)), sx, bottom + paint.getTextSize(), paint);
    }
    int yLabels = Math.max(1, renderer.getYLabels());
    paint.setTextAlign(renderer.getYLabelsAlign());
    float labelX = renderer.getYLabelsAlign() == Paint.Align.RIGHT ? left - 4 : left + 4;
    for (int i = 0; i <= yLabels; i++) {
      // This stub splits the range into equal steps and prints each with four significant digits,
      // so 0 to 10 with five labels gives 0.000, 2.000, 4.000, 6.000, 8.000 and 10.00; the library
      // instead rounds its label values to tidy steps.
      double value = minY + (maxY - minY) * i / yLabels;
      float sy = bottom - (bottom - top) * i / (float) yLabels;
      canvas.drawText(String.format("%.4g", value), labelX, sy + paint.getTextSize() / 3, paint);
    }
  }
}
