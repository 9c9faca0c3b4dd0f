package com.ni.labview.SharedVariableViewer.screens;

import com.ni.labview.SharedVariableViewer.Model;

/**
 * This class provides the interface for all Screen classes, the objects that
 * start with an <b>empty</b> screen, and are responsible for things like
 * 
 * Creating the ModelView objects used in their screen.
 * 
 * Creating the user interface(layout) for their screen.
 * 
 * Adding the ModelViews into their layout.
 * 
 * Determining which sub-layout to put the ModelViews in.
 * 
 * Updating their screen based on events passed in from the controller.
 * 
 * Screens do the drawing.
 * 
 */

public abstract class Screen
{
	protected boolean initialized = false;
	protected Model model = null;
	protected Model.ScreenType screenType = null;

	protected Screen(Model aModel)
	{
		model = aModel;
	}

	/**
	 * Create the object that describes the user layout for this screen.
	 */
	public abstract void setupControls();

	/**
	 * Update any controls that are in this layout.
	 */
	public abstract void updateControls();

	/**
	 * Default method to redraw the current screen.
	 */
	public void refreshLayout()
	{

	}

	/**
	 * Redraw the current screen in a new layout style.
	 */
	public void setupScreen()
	{
		// The first call builds the controls. Later calls only refresh and update them, until
		// invalidateActivity forces a full rebuild.
		if (!initialized)
		{
			setupControls();
			initialized = true;
		}
		else
		{
			refreshLayout();
			updateControls();
		}
	}

	public Model.ScreenType getScreenType()
	{
		return screenType;
	}

	/**
	 * Makes the next setupScreen call run setupControls again, for example after a fresh view has
	 * been inflated.
	 */
	public void invalidateActivity()
	{
		initialized = false;
	}

}
