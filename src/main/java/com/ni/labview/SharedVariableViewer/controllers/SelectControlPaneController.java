package com.ni.labview.SharedVariableViewer.controllers;

import android.view.View;

import com.ni.labview.SharedVariableViewer.Model;
import com.ni.labview.SharedVariableViewer.R;

/**
 * This class controls the pane that lets users choose which user control to
 * show.
 */
public class SelectControlPaneController extends SelectVariableScreenController {

	public SelectControlPaneController(Model model) {
		super(model);
	}

	/**
	 * Cancel puts back the previous control; any other click uses the clicked view's id as the
	 * control. Either way the reason is WidgetSelected and the result is true.
	 */
	public boolean HandleClick(View target) {
		if (target.getId() == R.id.cancel_select_control) {
			model.setUpdateUserControl(model.getPreviousUserControl());
		} else {
			model.setUpdateUserControl(target.getId());
		}
		reason = Model.Reason.WidgetSelected;
		super.HandleClick(target);
		return true;
	}	

}
