/*
 * Shows one shared-variable value as centered text, fed by Bundles holding a "type" ordinal of
 * Variable.Type and a matching "value" that Conversion turns into a string. Both update and
 * onMeasure set the text size from numericFontSize, which onMeasure derives from the width, and
 * flag string values for refitting. onDraw then shrinks string text until its lines fit, before
 * drawing. setModel and the Model constructor push a zero value of the chosen type through update,
 * and touches are handed to the Model. Static preview bitmaps are built lazily for the Boolean
 * type, the String type and all other types.
 */
package com.ni.labview.SharedVariableViewer.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ni.labview.SharedVariableViewer.Model;
import com.ni.labview.SharedVariableViewer.Variable;
import com.ni.labview.SharedVariableViewer.Variable.Type;
import com.ni.labview.SharedVariableViewer.utils.Widget;
import com.ni.labview.SharedVariableViewer.views.ImageGenerator;

import java.util.HashMap;

public class NumericControl extends TextView implements Control {

	/**
	 * Preview icons are static and drawn once, on the first request for them, so every instance
	 * shares the same three Bitmaps.
	 */
	private static Bitmap previewNumeric = null;
	private static Bitmap previewText = null;
	private static Bitmap previewBoolean = null;

	/**
	 * Sizes are in sp: the width rule never exceeds 95, and the string refit starts at 75 and
	 * steps down by 10 to a floor of 10.
	 */
	private float maxNumericFontSize = 95;
	private float defaultFontSize = 75;
	private float minimumFontSize = 10;

	private Variable.Type currentType = Type.kVariableType_String;
	/**
	 * onMeasure recomputes this as width/7, so 60 is only used until the first measure.
	 */
	private float numericFontSize = 60;
	/**
	 * Set for string values so that the next onDraw runs the shrink-to-fit loop; it is cleared
	 * after that loop or whenever a non-string value arrives.
	 */
	private boolean textNeedsMeasuring = false;

	public NumericControl(Context context) {
		super(context);
		init();
	}

	public NumericControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NumericControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public NumericControl(Model model) {
		super(model.getActivity());
		// The control fills its parent, so onMeasure receives the full cell size to derive the
		// font from.
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setGravity(Gravity.CENTER);
		setContentDescription("Numeric");

		// The default data type is double, initially set to 0.
		Bundle b = new Bundle();
		b.putInt("type", Type.kVariableType_Float64.ordinal());
		b.putDouble("value", 0.0);
		update(b);
	}

	private void init() {
	}

	@Override
	public void update(Bundle b) {

		// The ordinal indexes Variable.Type.values(), so it must be a valid ordinal; a Bundle
		// without "type" yields 0, the first constant.
		currentType = Variable.Type.values()[b.getInt("type")];
		String str = Conversion.getStringValue(b);

		setText(str);
		// Capped at maxNumericFontSize, so a numericFontSize of 100 gives 95.
		setTextSize(TypedValue.COMPLEX_UNIT_SP, (numericFontSize > maxNumericFontSize) ? maxNumericFontSize : numericFontSize);
		if (currentType != Variable.Type.kVariableType_String) {
			// Size will always be the same, even for booleans
			textNeedsMeasuring = false;
		} else {
			textNeedsMeasuring = true;
		}
		invalidate();
	}


	public boolean isConfigurable() {
		// There are no this-control specific configuration data
		return false;
	}

	public View populateConfiguration(ViewGroup parent) {
		// There are no this-control specific configuration data
		return null;
	}

	public void applyConfiguration(ViewGroup selection) {
		// There are no this-control specific configuration data
	}

	public void applyConfiguration(HashMap<String, String> properties) {
		// There are no this-control specific configuration data
	}

	public Bundle saveState() {
		return null;
	}

	@Override
	public void setModel(Widget aModel) {
		Bundle b = new Bundle();
		// A null data type is treated as string.
		Variable.Type mDataType = aModel.getDataType();
		if (mDataType == null) {
			mDataType = Type.kVariableType_String;
		}

		b.putInt("type", mDataType.ordinal());

		// Each case stores a zero with the Bundle putter for that type, and String gets the
		// placeholder "abc", the same text as the string preview icon.
		switch (mDataType) {
			case kVariableType_Int8:
				b.putByte("value", (byte) 0);
				break;
			case kVariableType_Int16:
				b.putShort("value", (short) 0);
				break;
			case kVariableType_Int32:
			case kVariableType_UInt8:
			case kVariableType_UInt16:
				b.putInt("value", 0);
				break;
			case kVariableType_Int64:
			case kVariableType_UInt32:
				b.putLong("value", 0);
				break;
			case kVariableType_UInt64:
			case kVariableType_Float32:
				b.putFloat("value", 0f);
				break;
			case kVariableType_Float64:
				b.putDouble("value", 0d);
				break;
			case kVariableType_Boolean:
				b.putBoolean("value", false);
				break;
			case kVariableType_String:
				b.putString("value", "abc");
			default:
				break;
		}
		update(b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The spec sizes are taken as they are, whatever the measure mode, so the control claims
		// all the space offered.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		// getMeasuredWidth is an int, so this is integer division: 420 px gives 60, while 700 px
		// gives 100, which the next line caps at 95.
		numericFontSize = getMeasuredWidth() / 7;
		setTextSize(TypedValue.COMPLEX_UNIT_SP, (numericFontSize > maxNumericFontSize) ? maxNumericFontSize : numericFontSize);
		if (currentType != Variable.Type.kVariableType_String) {
			// Size will always be the same, even for booleans
			textNeedsMeasuring = false;
		} else {
			textNeedsMeasuring = true;
		}
		invalidate();
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touch handling goes to the model, and its result decides whether the event is consumed.
		return Model.buildModel().handleTouchedView(this, event);
	}


	@Override
	protected void onDraw(android.graphics.Canvas canvas) {

		if (textNeedsMeasuring) {
			float desiredFontSize;
			desiredFontSize = defaultFontSize;
			/** Find the longest line */
			setTextSize(TypedValue.COMPLEX_UNIT_SP, defaultFontSize);
			// Splitting on \r?\n handles both line-ending styles, and even an empty text yields
			// one element, so lines[0] exists.
			String[] lines = getText().toString().split("\\r?\\n");

			Paint p = getPaint();
			String longestLine = lines[0];
			// The longest line is chosen by its measured width at 75 sp and kept for all smaller
			// sizes.
			float widest = p.measureText(longestLine);
			for (int i = 1; i < lines.length; i++) {
				float currentWidth = p.measureText(lines[i]);
				if (currentWidth > widest) {
					widest = currentWidth;
					longestLine = lines[i];
				}
			}

			/** Determine the desired font size */
			int overallWidth = getWidth();
			int overallHeight = getHeight();
			Rect textBounds = new Rect();
			p.getTextBounds(longestLine, 0, longestLine.length(), textBounds);
			// Shrinks in steps of minimumFontSize while the font is above it: 75, 65, …, 15, and
			// then stops at the 10 sp minimum.
			while ((desiredFontSize > minimumFontSize) && ((textBounds.right - textBounds.left > overallWidth) || (lines.length * getLineHeight() > overallHeight))) {
				// The loop ends once the longest line fits the view width and all lines, at
				// getLineHeight each, fit its height; getLineHeight follows each setTextSize.
				desiredFontSize = Math.max(desiredFontSize - minimumFontSize, minimumFontSize);
				setTextSize(TypedValue.COMPLEX_UNIT_SP, desiredFontSize);
				// Bounds are re-measured with the resized paint so the next condition check sees
				// the new width.
				p = getPaint();
				p.getTextBounds(longestLine, 0, longestLine.length(), textBounds);
			}
			// Cleared so later redraws keep the fitted size until update or onMeasure resets it.
			textNeedsMeasuring = false;
		}
		super.onDraw(canvas);
	}


	/**
	 * Returns the shared preview for a type: Boolean and String have their own images, and every
	 * other type maps to the numeric "0" icon.
	 */
	public static Bitmap getBitmap(Context context, Type type) {
		switch (type) {
			case kVariableType_Boolean:
				if (previewBoolean == null) {
					previewBoolean = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
					android.graphics.Canvas canvas = new android.graphics.Canvas(previewBoolean);
					ImageGenerator.previewIconBase(canvas);

					Paint paint = new Paint();
					paint.setColor(0xffffffff);
					paint.setAntiAlias(true);
					// Text size and baseline are fractions of the preview height, so the label
					// scales with the icon; "FALSE" uses 0.4, smaller than "abc" at 0.5 and "0" at
					// 0.75.
					paint.setTextSize(previewHeight * 0.4f);
					paint.setTextAlign(Paint.Align.CENTER);
					canvas.drawText("FALSE", canvas.getWidth() / 2, previewHeight * 0.65f, paint);
				}
				return previewBoolean;
			case kVariableType_String:
				if (previewText == null) {
					previewText = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
					android.graphics.Canvas canvas = new android.graphics.Canvas(previewText);
					ImageGenerator.previewIconBase(canvas);

					Paint paint = new Paint();
					paint.setColor(0xffffffff);
					paint.setAntiAlias(true);
					paint.setTextSize(previewHeight * 0.5f);
					paint.setTextAlign(Paint.Align.CENTER);
					canvas.drawText("abc", canvas.getWidth() / 2, previewHeight * 0.7f, paint);
				}
				return previewText;
			default:
				if (previewNumeric == null) {
					previewNumeric = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
					android.graphics.Canvas canvas = new android.graphics.Canvas(previewNumeric);
					ImageGenerator.previewIconBase(canvas);

					Paint paint = new Paint();
					paint.setColor(0xffffffff);
					paint.setAntiAlias(true);
					paint.setTextSize(previewHeight * 0.75f);
					paint.setTextAlign(Paint.Align.CENTER);
					canvas.drawText("0", canvas.getWidth() / 2, previewHeight * 0.8f, paint);
				}
				return previewNumeric;
		}
	}

}
