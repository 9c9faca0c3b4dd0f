/*
 * Draws a half-transparent grey layer over its whole area, then a callout for each HelpInfo entry:
 * a black box with a white outline and white text, pointing at the centre of the target view.
 * Targets are looked up first in the model's current board and then in the activity, and are drawn
 * only when found, visible and marked visible. drawCallout picks one of six placements from the
 * entry's direction; each one works out the box's horizontal edges and passes them, with x and y
 * signs, to a shared path builder that slides the box back on screen when needed. A tap hides the
 * whole overlay.
 */
package com.ni.labview.SharedVariableViewer.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.ni.labview.SharedVariableViewer.Model;
import com.ni.labview.SharedVariableViewer.screens.WidgetBoard;
import com.ni.labview.SharedVariableViewer.utils.HelpInfo;

public class HelpView extends View
{	private static final int screen_x_margin = 5;
	/**
	 * Horizontal gap from the target centre to the near edge of a left or right callout; centred
	 * callouts add it to the box width instead.
	 */
	private static final int callout_x_offset = 20;
	/**
	 * Vertical distances from the target centre: a direct callout's box starts at offset1, and in
	 * the boxed shape the arrow meets the box at offset2.
	 */
	private static final int callout_y_offset1 = 10, callout_y_offset2 = 20;
	
	private Model model;
	private HelpInfo[] helpInfo;
	/**
	 * The three paints are static and built lazily on first use, so every HelpView shares them;
	 * the text paint keeps the text size of whichever instance built it first.
	 */
	private static Paint screenOverlayPaint = null;
	private static Paint calloutTextPaint = null;
	private static Paint calloutBackgroundPaint = null;
	/**
	 * Set by onSizeChanged; both stay 0 until the view is first laid out.
	 */
	private int currentWidth, currentHeight;
	private int margin;
	private float textSize;
	
	public HelpView (Context context, Model modelIn, HelpInfo[] helpInfoIn)
	{	super (context);
		model = modelIn;
		helpInfo = helpInfoIn;
		// Large-screen devices get a smaller padding and text size (15 and 20) than other devices
		// (20 and 24).
		margin = modelIn.isLargeScreenDevice() ? 15 : 20;
		textSize = modelIn.isLargeScreenDevice() ? 20 : 24;
		
		// Any tap on the overlay hides it; the view stays attached, so its owner can show it again
		// with setVisibility.
		setOnClickListener (new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{	v.setVisibility (GONE);				
			}
		});
	}
	
	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh)
	{	currentWidth = w;
		currentHeight = h;
	}
	
	private static Paint getScreenOverlayPaint ()
	{	if (screenOverlayPaint == null)
		{	screenOverlayPaint = new Paint();
			// The alpha byte is 0x80, so the grey layer is about half transparent.
			screenOverlayPaint.setColor (0x80797979);	
			screenOverlayPaint.setAntiAlias (true);
		}

		return screenOverlayPaint;
	}
	
	public static int getCalloutTextColor ()
	{	return 0xffffffff;
	}
	
	public Paint getCalloutTextPaint ()
	{	if (calloutTextPaint == null)
		{	Resources res = Model.buildModel().getActivity().getResources();
			float scale = res.getDisplayMetrics().density;
			calloutTextPaint = new Paint();
			// Scales textSize by screen density, for example 24 at density 2.0 gives a 48.5 px
			// text size.
			calloutTextPaint.setTextSize (textSize * scale + 0.5f);
			calloutTextPaint.setColor (getCalloutTextColor());
			calloutTextPaint.setAntiAlias (true);
			// STROKE style lets the same paint outline the callout path in white; the text is
			// drawn with it set to FILL.
			calloutTextPaint.setStyle (Paint.Style.STROKE);
		}

		return calloutTextPaint;
	}
	
	public static Paint getCalloutBackgroundPaint ()
	{	if (calloutBackgroundPaint == null)
		{	calloutBackgroundPaint = new Paint();
			calloutBackgroundPaint.setColor (0xff000000);
			calloutBackgroundPaint.setAntiAlias (true);
		}

		return calloutBackgroundPaint;
	}
	
	@Override
	protected void onDraw (Canvas canvas)
	{	super.onDraw (canvas);
	
		// Draw the screen overlay
		Resources res = model.getActivity().getResources();
		Activity activity = model.getActivity();
		Rect overlayRect = new	Rect();
		overlayRect.left = 0;
		overlayRect.top = 0;
		overlayRect.right = currentWidth;
		overlayRect.bottom = currentHeight;
		canvas.drawRect (overlayRect, getScreenOverlayPaint());
	
		if (helpInfo != null)
		{	for (int i=0; i<helpInfo.length; i++)
			{	View view = null;
				// A negative board index means no board is current, so only the activity is
				// searched.
				if (model.getCurrentBoard() >= 0)
				{	View currentPage = WidgetBoard.findBoard (model.getCurrentBoard());
					if (currentPage != null)
						view = currentPage.findViewById (helpInfo[i].view_id);
				}
				
				// Falls back to the whole activity for ids that are not inside the current board.
				if (view == null)
					view = activity.findViewById (helpInfo[i].view_id);
			
				if (view != null && view.getVisibility() == View.VISIBLE && helpInfo[i].visible)
				{	String helpString = res.getString (helpInfo[i].help_text_id);
					drawHelp (canvas, getCalloutTextPaint(), view, helpString, helpInfo[i].direction);
				}
			}
		}
	}
	
	// Draw the help for a particular view
	private void drawHelp (Canvas canvas, Paint paint, View view, String help, int direction)
	{	Point centerPoint = getViewCenter (view);
		drawCallout (canvas, paint, centerPoint, help, direction);
	}
	
	private Point getViewCenter (View view)
	{	int[] loc = new int[2];
		// For example, a 100x40 view at screen position (200, 300) gives the centre (250, 320).
		view.getLocationOnScreen (loc);
		Point returnValue = new Point();
		returnValue.x = view.getWidth() / 2;
		returnValue.x += loc[0];
		returnValue.y = view.getHeight() / 2;
		returnValue.y += loc[1];
		return returnValue;
	}
	
	/**
	 * Picks the line with the most characters, measures it, and multiplies its height by the
	 * number of lines; for lines "ab" and "abcd" the result is the width of "abcd" and twice its
	 * height.
	 */
	private Rect getBounds (String help, Paint textPaint)
	{	Rect outerBounds = new Rect();
		int maxLength = 0;
		String longestLine = "";
		for (String line : help.split ("\n"))
			if (line.length() > maxLength)
			{	maxLength = line.length();
				longestLine = line;
			}
		
		Rect bounds = new Rect();
		textPaint.getTextBounds (longestLine, 0, longestLine.length(), bounds);
		int height = bounds.height() * help.split ("\n").length;
		int width = bounds.width();
		
		outerBounds.left = 0;
		outerBounds.right = width;
		outerBounds.top = 0;
		outerBounds.bottom = height;
		return outerBounds;
	}
	
	// Draw a semi-rectangular callout and place the text inside it
	private void drawCallout (Canvas canvas, Paint textPaint, Point point, String help, int direction)
	{	Rect outerBounds = getBounds (help, textPaint);
		// A negative inset grows the rectangle by margin on every side, so 100x40 text with a
		// margin of 20 becomes a 140x80 box.
		outerBounds.inset (-margin, -margin);
		
		switch (direction)
		{	case HelpInfo.DIRECTION_TOPLEFT: drawTopLeftCallout (canvas, textPaint, point, help, outerBounds); break;
			case HelpInfo.DIRECTION_BOTTOMLEFT: drawBottomLeftCallout (canvas, textPaint, point, help, outerBounds); break;
			case HelpInfo.DIRECTION_TOPRIGHT: drawTopRightCallout (canvas, textPaint, point, help, outerBounds); break;
			case HelpInfo.DIRECTION_BOTTOMRIGHT: drawBottomRightCallout (canvas, textPaint, point, help, outerBounds); break;
			case HelpInfo.DIRECTION_TOP: drawTopCallout (canvas, textPaint, point, help, outerBounds); break;
			// Any direction value not listed falls back to a centred callout below the target.
			default: drawBottomCallout (canvas, textPaint, point, help, outerBounds); break;
		}
	}
	
	private void drawBottomRightCallout (Canvas canvas, Paint textPaint, Point point, String help, Rect outerBounds)
	{	int x0 = point.x + callout_x_offset;
		int x1 = point.x + callout_x_offset + outerBounds.width();
		drawCallout (canvas, textPaint, point, help, outerBounds, x0, x1, +1, +1);
	}
	
	private void drawBottomCallout (Canvas canvas, Paint textPaint, Point point, String help, Rect outerBounds)
	{	int x0 = point.x - (outerBounds.width() + callout_x_offset) / 2;
		int x1 = point.x + (outerBounds.width() + callout_x_offset) / 2;
		drawCallout (canvas, textPaint, point, help, outerBounds, x0, x1, 0, +1);
	}
	
	private void drawBottomLeftCallout (Canvas canvas, Paint textPaint, Point point, String help, Rect outerBounds)
	{	int x1 = point.x - callout_x_offset;
		int x0 = point.x - callout_x_offset - outerBounds.width();
		drawCallout (canvas, textPaint, point, help, outerBounds, x0, x1, -1, +1);
	}
	
	private void drawTopRightCallout (Canvas canvas, Paint textPaint, Point point, String help, Rect outerBounds)
	{	int x0 = point.x + callout_x_offset;
		int x1 = point.x + callout_x_offset + outerBounds.width();
		drawCallout (canvas, textPaint, point, help, outerBounds, x0, x1, +1, -1);
	}
	
	private void drawTopCallout (Canvas canvas, Paint textPaint, Point point, String help, Rect outerBounds)
	{	int x0 = point.x - (outerBounds.width() + callout_x_offset) / 2;
		int x1 = point.x + (outerBounds.width() + callout_x_offset) / 2;
		drawCallout (canvas, textPaint, point, help, outerBounds, x0, x1, 0, -1);
	}
	
	private void drawTopLeftCallout (Canvas canvas, Paint textPaint, Point point, String help, Rect outerBounds)
	{	int x1 = point.x - callout_x_offset;
		int x0 = point.x - callout_x_offset - outerBounds.width();
		drawCallout (canvas, textPaint, point, help, outerBounds, x0, x1, -1, -1);
	}
	
	/**
	 * x0 and x1 are the box's left and right edges; xdirection is -1, 0 or +1 for a box left of,
	 * centred on or right of the target, and ydirection is -1 for above and +1 for below.
	 */
	private void drawCallout (Canvas canvas, Paint textPaint, Point point, String help, Rect outerBounds, int x0, int x1, int xdirection, int ydirection)
	{	Rect bounds = new Rect();
		// Measured over the whole help string; its height also serves as the line spacing when the
		// text is drawn.
		textPaint.getTextBounds (help, 0, help.length(), bounds);
		Path path = new Path();
		
		boolean drawDirectCallout = true;
		// A box that crosses either screen margin is slid back inside and keeps its width, then
		// gets the boxed shape used for centred callouts. For example, x0 = -15 moves to 5 and x1
		// moves right by the same 20.
		if (x0 < screen_x_margin)
		{	x1 += screen_x_margin - x0;
			x0 = screen_x_margin;
			drawDirectCallout = false;
		} else if (x1 > currentWidth-1 - screen_x_margin)
		{	x0 -= x1 - (currentWidth-1 - screen_x_margin);
			x1 = currentWidth-1 - screen_x_margin;
			drawDirectCallout = false;
		} else if (xdirection == 0)
			drawDirectCallout = false;
			
		if (!drawDirectCallout)
		{	int ax0 = point.x - screen_x_margin;
			int ax1 = point.x + screen_x_margin;
			
			// Keep the arrow within the callout box
			if (ax1 > x1)
			{	ax0 -= ax1 - x1;
				ax1 = x1;
			} else if (ax0 < x0)
			{	ax1 += x0 - ax0;
				ax0 = x0;
			}
			
			// Goes from the target point to the arrow base at offset2, around a box of the padded
			// height, and back to the point; ydirection flips the shape above or below the target.
			path.moveTo (point.x, point.y);
			path.lineTo (ax0, point.y + ydirection * callout_y_offset2);
			path.lineTo (x0, point.y + ydirection * callout_y_offset2);
			path.lineTo (x0, point.y + (outerBounds.height()+callout_y_offset2) * ydirection);
			path.lineTo (x1, point.y + (outerBounds.height()+callout_y_offset2) * ydirection);
			path.lineTo (x1, point.y + ydirection * callout_y_offset2);
			path.lineTo (ax1, point.y + ydirection * callout_y_offset2);
			path.lineTo (point.x, point.y);
		}
		else
		{	int xc0 = xdirection == -1 ? x1 : x0;
			int xc1  = xdirection == -1 ? x0 : x1;
		
			path.moveTo (point.x, point.y);
			path.lineTo (xc0, point.y + ydirection * callout_y_offset2);
			path.lineTo (xc0, point.y + (outerBounds.height()+callout_y_offset1) * ydirection);
			path.lineTo (xc1, point.y + (outerBounds.height()+callout_y_offset1) * ydirection);
			path.lineTo (xc1, point.y + ydirection * callout_y_offset1);
			path.lineTo (xc0, point.y + ydirection * callout_y_offset1);
			path.lineTo (point.x, point.y);
		}
		
		// The shape is filled in black first, then outlined in white with the stroke-style text
		// paint.
		canvas.drawPath (path, getCalloutBackgroundPaint());
		canvas.drawPath (path, getCalloutTextPaint());
		
		// Draw the line of text
		int yy = point.y + bounds.height();
		if (!drawDirectCallout)
			yy += callout_y_offset2 * ydirection + margin;
		else
			yy += callout_y_offset1 * ydirection + margin;

		if (ydirection == -1)
			yy -= outerBounds.height();
		
		// The text is drawn filled, and the paint goes back to outlining for the next callout.
		textPaint.setStyle (Paint.Style.FILL);
		for (String line : help.split ("\n"))
		{	canvas.drawText (line, x0 + margin, yy, textPaint);
			// Each later line moves down by the same step, the height measured over the whole
			// string.
			yy += bounds.height();
		}
		textPaint.setStyle (Paint.Style.STROKE);
	}
}
