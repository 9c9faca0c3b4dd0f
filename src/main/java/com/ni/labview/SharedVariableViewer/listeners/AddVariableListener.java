/*
 * Hands each click to the stored VariableAdder's addVariable, passing along the view that was
 * clicked.
 */
package com.ni.labview.SharedVariableViewer.listeners;

import android.view.View;

public class AddVariableListener implements View.OnClickListener
{
	private VariableAdder adder;

	public AddVariableListener(VariableAdder model)
	{
		adder = model;
	}

	public void onClick(View self)
	{
		// A null adder makes clicks do nothing.
		if (adder != null)
		{
			adder.addVariable(self);
		}
	}
}
