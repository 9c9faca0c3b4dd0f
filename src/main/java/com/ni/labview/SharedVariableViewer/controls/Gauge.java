/*
 * Draws a round dial gauge as an Android view and animates its needle toward the latest value it
 * receives. All geometry is defined in a unit square, then scaled to the smaller view side and
 * centred along the longer side. The rim, face and scale are rendered once into a cached bitmap,
 * and only the needle and readout are drawn each frame. update sets a target, and each onDraw
 * advances the needle one time step and invalidates until it arrives. setLimits rescales the dial,
 * stores the limits in the widget's properties and drops the cached background so the next draw
 * rebuilds it.
 */
package com.ni.labview.SharedVariableViewer.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ni.labview.SharedVariableViewer.Model;
import com.ni.labview.SharedVariableViewer.R;
import com.ni.labview.SharedVariableViewer.controllers.WidgetBoardController;
import com.ni.labview.SharedVariableViewer.utils.Widget;
import com.ni.labview.SharedVariableViewer.views.ImageGenerator;

import java.util.HashMap;

public class Gauge extends View implements Control {
	
	/**
	 * Shared by every Gauge; built once by getBitmap and then returned unchanged.
	 */
	private static Bitmap preview = null;
	
	private Widget model = null;
	
	/**
	 * The raw received value shown in the text readout; unlike needleTarget it is never clamped to
	 * the scale.
	 */
	private double gaugeValue = 0.0;

	private Scale scale;

	/**
	 * Full-view-size bitmap holding rim, face and scale; null means it must be rebuilt on the next
	 * draw.
	 */
	private Bitmap background;
	
	// background
	private Paint backgroundPaint;
	private Paint facePaint;
	private Paint rimCirclePaint;
	private Paint rimPaint;
	private Paint rimShadowPaint;
	private Paint scalePaint;
	private RectF faceRect;
	private RectF rimRect;
	private RectF rimShadowRect;
	private RectF scaleRect;

	// needle
	private Paint needlePaint;
	private Path needlePath;
	private Paint hudPaint;
	private Paint pinPaint;
	private Paint pinPaint2;
	/**
	 * Needle motion state in value units (position, value per second, value per second squared),
	 * updated by moveNeedle. lastNeedleMoveTime is -1 while the needle is resting, which starts a
	 * fresh timing step.
	 */
	private double needlePosition = 0;
	private double needleTarget = 0;
	private double needleVelocity = 0;
	private double needleAcceleration = 0;
	private double needleMaxVelocity = 0;
	private double needleMaxAcceleration = 0;
	private double needleEpsilon = 0.01;
	private long lastNeedleMoveTime = -1;
	
    public Gauge(Context context) {
        super(context);
        init();
    }

    public Gauge(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Gauge(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Builds every paint, rect and path once, in unit coordinates where 0.5,0.5 is the dial
     * centre. Stroke widths, text sizes and gradient endpoints are in the same units because the
     * canvas is later scaled by the view size.
     */
    private void init() {
    	// background
        backgroundPaint = new Paint();
        backgroundPaint.setFilterBitmap(true);

        // Nested circles come from these insets: rim 0.01 to 0.99, rim shadow 0.03 to 0.97, face
        // 0.04 to 0.96 and scale 0.24 to 0.76, so the scale radius is 0.26.
        float paddingSize = 0.01F;
        rimRect = new RectF(0.0F + paddingSize, 0.0F + paddingSize, 1.0F - paddingSize, 1.0F - paddingSize);

        float outerRimSize = 0.02F;    // Size of the outer rim
        float innerRimSize = 0.01F;    // Size of the inner rim
        rimShadowRect = new RectF(rimRect.left + outerRimSize, rimRect.top + outerRimSize,
                                  rimRect.right - outerRimSize, rimRect.bottom - outerRimSize);

        float rimSize = outerRimSize + innerRimSize;
        rimPaint = new Paint();
        rimPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // The rim and its shadow use opposite gradients from light to dark, which gives the bevel
        // look. The shadow is drawn on top, slightly inset.
        rimPaint.setShader(new LinearGradient(0.4f, 0.0f, 0.6f, 1.0f, 
        									  Color.rgb(240, 245, 240),
                                              Color.rgb(48, 49, 49),
                                              Shader.TileMode.CLAMP));

        rimShadowPaint = new Paint();
        rimShadowPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        rimShadowPaint.setShader(new LinearGradient(0.4f, 0.0f, 0.6f, 1.0f,
        										   Color.rgb(48, 49, 49),
        										   Color.rgb(240, 245, 240),
                                                   Shader.TileMode.CLAMP));

        rimCirclePaint = new Paint();
        rimCirclePaint.setAntiAlias(true);
        rimCirclePaint.setStyle(Paint.Style.STROKE);
        rimCirclePaint.setColor(Color.argb(79, 51, 54, 51));
        rimCirclePaint.setStrokeWidth(0.005f);

        facePaint = new Paint();
        facePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        facePaint.setColor(Color.rgb(31, 31, 31));

        faceRect = new RectF();
        faceRect.set(rimRect.left + rimSize, rimRect.top + rimSize, 
        	     	 rimRect.right - rimSize, rimRect.bottom	  - rimSize);

        float scalePosition = 0.2F;    // position of the scale
        scaleRect = new RectF(faceRect.left + scalePosition, faceRect.top + scalePosition, 
       	     	      		  faceRect.right - scalePosition, faceRect.bottom - scalePosition);

        scalePaint = new Paint();
        scalePaint.setStyle(Paint.Style.STROKE);
        scalePaint.setColor(0xCFFFFFFF);
        scalePaint.setStrokeWidth(0.003F);
        scalePaint.setAntiAlias(true);
        scalePaint.setTextSize(0.025F);
        scalePaint.setTypeface(Typeface.SANS_SERIF);
        scalePaint.setTextAlign(Align.CENTER);
        
        scale = new Scale();
        // Needs scale to exist first, because it derives needle speed and stop tolerance from the
        // scale range.
        updateDynamics();
        
    	// needle
        needlePaint = new Paint();
        needlePaint.setAntiAlias(true);
        needlePaint.setColor(0xFF00FF00);
        needlePaint.setShadowLayer(0.01f, -0.005f, -0.005f, 0x7F7F7F7F);
        needlePaint.setStyle(Paint.Style.FILL);
        
        needlePath = new Path();
        
        // A thin spike with its base just below centre and its tip at y 0.18. At rotation 0 it
        // points straight up.
        needlePath.moveTo(0.5f, 0.5f + 0.2f);
        needlePath.lineTo(0.49f, 0.69299996f);
        needlePath.lineTo(0.498f, 0.18f);
        needlePath.lineTo(0.502f, 0.18f);
        needlePath.lineTo(0.51f, 0.69299996f);
        needlePath.lineTo(0.5f, 0.5f + 0.2f);

        hudPaint = new Paint();
        hudPaint.setAntiAlias(true);
        hudPaint.setColor(0xFF00FF00);
        hudPaint.setTextSize(0.05f);
        hudPaint.setTypeface(Typeface.SANS_SERIF);
        hudPaint.setTextAlign(Align.CENTER);

        pinPaint = new Paint();
        pinPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // The two pin paints swap gradient ends across the small 0.49 to 0.51 band, so the centre
        // cap looks raised.
        pinPaint.setShader(new LinearGradient(0.5F, 0.49F, 0.5F, 0.51F,
        									  Color.rgb(224, 229, 224),
                                              Color.rgb(64, 65, 65),
                                              Shader.TileMode.CLAMP));

        pinPaint2 = new Paint();
        pinPaint2.setFlags(Paint.ANTI_ALIAS_FLAG);
        pinPaint2.setShader(new LinearGradient(0.5F, 0.49F, 0.5F, 0.51F,
        										   Color.rgb(64, 65, 65),
        										   Color.rgb(224, 229, 224),
                                                   Shader.TileMode.CLAMP));
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes as given, whatever the mode. The dial then fits itself into the
        // smaller side.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        
        this.setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background bitmap already has its centring and scaling baked in, so it is drawn at
        // 0,0 before the canvas is transformed.
        drawBackground(canvas);
                
        float measuredWidth = getMeasuredWidth();
        float measuredHeight = getMeasuredHeight();
        
        float size = Math.min(measuredWidth, measuredHeight);

        // Same translate-then-scale as regenerateBackground, so the needle lines up with the
        // cached scale. For example, a 400x300 view shifts 50 px right and scales by 300.
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        if (measuredWidth > measuredHeight) {
        	canvas.translate((measuredWidth - measuredHeight) / 2, 0);
        } else if (measuredHeight > measuredWidth) {
        	canvas.translate(0, (measuredHeight - measuredWidth) / 2);
        }

        canvas.scale(size, size);

        drawNeedle(canvas);

        canvas.restore();
        
        // Advancing the needle after drawing makes each frame show the previous step. moveNeedle's
        // invalidate keeps frames coming until the needle reaches its target.
        if (needleNeedsToMove()) {
        	moveNeedle();
        }
    }

    protected void drawBackground(Canvas canvas) {
    	// Regeneration quietly fails until the view has a size, so the bitmap is retried on each
    	// draw until it exists.
    	if (background == null) {
    		regenerateBackground();
    	}
    	
    	if (background != null ) {
    		canvas.drawBitmap(background, 0, 0, backgroundPaint);
    	}
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Rebuilds at the new size; the old bitmap is recycled inside regenerateBackground.
        regenerateBackground();
    }
    
    protected void regenerateBackground() {
    	float measuredWidth = getMeasuredWidth();
    	float measuredHeight = getMeasuredHeight();
    	
    	// Before the first measure both sizes are 0, and Bitmap.createBitmap would reject a zero
    	// size.
    	if (measuredWidth <= 0 || measuredHeight <= 0) {
    		// don't make a new background if we aren't initialized
    		return;
    	}

        float size = Math.min(getMeasuredWidth(), getMeasuredHeight());

        // Frees the previous bitmap's pixels before the field is replaced.
        recycleBackground();
        
    	background = Bitmap.createBitmap((int)measuredWidth, (int)measuredHeight, Bitmap.Config.ARGB_8888);
    	Canvas backgroundCanvas = new Canvas(background);
    	
        // Draw the background image
        if (measuredWidth > measuredHeight) {
        	backgroundCanvas.translate((measuredWidth - measuredHeight) / 2, 0);
        } else if (measuredHeight > measuredWidth) {
        	backgroundCanvas.translate(0, (measuredHeight - measuredWidth) / 2);
        }

        backgroundCanvas.scale(size, size);

        drawRim(backgroundCanvas);
        drawFace(backgroundCanvas);
        drawScale(backgroundCanvas);
	}

    /**
     * Also called by setLimits so the scale labels are redrawn for the new range on the next
     * onDraw.
     */
    public void recycleBackground() {
    	if (background != null) {
    		background.recycle();
    	}
    	background = null;
	}
    
    protected void drawRim(Canvas canvas)  {
        // Draw the rim  
        canvas.drawOval(rimRect, rimPaint); 
        canvas.drawOval(rimRect, rimCirclePaint); 
        canvas.drawOval(rimShadowRect, rimShadowPaint);  	   
    }

    protected void drawFace(Canvas canvas)  {      
        canvas.drawOval(faceRect, facePaint); 
    }

    
    
    protected void drawScale(Canvas canvas)  {  	   
        canvas.drawOval(scaleRect, scalePaint); 
       
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        // Ticks are drawn at the top of the circle and the canvas is rotated between them,
        // starting 150 degrees left of vertical and sweeping 300 degrees in total.
        canvas.rotate(-150f, 0.5f, 0.5f);
        float lineWidth = 0.02f;
        for (int i=0; i<=5*scale.getNiceTickCount(); i++) {
        	float outer = scaleRect.top;
        	float inner = outer - lineWidth;
        	
            // Every fifth tick is a major tick and twice as long, 0.04 instead of 0.02. Because
            // smaller y lies away from the centre, ticks grow outward from the scale circle.
            if (i % 5 == 0)
            	inner -= lineWidth;

            canvas.drawLine(0.5f, outer, 0.5f, inner, scalePaint);
            
            canvas.rotate(300.0f / (5*scale.getNiceTickCount()), 0.5f, 0.5f);
        }
        canvas.restore();
        
        // Label angles are in radians, measured from straight down and increasing clockwise toward
        // the left side. They start at 150 degrees, which is the lower left, matching the first
        // tick.
        double angle = 150.0 * Math.PI / 180.0;
        double angleChange = 300.0 / scale.getNiceTickCount() * Math.PI / 180.0;
        // Scale radius 0.26 plus 0.05 gives 0.31, just beyond the 0.30 end of the major ticks.
        float textRadius = 0.5f - scaleRect.top + 2.5f * lineWidth;
        
        scalePaint.setTextAlign(Align.RIGHT);
        
        // Steps only over major ticks, so 4 nice ticks give labels at i = 0, 5, 10, 15 and 20, 75
        // degrees apart.
        for (int i=0; i<=5*scale.getNiceTickCount(); i+=5) {
        	double value = tickToGaugeValue(i);
        	
        	String currentText;
        	
        	// Values between -1 and 1, excluding zero, go through Conversion.stripTrailingZeroes
        	// after %.4G formatting.
        	if (Math.abs(value) < 1 && Math.abs(value) > 0) {
        		currentText = Conversion.stripTrailingZeroes(String.format("%.4G", value));
        	} else {
        		currentText = String.format("%.4G", value);
        	}
        	
        	float radiusAdjust = 0;
        	
        	// The middle label sits at the top and is centred. Labels on the left (angle above 0)
        	// are right-aligned and labels on the right left-aligned, so text extends away from
        	// the dial. Labels within three quarters of a step of vertical are pushed 0.01 further
        	// out.
        	if (i == 5*scale.getNiceTickCount()/2) {
        		scalePaint.setTextAlign(Align.CENTER);
        	} else if (angle < 0) {
        		scalePaint.setTextAlign(Align.LEFT);
        		if (angle > -angleChange*0.75) {
        			radiusAdjust =  0.01f;
        		}
        	} else if (angle > 0) {
        		scalePaint.setTextAlign(Align.RIGHT);
        		if (angle < angleChange*0.75) {
        			radiusAdjust =  0.01f;
        		}
        	}
        	
        	// Flipping both axes turns the down-based angle into screen position. At 150 degrees
        	// with radius 0.31, x = 0.5 - 0.155 = 0.345 and y = 0.5 + 0.268 = 0.768, which is the
        	// lower left.
        	float centeredX = (float) (Math.sin(angle)*(textRadius + radiusAdjust));
        	float normalizedX = 0.5f + centeredX;
        	float flippedX = 1 - normalizedX;

        	float centeredY = (float) (Math.cos(angle)*(textRadius + radiusAdjust));
        	float normalizedY = 0.5f + centeredY;
        	float flippedY = 1 - normalizedY;
        	
            canvas.drawText(currentText, flippedX, flippedY, scalePaint);
            
            angle -= angleChange;
        }
        
        
    }
 
    
    
    protected void drawNeedle(Canvas canvas) {    	
        // Maps the needle offset from the nice centre onto 300 degrees over the nice range. With
        // nice minimum 0, maximum 60 and centre 30, a position of 60 gives +150 and 61 gives +155.
        float needleAngleDegrees = (float) ((needlePosition - scale.getNiceCenter()) / (scale.getNiceMaximum() - scale.getNiceMinimum())) * 300.0f;
        
        // don't let the needle go much farther than a reasonable angle
        if (needleAngleDegrees > 155.0f)
        	needleAngleDegrees = 155.0f;
        if (needleAngleDegrees < -155.0f)
        	needleAngleDegrees = -155.0f;

        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.rotate(needleAngleDegrees, 0.5f, 0.5f);
        canvas.drawPath(needlePath, needlePaint);
        canvas.restore();

        // The centre pin is drawn after the needle, so it covers the needle base.
        canvas.drawCircle(.5f, .5f, .02f, pinPaint);
        canvas.drawCircle(.5f, .5f, .014f, pinPaint2);
        
        String currentValue;
        if (Math.abs(gaugeValue) < 1 && Math.abs(gaugeValue) > 0) {
        	currentValue = Conversion.stripTrailingZeroes(String.format("%.4G", gaugeValue));
        } else {
        	currentValue = String.format("%.4G", gaugeValue);
        }
        
        // Readout placed midway between the scale circle bottom and the rim bottom, at (0.76 +
        // 0.99) / 2 = 0.875.
        canvas.drawText(currentValue, 0.5f, ((scaleRect.bottom + rimRect.bottom) / 2), hudPaint);
    }

    
    
    private double tickToGaugeValue(int index) {
    	// Maps a minor-tick index to a value. Index 5 with nice minimum 0 and minor interval 2
    	// gives 10.
    	return scale.getNiceMinimum() + index * scale.getNiceMinorInterval();
	}

	
    
    private boolean needleNeedsToMove() {
    	// The tolerance is one thousandth of the nice range, set by updateDynamics.
    	return Math.abs(needlePosition - needleTarget) > needleEpsilon;
	}
	
    
    
    private void moveNeedle() {
    	// The first call after a rest only records the time and recurses. The recursive call then
    	// runs with t near 0, so real motion starts on the next frame.
    	if (lastNeedleMoveTime != -1) {
	    	long now = System.currentTimeMillis();
	    	
	    	// seconds since the last step
	    	float t = (now - lastNeedleMoveTime) / 1000.0f;
	    	
	    	// Sign of the velocity before this step. It is 0 when starting from rest, which makes
	    	// the snap test below 0 < 0, so the needle never snaps on its first step.
	    	float direction = (float) Math.signum(needleVelocity);
	    	
	    	// Spring-like acceleration, 20 times the remaining distance, clamped to the maximum.
	    	// Once speed reaches the maximum, acceleration stops and the needle coasts.
	    	if (Math.abs(needleVelocity) < needleMaxVelocity) {
	    		needleAcceleration = 20.0 * (needleTarget - needlePosition);
	    		if (needleAcceleration > needleMaxAcceleration) {
	    			needleAcceleration = needleMaxAcceleration;
	    		}
	    		if (needleAcceleration < -needleMaxAcceleration) {
	    			needleAcceleration = -needleMaxAcceleration;
	    		}
	    	} else {
	    		needleAcceleration = 0;
	    	}

	        // update position
        	// and snap to the target if we overshoot
	        needlePosition += needleVelocity * t;
	        // Position is advanced with the old velocity before velocity is updated.
	        needleVelocity += needleAcceleration * t;
	        // Snaps when the remaining distance in the direction of travel drops below epsilon,
	        // which includes overshooting. For example, target 50, position 50.2 while moving
	        // upward gives -0.2 < 0.1, so it snaps.
	        if ((needleTarget - needlePosition) * direction < needleEpsilon * Math.abs(direction)) {
	        	needlePosition = needleTarget;
	        	needleVelocity = 0;
	        	needleAcceleration = 0;
	        	lastNeedleMoveTime = -1; // hang around at the target
	        } else {
	        	lastNeedleMoveTime = System.currentTimeMillis();
	        }
	    
	        invalidate();
    	} else {
    		// Starts timing from now, so the first step does not use a stale gap since the last
    		// rest.
    		lastNeedleMoveTime = System.currentTimeMillis();
    		moveNeedle();
    	}
    }

    

    @Override
	public boolean onTouchEvent(MotionEvent event) {
    	// All touch handling is delegated to the shared Model, which decides whether the event is
    	// consumed.
    	return Model.buildModel().handleTouchedView(this, event);
	}



	@Override
	public void update(Bundle updateBundle) {
		// The displayed value changes at once, while the needle eases toward needleTarget over
		// later frames.
		gaugeValue = Conversion.getDoubleValue(updateBundle);
		needleTarget = (float)gaugeValue;
			
		// One sixtieth of the range equals 5 of the 300 degrees, so an out-of-range needle sits at
		// ±155 degrees, exactly the drawNeedle clamp.
		double epsilon = (scale.getNiceMaximum() - scale.getNiceMinimum()) / 60.0;

		// keep an out of range needle just past the end of the scale
		if (needleTarget < scale.getNiceMinimum()) {
			needleTarget = (float) (scale.getNiceMinimum() - epsilon);
		} else if (needleTarget > scale.getNiceMaximum()) {
			needleTarget = (float) (scale.getNiceMaximum() + epsilon);
		}

		// Every new value restarts the needle from rest toward the new target.
		needleVelocity = 0;
    	needleAcceleration = 0;

    	invalidate();
	}

	
	
	@Override
	public boolean isConfigurable() {
		return true;
	}



	private EditText mMax = null;
	private EditText mMin = null;
	
	@Override
	public View populateConfiguration(ViewGroup configurationBoard) {
		// The configuration layout is inflated into the board only if it is not already there; the
		// field lookups happen only in that branch.
		View configuration = configurationBoard.findViewById(R.id.control_configuration);
		if (configuration == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(getContext().getResources().getXml(R.layout.gauge_configuration),configurationBoard);
			
			mMax = (EditText) configurationBoard.findViewById(R.id.gauge_maximum);
	    	mMax.setOnEditorActionListener((WidgetBoardController) Model.buildModel().getController());
	    	mMin = (EditText) configurationBoard.findViewById(R.id.gauge_minimum);
	    	mMin.setOnEditorActionListener((WidgetBoardController) Model.buildModel().getController());
		}

    	// The watcher is detached while the current limits are written in, so only later typing
    	// reaches it.
    	mMax.removeTextChangedListener(mWatcher);
    	mMax.setText("" + getMaximum());
    	mMax.addTextChangedListener(mWatcher);

    	mMin.removeTextChangedListener(mWatcher);
    	mMin.setText("" + getMinimum());
    	mMin.addTextChangedListener(mWatcher);
    	
    	return (View) configurationBoard.findViewById(R.id.control_configuration);
	}

	
	/**
	 * Constructed with this gauge and attached to both limit fields in populateConfiguration.
	 */
	private TextWatcher mWatcher = new ScientificNotationTextWatcher(this);
	
	
	
	@Override
	public void applyConfiguration(ViewGroup configurationBoard) {
		// Nothing to read until populateConfiguration has bound the fields.
		if (mMin == null || mMax == null) {
			return;
		}
		
		String maxstr = mMax.getText().toString();
		// Text that ScientificNotationTextWatcher.isOnlyPotentiallyValid accepts, such as a
		// half-typed number, is replaced by the current limit before parsing.
		if (ScientificNotationTextWatcher.isOnlyPotentiallyValid(maxstr)) {
	    	maxstr = "" + getMaximum();
		}
    	String minstr = mMin.getText().toString();
		if (ScientificNotationTextWatcher.isOnlyPotentiallyValid(minstr)) {
	    	minstr = "" + getMinimum();
		}
		setLimits(Double.parseDouble(minstr), Double.parseDouble(maxstr));
	}

	
	
	@Override
	public void applyConfiguration(HashMap<String, String> properties) {
		double min = getMinimum();
		double max = getMaximum();
		// Each key that is missing keeps that current limit. The values are parsed with
		// Double.parseDouble.
		if (properties.containsKey("kControlSettingsDictionary_minTag")) {
			min = Double.parseDouble(properties.get("kControlSettingsDictionary_minTag"));
		}
		if (properties.containsKey("kControlSettingsDictionary_maxTag")) {
			max = Double.parseDouble(properties.get("kControlSettingsDictionary_maxTag"));
		}
		setLimits(min,max);
	}

	
	
	@Override
	public Bundle saveState() {
		// Returns null, so this gauge hands back no Bundle of state.
		return null;
	}

	
	
	public double getMinimum() {
    	return scale.getMinimum();
	}
    
	
	
	public double getMaximum() {
    	return scale.getMaximum();
	}
    
	
	
	public void setMinimum(double minimum) {
		setLimits(minimum, getMaximum());
	}
    
	
	
	public void setMaximum(double maximum) {
		setLimits(getMinimum(), maximum);
	}
    
	
	
	public void setLimits(double minimum, double maximum) {
		// Limits are normalised: reversed ones are swapped, so (10, 0) becomes (0, 10), and equal
		// ones are widened, so (5, 5) becomes (5, 6).
		if (minimum > maximum) {
			double temp = minimum;
			minimum = maximum;
			maximum = temp;
		} else if (minimum == maximum) {
			maximum += 1;
		}
    			
		scale.setMinimum(minimum);
		scale.setMaximum(maximum);
		
		// Writes the limits into the widget's properties under the same keys that setModel and the
		// HashMap applyConfiguration read.
		if (model != null) {
			model.getProperties().put("kControlSettingsDictionary_minTag", Double.toString(minimum));
			model.getProperties().put("kControlSettingsDictionary_maxTag", Double.toString(maximum));
		}
		
		// Needle speed and tolerance follow the new range. The background is dropped so the next
		// onDraw rebuilds the scale.
		updateDynamics();
		recycleBackground();
	}
    
	
	
	public void setActiveColor(int color) {
		needlePaint.setColor(color);
		// ORing with 0x7f7f7f7f keeps the shadow at least half bright in each channel. Green
		// 0xFF00FF00 gives 0xFF7FFF7F.
		needlePaint.setShadowLayer(0.01f, -0.005f, -0.005f, 0x7f7f7f7f | color);
		hudPaint.setColor(color);
	}



	private void updateDynamics() {
		// Scales motion to the range: a nice range of 100 gives a maximum speed and acceleration
		// of 100000 per second and a stop tolerance of 0.1.
		double totalRange = scale.getNiceMaximum() - scale.getNiceMinimum();
		needleMaxVelocity = 1000 * totalRange;
    	needleMaxAcceleration = needleMaxVelocity;
		needleEpsilon = totalRange / 1000.0;
	}



	public static Bitmap getBitmap(Context context) {
		if (preview == null) {
			// Rendered once, by drawing a temporary Gauge at previewWidth by previewHeight over
			// the icon base from ImageGenerator.previewIconBase.
			preview = Bitmap.createBitmap(previewWidth, previewHeight, Config.ARGB_8888);
	    	Canvas previewCanvas = new Canvas(preview);
	    	
	    	ImageGenerator.previewIconBase(previewCanvas);
	    	
	    	// Measure and layout must come before draw, or the view has zero size and
	    	// regenerateBackground skips the dial.
	    	View view = new Gauge(context);
    	    view.measure(MeasureSpec.makeMeasureSpec(previewWidth, MeasureSpec.EXACTLY),
    	    			  MeasureSpec.makeMeasureSpec(previewHeight, MeasureSpec.EXACTLY));
    	    view.layout(0,0,view.getMeasuredWidth(),view.getMeasuredHeight());
    	    view.draw(previewCanvas);
    	}
    	
    	return preview;
	}



	@Override
	public void setModel(Widget model) {
		this.model = model;
		
		// Configuration stays shown only if the widget supplies neither an expected minimum nor an
		// expected maximum.
		boolean isConfigShown = true;

		double maximum = getMaximum();
		double minimum = getMinimum();

		// Stored limits take precedence. Expected limits apply only when neither key is present.
		// For example, expected minimum 0 and maximum NaN gives limits (0, current maximum) and
		// hides configuration.
		if (!model.getProperties().containsKey("kControlSettingsDictionary_maxTag") && 
			!model.getProperties().containsKey("kControlSettingsDictionary_minTag")) {
			if (!Double.isNaN(model.getExpectedMinimum())) {
				minimum = model.getExpectedMinimum();
				isConfigShown = false;
			}
	
			if (!Double.isNaN(model.getExpectedMaximum())) {
				maximum = model.getExpectedMaximum();
				isConfigShown = false;
			}
			
			model.setConfigurationShown(isConfigShown);
			
			if (!isConfigShown) {
				setLimits(minimum, maximum);
			}
		}
	}
}
