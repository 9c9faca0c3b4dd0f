/*
 * Keeps the viewer's application state in one shared object and drives navigation between its
 * three screens: layout selection, variable selection and the widget board. buildModel returns the
 * single instance, and initialize(activity) must run before the other methods, because they read
 * the activity, preferences and launch-file fields it sets. Screens report a ScreenType and a
 * Reason to finishScreen, which picks the next screen; gotoScreen then builds that screen's
 * controller and view through static factories. The object also owns the list of widget pages,
 * with its current-board index, and a per-connection cache of parsed variable lists. Its persist
 * methods write into an editor the caller supplies; the caller commits it.
 */
package com.ni.labview.SharedVariableViewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import com.ni.labview.SharedVariableViewer.controllers.SelectVariableScreenController;
import com.ni.labview.SharedVariableViewer.controllers.WidgetBoardController;
import com.ni.labview.SharedVariableViewer.controls.Control;
import com.ni.labview.SharedVariableViewer.screens.Screen;
import com.ni.labview.SharedVariableViewer.screens.SelectLayout;
import com.ni.labview.SharedVariableViewer.screens.SelectVariableScreen;
import com.ni.labview.SharedVariableViewer.screens.WidgetBoard;
import com.ni.labview.SharedVariableViewer.utils.VariableList;
import com.ni.labview.SharedVariableViewer.utils.VariableListXMLParser;
import com.ni.labview.SharedVariableViewer.utils.VariablePageLayoutParser;
import com.ni.labview.SharedVariableViewer.utils.Widget;
import com.ni.labview.SharedVariableViewer.views.ImageGenerator;
import com.ni.labview.SharedVariableViewer.views.VariableView;
import com.ni.labview.SharedVariableViewer.webservices.WebServiceHttpBroker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

//Holds all the current state and methods for shared variable viewer.
public class Model
{
	/**
	 * Preference keys for the newline-joined recent connection lists and the serialized page
	 * layout; each key is removed when its data is empty.
	 */
	public static final String RecentWebServiceConnectionsBundleKey = "_WebServicesList";
	public static final String RecentSharedVariableConnectionsBundleKey = "_SharedVariablesList";
	public static final String VariablePageLayoutBundleKey = "_VariablePageLayout";
	/**
	 * Animation length in milliseconds, exposed for other classes.
	 */
	public static final int STD_ANIM_TIME = 300;
	
	/**
	 * Layout template ids offered when the screen size is small or normal;
	 * getAvailableWidgetLayouts picks one of these three arrays.
	 */
	private static int[] normalScreenLayouts =  new int[]{
		R.id.layouttemplate1
	};
	
	private static int[] largeScreenLayouts =  new int[]{
		R.id.layouttemplate1,
		R.id.layouttemplate2		
	};
	
	/**
	 * Full template set, offered on extra-large or unclassified screens; getAllWidgetLayouts also
	 * returns it.
	 */
	private static int[] xlargeScreenLayouts =  new int[]{
		R.id.layouttemplate1,
		R.id.layouttemplate2,
		R.id.layouttemplate3,
		R.id.layouttemplate4
	};
	
	//Private constructor
	private Model()
	{
		// Cache keyed by connection string; a key may map to null when setVariableList received no
		// XML.
		currentVariableList = new HashMap<String, VariableList>();
		// Folder on external storage that holds app data; the license file path is built under it.
		dataDirectory = new File(Environment.getExternalStorageDirectory(),"Example Vendor/Data Dashboard");
		licenseAgreement = new File(dataDirectory, "eula.txt");
	}
	
	//Private
	private static Model theModel;
	private boolean zoomed = false;
	private boolean supportsUserVisibleLayouts = false;
	private boolean limitUserVisibleLayouts = false;
	private Activity activity = null;
	private SharedPreferences preferences = null;
	private boolean hasGyroscope = false;
	private boolean hasAccelerometer = false;
	private boolean hasMagnetometer = false;
	/**
	 * These three hold control or widget-position ids, with -1 meaning none has been set yet.
	 */
	private int updateUserControl = -1;
	private int updateWidgetPosition = -1;
	private int previousUserControl = -1;
	private Screen currentScreen = null;
	private SelectVariableScreenController.Pane currentPane = SelectVariableScreenController.Pane.SelectServer;
	private ScreenType currentScreenType = ScreenType.SelectLayout;
	private Controller currentController = null;
	private String currentConnection = null;
	private HashMap<String, VariableList> currentVariableList = null;
	private ArrayList<String> demoConnections = null;
	private RecentConnectionList recentWebServiceConnections = null;
	private RecentConnectionList recentSharedVariableConnections = null;
	private Bitmap currentLayoutBitmap = null;
	private View touchedView = null;
	private File dataDirectory = null;
	private File licenseAgreement = null;
	private List<WidgetPage> widgetPages = new ArrayList<WidgetPage>();
	private File launchFile = null;
	/**
	 * numberOfBoardsCreated only feeds page titles and can run ahead of numberOfBoards, which
	 * counts the pages that exist.
	 */
	private int numberOfBoardsCreated = 0;
	private int numberOfBoards = 0;
	/**
	 * Index into widgetPages; -1 means no board exists yet, so getCurrentWidgetPage is only valid
	 * after a board is added or restored.
	 */
	private int currentBoard = -1;
	private boolean isRunning = false;
	private ScreenOrientation currentOrientation = null;
	/**
	 * Tracks the orientation the widget slots are currently arranged for, so setWidgetOrientation
	 * only rearranges on a real change.
	 */
	private ScreenOrientation currentWidgetOrientation = null;
	
	/**
	 * Creates the instance lazily on first call; after clearStaticFields nulls it, the next call
	 * builds a fresh Model with empty state.
	 */
	public static Model buildModel() {
		if (theModel == null){
			theModel = new Model();
		}
		return theModel;
	}
	
	//Initializes model data
	public void initialize(Activity activity)
	{
		// The activity is needed later for resources, findViewById, dialogs and finish().
		this.activity = activity;
		this.preferences = activity.getPreferences(Activity.MODE_PRIVATE);
		// The marker file's existence is what isLicenseCreated reports.
		this.launchFile = new File(this.activity.getFilesDir().toString(), "launchedOnce");

		// check the orientation of the screen
		if (this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			currentOrientation = ScreenOrientation.Portrait;
		}
		else
		{
			// Any orientation other than portrait, including square or undefined, is treated as
			// landscape.
			currentOrientation = ScreenOrientation.Landscape;
		}
		
		// The mask keeps only the size class. Small or normal sizes get the single template; large
		// sizes get the limited set of two; all others, including an undefined size, get all four.
		int deviceSize = this.activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		supportsUserVisibleLayouts = (deviceSize != Configuration.SCREENLAYOUT_SIZE_SMALL && deviceSize != Configuration.SCREENLAYOUT_SIZE_NORMAL);
		limitUserVisibleLayouts = (deviceSize == Configuration.SCREENLAYOUT_SIZE_LARGE);
		
		// Widget slots start arranged for landscape, whatever the device orientation.
		currentWidgetOrientation = ScreenOrientation.Landscape;
		
		// Board state and connection lists are reset before the screens initialize, because the
		// SelectLayout branch of gotoScreen can immediately add a board.
		this.resetBoardCount();
		this.loadRecentConnections();
		
		//Initialize layout
		SelectLayout.initializeLayout(this);
		SelectVariableScreen.initializeLayout(this);
		WidgetBoard.initializeLayout(this);
		// On devices with one layout and an existing launch marker, this call creates a board and
		// continues straight on to the widget board.
		this.gotoScreen(ScreenType.SelectLayout);
		
		// check which sensors the device has
		SensorManager sensorManager = (SensorManager) this.activity.getSystemService(this.activity.getApplicationContext().SENSOR_SERVICE);
		// Each flag records whether the sensor service reports a default sensor of that type;
		// demoIsSupported uses them to hide demos the device cannot feed.
		hasGyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null ? true : false;
		hasAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null ? true : false;
		hasMagnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null ? true : false;
		
		// Demo variable lists are set up last, after the sensor flags are known.
		DemoVariables.setDemoVariableLists(this);
	}
	
	//Performs flow control
	public void finishScreen(ScreenType currentScreen, Reason reason)
	{
		// Each case only reacts to the reasons listed under it; any other reason leaves the
		// current screen as it is.
		switch(currentScreen)
		{
			case SelectLayout:
				if(reason == Reason.LayoutSelected)
				{
					//When the user selects a layout, go to the WidgetBoard
					this.gotoScreen(ScreenType.WidgetBoard);
				}
				
				// Back from layout selection returns to the existing boards if there are any,
				// otherwise it closes the activity.
				if(reason == Reason.Back)
				{
					if (this.numberOfBoards > 0)
					{
						// If there are already widget boards, go directly there
						this.gotoScreen(ScreenType.WidgetBoard);
					}
					else
					{
						// Otherwise, we're done
						activity.finish();
					}
				}
				
				break;
				
			case SelectVariable:
				//When the user is done trying to add a widget on the SelectVariable, go back to the WidgetBoard
				if(reason == Reason.WidgetSelected)
				{
					this.gotoScreen(ScreenType.WidgetBoard);
				}
				
				// The select-variable controller decides for itself how Back moves between its
				// panes.
				if(reason == Reason.Back)
				{
					((SelectVariableScreenController)currentController).HandleBack();		
				}
				
				if(reason == Reason.Cancelled)
				{
					//If we are cancelling, go back to the WidgetBoard
					this.gotoScreen(ScreenType.WidgetBoard);
				}
				
				break;
			
			case WidgetBoard:
				if(reason == Reason.AddVariable)
				{
					//If the user is selecting a variable, go to the Select Variable Screen
					this.gotoScreen(ScreenType.SelectVariable);
				}
				else if(reason == Reason.EditWidget)
				{
					// Editing reuses the select-variable screen. gotoScreen first opens it on the
					// server pane, and this call then moves it to the control pane.
					this.gotoScreen(ScreenType.SelectVariable);
					this.gotoSelectVariablePane(SelectVariableScreenController.Pane.SelectControl);
				}
				else if(reason == Reason.WidgetDeleted)
				{
					//Stay on the widget board
					this.gotoScreen(ScreenType.WidgetBoard);
				}
				else if(reason == Reason.EditLayout)
				{
					//Stay on the WidgetBoard
					this.gotoScreen(ScreenType.WidgetBoard);
				}
				else if(reason == Reason.NewWidgetBoard)
				{
					// Prevent users from creating too many widgetboards
					if (this.numberOfBoards < 20)
					{
						// The limit is 20 pages: with 19 boards the user can still add one, with
						// 20 a dialog is shown instead.
						this.gotoScreen(ScreenType.SelectLayout);
					}
					else
					{
						AlertDialog.Builder d = new AlertDialog.Builder(activity);
						d.setTitle(R.string.maximum_page_number_exceeded);
						d.setNeutralButton(R.string.ok, null);
						d.create();
						d.show();
						// The board screen is rebuilt after the dialog is shown, so the user stays
						// on the boards.
						this.gotoScreen(ScreenType.WidgetBoard);
					}
				}
				else if(reason == Reason.DeleteWidgetBoard)
				{
					// By this point the caller has already removed the board, so the count
					// reflects what remains.
					if (this.numberOfBoards > 0)
					{
						//Stay on widget page.
						this.gotoScreen(ScreenType.WidgetBoard);
					}
					else
					{
						//No boards left, go to the SelectLayout page.
						this.gotoScreen(ScreenType.SelectLayout);
					}
				}
				else if(reason == Reason.Back)
				{
					// if the variables are running, stop them and stay on the widget board.
					// if not, finish the activity.
					WidgetBoardController wbc = (WidgetBoardController)currentController;
					// The first Back only stops a running board, and a second Back is needed to
					// close the activity.
					if (wbc.isRunning())
					{
						wbc.stopRunning();
						this.gotoScreen(Model.ScreenType.WidgetBoard);
					}
					else
					{
						activity.finish();
					}
				}
				
				break;
				
			default:
				break;
		}
	}
	
	//Navigates to a new screen and sets up that screens controller.
	public void gotoScreen(ScreenType screenType)
	{
		//Change State of the current screen
		currentScreenType = screenType;
		
		//Build the controller, based upon the selected screen
		switch(screenType)
		{
			// The cached grayscale bitmap is released whenever the layout or board screen is
			// rebuilt.
			case SelectLayout:
				//recycles previous bitmap
				recycleLayoutBitmap();
				
				//Initialize
				this.currentController = SelectLayout.buildController(this);
				this.currentScreen = SelectLayout.buildScreen(this);
				
				// When the user cannot choose a layout and the launch marker exists, layout
				// selection is skipped. A board with layout 0 is created and finishScreen moves on
				// to the widget board, which replaces the controller and screen just built here.
				if(this.supportsUserVisibleLayouts == false && isLicenseCreated())
				{
					this.increaseBoardCount();
					this.getCurrentWidgetPage().setLayout(0);
					finishScreen(ScreenType.SelectLayout, Reason.LayoutSelected);
				}
				
				break;
				
			case SelectVariable:
				this.currentController = SelectVariableScreen.buildController(this);
				this.currentScreen = SelectVariableScreen.buildScreen(this);
				// The screen always opens on the server pane; callers that need another pane
				// switch to it afterwards.
				this.gotoSelectVariablePane(SelectVariableScreenController.Pane.SelectServer);
				break;
				
			case WidgetBoard:
				//recycles previous bitmap
				recycleLayoutBitmap();
				
				//Initialize
				this.currentController = WidgetBoard.buildController(this);
				this.currentScreen = WidgetBoard.buildScreen(this);
				break;
		}
	}
	
	//Navigates to a new pane in the SelectVariableScreen
	public void gotoSelectVariablePane(SelectVariableScreenController.Pane pane)
	{
		((SelectVariableScreenController)this.currentController).changeDisplayPane(pane);
	}
	
	//Initial Model Data Methods
	
	//loads recent Connections and demo connections
	private void loadRecentConnections()
	{
		//Initialize Demo Connections if needed.
		if(this.demoConnections == null)
		{
			// Rebuilds the fixed entries in place, keeping the same list objects for anyone
			// already holding them.
			demoConnections = new ArrayList<String>();
		}
		else
		{
			demoConnections.clear();
		}

		Resources r = activity.getResources();
		// The demo list always ends up with three entries, in this order: demo variables, add
		// shared variable, add web service.
		demoConnections.add(r.getString(R.string.demo_variables));
		
		String myLabVIEW = r.getString(R.string.add_sharedvariable);
		String myWebService = r.getString(R.string.add_web_service);
		demoConnections.add(myLabVIEW);
		demoConnections.add(myWebService);

		if (recentWebServiceConnections == null)
		{
			// Both recent lists are left empty here; nothing is read from preferences in this
			// method.
			recentWebServiceConnections = new RecentConnectionList();
		}
		else
		{
			recentWebServiceConnections.clear();
		}
		
		if (recentSharedVariableConnections == null)
		{
			recentSharedVariableConnections = new RecentConnectionList();
		}
		else
		{
			recentSharedVariableConnections.clear();
		}
		
	}
	
	//Returns a list of web service connections
	public RecentConnectionList getRecentWebServiceConnections()
	{
		return this.recentWebServiceConnections;
	}
	
	//Returns a list of LabVIEW variable server connections
	public RecentConnectionList getRecentSharedVariableConnections()
	{
		return this.recentSharedVariableConnections;
	}
	
	//Persists the web service connections to the preferences
	public void persistRecentWebServiceConnections(SharedPreferences.Editor editor)
	{
		// An empty list removes the key instead of storing an empty string.
		if (this.recentWebServiceConnections.size() > 0)
		{
			editor.putString(Model.RecentWebServiceConnectionsBundleKey, joinStrings(this.recentWebServiceConnections));
		}
		else
		{
			editor.remove(Model.RecentWebServiceConnectionsBundleKey);
		}
	}
	
	//Persists the LabVIEW connections to the preferences
	public void persistRecentSharedVariableConnections(SharedPreferences.Editor editor)
	{
		if (this.recentSharedVariableConnections.size() > 0)
		{
			editor.putString(Model.RecentSharedVariableConnectionsBundleKey, joinStrings(this.recentSharedVariableConnections));
		}
		else
		{
			editor.remove(Model.RecentSharedVariableConnectionsBundleKey);
		}
	}
	
	/**
	 * Joins entries with newlines, with no trailing separator: ["a","b"] gives "a\nb" and an empty
	 * list gives "".
	 */
	private String joinStrings(List<String> input)
	{
		StringBuilder sb = new StringBuilder();
		
		for (int i = 0; i < input.size(); i++)
		{
			if (i > 0)
			{
				sb.append("\n");
			}
			
			sb.append(input.get(i));
		}
		
		return sb.toString();
	}
	
	// Gets rid of previous list item.
	public void deleteRecentConnection(String connection)
	{
		// The connection is removed from both lists whichever one holds it. The cached variable
		// lists are cleared even when neither list contains it.
		if(this.recentWebServiceConnections.contains(connection) || this.recentSharedVariableConnections.contains(connection))
		{
			this.recentWebServiceConnections.remove(connection);
			this.recentSharedVariableConnections.remove(connection);
		}
		
		clearCachedVariableList(connection);
	}			
	
	/**
	 * Matches by substring, not equality: clearing "host" also drops a cache key such as
	 * "host/folder". The keys are copied into an array first so entries can be removed while
	 * looping.
	 */
	public void clearCachedVariableList(String connection)
	{
		Set<String> s = currentVariableList.keySet();
		String[] keys = new String[s.size()];
		s.toArray(keys);

		for (int i = 0; i < keys.length; i++)
		{
			if (keys[i].contains(connection))
			{
				currentVariableList.remove(keys[i]);
			}
		}
		
		// Also clears the web-service broker's cached browse results for the same connection.
		WebServiceHttpBroker.InvalidateBrowseItems(connection);
	}
	
	public void persistLayoutXml(SharedPreferences.Editor editor) 
	{
		// The layout key is written only while at least one board exists, so restoring never sees
		// an empty layout string.
		if (this.getNumberOfBoards() > 0)
		{
			editor.putString(Model.VariablePageLayoutBundleKey, VariablePageLayoutParser.generateVariablePageLayout(this.getWidgetPages()));
		}
		else
		{
			editor.remove(Model.VariablePageLayoutBundleKey);
		}
	}
	
	public void persistCurrentBoard(SharedPreferences.Editor editor) 
	{
		// Writes -1 when no board exists.
		editor.putInt("currentPage", this.getCurrentBoard());
	}
	
	public void persistIsRunning(SharedPreferences.Editor editor) 
	{
		editor.putBoolean("isRunning", this.getIsRunning());
	}
	
	/**
	 * Maps each screen type to a fixed lowercase key; a null screen type would throw in the switch
	 * before anything is written.
	 */
	public void persistScreenType(SharedPreferences.Editor editor) 
	{
		String screenType = null;
		
		switch(this.getScreenType())
		{
			case SelectLayout:
				screenType = "selectlayout";
				break;
			case SelectVariable:
				screenType = "selectvariable";
				break;
			case WidgetBoard:
				screenType = "widgetboard";
				break;
			default:
				break;
		}
		
		editor.putString("screenType", screenType);
	}
	
	public int getUpdateUserControl()
	{
		return this.updateUserControl;
	}
	
	public int getPreviousUserControl()
	{
		return this.previousUserControl;
	}
	
	public void setUpdateUserControl(int controlId)
	{
		this.updateUserControl = controlId;
	}
	
	public void setPreviousUserControl(int controlId)
	{
		this.previousUserControl = controlId;
	}
	
	public Activity getActivity()
	{
		return this.activity;
	}
	
	public SharedPreferences getPreferences()
	{
		return this.preferences;
	}
	
	//Gets the current screen controller
	public Controller getController()
	{
		return this.currentController;
	}
	
	//Gets the current screen object
	public Screen getScreen()
	{
		return this.currentScreen;
	}
	
	// Gets the current screen
	public Model.ScreenType getScreenType()
	{
		return this.currentScreenType;
	}
	
	// Gets the widget boards
	public List<WidgetPage> getWidgetPages()
	{
		return this.widgetPages;
	}
	
	// Gets a widget page from the list of widget pages
	public WidgetPage getWidgetPage(int index)
	{
		// Throws IndexOutOfBoundsException for an index outside the page list, including the -1
		// "no board" value.
		return this.widgetPages.get(index);
	}
	
	// Gets the current widget page.
	public WidgetPage getCurrentWidgetPage()
	{
		return this.getWidgetPage(this.currentBoard);
	}
	
	public int getUpdateWidgetPosition()
	{
		return this.updateWidgetPosition;
	}
	
	public void setUpdateWidgetPosition(int widgetPosition)
	{
		this.updateWidgetPosition = widgetPosition;
	}
	
	public void persistUpdateWidgetPosition(SharedPreferences.Editor editor)
	{
		editor.putInt("updateWidgetPosition", this.updateWidgetPosition);
	}
	
	//Returns a list of the default demo connections
	public ArrayList<String> getDemoConnections()
	{
		return this.demoConnections;
	}
	
	//Used to set the current connection string
    public void setCurrentConnection(String connectionString)
    {
    	this.currentConnection = connectionString;
    }
    
    //Gets the connection string
    public String getCurrentConnection()
    {
    	return this.currentConnection;
    }
    
    public VariableList getVariableList(String connectionString)
    {
    	// Returns null both for an unknown connection and for one stored with no XML.
    	return this.currentVariableList.get(connectionString);
    }
    
    // Sets the variable list.
    public void setVariableList(String connectionString, String xmlList)
    {
    	// Null XML records the connection with a null list. A connection that already has a
    	// non-null list keeps it, and new XML is ignored until clearCachedVariableList removes the
    	// entry.
    	if (xmlList == null)
    	{
    		this.currentVariableList.put(connectionString, null);
    	}
    	else if (this.currentVariableList.get(connectionString) == null)
    	{
	    	try
			{
				VariableList vl = VariableListXMLParser.parseVariableListXML(this, xmlList);
				this.currentVariableList.put(connectionString, vl);
			}
			catch (Exception e)
			{
				// Any parse failure caches an empty VariableList, so later lookups do not retry
				// the parse.
				this.currentVariableList.put(connectionString, new VariableList());
			}
    	}
    }
    
    //Used to set the XML data
    public void setCurrentVariableList(String xmlList)
    {
    	// Uses whatever connection was last set, so setCurrentConnection must come first.
    	setVariableList(this.currentConnection, xmlList);
    }
    
    //Fills in the widget at the current update position on the current page
    public void addWidget(int index, String name, String path, Variable.Type dataType, Variable.Protocol protocol, double expectedMinimum, double expectedMaximum)
    {
    	// Finds the slot whose layout id equals updateWidgetPosition. If no id matches, slot 0 is
    	// filled.
    	int widgetIndex = 0;
    	
    	for(int i = 0; i < WidgetBoard.layouts.length; i++)
    	{
    		if(WidgetBoard.layouts[i] == this.getUpdateWidgetPosition())
    		{
    			widgetIndex = i;
    			break;
    		}
    	}
    	
    	// Overwrites the fields of the Widget object already in the slot rather than replacing it,
    	// so any other fields it holds stay as they were.
    	Widget[] widgets = this.getCurrentWidgetPage().getWidgets();
    	
    	widgets[widgetIndex].setName(name);
    	widgets[widgetIndex].setDataType(dataType);
    	widgets[widgetIndex].setPath(path);
    	widgets[widgetIndex].setProtocol(protocol);
    	widgets[widgetIndex].setExpectedMinimum(expectedMinimum);
    	widgets[widgetIndex].setExpectedMaximum(expectedMaximum);
    	
    	// sets the current connection to the widget's path
    	this.setCurrentConnection(path);
    }
    
    /**
     * The argument is used directly as the slot index in the widgets array, not as a layout id.
     */
    public void removeWidget(int layout)
    {
    	// Replaces the widget with an empty one.
    	this.getCurrentWidgetPage().getWidgets()[layout] = new Widget();
    }
    
    //Used to retrieve the current bitmap of the layout
    public Bitmap getCurrentLayoutBitmap()
    {
    	return this.currentLayoutBitmap;
    }
    
	//Handles a touch event on a widget view
	public boolean handleTouchedView(View view, MotionEvent event)
	{	
		this.setTouchedView(view);
		
		// The view is stored before dispatch so it is available through getTouchedView while the
		// event is handled. A new gesture detector is built for every touch event.
		return WidgetBoard.buildGestureDetector(this).onTouchEvent(event);
	}
	
    // Sets the currently touched view.
    public void setTouchedView(View view)
    {
    	touchedView = view;
    }
    
    // Returns currently touched widget.
    public View getTouchedView()
    {
    	return touchedView;
    }
    
    /**
     * Adopts the given list itself, not a copy. An empty list is ignored and leaves the current
     * pages untouched; otherwise both counters take its size and the first page becomes current.
     */
    public void restoreBoardLayout(List<WidgetPage> layout)
    {
    	if (layout.size() > 0)
    	{
	    	this.widgetPages = layout;
	    	this.numberOfBoards = this.widgetPages.size();
	    	this.numberOfBoardsCreated = this.numberOfBoards;
	    	// sets the currentboard to the first of the list.
	    	this.currentBoard = 0;
    	}    	
    }
    
    //Increases page count
    public void increaseBoardCount()
    {
    	this.numberOfBoardsCreated++;
    	this.numberOfBoards++;
    	this.currentBoard = this.numberOfBoards - 1;
    	
    	WidgetPage newWidgetPage = new WidgetPage();
    	String title = this.activity.getResources().getString(R.string.untitled);

    	if (this.currentBoard > 0)
    	{
    		title = title.concat(new Integer(this.numberOfBoardsCreated).toString());
    	}
    	
    	newWidgetPage.setName(title);
    	this.widgetPages.add(newWidgetPage);
    }
    
    // Decreases page count
    public void decreaseBoardCount()
    {
    	int index = this.getCurrentBoard();
    	
    	this.widgetPages.remove(index);
    	
    	this.numberOfBoards--;
    	if (index > 0)
    	{
    		this.currentBoard = index - 1;
    	}
    	
    	// Only the last board frees its number, so no later board repeats a title in use.
    	if (index == this.numberOfBoards)
    	{
    		this.numberOfBoardsCreated--;
    	}
    	
    	String title = this.activity.getResources().getString(R.string.untitled);
    	
    	if (this.currentBoard > 0)
    	{
    		title.concat(new Integer(this.numberOfBoardsCreated).toString());
    	}
    }
    
    // Sets page count to 0.
    private void resetBoardCount()
    {
    	// numberOfBoardsCreated is not reset here, so page titles keep counting up during the
    	// Model's lifetime.
    	this.widgetPages.clear();
    	this.numberOfBoards = 0;
    	this.currentBoard = -1;
    }
    
    // Sets the current dashboard.
    public void setCurrentBoard(int page)
    {
    	this.currentBoard = page;
    }
    
    public int getCurrentBoard()
    {
    	return this.currentBoard;
    }
        
    public int getNumberOfBoards()
    {
    	return this.numberOfBoards;
    }
    
    // Gets current device orientation.
    public ScreenOrientation getCurrentOrientation()
    {
    	return this.currentOrientation;
    }
    
    // Gets whether any widget board has widgets to run
    public boolean isRunnable()
    {
    	boolean runnable = false;
    	
    	// Stops at the first page that reports it is populated; with no boards the result is
    	// false.
    	for (int i = 0; i < this.numberOfBoards; i++)
    	{
    		if (this.getWidgetPage(i).isWidgetBoardPopulated())
    		{
    			runnable = true;
    			break;
    		}
    	}
    	
    	return runnable;
    }
    
    public boolean getIsRunning()
    {
    	return this.isRunning;
    }
    
    public void setIsRunning(boolean isRunning)
    {
    	this.isRunning = isRunning;
    }
    
    // Gets the data directory
    public File getDataDirectory()
    {
    	return this.dataDirectory;
    }
    
    // Gets the path to store the license agreement
    public File getLicenseAgreementPath()
    {
    	return this.licenseAgreement;
    }
    
    // Lets code know if the license has been created
    public boolean isLicenseCreated()
    {
    	// Reports only whether the launch marker file exists; writeLaunchFile creates it.
    	return launchFile.exists();
    }
    
    // Marks that the program has been launched once.
    public void writeLaunchFile()
    {
    	// If the file cannot be created, the exception is ignored and isLicenseCreated keeps
    	// returning false.
    	try
    	{
    		this.launchFile.createNewFile();
	    }
	    catch (IOException e)
	    {
			
		}
    }
    
    // Determines if a demo is supported or not.
    public boolean demoIsSupported(String url)
    {
    	boolean returnDemo = true;
    	
    	// The compass demo is matched by exact name, while the gyroscope and accelerometer demos
    	// are matched by substring. For example, a url containing "Gyroscope" on a device without
    	// one returns false.
    	if (url.equals("CompassHeading")
    			&& !hasMagnetometer)
    	{
    		returnDemo = false;
    	}
    	
    	if (url.contains("Gyroscope")
    			&& !hasGyroscope)
    	{
    		returnDemo = false;
    	}
    	
    	if (url.contains("Accelerometer")
    			&& !hasAccelerometer)
    	{
    		returnDemo = false;
    	}
    	
    	return returnDemo;
    	
    }
    
    public SelectVariableScreenController.Pane getCurrentSelectVariablePane()
    {
    	return this.currentPane;
    }
    
    public void setCurrentSelectVariablePane(SelectVariableScreenController.Pane pane)
    {
    	this.currentPane = pane;
    }
    
    // Caches a grayscale bitmap of the current widget layout.
    public void cacheLayoutBitmap()
    {
    	//gets current layout view
    	View v = activity.findViewById(R.id.widget_board_variable_layout);
    	
    	// Nothing is cached when the board view is not in the current layout. The view must have a
    	// nonzero size, since Bitmap.createBitmap rejects zero dimensions.
    	if (v != null)
    	{
    		recycleLayoutBitmap();
    		Bitmap b = Bitmap.createBitmap(v.getWidth(),v.getHeight(),Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(b);
            v.draw(canvas);
    		// converts to grayscale
    		currentLayoutBitmap = ImageGenerator.toGrayscale(b);
    		b.recycle();
    	}
    }
    
    /**
     * Recycles the bitmap but keeps the reference, so getCurrentLayoutBitmap can return a recycled
     * bitmap until cacheLayoutBitmap runs again.
     */
    private void recycleLayoutBitmap()
    {
    	if (currentLayoutBitmap != null)
    	{
    		currentLayoutBitmap.recycle();
    	}
    }
    
    // Sets zoom on a widget
    public void setZoom(boolean zoom)
    {
    	this.zoomed = zoom;
    }
    
    // Gets current status of zoom, true if zoomed.
    public boolean getZoom()
    {
    	return this.zoomed;
    }
    
    public boolean isWidgetLayoutAvailable(int id)
    {
    	// Only large devices are limited, and only templates 3 and 4 are excluded for them; every
    	// id is allowed on other devices.
    	return !limitUserVisibleLayouts ||
    			(!(id == R.id.layouttemplate3 || id == R.id.layouttemplate4));
    }
    
    public boolean deviceSupportsMultipleLayouts()
    {
    	return supportsUserVisibleLayouts;
    }
    
    public boolean isLargeScreenDevice()
    {
    	// True only for the large size class, which both supports and limits the user-visible
    	// layouts.
    	return supportsUserVisibleLayouts && limitUserVisibleLayouts;
    }
    
    public int[] getAvailableWidgetLayouts()
    {
    	return supportsUserVisibleLayouts ? 
    			(limitUserVisibleLayouts ? largeScreenLayouts : xlargeScreenLayouts) : normalScreenLayouts;
    }
    
    public int[] getAllWidgetLayouts()
    {
    	return xlargeScreenLayouts;
    }
    
    public void setWidgetOrientation(ScreenOrientation orientation) 
    {
    	// Moves widgets between slots so each one keeps its place when the board turns. Pages with
    	// layout 1 are left untouched. For layout 2 the swaps net to one exchange of slots 1 and
    	// 3. For other layouts, portrait sends the widget in slot 1 to 3, 2 to 1, 3 to 4 and 4 to
    	// 2. The landscape branch runs the same swaps in reverse order, which undoes them.
    	if(orientation != currentWidgetOrientation)
    	{
	    	List<WidgetPage> widgetPages = this.getWidgetPages();
	
	    	if(orientation == ScreenOrientation.Portrait)
	    	{
	    		for (int i = 0; i < widgetPages.size(); i++) 
	    		{
	    			WidgetPage widgetPage = widgetPages.get(i);
	    			int layout = widgetPage.getLayout();
	    			
	    			if(layout != 1)
	    			{
		    			widgetPage.swapWidgets(1, 3);
		    			widgetPage.swapWidgets(2, 4);
		
		    			if (layout != 2)
		    			{
		    				widgetPage.swapWidgets(1, 4);
		    			}
		
		    			if (layout == 2)
		    			{
		    				widgetPage.swapWidgets(2, 4);
		    			}
	    			}
	    			
	    			// Only the current board's updateWidgetPosition is remapped, by the same
	    			// swaps, so it keeps pointing at the same widget.
	    			if (i == this.currentBoard) 
		    		{
		    			int layoutLocation = this.getUpdateWidgetPosition();
		    			
		    			if(layout != 1)
		    			{
			    			if(layoutLocation == WidgetBoard.layouts[1])
			    			{
			    				layoutLocation = WidgetBoard.layouts[3];
			    			}
			    			else if(layoutLocation == WidgetBoard.layouts[3])
			    			{
			    				layoutLocation = WidgetBoard.layouts[1];
			    			}
			    			
			    			if(layoutLocation == WidgetBoard.layouts[2])
			    			{
			    				layoutLocation = WidgetBoard.layouts[4];
			    			}
			    			else if(layoutLocation == WidgetBoard.layouts[4])
			    			{
			    				layoutLocation = WidgetBoard.layouts[2];
			    			}
		
			    			if (layout != 2)
			    			{
			    				if(layoutLocation == WidgetBoard.layouts[1])
				    			{
				    				layoutLocation = WidgetBoard.layouts[4];
				    			}
				    			else if(layoutLocation == WidgetBoard.layouts[4])
				    			{
				    				layoutLocation = WidgetBoard.layouts[1];
				    			}
			    			}
		
			    			if (layout == 2)
			    			{
			    				if(layoutLocation == WidgetBoard.layouts[2])
				    			{
				    				layoutLocation = WidgetBoard.layouts[4];
				    			}
				    			else if(layoutLocation == WidgetBoard.layouts[4])
				    			{
				    				layoutLocation = WidgetBoard.layouts[2];
				    			}
			    			}
		    			}
		
		    			this.setUpdateWidgetPosition(layoutLocation);
		    			// In portrait the remapped position is also persisted through the current
		    			// controller.
		    			this.currentController.PersistModelInformationAsync(Controller.PersistType.UpdateWidgetPosition);
		    		}
	    		}
	    	}
	    	else 
	    	{
	    		for (int i = 0; i < widgetPages.size(); i++) 
	    		{
	    			WidgetPage widgetPage = widgetPages.get(i);
	    			int layout = widgetPage.getLayout();
	
	    			// Reverse of the portrait sequence: the swaps are applied last-first, and each
	    			// swap undoes itself.
	    			if(layout != 1)
	    			{
		    			if (layout != 2)
		    			{
		    				widgetPage.swapWidgets(1, 4);
		    			}
	
		    			if (layout == 2)
		    			{
		    				widgetPage.swapWidgets(2, 4);
		    			}
	
		    			widgetPage.swapWidgets(2, 4);
		    			widgetPage.swapWidgets(1, 3);
	    			}
	    			
	    			if (i == this.currentBoard) 
		    		{
		    			int layoutLocation = this.getUpdateWidgetPosition();
		    			
		    			// Undoes the portrait remapping by applying the same position swaps in
		    			// reverse order.
		    			if(layout != 1)
		    			{
			    			if (layout != 2) 
			    			{
			    				if(layoutLocation == WidgetBoard.layouts[1])
				    			{
				    				layoutLocation = WidgetBoard.layouts[4];
				    			}
				    			else if(layoutLocation == WidgetBoard.layouts[4])
				    			{
				    				layoutLocation = WidgetBoard.layouts[1];
				    			}
			    			}
		
			    			if (layout == 2) 
			    			{
			    				if(layoutLocation == WidgetBoard.layouts[2])
				    			{
				    				layoutLocation = WidgetBoard.layouts[4];
				    			}
				    			else if(layoutLocation == WidgetBoard.layouts[4])
				    			{
				    				layoutLocation = WidgetBoard.layouts[2];
				    			}
			    			}
			    			
			    			if(layoutLocation == WidgetBoard.layouts[2])
			    			{
			    				layoutLocation = WidgetBoard.layouts[4];
			    			}
			    			else if(layoutLocation == WidgetBoard.layouts[4])
			    			{
			    				layoutLocation = WidgetBoard.layouts[2];
			    			}
			    			
			    			if(layoutLocation == WidgetBoard.layouts[1])
			    			{
			    				layoutLocation = WidgetBoard.layouts[3];
			    			}
			    			else if(layoutLocation == WidgetBoard.layouts[3])
			    			{
			    				layoutLocation = WidgetBoard.layouts[1];
			    			}
		    			}
		    			
		    			this.setUpdateWidgetPosition(layoutLocation);
		    		}
	    		}
	    	}
	    	
	    	// Recorded only after every page has been rearranged, so a repeated call with the same
	    	// orientation changes nothing.
	    	currentWidgetOrientation = orientation;
    	}
    }
    
    /**
     * Saves state from the live controls only for widgets that have no stored state yet; a widget
     * that already has a Bundle keeps it. A null Bundle from saveState leaves the state null.
     */
    public void forceSaveOfControlData() 
    {
    	List<WidgetPage> widgetPages = this.getWidgetPages();
    	
    	for (int i = 0; i < widgetPages.size(); i++) 
		{
			Widget[] widgets = widgetPages.get(i).getWidgets();
			
			for (int widget = 0; widget < widgets.length; widget++) 
			{
				if(widgets[widget].getState() == null)
				{
					// Each page index and widget slot is mapped to its on-screen board and to the
					// child view for that slot's layout id.
					View board = WidgetBoard.findBoard(i);
					VariableView view = (VariableView)WidgetBoard.findBoardChildById(board, WidgetBoard.layouts[widget]);
					Control control = (Control)view.getControlView();
					
					if(control != null)
					{
						Bundle bundle = control.saveState();
						
						if(bundle != null)
						{
							widgets[widget].setState(bundle);
						}
					}
				}
			}
		}
	}

    /**
     * Stops the running state manager first, which assumes the board controller is current while
     * running. It then drops the singleton and activity references and clears the three screen
     * classes' static fields.
     */
    public void clearStaticFields() 
    {
    	// if the app is destroyed, the static data needs to be cleared.
    	if(isRunning)
    	{
    		((WidgetBoardController)this.currentController).getStateManager().stop();
    	}
    	
    	//Set static variables and fields to null
		theModel = null;
		activity = null;
		WidgetBoard.clearStaticFields();
		SelectLayout.clearStaticFields();
		SelectVariableScreen.clearStaticFields();
	}
	
    /**
     * Orientation enum shared by device orientation and widget-slot arrangement.
     */
    public enum ScreenOrientation 
	{
		Landscape,
		Portrait
	}
	
	/**
	 * Reasons passed to finishScreen; finishScreen only acts on some of them for each screen.
	 */
	public enum Reason
	{
		None,
		Back,
		LayoutSelected,
		ViewDemo,
		Connect,
		Help,
		AddVariable,
		NewWidgetBoard,
		DeleteWidgetBoard,
		Run,
		AddServer,
		ServerSelected,
		VariableSelected,
		FolderSelected,
		WidgetSelected,
		WidgetDeleted,
		EditWidget,
		SelectLayout,
		EditLayout, 
		Cancelled
	}
	
	/**
	 * persistScreenType stores these three values as lowercase string keys.
	 */
	public enum ScreenType
	{
		SelectLayout,
		SelectVariable,
		WidgetBoard,
	}
	
}
