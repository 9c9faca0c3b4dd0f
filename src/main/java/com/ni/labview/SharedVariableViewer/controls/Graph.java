package com.ni.labview.SharedVariableViewer.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ni.labview.SharedVariableViewer.Model;
import com.ni.labview.SharedVariableViewer.R;
import com.ni.labview.SharedVariableViewer.controllers.WidgetBoardController;
import com.ni.labview.SharedVariableViewer.utils.ViewHelpers;
import com.ni.labview.SharedVariableViewer.utils.Widget;
import com.ni.labview.SharedVariableViewer.views.ImageGenerator;

import java.util.HashMap;

import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.chart.TimeChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.PanListener;
import org.achartengine.tools.ZoomEvent;
import org.achartengine.tools.ZoomListener;

/**
 * Live time chart of one variable: each update() appends a point to series 0, stamped with the
 * wall-clock time, and the Y range is either autoscaled or fixed by the user.
 */
public class Graph extends LinearLayout implements Control {
	private Widget model = null;
	
	private TimeChart mChart;
	private GraphicalView mChartView;
	private XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
	private XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
	
	private int mHistoryLength;
	private int mTimeLength;
	
	private long mRefreshInterval = 10;
	private long mLastUpdate = -1;
	
	private float mVertPaddingPercent = 0.1f; // Fraction of total size used as vertical padding
	private float mHorizPaddingPercent = 0.1f; // Fraction of total size used as horizontal padding
	
	private boolean mXAutoscale;
	
	private static Bitmap mPreview = null;	
	
	// Configuration mode variables
	private ToggleButton mYAutoscale = null;
	private TextView mYMaxLabel = null;
	private EditText mYMax = null;
	private TextView mYMinLabel = null;
	private EditText mYMin = null;
	
	private TextWatcher mTextWatcher = new ScientificNotationTextWatcher(this);
	
	private CompoundButton.OnCheckedChangeListener mCheckWatcher = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Applies the toggle at once. When autoscale is turned on the fields become disabled,
			// so the keyboard is hidden.
			applyConfiguration((ViewGroup) Graph.this.getParent());
			if (isChecked) {
				Model model = Model.buildModel();
				model.getController().hideSoftKeyboard(R.id.widget_board_variable_layout, 0);
			}
		}
	};
	
	public Graph(Context context) {
		super(context);
		init();
	}
	
	public Graph(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public Graph(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		init();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Pads 10% on each side; a 400x300 measure gives 40 px left/right and 30 px top/bottom.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// Pad the chart by a fraction of its measured size
		setPadding((int) (mHorizPaddingPercent * getMeasuredWidth()),
				(int) (mVertPaddingPercent * getMeasuredHeight()),
				(int) (mHorizPaddingPercent * getMeasuredWidth()),
				(int) (mVertPaddingPercent * getMeasuredHeight()));
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Model model = Model.buildModel();
		return model.handleTouchedView(this, event);
	}
	
	/**
	 * Add a point to the graphical view for the specified value.
	 * 
	 * @param bundle
	 * 		Data Bundle
	 */
	public void update(Bundle bundle) {
		double y = Conversion.getDoubleValue(bundle);
	
		// Only series 0 is fed. addSeries must have run before the first update, and before
		// setModel restores state.
		XYSeries series = mDataset.getSeriesAt(0);
		long currentTime = System.currentTimeMillis();
		// Appending, trimming and the x-range update happen under the series lock so they take
		// effect together.
		synchronized (series) {
			series.add(System.currentTimeMillis(), y);
			// Caps history at mHistoryLength points (300) by dropping the oldest first, so the
			// list never grows without bound.
			while (series.getItemCount() > mHistoryLength) { // Only keep the correct number
				series.remove(0);                            // of points
			}
			setXAutoscale(mXAutoscale); // Refills the entire plot width
		}
		
		// Throttles redraws to at most one per mRefreshInterval (10 ms). Points arriving in
		// between are stored and appear on the next redraw. mLastUpdate starts at -1, so the first
		// update always redraws.
		if (currentTime - mLastUpdate > mRefreshInterval) {
			invalidate();	
			
			mLastUpdate = System.currentTimeMillis();
		}
	}
	
	/**
	 * Clear all data stored in the graph
	 */
	public void clearData() {
		// Empty all of the series
		for (int i = 0; i < mDataset.getSeriesCount(); i ++) {
			mDataset.getSeriesAt(i).clear();
		}
		// After clearing, the X axis goes back to following new data.
		setXAutoscale(true);
	}
	
	/**
	 * Query whether the control is configurable
	 * 
	 * @return
	 * 		Configurability
	 */
	public boolean isConfigurable() {
		return true;
	}
	
	/**
	 * Populate and return the configuration interface for the graph.
	 * 
	 * @return
	 * 		View representing the graph configuration screen
	 */
	public View populateConfiguration(ViewGroup view) {
		// Inflates the configuration layout only once per container. Later calls only refresh the
		// field values.
		View config = view.findViewById(R.id.control_configuration);
		if (config == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(getContext().getResources().getXml(R.layout.graph_configuration), view);
			
			mYAutoscale = (ToggleButton) view.findViewById(R.id.graph_y_autoscale);
			
			mYMaxLabel = (TextView) view.findViewById(R.id.graph_y_maximum_label);
			mYMax = (EditText) view.findViewById(R.id.graph_y_maximum);
			mYMax.setOnEditorActionListener((WidgetBoardController) Model.buildModel().getController());
			
			mYMinLabel = (TextView) view.findViewById(R.id.graph_y_minimum_label);
			mYMin = (EditText) view.findViewById(R.id.graph_y_minimum);
			mYMin.setOnEditorActionListener((WidgetBoardController) Model.buildModel().getController());
			
			updateConfigFieldVisibility();
		}
		
		boolean isAutoscaled = getYAutoscale();
		
		// The listener is detached so that setting the state from code doesn't fire
		// applyConfiguration.
		mYAutoscale.setOnCheckedChangeListener(null);
		mYAutoscale.setChecked(isAutoscaled);
		mYAutoscale.setOnCheckedChangeListener(mCheckWatcher);
		
		// Same for the text watchers: filling the fields must not re-apply configuration.
		mYMax.removeTextChangedListener(mTextWatcher);
		mYMax.setText(isAutoscaled ? "" : "" + getYMaximum());
		mYMax.addTextChangedListener(mTextWatcher);
		
		mYMin.removeTextChangedListener(mTextWatcher);
		mYMin.setText(isAutoscaled ? "" : "" + getYMinimum());
		mYMin.addTextChangedListener(mTextWatcher);
		
		return view.findViewById(R.id.control_configuration);
	}
	
	/**
	 * Set the graph to be configured with the information contained within the configuration interface.
	 * 
	 * @param view
	 * 		Graph configuration view
	 */
	public void applyConfiguration(ViewGroup view) {
		// setYAutoscale(false) first resets the limits to [0, 10]. The fallbacks below therefore
		// read 10 and 0, not the limits shown before.
		boolean isAutoscaled = mYAutoscale.isChecked();
		setYAutoscale(isAutoscaled);
		if (!isAutoscaled) {
			String maxstr = mYMax.getText().toString();
			if (ScientificNotationTextWatcher.isOnlyPotentiallyValid(maxstr)) {
				maxstr = "" + getYMaximum();
			}
			String minstr = mYMin.getText().toString();
			if (ScientificNotationTextWatcher.isOnlyPotentiallyValid(minstr)) {
				minstr = "" + getYMinimum();
			}
			setYLimits(Double.parseDouble(minstr), Double.parseDouble(maxstr));
		}
		updateConfigFieldVisibility();
	}
	
	/**
	 * Load Graph properties from a HashMap <String, String> model.
	 * 
	 * @param properties
	 * 		HashMap of all properties
	 */
	public void applyConfiguration(HashMap<String, String> properties) {
		// Without the autoscale tag this stays true, so any min/max tags are ignored and the
		// current Y mode is kept.
		boolean isAutoscaled = true;
		if (properties.containsKey("kControlSettingsDictionary_autoScaleTag")) {
			isAutoscaled = Boolean.parseBoolean(properties.get("kControlSettingsDictionary_autoScaleTag"));
			setYAutoscale(isAutoscaled);
		}
		
		if (!isAutoscaled) {
			double yMin, yMax;
			
			// Starts from the current limits so that a missing tag leaves that bound unchanged.
			yMin = getYMinimum();
			yMax = getYMaximum();
			
			if (properties.containsKey("kControlSettingsDictionary_maxTag")) {
				yMax = Double.parseDouble(properties.get("kControlSettingsDictionary_maxTag"));
			}
			if (properties.containsKey("kControlSettingsDictionary_minTag")) {
				yMin = Double.parseDouble(properties.get("kControlSettingsDictionary_minTag"));
			}
			
			setYLimits(yMin, yMax);
		}
	}
	
	/**
	 * Build a Bundle representing the current state of the graph.
	 * 
	 * @return
	 * 		Graph state
	 */
	public Bundle saveState() {
		Bundle b = new Bundle();
		
		XYSeries series = mDataset.getSeriesAt(0);
		double[] t = new double[series.getItemCount()];
		double[] y = new double[series.getItemCount()];
		for (int i = 0; i < t.length; i ++) {
			t[i] = series.getX(i);
			y[i] = series.getY(i);
		}
		
		b.putDoubleArray("t", t);
		b.putDoubleArray("y", y);
		
		return b;
	}
	
	/**
	 * Enable or dim the text fields and labels based on whether autoscaling is activated.
	 */
	private void updateConfigFieldVisibility() {
		boolean isAutoscaled = getYAutoscale();
		
		if (mYMax != null) {
			mYMax.setEnabled(!isAutoscaled);
			ViewHelpers.setBackgroundAlpha(mYMax, isAutoscaled ? 0.5f : 1.0f);
		}
		if (mYMin != null) {
			mYMin.setEnabled(!isAutoscaled);
			ViewHelpers.setBackgroundAlpha(mYMin, isAutoscaled ? 0.5f : 1.0f);
		}
		if (mYMaxLabel != null) {
			ViewHelpers.setTextAlpha(mYMaxLabel, isAutoscaled ? 0.5f : 1.0f);
		}
		if (mYMinLabel != null) {
			ViewHelpers.setTextAlpha(mYMinLabel, isAutoscaled ? 0.5f : 1.0f);
		}
	}
	
	/**
	 * Add a series to the graph (this will be one of the colored lines)
	 * 
	 * @param title
	 * 		Series name
	 */
	public void addSeries(String title) {
		XYSeries series = new XYSeries(title);
		XYSeriesRenderer renderer = new XYSeriesRenderer();
		// The colour comes from the series' index. Indices past 7 fall back to green.
		int idx = mRenderer.getSeriesRendererCount(); 
		renderer.setColor(getColor(idx));
		renderer.setPointStyle(PointStyle.CIRCLE);
		renderer.setFillPoints(true);
		mDataset.addSeries(series);
		mRenderer.addSeriesRenderer(renderer);
	}
	
	/**
	 * Get the maximum value of the vertical axis
	 * 
	 * @return
	 * 		Top of the vertical axis 
	 */
	public double getYMaximum() {
		return mRenderer.getYAxisMax();
	}
	
	/**
	 * Get the minimum value of the vertical axis
	 * 
	 * @return
	 * 		Bottom of the vertical axis 
	 */
	public double getYMinimum() {
		return mRenderer.getYAxisMin();
	}
	
	/**
	 * Query whether vertical autoscaling is enabled
	 * 
	 * @return
	 * 		Vertical autoscaling status
	 */
	public boolean getYAutoscale() {
		// Autoscaled only while both limits sit at their unset values. Any call to setYLimits ends
		// autoscaling.
		return !mRenderer.isMaxYSet() && !mRenderer.isMinYSet();
	}
	
	/**
	 * Set the vertical maximum
	 * 
	 * @param max
	 * 		Vertical maximum
	 */
	public void setYMaximum(double max) {
		// Keeps the current minimum. While autoscaled that minimum reads as Double.MAX_VALUE.
		setYLimits(getYMinimum(), max);
	}
	
	/**
	 * Set the vertical minimum
	 * 
	 * @param min
	 * 		Vertical minimum 
	 */
	public void setYMinimum(double min) {
		setYLimits(min, getYMaximum());
	}
	
	/**
	 * Enable or disable horizontal autoscaling
	 * 
	 * @param autoscale
	 * 		Autoscaling status
	 */
	public void setXAutoscale(boolean autoscale) {
		mXAutoscale = autoscale;
		// With no series yet, only the flag is stored. init() reaches this before any series
		// exists.
		if (mXAutoscale && mDataset.getSeriesCount() > 0) {
			long currentTime = System.currentTimeMillis();
			XYSeries series = mDataset.getSeriesAt(0);
			// While the data spans less than mTimeLength (60 000 ms), the axis is pinned at the
			// first point. For example, 5 s of data shows as [t0, t0 + 60 s] and the trace grows
			// rightward. After that the window slides as [now - 60 s, now].
			if (series.getMaxX() - series.getMinX() < mTimeLength) {
				// If there aren't enough points yet to fill the screen, stretch them out
				mRenderer.setXAxisMin(series.getMinX());
				mRenderer.setXAxisMax(series.getMinX() + mTimeLength);
			} else {
				// Start filling the plot from the right
				mRenderer.setXAxisMax(currentTime);
				mRenderer.setXAxisMin(currentTime - mTimeLength);
			}
		}
	}
	
	/**
	 * Enable or disable vertical autoscaling
	 * 
	 * @param autoscale
	 * 		Autoscaling status
	 */
	public void setYAutoscale(boolean autoscale) {
		// Resetting the limits to their unset values lets the renderer autoscale the axis
		if (autoscale) {
			mRenderer.setYAxisMax(-Double.MAX_VALUE);
			mRenderer.setYAxisMin(Double.MAX_VALUE);
		} else {
			// Start a manually scaled graph at [0, 10]
			mRenderer.setYAxisMax(10);
			mRenderer.setYAxisMin(0);
		}
		
		// Before setModel there is no widget, so the change is not persisted.
		if (model != null) {
			model.getProperties().put("kControlSettingsDictionary_autoScaleTag", Boolean.toString(autoscale));
		}
	}
	
	/**
	 * Utility method to set both upper and lower limits at once
	 * 
	 * @param minimum
	 * 		Bottom vertical axis limit
	 * @param maximum
	 * 		Top vertical axis limit
	 */
	public void setYLimits(double minimum, double maximum) {
		// Normalises the bounds: (8, 2) becomes [2, 8], and (5, 5) becomes [5, 6] so the axis
		// never has zero height. The normalised values are what get persisted.
		if (minimum > maximum) {
			double temp = minimum;
			minimum = maximum;
			maximum = temp;
		} else if (minimum == maximum) {
			maximum ++;
		}
		mRenderer.setYAxisMin(minimum);
		mRenderer.setYAxisMax(maximum);
		
		if (model != null) {
			model.getProperties().put("kControlSettingsDictionary_minTag", Double.toString(minimum));
			model.getProperties().put("kControlSettingsDictionary_maxTag", Double.toString(maximum));
		}
	}
	
	/**
	 * Initialize the graph
	 */
	private void init() {
		mHistoryLength = 300;
		mTimeLength = 60 * 1000; // Length of time on horizontal axis in ms
		
		// Zoom and pan are off. The listeners below still stop X autoscaling if either is ever
		// applied.
		mRenderer.setZoomEnabled(false, false); // Y local zoom, X local zoom
		mRenderer.setPanEnabled(false, false); // Y local pan, X local pan
		mRenderer.setBackgroundColor(Color.BLACK);
		mRenderer.setMarginsColor(0xff808080);
		mRenderer.setApplyBackgroundColor(false);
		mRenderer.setPointSize(2);
		mRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		mRenderer.setShowLegend(false);
		mRenderer.setInScroll(true);
		
		setXAutoscale(true);
		
		int[] margins = mRenderer.getMargins();
		margins[0] = 10; // top
		margins[1] = 55; // left
		margins[2] = 0;  // bottom
		margins[3] = 5;  // right
		
		mChart = new TimeChart(mDataset, mRenderer);
		mChartView = new GraphicalView(getContext(), mChart);
		mChartView.addZoomListener(new ZoomListener() {
			public void zoomApplied(ZoomEvent e) {
				setXAutoscale(false);
			}
			public void zoomReset() {  }
		}, true, true);
		mChartView.addPanListener(new PanListener() {
			public void panApplied() {
				setXAutoscale(false);
			}
		});
		
		addView(mChartView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
    
    /**
     * Return the color used for the series at the given index.
     * 
     * @param idx
     * 		Index of the series being colored
     */
    private int getColor(int idx) {
    	switch (idx) {
    	case 0: return Color.GREEN;
    	case 1: return Color.BLUE;
    	case 2: return Color.RED;
    	case 3: return Color.YELLOW;
    	case 4: return Color.WHITE;
    	case 5: return Color.MAGENTA;
    	case 6: return Color.CYAN;
    	case 7: return Color.rgb(255, 127, 0);
    	default: return Color.GREEN;
    	}
    }
	
	/**
	 * Return an Icon representing the Graph
	 * 
	 * @param context
	 * 		Application context
	 * @return
	 * 		Icon representing the Graph
	 */
	public static Bitmap getBitmap(Context context) {
		// Built once and cached in a static field, so every caller shares the same bitmap.
		if (mPreview == null) {
			mPreview = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
			
			// Color in the background image
			Canvas canvas = new Canvas(mPreview);
			ImageGenerator.previewIconBase(canvas);
			
			final Graph graph = new Graph(context);
			graph.setPadding(7, 7, 7, 7);
			graph.mRenderer.setMargins(new int[] {0, 10, 0, 0});
			graph.mRenderer.setMarginsColor(Color.TRANSPARENT);
			graph.mRenderer.setXLabels(4);
			graph.mRenderer.setYLabels(3);
			graph.mRenderer.setLabelsTextSize(6);
			graph.mRenderer.setLegendHeight(0);
			graph.mRenderer.setShowLegend(false);
			graph.mRenderer.setInScroll(false);
			
			graph.addSeries("Series");
		   
			XYSeries series = graph.mDataset.getSeriesAt(0);
			long time = System.currentTimeMillis();
			for (int i = 0; i <= 10; i ++) {
				// Eleven points 1 s apart with y = (5 - i)^2, running 25 down to 0 and back up to
				// 25.
				series.add(time + i * 1000, (5-i)*(5-i));
			}
			// The X range is set to the data itself; X autoscale would stretch these 10 s over 60
			// s.
			graph.mRenderer.setXAxisMin(graph.mDataset.getSeriesAt(0).getMinX());
			graph.mRenderer.setXAxisMax(graph.mDataset.getSeriesAt(0).getMaxX());
			// The graph is never attached to a window, so measure and layout must run before draw.
			graph.measure(MeasureSpec.makeMeasureSpec(previewWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(previewHeight, MeasureSpec.EXACTLY));
			graph.layout(0, 0, graph.getMeasuredWidth(), graph.getMeasuredHeight());
			graph.draw(canvas);
		}
		return mPreview;
	}

	@Override
	public void setModel(Widget model) {
		this.model = model;
		
		// Saved state replaces series 0 and is then cleared, so it is restored only once. "t" and
		// "y" must have equal length, as saveState writes them.
		Bundle state = this.model.getState();
		if (state != null) {
			XYSeries series = mDataset.getSeriesAt(0);
			series.clear();
			
			double t[] = state.getDoubleArray("t");
			double y[] = state.getDoubleArray("y");
			for (int i = 0; i < t.length; i ++) {
				series.add(t[i], y[i]);
			}
			
			model.setState(null);
		}
		
		double maximum;
		double minimum;
		boolean showConfig = true;
		
		// An unset bound starts from the manual default of [0, 10].
		maximum = mRenderer.isMaxYSet() ? getYMaximum() : 10;
		minimum = mRenderer.isMinYSet() ? getYMinimum() : 0;
		
		// The expected range is used only when none of the three tags exist. If either expected
		// bound is known, the configuration screen is skipped and the other bound keeps its
		// current value, or its manual default while unset.
		if (!model.getProperties().containsKey("kControlSettingsDictionary_maxTag") &&
				!model.getProperties().containsKey("kControlSettingsDictionary_minTag") &&
				!model.getProperties().containsKey("kControlSettingsDictionary_autoScaleTag")) {
			// If the model doesn't contain already-defined properties, use the expected range
			// of the data to set them
			if (!Double.isNaN(this.model.getExpectedMinimum())) {
				minimum = this.model.getExpectedMinimum();
				showConfig = false;
			}
			if (!Double.isNaN(this.model.getExpectedMaximum())) {
				maximum = this.model.getExpectedMaximum();
				showConfig = false;
			}
			
			// Set whether the configuration screen is shown after dragging onto the workspace
			this.model.setConfigurationShown(showConfig);
			
			// If the maximum and minimum were found, set them, and record that the graph is not
			// autoscaled so that the limits are applied again when the board is loaded
			if (!showConfig) {
				setYAutoscale(false);
				setYLimits(minimum, maximum);
			}
		}
	}
}
