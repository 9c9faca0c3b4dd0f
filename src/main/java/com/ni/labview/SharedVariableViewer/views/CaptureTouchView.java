/*
 * Full-screen overlay for zoom mode. It inflates the zoom layout to fill its parent and sends
 * every touch on itself to the model's handleTouchedView. It wires three buttons: done hides the
 * overlay and turns zoom off in both the WidgetBoardController and the model, help shows a help
 * overlay, and refresh is handled by the model's controller.
 */
package com.ni.labview.SharedVariableViewer.views;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ni.labview.SharedVariableViewer.Model;
import com.ni.labview.SharedVariableViewer.R;
import com.ni.labview.SharedVariableViewer.controllers.WidgetBoardController;
import com.ni.labview.SharedVariableViewer.utils.HelpInfo;

public class CaptureTouchView extends RelativeLayout implements OnClickListener
{	
	Model model = null;	
	/**
	 * Shared by all instances: a single callout that points at the done button and is drawn below
	 * and to its left.
	 */
	private static HelpInfo[] zoomModeHelpInfo =
		{	new HelpInfo (R.id.done, R.string.zoom_help, HelpInfo.DIRECTION_BOTTOMLEFT)
		};
	
	public CaptureTouchView (Model model)
	{
		super (model.getActivity());

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setLayoutParams (params);
		
		LayoutInflater inflater = (LayoutInflater)model.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate (R.layout.zoom, this);
		
		this.model = model;
		
		findViewById (R.id.done).setOnClickListener (this);
		findViewById (R.id.help).setOnClickListener (this);
		// Refresh clicks go straight to the model's controller and never reach this view's
		// onClick.
		findViewById (R.id.refresh).setOnClickListener (model.getController());
	}
	
	@Override
	public boolean onTouchEvent (MotionEvent event)
	{
		// Uses the model returned by Model.buildModel rather than the model field; the returned
		// boolean tells Android whether the touch was consumed.
		return Model.buildModel().handleTouchedView (this, event);
	}

	@Override
	public void onClick (View v)
	{
		if (v.getId() == R.id.done)
		{	setVisibility (View.GONE);
			((WidgetBoardController)model.getController()).zoom (false);
			model.setZoom (false);
		}
		
		if (v.getId() == R.id.help)
			showHideHelp();
	}
	
	private void showHideHelp ()
	{	Activity activity = model.getActivity();
		HelpView zoomHelpView = ((HelpView)activity.findViewById (R.id.zoomHelp));
		// The help view is created and given the zoomHelp id only on the first request; later
		// requests find it by that id and just make it visible again, because a tap on a HelpView
		// only hides it.
		if (zoomHelpView == null)
		{	zoomHelpView = new HelpView (activity, model, zoomModeHelpInfo);
			addView (zoomHelpView);
			zoomHelpView.bringToFront();
			zoomHelpView.setId (R.id.zoomHelp);
		}
		
		zoomHelpView.setVisibility (View.VISIBLE);
	}
}
