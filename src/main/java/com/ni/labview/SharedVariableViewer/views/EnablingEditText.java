/*
 * EditText that keeps a companion view enabled exactly while the field holds text, re-checking on
 * every text change. The companion is set through initialize; until then text changes affect no
 * other view.
 */
package com.ni.labview.SharedVariableViewer.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class EnablingEditText extends EditText
{
	Activity activity = null;
	TextView textView = null;
	View viewToEnable = null;
	
	public EnablingEditText (Context context)
	{
		super (context);
		Init (context);
	}

	public EnablingEditText (Context context, AttributeSet attrs)
	{
		super (context, attrs);
		Init (context);
	}

	public EnablingEditText (Context context, AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
		Init (context);
	}

	private void Init (Context context)
	{
	}
	
	public void initialize (Activity activity, View viewToEnable)
	{	this.activity = activity;
		this.viewToEnable = viewToEnable;
	}

	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// Before initialize runs, viewToEnable is null and the change updates only the field
		// itself.
		if (viewToEnable != null)
			viewToEnable.setEnabled (getText().length() > 0);
	}
}
