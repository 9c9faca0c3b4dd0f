/*
 * Draws a round LED as a custom view that shows a single boolean. Each update stores the boolean
 * taken from the incoming bundle and invalidates, and the next onDraw paints either the lit or the
 * unlit gradient. The LED has no settings or saved state: its configuration and state methods
 * return null or do nothing. A static preview bitmap is rendered once from a throwaway instance
 * and reused afterwards.
 */
package com.ni.labview.SharedVariableViewer.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ni.labview.SharedVariableViewer.Model;
import com.ni.labview.SharedVariableViewer.Variable;
import com.ni.labview.SharedVariableViewer.utils.Widget;
import com.ni.labview.SharedVariableViewer.views.ImageGenerator;

import java.util.HashMap;

public class LedControl extends View implements Control {	
	/**
	 * Shared by all instances and built on the first getBitmap call, so later calls skip the
	 * rendering.
	 */
	private static Bitmap preview = null;
	Paint rimPaint;
	Paint onPaint;
	Paint offPaint;
	Paint attenuationPaint;
	
	/**
	 * Both radii are fractions of the square's side, because onDraw scales the canvas by that
	 * side. With a side of 100 px the rim is 40 px and the light 39 px, which leaves a 1 px grey
	 * ring.
	 */
	float rimRadius = 0.4f;
	float lightRadius = 0.39f;
	
	private boolean currentValue = false;
	
	public LedControl(Context context) {
		super(context);
		init();
	}
	
	public LedControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LedControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    @Override
	public boolean onTouchEvent(MotionEvent event) {
    	// Touches go to the shared model, which decides whether this view consumes the event.
    	Model model = Model.buildModel();
		return model.handleTouchedView(this, event);
	}
    
    /**
     * Update the Led to show the specified value.
     * 
     * @param bundle
     * 			Data Bundle
     */
    public void update(Bundle bundle) {
    	// The stored value is only read in onDraw, so invalidate is what makes the change visible.
    	currentValue = Conversion.getBooleanValue(bundle);	
    	invalidate();
    }

    /** 
     * Query whether the Led is configurable.
     * 
     * @return
     *      Configurability
     */
    public boolean isConfigurable() {
    	return false;
    }
    
    /**
     * Populate the configuration view for the Led.
     * 
     * @return
     *      View representing the Led configuration screen
     */
    public View populateConfiguration(ViewGroup root) {
    	return null;
    }
    
    /**
     * Set the Led to be configured with the information contained within the
     * configuration interface.
     * 
     * @param view
     * 		Led configuration view
     */
    public void applyConfiguration(ViewGroup view) { }
    
    /**
	 * Load Led properties from a HashMap <String, String> model.
	 * 
	 * @param properties
	 * 		HashMap of all properties
	 */
	public void applyConfiguration(HashMap<String, String> properties) { }
	
	/**
	 * Build a Bundle representing the current state of the Led.
	 * 
	 * @return
	 * 		Led state
	 */
	public Bundle saveState() {
		return null;
	}
    
    private void init() {
    	rimPaint = new Paint();
		rimPaint.setAntiAlias(true);
		rimPaint.setColor(0xff7f7f7f);

		onPaint = new Paint();
		onPaint.setAntiAlias(true);
		// Gradient coordinates are in the same unit space as the circles. Its centre at (0.3, 0.3)
		// puts the white highlight toward the upper left.
		onPaint.setShader(new RadialGradient(0.3f, 0.3f, 0.75f, 
			new int[] { 0xffffffff, 0xff00ff00, 0xff00c000, 0xff004000 }, 
			new float[] { 0f, 0.2f, 0.7f, 1f }, Shader.TileMode.CLAMP));
		onPaint.setShadowLayer(0.15f, 0.03f, 0.03f, 0xff00ff00);

		offPaint = new Paint();
		offPaint.setAntiAlias(true);
		offPaint.setShader(new RadialGradient(0.3f, 0.3f, 0.75f, 
			new int[] { 0xffffffff, 0xff006000, 0xff004000, 0xff000000 }, 
			new float[] { 0f, 0.1f, 0.7f, 1f }, Shader.TileMode.CLAMP));

		attenuationPaint = new Paint();
		attenuationPaint.setAntiAlias(true);
		// Centred on the light with the light's radius, and fully transparent at the centre, so it
		// darkens only toward the edge on top of either state.
		attenuationPaint.setShader(new RadialGradient(0.5f, 0.5f, lightRadius, 
			new int[] { 0x00000000, 0x20000000, 0x40000000, 0x80000000 }, 
			new float[] { 0f, 0.7f, 0.9f, 1f }, Shader.TileMode.CLAMP));
    }
    
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view takes the full spec sizes whatever the mode, and onDraw fits the LED into the
		// shorter side.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}
    
    protected void onDraw(Canvas canvas) {
		float w = getMeasuredWidth();
		float h = getMeasuredHeight();

		float side = Math.min(w, h);
		// The matching restore removes the translate and scale, so they do not carry over into
		// later drawing on the same canvas.
		canvas.save(Canvas.MATRIX_SAVE_FLAG);

		// Center the square drawing area
		if (w > h) {
			// Centres the square; for example, at 200 by 100 it shifts right by 50, and the side
			// is 100.
			canvas.translate((w - h) / 2, 0);
		} else if (h > w) {
			canvas.translate(0, (h - w) / 2);
		}

		// After this, the unit square (0,0)–(1,1) covers the centred square.
		canvas.scale(side, side);
		canvas.drawCircle(0.5f, 0.5f, rimRadius, rimPaint);

		if (currentValue) {
			canvas.drawCircle(0.5f, 0.5f, lightRadius, onPaint);
		} else {
			canvas.drawCircle(0.5f, 0.5f, lightRadius, offPaint);
		}

		// Drawn last so it shades whichever fill was just painted.
		canvas.drawCircle(0.5f, 0.5f, lightRadius, attenuationPaint);

		canvas.restore();
	}
    
    public boolean getValue() {
    	return currentValue;
    }
    
    public static Bitmap getBitmap(Context context) {
    	if (preview == null) {
			preview = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
			
			// Color in the background image
			Canvas canvas = new Canvas(preview);
			ImageGenerator.previewIconBase(canvas);
			
			// A temporary instance is lit, measured to the exact preview size and drawn over the
			// icon base.
			final LedControl led = new LedControl(context);
			Bundle b = new Bundle();
			b.putInt("value", Variable.Type.kVariableType_Boolean.ordinal());
			b.putBoolean("value", true);
			led.update(b);
			led.measure(MeasureSpec.makeMeasureSpec(previewWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(previewHeight, MeasureSpec.EXACTLY));
			led.layout(0, 0, led.getMeasuredWidth(), led.getMeasuredHeight());
			led.draw(canvas);
		}
		return preview;
    }

	@Override
	public void setModel(Widget model) { }
}
