/*
 * Drives the select-variable screen, whose panes sit in a ViewFlipper and are chosen by the
 * ordinal of the Pane enum. changeDisplayPane records the pane in the model, flips to it and
 * refreshes the controls of the variable or control pane. Back presses are mapped per pane, using
 * the variable pane controller's path stack to climb folders. A click finishes the screen in two
 * steps: finishPanes resets to the server pane and starts a slide, and onAnimationEnd closes the
 * screen once the slide ends, using the reason recorded earlier.
 */
package com.ni.labview.SharedVariableViewer.controllers;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import com.ni.labview.SharedVariableViewer.Controller;
import com.ni.labview.SharedVariableViewer.Model;
import com.ni.labview.SharedVariableViewer.R;
import com.ni.labview.SharedVariableViewer.screens.SelectVariableScreen;

public class SelectVariableScreenController extends Controller implements Animation.AnimationListener {
	
	/**
	 * The order must match the children of select_flipper, since each constant's ordinal is the
	 * child index shown; SelectServer is child 0 and SelectControl child 4.
	 */
	public enum Pane {
		SelectServer,
		AddSharedVariable,
		AddWebService,
		SelectVariable,
		SelectControl,
	};
	
	/* The reason this screen should be dismissed. */
	protected Model.Reason reason = null;

	private TranslateAnimation animation = null;
	/**
	 * Set only by finishPanes so that onAnimationEnd knows this slide should close the screen;
	 * cleared there so a later animation end does not close it again.
	 */
	private boolean finishPanes = false;
	
	public SelectVariableScreenController(Model model) {
		super(model);

		// Moves the view from its own position to one full width to the left, with no vertical
		// movement; this controller listens so onAnimationEnd runs when it ends.
		animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(Model.STD_ANIM_TIME);
		animation.setAnimationListener(this);
	}
	
	@Override
	public boolean HandleClick(View view) {
		int id = view.getId();
		
		// Only the four cancel buttons set Cancelled; any other view keeps the reason already
		// stored, and every click reaching this method starts finishing and reports handled.
		if  (
			 id == R.id.cancel_select_server
			|| id == R.id.cancel_add_sharedvariable
			|| id == R.id.cancel_add_webservice
			|| id == R.id.cancel_select_variable
			) {

			reason = Model.Reason.Cancelled;
		}
			
			finishPanes();
		
		return true;
	}
	
	public void changeDisplayPane(Pane nextPane) {
		Activity activity = model.getActivity();
		// Stored before the flipper lookup, so the model knows the pane even when the flipper is
		// not on screen.
		model.setCurrentSelectVariablePane(nextPane);
		ViewFlipper sViewFlipper = (ViewFlipper)activity.findViewById(R.id.select_flipper);
		if (sViewFlipper != null) {
			sViewFlipper.setDisplayedChild(nextPane.ordinal());
			SelectVariableScreen screen = (SelectVariableScreen)model.getScreen();
			switch (nextPane) {
			case SelectServer:
				break;
			case SelectVariable:
				screen.updateSelectVariablePaneControls();
				break;
			case SelectControl:
				screen.updateSelectControlPaneControls();
				break;
			default:
				break;
			}
		}
	}
	
	public void HandleBack() {
		switch (model.getCurrentSelectVariablePane()) {
			case SelectServer:
				reason = Model.Reason.Cancelled;
				// Leaving from the server pane cancels the screen and empties the variable pane
				// controller's path history first.
				SelectVariablePaneController svpc = (SelectVariablePaneController)SelectVariableScreen.buildSelectVariablePaneController(null);
				svpc.clearPathHistory();
				finishCurrentScreen(reason);
				break;
			case AddWebService:				
				model.getActivity().findViewById(R.id.edit_webservice_url).setVisibility(View.GONE);
				model.getActivity().findViewById(R.id.edit_server_port).setVisibility(View.GONE);
				this.hideSoftKeyboard(R.id.widgetboard_image,0);
				changeDisplayPane(Pane.SelectServer);
			case AddSharedVariable:
				model.getActivity().findViewById(R.id.edit_sharedvariable_url).setVisibility(View.GONE);
				changeDisplayPane(Pane.SelectServer);
				break;
			// From the variable or control pane, back pops one path and shows its list; with no
			// path left it returns to the server pane.
			case SelectVariable:
			case SelectControl:
				SelectVariablePaneController svpc1 = (SelectVariablePaneController)SelectVariableScreen.buildSelectVariablePaneController(null);
				String path = svpc1.getPreviousPath();
				if (path != null) 
				{
					model.setCurrentConnection(path);
					changeDisplayPane(Pane.SelectVariable);
				} 
				else 
				{
					changeDisplayPane(Pane.SelectServer);
				}
				break;
		default:
			break;
		}
	}
	
	private void finishPanes() {
		// The flag must be set before the animation starts, because the actual closing happens in
		// onAnimationEnd, not here.
		this.finishPanes = true;
		changeDisplayPane(Pane.SelectServer);
		View mViewFlipper = model.getActivity().findViewById(R.id.select_flipper);
		if (mViewFlipper != null) {
			mViewFlipper.setAnimation(animation);
		}
		animation.startNow();
	}
	
	/**
	 * Shows and focuses the URL fields when the add-variable or add-web-service pane is current.
	 * When finishing, finishPanes already switched to SelectServer, so those branches do not match
	 * and only the close block runs.
	 */
	public void onAnimationEnd(Animation animation) {
			Activity activity = model.getActivity();
			if (model.getCurrentSelectVariablePane() == Pane.AddSharedVariable) {
				View edittext = activity.findViewById(R.id.edit_sharedvariable_url);
				edittext.setVisibility(View.VISIBLE);
				edittext.requestFocus();
			}
			if (model.getCurrentSelectVariablePane() == Pane.AddWebService) {
				View edittext = activity.findViewById(R.id.edit_webservice_url);
				edittext.setVisibility(View.VISIBLE);
				edittext.requestFocus();
				activity.findViewById(R.id.edit_server_port).setVisibility(View.VISIBLE);
			}
				if (finishPanes) {
				finishPanes = false;
				SelectVariablePaneController svpc = (SelectVariablePaneController)SelectVariableScreen.buildSelectVariablePaneController(null);
				svpc.clearPathHistory();
				finishCurrentScreen(reason);
			}
	}

	public void onAnimationRepeat(Animation animation) { }

	public void onAnimationStart(Animation animation) { }

	@Override
	public void finishCurrentScreen(Model.Reason reason) {
		// Resets the flipper to the server pane before the base class finishes, so the screen
		// reopens on its first pane.
		changeDisplayPane(Pane.SelectServer);
		super.finishCurrentScreen(reason);
	}
}
