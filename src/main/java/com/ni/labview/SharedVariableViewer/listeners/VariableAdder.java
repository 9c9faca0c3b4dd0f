/*
 * Callbacks that the add, configure and delete click listeners invoke, each receiving the clicked
 * view.
 */
package com.ni.labview.SharedVariableViewer.listeners;

import android.view.View;

public interface VariableAdder 
{
	public void addVariable(View self);
	public void startConfiguration(View self);
	public void endConfiguration(View self);
	public void deleteVariable(View self);
}
