/*
 * Animation listener that, once its animation ends, makes each view in its array visible and turns
 * touch back on through the activity. Start and repeat events are ignored.
 */
package com.ni.labview.SharedVariableViewer.animations;

import android.view.View;
import android.view.animation.Animation;

import com.ni.labview.SharedVariableViewer.SharedVariableViewerActivity;

public class EnableTransistionInViews implements Animation.AnimationListener {

	SharedVariableViewerActivity activity = null;
	View[] viewsIn = null;
	
	public EnableTransistionInViews(SharedVariableViewerActivity activity, View[] viewsIn) {
		super();
		this.activity = activity;
		this.viewsIn = viewsIn;
	}
	
	public void onAnimationEnd(Animation animation) {
		for (int i = 0; i < viewsIn.length; i++) {
    		viewsIn[i].setVisibility(View.VISIBLE);
    	}
		activity.setTouchEnabled(true);
    }
	
	public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }
	
}
