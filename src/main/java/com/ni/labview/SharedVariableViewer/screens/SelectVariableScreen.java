/*
 * Builds and runs a screen whose view flipper holds panes for choosing a server, adding a shared
 * variable or web service, browsing a server's variables and picking a control for a widget slot.
 * The screen, its inflated view, its controllers and the variable list adapter live in static
 * fields, are created on first use by the build methods, and are reused until clearStaticFields
 * drops them. buildScreen first calls applyLayout, which sets the content view, sizes the flipper
 * and attaches the list adapters, then calls setupScreen. setupControls connects each pane's
 * widgets to that pane's controller. updateControls refreshes only the variable or control pane,
 * depending on the model's current pane, and the variable names come from the main controller's
 * list for the current connection.
 */
package com.ni.labview.SharedVariableViewer.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ni.labview.SharedVariableViewer.Controller;
import com.ni.labview.SharedVariableViewer.Model;
import com.ni.labview.SharedVariableViewer.R;
import com.ni.labview.SharedVariableViewer.Variable;
import com.ni.labview.SharedVariableViewer.VariableManager;
import com.ni.labview.SharedVariableViewer.controllers.AddSharedVariablePaneController;
import com.ni.labview.SharedVariableViewer.controllers.AddWebServicePaneController;
import com.ni.labview.SharedVariableViewer.controllers.SelectControlPaneController;
import com.ni.labview.SharedVariableViewer.controllers.SelectServerPaneController;
import com.ni.labview.SharedVariableViewer.controllers.SelectVariablePaneController;
import com.ni.labview.SharedVariableViewer.controllers.SelectVariableScreenController;
import com.ni.labview.SharedVariableViewer.controls.Gauge;
import com.ni.labview.SharedVariableViewer.controls.Graph;
import com.ni.labview.SharedVariableViewer.controls.LedControl;
import com.ni.labview.SharedVariableViewer.controls.NumericControl;
import com.ni.labview.SharedVariableViewer.utils.VariableInfo;
import com.ni.labview.SharedVariableViewer.utils.VariableList;
import com.ni.labview.SharedVariableViewer.utils.Widget;
import com.ni.labview.SharedVariableViewer.views.EnablingEditText;
import com.ni.labview.SharedVariableViewer.views.VariableListAdapter;

import java.util.ArrayList;

/**
 * Only one instance exists at a time; it is reached through buildScreen, and the static fields
 * below hold state that lasts across calls.
 */
public class SelectVariableScreen extends Screen
{
	/**
	 * Private so that buildScreen is the only way to create the screen, which keeps theScreen a
	 * single instance.
	 */
	private SelectVariableScreen(Model theModel)
	{
		super(theModel);
		screenType = Model.ScreenType.SelectVariable;
	}

	/**
	 * The instance is created only once, but applyLayout and setupScreen run on every call, so
	 * each call sets the content view again and reapplies the adapters and sizes.
	 */
	public static Screen buildScreen(Model theModel)
	{
		if (theScreen == null)
		{
			theScreen = new SelectVariableScreen(theModel); 
		}
		applyLayout(theModel);
		theScreen.setupScreen();
		return theScreen;
	}
	
	/**
	 * The model argument is used only when the controller is first created; later calls return the
	 * existing controller even if they pass another model.
	 */
	public static Controller buildController(Model theModel)
	{
		if (theController == null)
		{
			theController = new SelectVariableScreenController(theModel); 
		}
		return theController;
	}
	
	/**
	 * Each pane controller getter follows the same lazy pattern as buildController, so every
	 * caller in this class shares one controller per pane.
	 */
	public static Controller buildSelectServerPaneController(Model theModel)
	{
		if (theSelectServerPaneController == null)
		{
			theSelectServerPaneController = new SelectServerPaneController(theModel); 
		}
		return theSelectServerPaneController;
	}

	public static Controller buildAddSharedVariablePaneController(Model theModel)
	{
		if (theAddSharedVariablePaneController == null)
		{
			theAddSharedVariablePaneController = new AddSharedVariablePaneController(theModel); 
		}
		return theAddSharedVariablePaneController;
	}

	public static Controller buildAddWebServicePaneController(Model theModel)
	{
		if (theAddWebServicePaneController == null)
		{
			theAddWebServicePaneController = new AddWebServicePaneController(theModel); 
		}
		return theAddWebServicePaneController;
	}

	public static Controller buildSelectVariablePaneController(Model theModel)
	{
		if (theSelectVariablePaneController == null)
		{
			theSelectVariablePaneController = new SelectVariablePaneController(theModel); 
		}
		return theSelectVariablePaneController;
	}

	public static Controller buildSelectControlPaneController(Model theModel)
	{
		if (theSelectControlPaneController == null)
		{
			theSelectControlPaneController = new SelectControlPaneController(theModel); 
		}
		return theSelectControlPaneController;
	}

	/**
	 * The same adapter is attached to variable_list in applyLayout and refilled in
	 * updateSelectVariablePaneControls, so refilling it changes what that list shows.
	 */
	public static ArrayAdapter<String> buildSelectVariableList(Model theModel)
	{
		Activity context = theModel.getActivity();
		if (theSelectVariableList == null)
		{
			theSelectVariableList = new VariableListAdapter(context);
		}
		return theSelectVariableList;
	}
		
	/**
	 * The inflated view is reused, so widget state and listeners already set on it remain after
	 * this call.
	 */
	public static void applyLayout(Model theModel)
	{
		Activity context = theModel.getActivity();
		if  (theView == null)
		{
			initializeLayout(theModel);
		}
		context.setContentView(theView);
		
        Display theDisplay = context.getWindowManager().getDefaultDisplay();
        int theWidth = theDisplay.getWidth();
        int theHeight = theDisplay.getHeight();
		
		RelativeLayout.LayoutParams params;
		// Split layouts give the flipper 40% of the long axis, but never less than 576 px. A
		// 1280-wide landscape display gives 0.4 * 1280 = 512, which is raised to 576; a 1920-wide
		// one gives 768. Otherwise the flipper fills its parent.
		if (theModel.deviceSupportsMultipleLayouts())
		{
			if (theModel.getCurrentOrientation().equals(Model.ScreenOrientation.Landscape))
			{
				params = new RelativeLayout.LayoutParams(Math.max(576, (int)(0.4 * theWidth)), RelativeLayout.LayoutParams.FILL_PARENT);
			}
			else
			{
				params =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, Math.max(576, (int)(0.4 * theHeight)));
			}
		}
		else
		{
			params =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		}
		View selectFlipper = context.findViewById(R.id.select_flipper);
		selectFlipper.setLayoutParams(params);
		
		ListView theDemoServers = (ListView)context.findViewById(R.id.demo_server_list);
		// All three server lists take their adapters from the one select-server pane controller,
		// which is created on the first of these calls.
		theDemoServers.setAdapter(((SelectServerPaneController)(buildSelectServerPaneController(theModel))).buildDemoServerList(theModel));
		
		ListView theRecentWebServices    = (ListView)context.findViewById(R.id.recent_ws_list);
		theRecentWebServices.setAdapter(((SelectServerPaneController)(buildSelectServerPaneController(theModel))).buildRecentWebServiceList(theModel));

		ListView theRecentSharedVariables    = (ListView)context.findViewById(R.id.recent_sv_list);
		theRecentSharedVariables.setAdapter(((SelectServerPaneController)(buildSelectServerPaneController(theModel))).buildRecentSharedVariableList(theModel));

		ListView theServerVariables = (ListView)context.findViewById(R.id.variable_list);
		theServerVariables.setAdapter(buildSelectVariableList(theModel));
	}
	
	/**
	 * Inflates without a parent, so the view's root layout params come from the XML alone until
	 * setContentView attaches it.
	 */
	public static void initializeLayout(Model theModel)
	{
		Activity context = theModel.getActivity();
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		theView = inflater.inflate(context.getResources().getXml(R.layout.select_variable), null);
		
		// A screen built earlier still refers to the old view, so it is told through
		// invalidateActivity once a new view replaces it.
		if (theScreen != null)
		{
			theScreen.invalidateActivity();
		}
	}
	
	/**
	 * Transitions come first, then each pane's listeners with its own controller, and
	 * refreshLayout runs last so the widget board image is shown once setup is done.
	 */
	@Override
	public void setupControls()
	{
		Activity context = model.getActivity();
		addTransitions();
		setupSelectServerPaneControls(context, buildSelectServerPaneController(model));
		setupAddSharedVariablePaneControls(context, buildAddSharedVariablePaneController(model));
		setupAddWebServicePaneControls(context, buildAddWebServicePaneController(model));
		setupSelectVariablePaneControls(context, buildSelectVariablePaneController(model));
		setupSelectControlPaneControls(context, buildSelectControlPaneController(model));

		refreshLayout();
	}
	
	/**
	 * findViewById returns null when the current content view has no widgetboard_image, and in
	 * that case nothing is drawn.
	 */
	@Override
	public void refreshLayout()
	{
		Activity context = model.getActivity();
       	ImageView theLayout = (ImageView)context.findViewById(R.id.widgetboard_image);
       	if (theLayout != null)
       	{
       		theLayout.setImageBitmap(model.getCurrentLayoutBitmap());
       	}
	}

	/**
	 * The server and add panes are not refreshed here; only the variable and control panes depend
	 * on model state that changes.
	 */
	@Override
	public void updateControls()
	{
		if (model.getCurrentSelectVariablePane() == SelectVariableScreenController.Pane.SelectVariable)
		{
			updateSelectVariablePaneControls();
		}
		else if (model.getCurrentSelectVariablePane() == SelectVariableScreenController.Pane.SelectControl)
		{
			updateSelectControlPaneControls();
		}
	}
	
	/**
	 * Both animations are initialized with the flipper's current size. The model's main controller
	 * is cast to AnimationListener and hears the end of each outgoing slide, so it must implement
	 * that interface or the cast throws.
	 */
	private void addTransitions()
	{
		Activity context = model.getActivity();
		ViewFlipper theFlipper = (ViewFlipper)context.findViewById(R.id.select_flipper);
		// RELATIVE_TO_SELF -1.0 is one full pane width. The outgoing pane slides from 0 to the
		// left edge, and the incoming one slides in from the right.
		TranslateAnimation outAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		TranslateAnimation inAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		inAnimation.initialize(theFlipper.getWidth(), theFlipper.getHeight(), theFlipper.getWidth(), theFlipper.getHeight());
		inAnimation.setDuration(Model.STD_ANIM_TIME);
		outAnimation.initialize(theFlipper.getWidth(), theFlipper.getHeight(), theFlipper.getWidth(), theFlipper.getHeight());
		outAnimation.setDuration(Model.STD_ANIM_TIME);
		outAnimation.setAnimationListener((Animation.AnimationListener)model.getController());
		theFlipper.setInAnimation(inAnimation);
		theFlipper.setOutAnimation(outAnimation);
	}
	
	/**
	 * The edit and delete buttons use the static server pane controller rather than the parameter;
	 * setupControls passes that same object. The empty views appear in place of the recent lists
	 * when their adapters have no items.
	 */
	private void setupSelectServerPaneControls(Activity context, Controller theController)
	{
		View theCancelButton = context.findViewById(R.id.cancel_select_server);
		theCancelButton.setOnClickListener(theController);
		
		ListView theDemoServerList = (ListView)context.findViewById(R.id.demo_server_list);
		theDemoServerList.setOnItemClickListener((AdapterView.OnItemClickListener)theController);

		ListView theRecentWebServiceList = (ListView)context.findViewById(R.id.recent_ws_list);
		theRecentWebServiceList.setOnItemClickListener((AdapterView.OnItemClickListener)theController);
		theRecentWebServiceList.setOnItemLongClickListener((AdapterView.OnItemLongClickListener)theController);
		theRecentWebServiceList.setEmptyView(context.findViewById(R.id.empty_ws_list));

		ListView theRecentSharedVariableList = (ListView)context.findViewById(R.id.recent_sv_list);
		theRecentSharedVariableList.setOnItemClickListener((AdapterView.OnItemClickListener)theController);
		theRecentSharedVariableList.setOnItemLongClickListener((AdapterView.OnItemLongClickListener)theController);
		theRecentSharedVariableList.setEmptyView(context.findViewById(R.id.empty_sv_list));
		
		Button theEditServers = (Button)context.findViewById(R.id.edit_server_list);
		theEditServers.setOnClickListener(theSelectServerPaneController);

		Button theDeleteSelected = (Button)context.findViewById(R.id.delete_selected);
		theDeleteSelected.setOnClickListener(theSelectServerPaneController);
	}

	/**
	 * The key listener cast needs the controller passed here to be an
	 * AddSharedVariablePaneController.
	 */
	private void setupAddSharedVariablePaneControls(Activity context, Controller theController)
	{
		Button theConnectButton = (Button)context.findViewById(R.id.connect_sharedvariable_button);
		theConnectButton.setOnClickListener(theController);

		EnablingEditText theHostEditText = (EnablingEditText)context.findViewById(R.id.edit_sharedvariable_url);
		theHostEditText.initialize(context, theConnectButton);
		theHostEditText.setOnKeyListener((AddSharedVariablePaneController)theController);
		
		View theCancelButton = context.findViewById(R.id.cancel_add_sharedvariable);
		theCancelButton.setOnClickListener(theController);
	
		// Both add panes contain a view with the id server_help, so the lookup is scoped to this
		// pane; LinkMovementMethod makes the links in its text clickable.
		TextView theHelpLink = (TextView)context.findViewById(R.id.add_sharedvariable_pane).findViewById(R.id.server_help);
		theHelpLink.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void setupAddWebServicePaneControls(Activity context, Controller theController)
	{
		Button theConnectButton = (Button)context.findViewById(R.id.connect_added_webservice_button);
		theConnectButton.setOnClickListener(theController);

		EnablingEditText theHostEditText = (EnablingEditText)context.findViewById(R.id.edit_webservice_url);
		theHostEditText.initialize(context, theConnectButton);
		theHostEditText.setOnKeyListener((AddWebServicePaneController)theController);
		
		// The port field uses the same key listener as the host field, so the controller handles
		// keys from both.
		View thePortEditText = context.findViewById(R.id.edit_server_port);
		thePortEditText.setOnKeyListener((AddWebServicePaneController)theController);
		
		View theCancelButton = context.findViewById(R.id.cancel_add_webservice);
		theCancelButton.setOnClickListener(theController);
	
		TextView theHelpLink = (TextView)context.findViewById(R.id.add_webservice_pane).findViewById(R.id.server_help);
		theHelpLink.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void setupSelectVariablePaneControls(Activity context, Controller theController)
	{
		View theCancelButton = context.findViewById(R.id.cancel_select_variable);
		theCancelButton.setOnClickListener(theController);
		
		ListView theVariableList = (ListView)context.findViewById(R.id.variable_list);
		theVariableList.setOnItemClickListener((AdapterView.OnItemClickListener)theController);

		Button theRefreshList = (Button)context.findViewById(R.id.refresh_list);
		theRefreshList.setOnClickListener(theController);
	}
	
	/**
	 * Icons are matched to buttons by index, so theIconBitmaps must keep the order of
	 * theImageButtonIds. The numeric icon starts with the Float64 look and is replaced for each
	 * widget in updateSelectControlPaneControls.
	 */
	private void setupSelectControlPaneControls(Activity context, Controller theController)
	{
		View theCancelButton = context.findViewById(R.id.cancel_select_control);
		theCancelButton.setOnClickListener(theController);
	
		int[] theImageButtonIds  = {R.id.numeric, R.id.gauge, R.id.graph, R.id.led};
		Bitmap[] theIconBitmaps  = new Bitmap[theImageButtonIds.length];
		theIconBitmaps[0] = NumericControl.getBitmap(context, Variable.Type.kVariableType_Float64);
		theIconBitmaps[1] = Gauge.getBitmap(context);
		theIconBitmaps[2] = Graph.getBitmap(context);
		theIconBitmaps[3] = LedControl.getBitmap(context);
		for (int i = 0; i < theImageButtonIds.length; i++)
		{
			ImageButton theControlImageButton = (ImageButton)context.findViewById(theImageButtonIds[i]);
			theControlImageButton.setImageBitmap(theIconBitmaps[i]);
			theControlImageButton.setOnClickListener(theController);
		}
	}
	
	/**
	 * Clears and refills the shared adapter, then decides whether the refresh button is shown. It
	 * stays hidden for connections starting with the demo prefix and for the top-level list of the
	 * two categories. addVariableNames may end the screen on a network error before this runs.
	 */
	public void updateSelectVariablePaneControls()
	{
		ArrayAdapter<String> theVariables  = buildSelectVariableList(model);
		theVariables.clear();
        addVariableNames(model, theVariables);

        Activity context = model.getActivity();
        Button theRefreshButton = (Button)context.findViewById(R.id.refresh_list);
        if (theRefreshButton != null)
        {
        	// The literal holds two escaped backslashes, so the prefix checked is demo: followed
        	// by two backslashes.
        	boolean hasBrowsableChildren = !model.getCurrentConnection().startsWith("demo:\\\\");
        	// The top level only lists the two server categories, so there is nothing to refresh
        	if (theVariables.getCount() == 2 &&
        		theVariables.getItem(0).equals("Shared Variables") &&
        		theVariables.getItem(1).equals("Web Services"))
        	{
        		hasBrowsableChildren = false;
        	}
        	// GONE removes the button from layout, so the space it used is freed.
        	theRefreshButton.setVisibility(hasBrowsableChildren ? View.VISIBLE : View.GONE);
        }
	}
	
	/**
	 * Finds the slot being edited by reference equality in WidgetBoard.layouts and uses its index
	 * into the current page's widgets. The model's update position must be one of those layouts,
	 * because otherwise the index stays -1. A widget with no data type is treated as a String.
	 */
	public void updateSelectControlPaneControls()
	{
		Widget thePlacedWidget = null;
		int theWidgetIndex = -1;
		for (int i = 0; i < WidgetBoard.layouts.length; i++)
		{
			if (WidgetBoard.layouts[i] == model.getUpdateWidgetPosition())
			{
				theWidgetIndex = i;
				break;
			}
		}
		thePlacedWidget = model.getCurrentWidgetPage().getWidgets()[theWidgetIndex];
		Variable.Type theVariableType = thePlacedWidget.getDataType();
		if (theVariableType == null)
		{
			theVariableType = Variable.Type.kVariableType_String;
		}
		// INVISIBLE keeps each hidden button's space, so the buttons shown stay in fixed places.
		// String shows only numeric; Boolean shows numeric, graph and LED; numeric types show
		// numeric, gauge and graph.
		int[] theImageButtonIds  = {R.id.numeric, R.id.gauge, R.id.graph, R.id.led};
		for (int i = 0; i < theImageButtonIds.length; i++)
		{
			ImageButton theControlImageButton = (ImageButton)model.getActivity().findViewById(theImageButtonIds[i]);
			switch (theImageButtonIds[i])
			{
				case R.id.numeric:
					theControlImageButton.setVisibility(View.VISIBLE);
					theControlImageButton.setImageBitmap(NumericControl.getBitmap(model.getActivity(), theVariableType));
					break;
				case R.id.gauge:
					boolean hideGauge = (theVariableType == Variable.Type.kVariableType_String) || (theVariableType == Variable.Type.kVariableType_Boolean);
					theControlImageButton.setVisibility(hideGauge ? View.INVISIBLE : View.VISIBLE);
					break;
				case R.id.graph:
					boolean hideGraph = (theVariableType == Variable.Type.kVariableType_String);
					theControlImageButton.setVisibility(hideGraph ? View.INVISIBLE : View.VISIBLE);
					break;
				case R.id.led:
					boolean hideLed = (theVariableType != Variable.Type.kVariableType_Boolean);
					theControlImageButton.setVisibility(hideLed ? View.INVISIBLE : View.VISIBLE);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Does nothing when the controller has no list for the current connection. A variable becomes
	 * a two-line entry such as a name followed by Numeric; other browse items show only their
	 * name.
	 */
	private static void addVariableNames(Model theModel, ArrayAdapter<String> theList)
	{
		Activity context = theModel.getActivity();
		VariableList theVariableNames = theModel.getController().getVariableList(theModel.getCurrentConnection());
		if (theVariableNames != null)
		{
		  ArrayList<VariableInfo> theResources = theVariableNames.getVariables(); 
		  if (theResources.size() > 0)
		  {
			  for (int i = 0; i < theResources.size(); i++)
			  {
		          VariableInfo theResource = theResources.get(i);
		          if ("kVariableBrowseItemType_Variable".equals(theResource.getBrowseType()))
		          {
		        	  theList.add(theResource.getName() + "\n" + displayTypeName(theResource.getType()));
		          }
		          else
		          {
		        	  theList.add(theResource.getName()); 
		          }
			  }
		  }
		  else if (theVariableNames.getError() == VariableManager.Error.kVariableManagerError_Network)
		  {
			  showConnectionErrorDialog(context);
			  theModel.clearCachedVariableList(theModel.getCurrentConnection()); 
			  theModel.getController().finishCurrentScreen(Model.Reason.Cancelled);
		  }
		  else if (theVariableNames.getError() == VariableManager.Error.kVariableManagerError_MalformedResponse)
		  {
			  theList.add(context.getResources().getString(R.string.placeholder_variable_malformed));
		  }
		  else
		  {
			  theList.add(context.getResources().getString(R.string.placeholder_variable_notsupported));
		  }
	    }
	}
	
	/**
	 * The integer and floating types all map to Numeric; for example Int16 gives Numeric. Any type
	 * not listed throws IllegalArgumentException, which stops addVariableNames while the list is
	 * being filled.
	 */
	private static String displayTypeName(Variable.Type theVariableType)
	{
		switch(theVariableType)
		{
		    case kVariableType_String:
		    	return "String";
		    case kVariableType_Boolean:
		    	return "Boolean";
			case kVariableType_UInt8:
			case kVariableType_UInt16:
			case kVariableType_UInt32:
			case kVariableType_UInt64:
			case kVariableType_Int8:
			case kVariableType_Int16:
			case kVariableType_Int32:
			case kVariableType_Int64:
			case kVariableType_Float32:
			case kVariableType_Float64:
				return "Numeric";
		    default:
				throw new IllegalArgumentException();
		}
	}
	
	/**
	 * After this, the next build call creates a new screen, view, controller and adapter instead
	 * of reusing the old ones.
	 */
	public static void clearStaticFields()
	{
		theScreen                     = null;
		theView                       = null;
		theController                 = null;
		theSelectServerPaneController = null;
		theAddSharedVariablePaneController    = null;
		theAddWebServicePaneController    = null;
		theSelectVariablePaneController    = null;
		theSelectControlPaneController    = null;
		theSelectVariableList         = null;
	}
	
	/**
	 * Reads the browse path from the select-variable pane controller; the model from
	 * Model.buildModel is used only if that controller does not exist yet.
	 */
	public static String[] getVariableBrowseHistory()
	{
    	return ((SelectVariablePaneController)(SelectVariableScreen.buildSelectVariablePaneController(Model.buildModel()))).getPathHistory();
	}

	public static void setVariableBrowseHistory(String[] theHistory)
	{
		((SelectVariablePaneController)(SelectVariableScreen.buildSelectVariablePaneController(Model.buildModel()))).setPathHistory(theHistory);
	}
	
    /**
     * The neutral OK button has no listener, so pressing it only dismisses the dialog.
     */
    public static void showConnectionErrorDialog(Activity context)
    {
    	AlertDialog.Builder theDialog = new AlertDialog.Builder(context);
		theDialog.setTitle(R.string.connection_error_title); 
		TextView theText = new TextView(context);
		theText.setText(R.string.connection_error);
		theDialog.setView(theText);
		theDialog.setNeutralButton(R.string.ok, null);
		theDialog.create();
		theDialog.show();
    }
    
	/**
	 * Null until buildSelectVariableList first runs and again after clearStaticFields.
	 */
	protected static ArrayAdapter<String> theSelectVariableList;
    
	/**
	 * Shared by all callers of this class and null until the matching build or initializeLayout
	 * call; clearStaticFields resets each one.
	 */
	protected static Screen     theScreen;
	protected static View       theView;
	protected static Controller theController;
	protected static Controller theSelectServerPaneController;
	protected static Controller theAddSharedVariablePaneController;
	protected static Controller theAddWebServicePaneController;
	protected static Controller theSelectVariablePaneController;
	protected static Controller theSelectControlPaneController;    
}
