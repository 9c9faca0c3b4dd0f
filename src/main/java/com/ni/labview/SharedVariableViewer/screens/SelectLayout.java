package com.ni.labview.SharedVariableViewer.screens;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.ni.labview.SharedVariableViewer.Controller;
import com.ni.labview.SharedVariableViewer.Model;
import com.ni.labview.SharedVariableViewer.R;
import com.ni.labview.SharedVariableViewer.controllers.SelectLayoutController;
import com.ni.labview.SharedVariableViewer.utils.HelpInfo;
import com.ni.labview.SharedVariableViewer.views.HelpView;
import com.ni.labview.SharedVariableViewer.views.LicenseView;

public class SelectLayout extends Screen
{
	/**
	 * These statics persist across buildScreen and buildController calls until clearStaticFields
	 * resets them.
	 */
	protected static Screen theScreen = null;
	protected static View theView = null;
	protected static Controller theController = null;

	/**
	 * One help bubble per layout template, in template order; getHelpInfo filters this list by
	 * availability.
	 */
	private static HelpInfo[] helpInfo = { new HelpInfo(R.id.layouttemplate1,
		R.string.layout1_help, HelpInfo.DIRECTION_BOTTOMLEFT), new HelpInfo(R.id.layouttemplate2,
		R.string.layout2_help, HelpInfo.DIRECTION_BOTTOMRIGHT), new HelpInfo(R.id.layouttemplate3,
		R.string.layout3_help, HelpInfo.DIRECTION_BOTTOMLEFT), new HelpInfo(R.id.layouttemplate4,
		R.string.layout4_help, HelpInfo.DIRECTION_BOTTOMRIGHT) };

	private SelectLayout(Model aModel)
	{
		super(aModel);
		screenType = Model.ScreenType.SelectLayout;
	}

	public static Screen buildScreen(Model aModel)
	{
		if (theScreen == null)
		{
			theScreen = new SelectLayout(aModel);
		}
		// The content view must be set before setupScreen, because setupControls looks its views
		// up through activity.findViewById.
		applyLayout(aModel);
		theScreen.setupScreen();
		return theScreen;
	}

	public static Controller buildController(Model aModel)
	{
		if (theController == null)
		{
			theController = new SelectLayoutController(aModel);
		}
		return theController;
	}

	public static void applyLayout(Model aModel)
	{
		Activity activity = aModel.getActivity();
		// The inflated view is reused, so its orientation is fixed until initializeLayout runs
		// again or the statics are cleared.
		if (theView == null)
		{
			initializeLayout(aModel);
		}
		activity.setContentView(theView);
	}

	public static void initializeLayout(Model aModel)
	{
		Activity activity = aModel.getActivity();
		XmlResourceParser layout;
		LayoutInflater li = (LayoutInflater) activity
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (aModel.getCurrentOrientation().equals(Model.ScreenOrientation.Landscape))
		{
			layout = activity.getResources().getXml(
				R.layout.select_layout_landscape);
		}
		else
		{
			layout = activity.getResources().getXml(
				R.layout.select_layout_portrait);
		}
		theView = li.inflate(layout, null);
		layout.close();
		int layoutButtons[] = aModel.getAllWidgetLayouts();
		for (int i = 0; i < layoutButtons.length; i++)
		{
			View availableView = theView.findViewById(layoutButtons[i]);
			// Ids missing from this layout are skipped. GONE means unavailable layouts take no
			// space.
			if (availableView != null)
			{
				if (!aModel.isWidgetLayoutAvailable(layoutButtons[i]))
				{
					availableView.setVisibility(View.GONE);
				}
			}
		}
		// The existing screen's listeners and images belong to the old view, so the next
		// setupScreen must rebuild them.
		if (theScreen != null)
			theScreen.invalidateActivity();
	}

	@Override
	public void setupControls()
	{
		Activity activity = model.getActivity();
		int imageArray[] = model.getAvailableWidgetLayouts();
		for (int i = 0; i < imageArray.length; i++)
		{
			// Every available layout id must resolve to an ImageButton in the current content
			// view.
			ImageButton imageButton = (ImageButton) activity
				.findViewById(imageArray[i]);
			imageButton.setOnClickListener(model.getController());
			BitmapDrawable bd = (BitmapDrawable) imageButton.getDrawable();
			Display display = activity.getWindowManager().getDefaultDisplay();
			int screenWidth = display.getWidth();
			int screenHeight = display.getHeight();
			if (model.getCurrentOrientation().equals(
				Model.ScreenOrientation.Landscape))
			{
				// Integer math, dividing before multiplying. On an 800x480 display this gives
				// 266x180; in portrait at 480x800 it gives 192x266.
				imageButton.setImageBitmap(Bitmap.createScaledBitmap(bd
					.getBitmap(), screenWidth / 3,
					screenHeight / 8 * 3, false));
			}
			else
			{
				imageButton.setImageBitmap(Bitmap.createScaledBitmap(bd
					.getBitmap(), (int) (screenWidth / 2.5),
					screenHeight / 3, false));
			}
		}

		// Make sure the change layout button is not visible at the main menu
		View changeLayoutButton = activity
			.findViewById(R.id.change_layout_button);
		// INVISIBLE rather than GONE, so these buttons keep their place in the top menu.
		changeLayoutButton.setVisibility(View.INVISIBLE);
		View runButton = activity.findViewById(R.id.run);
		runButton.setVisibility(View.INVISIBLE);

		// Set up the controller for the help button on this layout.
		View helpButton = activity.findViewById(R.id.help);
		helpButton.setOnClickListener(model.getController());
		// Bring the top level button menu in front of any layout images. Widget
		// layout images are instantiated after the button menu is instantiated,
		// and so by default, the button menu moves behind the widget layouts.
		View topMenu = activity
			.findViewById(R.id.top_content);
		topMenu.bringToFront();
		// The license is shown on every full setup until the model reports it as created.
		if (!model.isLicenseCreated())
		{
			showHideLicenseAgreement();
		}

	}

	/**
	 * Retrieves the HelpInfo to display a single help bubble per available
	 * layout.
	 * 
	 * @return The array of HelpInfos for the available layouts.
	 */
	private HelpInfo[] getHelpInfo()
	{
		HelpInfo[] hi;
		int[] layouts = model.getAvailableWidgetLayouts();
		// When every layout is available, the shared static array is returned itself, so callers
		// must not modify it.
		if (layouts.length == helpInfo.length)
		{
			hi = helpInfo;
		}
		else
		{
			// Filtered entries keep helpInfo order. Any slot without a matching available id stays
			// null.
			hi = new HelpInfo[layouts.length];
			int j = 0;
			for (int i = 0; i < helpInfo.length; i++)
			{
				if (model.isWidgetLayoutAvailable(helpInfo[i].view_id))
				{
					hi[j] = helpInfo[i];
					j += 1;
				}
			}
		}
		return hi;
	}

	/**
	 * This only ever shows the bubbles. Its HelpInfo is fixed when the view is first created
	 * within the current layout.
	 */
	public void showHideHelp()
	{
		Activity activity = model.getActivity();
		RelativeLayout outerLayout = (RelativeLayout) activity
			.findViewById(R.id.full_screen_container);
		HelpView helpView = (HelpView) outerLayout.findViewById(R.id.layoutHelp);

		// If the help warning dialog has already been created, simply make it
		// visible
		if (helpView != null)
		{
			helpView.setVisibility(View.VISIBLE);
		}
		else
		{
			// Create the dialog, add it to the view, and add an id so we can
			// identify
			// it later.
			helpView = new HelpView(activity, model, getHelpInfo());
			outerLayout.addView(helpView);
			// The id lets later calls find and reuse this view instead of adding a duplicate.
			helpView.setId(R.id.layoutHelp);
			helpView.setVisibility(View.VISIBLE);
		}

	}
	
	public void showHideLicenseAgreement()
	{
		RelativeLayout outerLayout = (RelativeLayout) model.getActivity().findViewById(R.id.full_screen_container);
		LicenseView helpView = (LicenseView) outerLayout.findViewById(R.id.license);
		
		// If the license dialog has already been created, simply make it visible
		if (helpView != null)
		{
			helpView.setVisibility(View.VISIBLE);
		}
		else
		{
			// Create the dialog, add it to the view, and add an id so we can identify it later.
			helpView = new LicenseView(model.getActivity());
			outerLayout.addView(helpView);
			helpView.setId(R.id.license);
			helpView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void updateControls()
	{
	}

	/**
	 * The next build call then creates a fresh screen and controller and inflates a new view.
	 */
	public static void clearStaticFields()
	{
		theScreen = null;
		theController = null;
		theView = null;
	}
}
