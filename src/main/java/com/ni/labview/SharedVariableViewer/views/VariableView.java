/*
 * Hosts one slot of the variable grid as a RelativeLayout that is either empty, showing only an
 * add button, or holds one control with a label, a delete button and, for configurable controls, a
 * configure button and a hidden configuration panel. addControl and removeControl switch between
 * these two states. showConfiguration and hideConfiguration swap the control and its panel, either
 * at once or through a 3D flip started in applyRotation. changeRunMode and the running-view
 * methods show or hide the editing parts. Button clicks go through internal listeners to whatever
 * outside listeners were set, so one outside listener can serve many slots.
 */
package com.ni.labview.SharedVariableViewer.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ni.labview.SharedVariableViewer.Model;
import com.ni.labview.SharedVariableViewer.R;
import com.ni.labview.SharedVariableViewer.SharedVariableViewerActivity;
import com.ni.labview.SharedVariableViewer.animations.DisplayNextView;
import com.ni.labview.SharedVariableViewer.animations.Flip3dAnimation;
import com.ni.labview.SharedVariableViewer.controls.Control;

public class VariableView extends RelativeLayout{
	public VariableView(Context context) {
		super(context);
		Init(context);
	}

	public VariableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init(context);
	}
	
	public VariableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Init(context);
	}
    /**
     * Each outside listener is only stored here and called from the matching internal listener
     * below, so it can be set or replaced at any time after construction; until it is set, clicks
     * on its button do nothing.
     */
    public void setAddVariableListener(OnClickListener listener){
    	addVariableListener = listener;
    }
    protected void callAddVariableListener(View view){
    	addVariableListener.onClick(view);
    }
    
    public void setDeleteVariableListener(OnClickListener listener){
    	deleteVariableListener = listener;
    }
    protected void callDeleteVariableListener(View view){
    	deleteVariableListener.onClick(view);
    }
    
    public void setConfigureVariableListener(OnClickListener listener){
    	configureVariableListener = listener;
    }
    protected void callConfigureVariableListener(View view){
    	configureVariableListener.onClick(view);
    }

	private void Init(Context context){
		// The view's id as it stands when Init runs becomes the content description of the label
		// and each button, so a listener shared by many slots can tell from the clicked view which
		// slot sent the click.
		String id = new Integer(getId()).toString();
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		// Inflating with this view as root attaches the layout's children to it, which must happen
		// before the findViewById lookups below or they would return null.
		inflater.inflate(R.layout.variable_view, this);
		
		setPadding(0, 0, 0, 0);
		
		//Variable Label
		variableLabel = (TextView)findViewById(R.id.variable_label);
		variableLabel.setContentDescription(id);
		variableLabel.bringToFront();

		//Add Variable Button
		addVariableButton = (Button)findViewById(R.id.add_variable_button);
		addVariableButton.setContentDescription(id);
		addVariableButton.setOnClickListener(this.internalAddVariableListener);

		//Delete Variable Button
		deleteVariableButton = (ImageButton)findViewById(R.id.delete_variable_button);
		deleteVariableButton.setContentDescription(id);
		deleteVariableButton.setOnClickListener(this.internalDeleteVariableListener);
        
		//Configure Variable Button
		configureVariableButton = (ImageButton)findViewById(R.id.configure_variable_button);
		configureVariableButton.setContentDescription(id);
        configureVariableButton.setOnClickListener(this.internalConfigureVariableListener);

        warningIndicator =  (ImageView)findViewById(R.id.variable_disconnected_indicator);
	}
	
	/**
	 * Fills an empty slot only; if a control is already hosted, the call changes nothing. The view
	 * passed in must implement Control, because it is cast to Control for the configuration calls.
	 */
	public void addControl(Model model, View ctrl, boolean open_config){
		if(control == null){
			setBackgroundResource(R.drawable.editablevariable);
			
			control = ctrl;
			addView(control);
			variableLabel.setVisibility(View.VISIBLE);
			variableLabel.bringToFront();
			((RelativeLayout.LayoutParams)control.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.variable_label);
			
			addVariableButton.setVisibility(View.GONE);
			deleteVariableButton.setVisibility(View.VISIBLE);
			deleteVariableButton.bringToFront();
			
			if(((Control)control).isConfigurable()){
				configureVariableButton.setVisibility(View.VISIBLE);
				configureVariableButton.bringToFront();
				
				// The control builds its own configuration panel against this view; the panel
				// starts hidden so the control itself is what shows first.
				config = ((Control)control).populateConfiguration(this);
				config.setVisibility(View.GONE);
				
				String id = new Integer(getId()).toString();
				// The submit button inside the panel shares the configure listener with the
				// configure button, so the outside listener gets both the opening and the
				// submitting clicks, told apart by the view it receives.
				Button b =(Button)config.findViewById(R.id.submit_config);
				b.setContentDescription(id);
				b.setOnClickListener(this.internalConfigureVariableListener);

				// With open_config set, a newly added control opens straight into its panel,
				// without the flip animation.
				if(open_config){
					showConfiguration(false);
				}
			}
		}
	}
	
	/**
	 * Returns the slot to its empty state: control and panel are removed and forgotten, only the
	 * add button stays visible and the background goes black, so addControl will accept a new
	 * control afterwards.
	 */
	public void removeControl(){
		removeView(control);

		control = null;
		if(config != null){
			removeView(config);
			config = null;
		}

		addVariableButton.setVisibility(View.VISIBLE);
		variableLabel.setVisibility(View.GONE);
		deleteVariableButton.setVisibility(View.GONE);
		configureVariableButton.setVisibility(View.GONE);
		setBackgroundColor(Color.BLACK);
	}
	
	public View getControlView(){
		return control;
	}
	
	/**
	 * The null checks cover a running-view call made while the slot holds no control.
	 */
	public void showRunningView(){
		setVisibility(View.VISIBLE);
		if(control != null){
			control.setVisibility(View.VISIBLE);
		}
		if(variableLabel != null){
			variableLabel.setVisibility(View.VISIBLE);
		}
	}
	
	public void hideRunningView(){
		setVisibility(View.GONE);
		if(control != null){
			control.setVisibility(View.GONE);
		}
		if(variableLabel != null){
			variableLabel.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Bringing the indicator to the front keeps it drawn above the control and the label when it
	 * is shown.
	 */
	public void setWarningIndicatorVisibility(boolean visible){
		if(visible){
			warningIndicator.setVisibility(View.VISIBLE);
			warningIndicator.bringToFront();
		}
		else{
			warningIndicator.setVisibility(View.GONE);
		}			
	}

	private View.OnClickListener internalAddVariableListener = new View.OnClickListener() {
    	public void onClick(View v) {  
    		if(addVariableListener != null){
        		callAddVariableListener(v);
    		}
    	}
	};
    private OnClickListener addVariableListener;

    private View.OnClickListener internalDeleteVariableListener = new View.OnClickListener() {
    	public void onClick(View v) { 
    		if(deleteVariableListener != null){
        		callDeleteVariableListener(v);
    		}
    	}
	};
    private OnClickListener deleteVariableListener;
    
    private View.OnClickListener internalConfigureVariableListener = new View.OnClickListener() {
    	public void onClick(View v) { 
    		if(configureVariableListener != null){
        		callConfigureVariableListener(v);
    		}
    	}
	};
    private OnClickListener configureVariableListener;

    
	/**
	 * Acts only when a control with a panel is hosted and the panel is hidden; otherwise nothing
	 * changes. With animation the flip turns from 0 to -90 degrees and the lists of views to hide
	 * and show go to DisplayNextView; without it the swap happens at once.
	 */
	public void showConfiguration(boolean animate){
		if(control != null && config != null){
			if(config.getVisibility() == View.GONE){
				if(animate){
					applyRotation(0,-90, new View[] { control, variableLabel, deleteVariableButton, configureVariableButton}, new View[0], new View[] { config, variableLabel });
				}else{
					config.setVisibility(View.VISIBLE);
					control.setVisibility(View.GONE);
	
					this.deleteVariableButton.setVisibility(View.GONE);
					this.configureVariableButton.setVisibility(View.GONE);
				}
			}
		}
	}

	public void hideConfiguration(boolean animate){
		if(control != null && config != null){
			// The control being GONE is taken as the sign that the panel is open. The control
			// reads its settings back from the panel before any flip, so they are applied with or
			// without animation.
			if(control.getVisibility() == View.GONE){
			
				((Control)control).applyConfiguration(this);
				if(animate){
					applyRotation(0,90, new View[] { config, variableLabel },  new View[] { control, variableLabel, deleteVariableButton, configureVariableButton}, new View[0]);
				}else{
					config.setVisibility(View.GONE);
					control.setVisibility(View.VISIBLE);
					
					this.deleteVariableButton.setVisibility(View.VISIBLE);
					this.configureVariableButton.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * The visibility passed in is applied to the editing buttons. VISIBLE also hides the warning
	 * indicator and restores the editable background, any other value gives a transparent
	 * background. An empty slot only toggles its add button.
	 */
	public void changeRunMode(Model model, int visibility){
		if(this.control != null){
			deleteVariableButton.setVisibility(visibility);
			
			if(this.config != null){
				configureVariableButton.setVisibility(visibility);			
			}
				
			if(visibility == View.VISIBLE){
				warningIndicator.setVisibility(View.GONE);
			}
			setVisibility(View.VISIBLE);
			if(visibility == View.VISIBLE){
				setBackgroundResource(R.drawable.editablevariable);
			}
			else{
				setBackgroundColor(Color.TRANSPARENT);
			}			
		}else{
			addVariableButton.setVisibility(visibility);
		}
	}
	
	private void applyRotation(float start, float end, View[] viewsToRemove, View[] viewsToInstantiateImmediately, View[] viewsToInstantiateDelayed) {
		// Find the center of the container
		final float centerX = getWidth() / 2.0f;
		final float centerY = getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Flip3dAnimation rotation = new Flip3dAnimation(start, end, centerX, centerY);
		rotation.setDuration(Flip3dAnimation.NORMAL_DURATION);
		// Keeping the end transform stops the view from snapping back to its unrotated state
		// before the listener swaps the views.
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(this, viewsToRemove, viewsToInstantiateImmediately, viewsToInstantiateDelayed));


		((SharedVariableViewerActivity)this.getContext()).setTouchEnabled(false);
		startAnimation(rotation);
	}
	

	public void setLabel(CharSequence label){
		variableLabel.setText(label);
	}
	
    private Button addVariableButton;
    private ImageButton deleteVariableButton;
    private ImageButton configureVariableButton;
    private ImageView warningIndicator;
    private TextView variableLabel;	
    private View control = null;
    private View config = null;
}
