/*
 * Forwards each ViewPager page event unchanged to the WidgetBoardController given at construction.
 * A null controller is allowed: every callback checks for it and drops the event instead of
 * failing.
 */
package com.ni.labview.SharedVariableViewer.listeners;

import android.support.v4.view.ViewPager;

import com.ni.labview.SharedVariableViewer.controllers.WidgetBoardController;

public class PageChangeListener implements ViewPager.OnPageChangeListener
{
	private WidgetBoardController controller;
	
	public PageChangeListener(WidgetBoardController model)
	{
		controller = model;
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		if (controller != null)
			controller.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	public void onPageSelected(int position)
	{
		if (controller != null)
			controller.onPageSelected(position);
	}

	public void onPageScrollStateChanged(int state)
	{
		if (controller != null)
			controller.onPageScrollStateChanged(state);
	}
}
