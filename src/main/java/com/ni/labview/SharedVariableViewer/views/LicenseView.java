package com.ni.labview.SharedVariableViewer.views;

import android.content.Context;
import android.content.res.Resources;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ni.labview.SharedVariableViewer.Model;
import com.ni.labview.SharedVariableViewer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** This view is made up of a EULA and two buttons, which are all stored in 'license_view.xml'.
 * If the accept button is clicked then it copies the EULA to the program
 * data directory and then switches to the SELECT LAYOUT screen. If the cancel button is clicked
 * the program quits. 
 */
public class LicenseView extends RelativeLayout implements OnClickListener
{
	Button accept = null;
	
	public LicenseView (Context context)
	{
		super(context);
		Init(context);
	}
	
	public LicenseView (Context context, AttributeSet attrs)
	{
		super(context, attrs);
		Init(context);
	}
	
	public LicenseView (Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		Init(context);
	}
	
	private void Init (Context context)
	{
        // Resources come from the model's activity, not from the passed context.
        Resources res = Model.buildModel().getActivity().getResources();
        
		LayoutInflater flater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		flater.inflate (R.layout.license_view, this);
		
		InputStream in = res.openRawResource (R.raw.eula);
		StringBuffer contents = new StringBuffer();
		try
		{	byte[] buffer = new byte[in.available()];
			int size;
			while ((size = in.read (buffer)) != -1)
				contents.append (new String (buffer, 0, size));
		}
		catch (java.io.IOException ex)	{}
		
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setLayoutParams (params);
		setBackgroundColor (0xff444444);
		
        TextView terms = (TextView)findViewById (R.id.terms);
		terms.setText (contents.toString());
        terms.setTextColor (HelpView.getCalloutTextColor());
        terms.setMovementMethod (new ScrollingMovementMethod());
		
		accept = (Button)findViewById (R.id.accept);
		accept.setOnClickListener (this);
		findViewById (R.id.cancel).setOnClickListener (this);
		// Accept is enabled only while the checkbox is checked.
		findViewById (R.id.checkbox).setOnClickListener (new OnClickListener()
		{
			@Override
			public void onClick (View view)
			{	if (((CheckBox)view).isChecked())
					accept.setEnabled (true);
				else
					accept.setEnabled (false);
			}
		});
	}
	
	@Override
	public void onClick (View v)
	{	switch (v.getId())
		{	case R.id.accept: 
				createLicenseFile();
				// After accepting, the view hides itself and the model switches to the
				// SelectLayout screen.
				setVisibility (View.GONE);
				Model.buildModel().gotoScreen (Model.ScreenType.SelectLayout);
				break;
			// Cancel finishes the activity.
			case R.id.cancel: Model.buildModel().getActivity().finish(); break;
		}
	}

	/** Copies the EULA from the resources folder to the program data
	 * directory.
	 */
	private void createLicenseFile ()
	{	Model model = Model.buildModel();
		
		boolean success = true;
		// The license file is copied only when the model reports it missing. Otherwise only the
		// launch file is written.
		if (model.isLicenseCreated() == false)
		{	// Create the license file from the raw 'eula' resource
			// Parent directories are created before the file. A failure in createNewFile is
			// ignored because FileOutputStream creates the file again.
			model.getDataDirectory().mkdirs();
			File licenseAgreementPath = model.getLicenseAgreementPath();
			try
			{	licenseAgreementPath.createNewFile();
			} catch (IOException e1) {}
			
			try
			{	InputStream istream = model.getActivity().getResources().openRawResource (R.raw.eula);
				OutputStream ostream = new FileOutputStream (licenseAgreementPath);
				// The whole resource is copied with a single read into a buffer sized by
				// available().
				byte[] buffer = new byte[istream.available()];
				istream.read (buffer);
				ostream.write (buffer);
				istream.close();
				ostream.close();
			} catch (IOException e)
			{
				// The launch file is written only when the license already existed or the copy
				// finished without an IOException.
				success = false;
			}
		}
		
		// Write the launch file once the license is in place
		if (success)
			model.writeLaunchFile();
	}
}
