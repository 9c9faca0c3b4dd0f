// Stand-in for the achartengine charting library (no registry serves it): only what Graph calls.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import org.achartengine.chart.TimeChart;
import org.achartengine.tools.PanListener;
import org.achartengine.tools.ZoomListener;

/**
 * A plain view that draws its chart. Zoom and pan are off in every chart the app makes, so the
 * listeners are never called and touches pass through to the parent.
 */
public class GraphicalView extends View {
  private final TimeChart chart;
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public GraphicalView(Context context, TimeChart chart) {
    super(context);
    this.chart = chart;
  }

  public void addZoomListener(ZoomListener listener, boolean onButtons, boolean onPinch) {
  }

  public void addPanListener(PanListener listener) {
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    Rect bounds = canvas.getClipBounds();
    if (chart.getRenderer().isInScroll()) {
      bounds = new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }
    chart.draw(canvas, bounds.left, bounds.top, bounds.width(), bounds.height(), paint);
  }
}
