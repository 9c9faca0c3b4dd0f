/*
 * One board page: a name, a layout id (-1 until one is set) and a fixed array of six widgets.
 * getWidgets returns the array itself, so callers change widgets in place, and swapWidgets
 * reorders two slots without creating widgets.
 */
package com.ni.labview.SharedVariableViewer;

import com.ni.labview.SharedVariableViewer.utils.Widget;

public class WidgetPage 
{
	private String				_name		= "";
	private Widget[]      _widgets  = { new Widget(), new Widget(), new Widget(),
		new Widget(), new Widget(), new Widget()};	
	private int _layout = -1;
	
	public String getName() 
	{
		return _name;
	}

	public void setName(String mName) 
	{
		this._name = mName;
	}

	public Widget[] getWidgets() 
	{
		return _widgets;
	}
	
	public int getLayout() 
	{
		return _layout;
	}
	
	public void setLayout(int layout)
	{
		_layout = layout;
	}
	
	public void swapWidgets(int position1, int position2)
	{
		Widget temp = _widgets[position1];
		_widgets[position1] = _widgets[position2];
		_widgets[position2] = temp;
	}
	
	public boolean isWidgetBoardPopulated()
	{
		boolean populated = false;
		for (int i = 0; i < _widgets.length; i++)
		{
			// Only a control type above 0 counts as populated; a type of 0 or below does not.
			if (_widgets[i].getControlType() > 0)
			{
				populated = true;
				break;
			}
		}
		return populated;
	}
	
	public int[] getWidgetControlList()
	{
		// Control types in slot order, one per widget, so the default array gives six entries.
		int[] res = new int[_widgets.length];
		for (int i = 0; i < _widgets.length; i++)
		{
			res[i] = _widgets[i].getControlType();
		}
		return res;	
	}
}
