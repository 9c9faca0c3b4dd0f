/*
 * Main Android activity that rebuilds the viewer's state at startup and saves it again when the
 * app is paused or torn down. onCreate first reads SharedPreferences: the board layout XML, the
 * recent connection lists, the current board, the screen type, the zoomed widget and the running
 * flag. It then reads the per-instance Bundle: widget configuration and state, select-variable
 * form text and the browse history. Only after that does it switch screens through the Model,
 * filling UI fields once the target screen exists. onPause writes the preferences and
 * onSaveInstanceState writes the Bundle, both after flushing control data and putting the widgets
 * into landscape form.
 */
package com.ni.labview.SharedVariableViewer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.ni.labview.SharedVariableViewer.Model.Reason;
import com.ni.labview.SharedVariableViewer.Model.ScreenOrientation;
import com.ni.labview.SharedVariableViewer.Model.ScreenType;
import com.ni.labview.SharedVariableViewer.controllers.SelectVariableScreenController.Pane;
import com.ni.labview.SharedVariableViewer.controllers.WidgetBoardController;
import com.ni.labview.SharedVariableViewer.screens.SelectVariableScreen;
import com.ni.labview.SharedVariableViewer.screens.WidgetBoard;
import com.ni.labview.SharedVariableViewer.utils.VariablePageLayoutParser;
import com.ni.labview.SharedVariableViewer.utils.Widget;
import com.ni.labview.SharedVariableViewer.views.EnablingEditText;

import java.util.List;

public class SharedVariableViewerActivity extends Activity 
{
	/**
	 * Used here to split each stored recent-connection string into one entry per line, so "a\nb"
	 * yields the two entries "a" and "b".
	 */
	public static final String variableListSeparator = "\n";
	Model model = null;
	/**
	 * While false, dispatchTouchEvent swallows every touch before any view sees it; it is changed
	 * only through setTouchEnabled.
	 */
	private boolean        mTouchEnabled              = true;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// The model has to exist and be initialized before anything below reads preferences,
		// restores boards or switches screens.
		model = Model.buildModel();
		model.initialize(this);
		
		// Devices that cannot switch layouts get a fixed orientation that ignores the rotation
		// sensor.
		if (!model.deviceSupportsMultipleLayouts())
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		}
		
		// Default when no preferences exist or no board is restored from them.
		ScreenType desiredScreenType = ScreenType.SelectLayout;
		SharedPreferences prefs = model.getPreferences();
		if (prefs != null) 
		{
			String xml = prefs.getString("_VariablePageLayout", null);
			if (xml != null) 
			{
				// Boards are rebuilt from the saved layout XML; having at least one board makes
				// the widget board the default, which the stored screenType below can still
				// override.
				List<WidgetPage> pages = VariablePageLayoutParser.parseVariablePageLayout(xml);
				model.restoreBoardLayout(pages);
				if (model.getNumberOfBoards() > 0) 
				{
					desiredScreenType = ScreenType.WidgetBoard;
				}
			}
			
			xml = prefs.getString("_WebServicesList", null);
			if (xml != null) 
			{
				String[] recentConnections = xml.split(variableListSeparator);				
				model.getRecentWebServiceConnections().loadRecentConnections(recentConnections);
			}
			
			xml = prefs.getString("_SharedVariablesList", null);
			if (xml != null) 
			{
				String[] recentConnections = xml.split(variableListSeparator);
				model.getRecentSharedVariableConnections().loadRecentConnections(recentConnections);
			}
			
			// The saved board index falls back to 0 when it points past the last restored board,
			// e.g. a saved 3 with 2 boards gives 0; with no boards the stored value is kept.
			model.setCurrentBoard(prefs.getInt("currentPage", 0));
			if (model.getNumberOfBoards() > 0 && model.getCurrentBoard() >= model.getNumberOfBoards()) 
			{
				model.setCurrentBoard(0);
			}
			
			// This setting may overwrite what is set above.
			String screenType = prefs.getString("screenType", "selectlayout");
			// An unrecognised screenType string leaves desiredScreenType as decided above.
			if (screenType.equals("widgetboard")) 
			{
				desiredScreenType = ScreenType.WidgetBoard;
			} 
			else if (screenType.equals("selectvariable")) 
			{
				desiredScreenType = ScreenType.SelectVariable;
			}
			else if (screenType.equals("selectlayout")) 
			{
				desiredScreenType = ScreenType.SelectLayout;
			}
			// Holds the index of a zoomed widget, or -1 when none was saved; the index is applied
			// to the current board's widget array.
			int i = prefs.getInt("ZoomControl", -1);
			if (i != -1)
			{
				model.getWidgetPage(model.getCurrentBoard()).getWidgets()[i].setZoom(true);
				model.setZoom(true);				
			}	

			model.setIsRunning(prefs.getBoolean("isRunning", false));
			model.setUpdateWidgetPosition(prefs.getInt("updateWidgetPosition", -1));
		}
		
		// These UI fields might be restored before the controller is running, which will break things.
		// Use them after calling gotoScreen instead.
		Pane restoredSelectVariablePane = null;
		String[] restoredBrowseHistory = null;
		String restoredServerUrl = null;
		String restoredServerPort = null;
		String restoredBoardTitle = null;
		
		if (savedInstanceState != null) 
		{
			// Restore widget board state.
			for (int b = 0; b < model.getNumberOfBoards(); b++) 
			{
				Widget[] widgets = model.getWidgetPage(b).getWidgets();
				for (int w = 0 ; w < widgets.length ; w++) 
				{
					// The keys must match those written by onSaveInstanceState; board 1, widget 2
					// gives "Page1_Variable2_configShown" and "Page1_Variable2_state".
					String keyBase = String.format("Page%d_Variable%d_", b, w);
					String key = keyBase+"configShown";
					
					if (savedInstanceState.containsKey(key)) 
					{
						widgets[w].setConfigurationShown(savedInstanceState.getBoolean(key));
					}
					
					key = keyBase+"state";
					if (savedInstanceState.containsKey(key)) 
					{
						widgets[w].setState(savedInstanceState.getBundle(key));
					}
				}
			}
			
			restoredServerUrl = savedInstanceState.getString("AddServerUrl");
			restoredServerPort = savedInstanceState.getString("AddServerPort");
			// The title text is picked up only if it was being edited when the state was saved.
			if (savedInstanceState.getBoolean("EditingBoardTitle"))
			{
				restoredBoardTitle = savedInstanceState.getString("BoardTitle");
			}
			
			model.setCurrentConnection(savedInstanceState.getString("currentConnection"));
			// The pane was stored as its ordinal and is mapped back through Pane.values(); a
			// missing key gives the first pane.
			model.setCurrentSelectVariablePane(Pane.values()[savedInstanceState.getInt("currentPane", 0)]);
			model.setPreviousUserControl(savedInstanceState.getInt("previousControl", -1));
			
			restoredBrowseHistory = savedInstanceState.getStringArray("browseHistory");		
		}
		
		// Undoes the landscape form that onPause and onSaveInstanceState leave the widgets in,
		// matching the orientation the device has now.
		model.setWidgetOrientation(model.getCurrentOrientation());

		// The widget board is entered first whatever the desired screen is, so that its view and
		// controller exist before any other screen is shown.
		model.gotoScreen(ScreenType.WidgetBoard);

        // The widget board has to be measured and laid out before its bitmap can be cached for the variable selection screen.
        if (desiredScreenType == ScreenType.SelectVariable) 
        {
        	Display display = getWindowManager().getDefaultDisplay(); 
            int desiredWidth = display.getWidth();
            int desiredHeight = display.getHeight();
        	// The board has not had a layout pass yet, so it is measured and laid out by hand at
        	// the full display size before its bitmap is cached.
        	WidgetBoard.getCurrentView().measure(View.MeasureSpec.makeMeasureSpec(desiredWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(desiredHeight, View.MeasureSpec.EXACTLY));
            WidgetBoard.getCurrentView().layout(0, 0, desiredWidth, desiredHeight);
            model.cacheLayoutBitmap();
            // Taken from the model, which holds the pane restored from the Bundle, or the model's
            // own value when there was no Bundle.
            restoredSelectVariablePane = model.getCurrentSelectVariablePane();
            if (restoredBrowseHistory != null) 
            {
            	SelectVariableScreen.setVariableBrowseHistory(restoredBrowseHistory);            	
            }
        }

        // Set up the controller and the view
		if (desiredScreenType != ScreenType.WidgetBoard)
		{
			// Only needed when the target differs, because the widget board is already showing.
			model.gotoScreen(desiredScreenType);
		}
        
        if (desiredScreenType == ScreenType.SelectVariable) 
        {
        	model.gotoSelectVariablePane(restoredSelectVariablePane);
        	
        	// The restored URL goes into the form of whichever add pane is active and is dropped
        	// on any other pane.
        	if (restoredServerUrl != null) 
        	{
        		if (model.getCurrentSelectVariablePane() == Pane.AddSharedVariable) 
        		{
        			EnablingEditText edit = (EnablingEditText)model.getActivity().findViewById(R.id.edit_sharedvariable_url);
        			edit.setText(restoredServerUrl);    
        		}

        		if (model.getCurrentSelectVariablePane() == Pane.AddWebService) 
        		{
        			EnablingEditText edit = (EnablingEditText)model.getActivity().findViewById(R.id.edit_webservice_url);
        			edit.setText(restoredServerUrl);    
        		}
        	}
 
        	if (restoredServerPort != null) 
        	{
        		EditText edit = (EditText)model.getActivity().findViewById(R.id.edit_server_port);
        		edit.setText(restoredServerPort);    
        	}
		} 
        else if (desiredScreenType == ScreenType.WidgetBoard) 
        {
        	// Title editing is reopened before the text is set, so the edit field exists when it
        	// is looked up.
        	WidgetBoardController controller = (WidgetBoardController)model.getController();
	   		if (restoredBoardTitle != null)
	   		{	   			
	   			controller.editWidgetBoardTitle();
	        	EditText edit = (EditText)WidgetBoard.findViewById(R.id.edit_widget_layout_title);
	        	edit.setText(restoredBoardTitle);       		
	   		}       	
        }
	}

	@Override
	public void onBackPressed() 
	{
		// Back is handed to the model so the current screen finishes with Reason.Back; the
		// superclass is not called, so the default back behaviour does not run.
		model.finishScreen(model.getScreen().getScreenType(), Reason.Back);
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		
		SharedPreferences.Editor prefsEdit = model.getPreferences().edit();
		
		// Control data is flushed and widgets are put into landscape form before the layout XML is
		// written, so the layout is stored in landscape form.
		model.forceSaveOfControlData();
		model.setWidgetOrientation(ScreenOrientation.Landscape);
		model.persistLayoutXml(prefsEdit);
		
		model.persistRecentWebServiceConnections(prefsEdit);		
		model.persistRecentSharedVariableConnections(prefsEdit);
		model.persistScreenType(prefsEdit);
		model.persistCurrentBoard(prefsEdit);
		model.persistIsRunning(prefsEdit);
		model.persistUpdateWidgetPosition(prefsEdit);
		
		// The old entry is removed first so that, with nothing zoomed, the key is absent and
		// onCreate reads -1. Only a widget index is stored: the break stops at the first zoomed
		// widget of a board, and a later board's zoomed widget overwrites an earlier one.
		prefsEdit.remove("ZoomControl");
		for (int b = 0; b < model.getNumberOfBoards(); b++)
		{
			for (int i = 0; i < model.getWidgetPage(b).getWidgets().length; i++)
			{
				if (model.getWidgetPage(b).getWidgets()[i].getZoom())
				{
					prefsEdit.putInt("ZoomControl", i);
					break;
				}
			}
		}
		
		// commit writes all the edits above at once and synchronously, before onPause returns.
		prefsEdit.commit();
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		// onPause and onSaveInstanceState leave the widgets in landscape form; they return to the
		// device's orientation when the activity comes back without being recreated.
		model.setWidgetOrientation(model.getCurrentOrientation());
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
		// The same flush and landscape switch as in onPause, so that the saved widget state
		// matches the persisted layout.
		model.forceSaveOfControlData();
		model.setWidgetOrientation(ScreenOrientation.Landscape);
		
		for (int b = 0; b < model.getNumberOfBoards(); b++)
		{
			Widget[] widgets = model.getWidgetPage(b).getWidgets();
			for (int w = 0 ; w < widgets.length ; w++) 
			{
				String keyBase = String.format("Page%d_Variable%d_", b, w);			
				savedInstanceState.putBoolean(keyBase+"configShown", widgets[w].getConfigurationShown());
				// A state Bundle is saved only for widgets with a non-negative control type that
				// return a non-null state.
				if (widgets[w].getControlType() >= 0) 
				{
					Bundle extras = widgets[w].getState();
					if (extras != null) 
					{
						savedInstanceState.putBundle(keyBase+"state", extras);
					}
				}
			}
		}
		
		// Form contents are saved only while the select-variable screen is showing, since that
		// screen holds the fields read here.
		if (model.getScreenType() == ScreenType.SelectVariable) 
		{
			String url = null;
			String port = null;
			
			savedInstanceState.putInt("currentPane", model.getCurrentSelectVariablePane().ordinal());
			savedInstanceState.putInt("previousControl", model.getPreviousUserControl());
			savedInstanceState.putString("currentConnection", model.getCurrentConnection());
			
			savedInstanceState.putStringArray("browseHistory", SelectVariableScreen.getVariableBrowseHistory());

			// AddSharedVariable saves only the URL; AddWebService saves the URL and the port;
			// other panes save neither.
			if (model.getCurrentSelectVariablePane() == Pane.AddSharedVariable) 
			{
				url = ((EnablingEditText)model.getActivity().findViewById(R.id.edit_sharedvariable_url)).getText().toString();		
			}	
			if (model.getCurrentSelectVariablePane() == Pane.AddWebService) 
			{
				url = ((EnablingEditText)model.getActivity().findViewById(R.id.edit_webservice_url)).getText().toString();
				port = ((EditText)model.getActivity().findViewById(R.id.edit_server_port)).getText().toString();
			}		
			
			if (url != null) 
			{
				savedInstanceState.putString("AddServerUrl", url);
			}
			if (port != null) 
			{
				savedInstanceState.putString("AddServerPort", port);
			}
			
		}
		else if (model.getScreenType() == ScreenType.WidgetBoard)
		{
			WidgetBoardController controller = (WidgetBoardController)model.getController();
			if (controller.isEditingTitle())
			{
				savedInstanceState.putBoolean("EditingBoardTitle", true);
				String title = ((EditText)WidgetBoard.findViewById(R.id.edit_widget_layout_title)).getText().toString();		
				savedInstanceState.putString("BoardTitle", title);
			}
			// After the title is saved, the controller releases large controls that are not
			// visible on the current board.
			controller.recycleNonVisibleLargeControls(model.getCurrentBoard());
		}
	}
	
	@Override
    public boolean dispatchTouchEvent(MotionEvent pEvent) 
	{
		// When touch is disabled, the event is reported as consumed (true) without reaching any
		// view.
		return ((mTouchEnabled) ? super.dispatchTouchEvent(pEvent) : !mTouchEnabled);        
    }
	
	public void setTouchEnabled(boolean touchEnabled) 
    {
        mTouchEnabled = touchEnabled;
    }	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
		if (v.getId() == R.id.change_layout_button)
		{	
			menu.setHeaderTitle(R.string.change_layout);
			
			// The menu resource is chosen to match the current device orientation.
			if (model.getCurrentOrientation() == ScreenOrientation.Landscape) 
            {
				getMenuInflater().inflate(R.menu.edit_layout_landscape, menu);
            } else {
            	getMenuInflater().inflate(R.menu.edit_layout_portrait, menu);
            }
			
			// Hide unavailable widget layouts
			int availableLayouts[] = model.getAllWidgetLayouts();
			for (int i = 0; i < availableLayouts.length; i++)
			{
				MenuItem item = menu.findItem(availableLayouts[i]);
				if (item != null && !model.isWidgetLayoutAvailable(availableLayouts[i]))
				{
					item.setVisible(false);
				}
			}
		}	
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{	
		// Only the widget board controller handles these items; the superclass result is returned
		// in every case.
		Controller controller = model.getController();
		if (controller instanceof WidgetBoardController)
		{
			((WidgetBoardController)controller).onMenuItemClick(item);
		}
		return super.onContextItemSelected(item);
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		model.clearStaticFields();
	}
}
