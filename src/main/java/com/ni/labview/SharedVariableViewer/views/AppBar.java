/*
 * RelativeLayout that fills itself from the app_bar layout. Each of the three standard
 * constructors runs the matching superclass constructor and then Init, so the bar gets the same
 * children whether it is built in code or from XML.
 */
package com.ni.labview.SharedVariableViewer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.ni.labview.SharedVariableViewer.R;

public class AppBar extends RelativeLayout
{
	public AppBar (Context context)
	{
		super(context);
		Init(context);
	}

	public AppBar (Context context, AttributeSet attrs)
	{
		super(context, attrs);
		Init(context);
	}

	public AppBar (Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		Init(context);
	}

	private void Init (Context context)
	{
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated views as children of the bar itself.
        inflater.inflate(R.layout.app_bar, this);
	}
}
