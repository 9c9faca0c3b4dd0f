/*
 * Passes each click's view to the stored VariableAdder's deleteVariable; a null deleter makes
 * clicks do nothing.
 */
package com.ni.labview.SharedVariableViewer.listeners;

import android.view.View;

public class DeleteVariableListener implements View.OnClickListener
{
	private VariableAdder deleter;
	
	public DeleteVariableListener(VariableAdder model)
	{
		deleter = model;
	}

	public void onClick(View self)
	{
		if (deleter != null)
			deleter.deleteVariable(self);
	}
}
