/*
 * Adapter for strings that may hold two lines separated by a newline. The first line goes into the
 * row's first TextView and the second into its second TextView, which is hidden when there is no
 * second line. getStringFromItem reads the first line back from a row view.
 */
package com.ni.labview.SharedVariableViewer.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ni.labview.SharedVariableViewer.R;

public class VariableListAdapter extends ArrayAdapter<String>
{
	public VariableListAdapter (Context context)
	{
		super (context, R.id.first_line);
	}

	@Override
	public View getView (int position, View convertView, ViewGroup parent)
	{
		// A new row is inflated on every call, and convertView is not reused.
		LinearLayout row = (LinearLayout)View.inflate (getContext(), R.layout.variable_list_row, null);
		// Only the first two parts are shown, so "a\nb\nc" displays a and b.
		String[] strings = getItem (position).split ("\n");
		TextView first = (TextView)row.getChildAt (0);
		first.setText (strings[0]);
		TextView second = (TextView)row.getChildAt (1);
		if (strings.length > 1)
			second.setText (strings[1]);
		else
			second.setVisibility (View.GONE);
		return row;
	}
	
	public static String getStringFromItem (View item)
	{	LinearLayout row = (LinearLayout)item;
		// A null item gives null instead of throwing.
		return row != null ? ((TextView)row.getChildAt (0)).getText().toString() : null;
	}
}
