package com.ni.labview.SharedVariableViewer.animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.ni.labview.SharedVariableViewer.SharedVariableViewerActivity;

/**
 * This class listens for the end of the first half of the animation.
 * It then posts a new action that effectively swaps the views when the container
 * is rotated 90 degrees and thus invisible.
 */
public class DisplayNextView implements Animation.AnimationListener {
	/**
	 * The view that is flipped. Touch is turned back on by EnableTransistionInViews once the
	 * second half of the flip ends.
	 */
	View rotater = null;
	View[] viewsOut = null;
	View[] viewsIn = null;
	EnableTransistionInViews makeInViewsVisible = null;
	
	/**
	* Use this constructor if you need a Flip after it happens
	* 
	* @param 	rotater	The view hosting the animation.  This is here
	* 					so this class can get the size and location of this view.
	* @param 	viewsOut			Views to make invisible. Use a zero length array 
	* 								to avoid this step.
	* @param 	viewsIn				Views to make visible. Use a zero length array 
	* 								to avoid this step.
	* @param 	viewsMakeVisibleAfterFlip	Views to make visible after the whole
	* 										flip is complete.  
	*										
	*/
	public DisplayNextView(View rotater, View[] viewsOut, View[] viewsIn, View[] viewsMakeVisibleAfterFlip) {
		this.rotater = rotater;
		this.viewsOut = viewsOut;
		this.viewsIn = viewsIn;
		// The view's context must be a SharedVariableViewerActivity or this cast throws. The
		// listener for the second half is built once here and reused on every flip.
		makeInViewsVisible = new EnableTransistionInViews((SharedVariableViewerActivity)rotater.getContext(), viewsMakeVisibleAfterFlip);
	}
	
    public void onAnimationEnd(Animation animation) {
    	// We need to post a new action that effectively swaps the views
    	// when the container is rotated 90 degrees and thus invisible.
    	rotater.post(new Runnable() {
    		public void run() {

		    	// Read when the posted action runs, so the size is the laid-out size. A width of
		    	// 480 gives centerX 240.
		    	float centerX = rotater.getWidth() / 2.0f;      // center of image
		    	float centerY = rotater.getHeight() / 2.0f;     // center of image
		    	
		        // Both arrays must be non-null; a zero-length array skips its loop.
		        for (int i = 0; i < viewsOut.length; i++) {
		    		viewsOut[i].setVisibility(View.GONE);
		    	}    	
		    	for (int i = 0; i < viewsIn.length; i++) {
		    		viewsIn[i].setVisibility(View.VISIBLE);
		    	}
		    	
	    		// The finished animation must be a Flip3dAnimation. The second half starts at the
	    		// negated end angle so the flip continues in the same direction. A first half
	    		// ending at 90 degrees starts this half at -90 and runs it to 0.
	    		Flip3dAnimation rotation = new Flip3dAnimation(-((Flip3dAnimation) animation).getToDegrees(), 0.0f, centerX, centerY);
		    	rotation.setDuration(Flip3dAnimation.NORMAL_DURATION);
		    	// Keeps the container at 0 degrees once the animation ends.
		    	rotation.setFillAfter(true);
		    	rotation.setInterpolator(new DecelerateInterpolator());
		    	// Touch comes back only when this second half ends, not when the first half does.
		    	rotation.setAnimationListener(makeInViewsVisible);
		    		
		    	// After returning from this method, the original rotation animation will 
		    	// be finished, and this will be backing the container View, until
		    	// we stop it with another animation.
		    	rotater.startAnimation(rotation);
    		}
    	});
    	
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }
}
