/*
 * Routes clicks to a VariableAdder by the clicked view's id: the configure button starts
 * configuration and the submit button ends it.
 */
package com.ni.labview.SharedVariableViewer.listeners;

import android.view.View;

import com.ni.labview.SharedVariableViewer.R;

public class ConfigureVariableListener implements View.OnClickListener
{
	private VariableAdder configurer;

	public ConfigureVariableListener(VariableAdder model)
	{
		configurer = model;
	}

	public void onClick(View v)
	{
		if (configurer != null) 
		{
			switch (v.getId()) 
			{
			case R.id.configure_variable_button:
				configurer.startConfiguration(v);
				break;
			case R.id.submit_config:
				configurer.endConfiguration(v);
				break;
			// A view with any other id, or a null configurer, does nothing.
			default:
				break;
			}
		}
	}
}
