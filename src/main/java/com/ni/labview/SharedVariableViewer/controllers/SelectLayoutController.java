package com.ni.labview.SharedVariableViewer.controllers;

import android.view.View;

import com.ni.labview.SharedVariableViewer.Controller;
import com.ni.labview.SharedVariableViewer.Model;
import com.ni.labview.SharedVariableViewer.R;
import com.ni.labview.SharedVariableViewer.screens.SelectLayout;

public class SelectLayoutController extends Controller {

	public SelectLayoutController(Model aModel) {
		super(aModel);
	}

	@Override
	public boolean HandleClick(View src) {
		if (src.getId() == R.id.help) {
			((SelectLayout)model.getScreen()).showHideHelp();
		} else {
			// The content description must be "LayoutConfig" followed by a number. "LayoutConfig3"
			// gives 3. Without that text the index throws, and a non-number makes parseInt throw.
			String layoutIndex = ((String)src.getContentDescription()).split("LayoutConfig")[1];
			
			// The board count is raised and the page's layout is set before the layout XML save
			// is started, so the save holds the chosen layout.
			model.increaseBoardCount();
			
			model.getCurrentWidgetPage().setLayout(Integer.parseInt(layoutIndex));
			new PersistThread(PersistType.LayoutXml).start();
			finishCurrentScreen(Model.Reason.LayoutSelected);
		}
		
		return true;
	}

}
