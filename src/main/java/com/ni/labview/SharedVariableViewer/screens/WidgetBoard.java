/*
 * Shows a paged board in which each page offers six variable slots, and each slot holds a numeric,
 * gauge, graph or LED control chosen by the page's widget. All state is static and shared:
 * buildScreen creates the one screen, applyLayout inflates the root view and pager once, and the
 * adapter inflates one board view per model page. When the pager instantiates a page, the adapter
 * wires its slot listeners, rebuilds its controls from the model, makes every row visible and then
 * hides the parts the page layout does not use. The adapter also switches the board to run mode
 * when the model is running. buildController is expected to have run before pages are
 * instantiated, because that path uses the controller and the listeners it creates;
 * clearStaticFields drops everything so the next build starts fresh.
 */
package com.ni.labview.SharedVariableViewer.screens;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ni.labview.SharedVariableViewer.Controller;
import com.ni.labview.SharedVariableViewer.Model;
import com.ni.labview.SharedVariableViewer.R;
import com.ni.labview.SharedVariableViewer.WidgetPage;
import com.ni.labview.SharedVariableViewer.controllers.WidgetBoardController;
import com.ni.labview.SharedVariableViewer.controls.Control;
import com.ni.labview.SharedVariableViewer.controls.Gauge;
import com.ni.labview.SharedVariableViewer.controls.Graph;
import com.ni.labview.SharedVariableViewer.controls.LedControl;
import com.ni.labview.SharedVariableViewer.controls.NumericControl;
import com.ni.labview.SharedVariableViewer.listeners.AddVariableListener;
import com.ni.labview.SharedVariableViewer.listeners.ConfigureVariableListener;
import com.ni.labview.SharedVariableViewer.listeners.DeleteVariableListener;
import com.ni.labview.SharedVariableViewer.listeners.PageChangeListener;
import com.ni.labview.SharedVariableViewer.utils.HelpInfo;
import com.ni.labview.SharedVariableViewer.utils.Widget;
import com.ni.labview.SharedVariableViewer.views.HelpView;
import com.ni.labview.SharedVariableViewer.views.VariableView;

import java.util.ArrayList;

/**
 * Screen for the paged widget board, whose view, pager, adapter, controller and listeners are
 * static so one set serves the activity until clearStaticFields is called.
 */
public class WidgetBoard extends Screen
{
	//Handle to active view associated with this screen object (since it is a singleton, this is only one)
	private static View theView = null;
	
	//Layout positions and views for each supported layout
	public static int[] layouts= new int[]{
	    R.id.position1_layout, //0
	    R.id.position2_layout, //1
	    R.id.position3_layout, //2
		R.id.position4_layout, //3
		R.id.position5_layout, //4
		R.id.position6_layout}; //5
	
	//These listeners get tied to the corresponding variable selector in the 
	//activity for processing user events that take place on those activities.
	private static AddVariableListener addVariableListener;
	/**
	 * These are created together on the first buildController call and shared by every slot of
	 * every board; the page change listener goes to the pager in setupControls.
	 */
	private static DeleteVariableListener deleteVariableListener;
	private static ConfigureVariableListener configureVariableListener;
	private static ViewPager.OnPageChangeListener pageChangeListener;
	
	//Singleton screen instance
	protected static Screen theScreen = null;
	
	//Singleton controller instance
	protected static Controller theController = null;

	/**
	 * The adapter and pager are created together in initializeLayout; board index i in the adapter
	 * pairs with model page i.
	 */
	private static WidgetBoardPagerAdapter theAdapter = null;
	private static ViewPager thePager = null;
	
	/**
	 * Built lazily in buildGestureDetector.
	 */
	private static GestureDetector theGestureDetector = null;
	
	/**
	 * Entry 3 (the variable slot hint) has its visible flag set by showHideHelp from
	 * WidgetBoardIsFull, so the order of this array matters.
	 */
	private static HelpInfo[] editModeHelpInfo = new HelpInfo[]{ 
		new HelpInfo(R.id.change_layout_button, R.string.select_layout_help, HelpInfo.DIRECTION_BOTTOMLEFT), 
		new HelpInfo(R.id.widget_layout_title, R.string.widget_layout_title_help, HelpInfo.DIRECTION_BOTTOM),
		new HelpInfo(R.id.run, R.string.run_button_help, HelpInfo.DIRECTION_BOTTOMLEFT),
		new HelpInfo(R.id.widget_board_variable_layout, R.string.widget_board_variable_layout_help, HelpInfo.DIRECTION_TOPLEFT),
		new HelpInfo(R.id.add_page, R.string.add_page_help, HelpInfo.DIRECTION_TOPLEFT),
		new HelpInfo(R.id.delete_page, R.string.delete_page_help, HelpInfo.DIRECTION_TOPRIGHT)};

	/**
	 * Used by showHideHelp only while the controller reports running.
	 */
	private static HelpInfo[] runModeHelpInfo = new HelpInfo[]{
		new HelpInfo(R.id.run, R.string.edit_button_help, HelpInfo.DIRECTION_BOTTOMLEFT),
		new HelpInfo(R.id.refresh, R.string.refresh_button_help, HelpInfo.DIRECTION_TOPRIGHT)};

	/**
	 * Keeps every inflated board in a list and reuses it, so each time the pager asks for a
	 * position, the same view is re-added and refreshed from the model.
	 */
	private static class WidgetBoardPagerAdapter extends PagerAdapter
	{
		Model model;
		ArrayList<View> widgetBoards;
		
		/**
		 * Inflates one board per model page, so getCount starts equal to
		 * model.getNumberOfBoards().
		 */
		public WidgetBoardPagerAdapter(Model model)
		{
			this.model = model;
			widgetBoards = new ArrayList<View>();
			for(int i = 0; i < model.getNumberOfBoards(); i++)
			{
				addBoard();
			}
		}
		
		public void addBoard()
		{
			Activity activity = model.getActivity();
			LayoutInflater inflater = 
				(LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View widgetBoard;
			// Orientation is read at inflation time; boards already in the list keep the layout
			// they were inflated with.
			if(model.getCurrentOrientation().equals(Model.ScreenOrientation.Landscape))
			{
				widgetBoard = inflater.inflate(activity.getResources().getXml(R.layout.widget_board6_landscape), null);
			}
			else
			{
				widgetBoard = inflater.inflate(activity.getResources().getXml(R.layout.widget_board6_portrait), null);
			}
			widgetBoards.add(widgetBoard);
			// Because getItemPosition returns POSITION_NONE, this notification makes the pager
			// drop and re-instantiate its live pages, which rebuilds their controls.
			notifyDataSetChanged();
		}

		/**
		 * ArrayList.remove throws IndexOutOfBoundsException for an index outside the list; boards
		 * after index shift down by one, as model pages are expected to.
		 */
		public void removeBoard(int index)
		{
			widgetBoards.remove(index);
			notifyDataSetChanged();			
		}
		
		public View getBoard(int index)
		{
			// An out-of-range index such as -1 gives null instead of throwing; putBoardToRunState
			// checks for that.
			if(index >= 0 && index < widgetBoards.size())
			{
				return widgetBoards.get(index);			
			}
			else
			{
				return null;
			}
		}
		
		/**
		 * Only detaches the view; the board stays in widgetBoards so a later instantiateItem can
		 * add it again.
		 */
		@Override
		public void destroyItem(View collection, int position, Object view)
		{
			((ViewPager)collection).removeView((View)view);			
		}
		
		@Override
		public void finishUpdate(View collection)
		{			
		}
		
		@Override
		public int getCount()
		{
			return widgetBoards.size();
		}
		
		/**
		 * The order matters: listeners are wired, controls are rebuilt, resetBoard makes every row
		 * and slot visible, and only then does filterBoard hide the unused ones. Swapping the last
		 * two steps would leave all six slots showing.
		 */
		@Override
		public Object instantiateItem(View collection, int position)
		{
			// position indexes the list directly, so it must be below getCount.
			View widgetBoard = widgetBoards.get(position);		
			((ViewPager) collection).addView(widgetBoard);
			// Casts the singleton, so buildScreen must have created it before the pager
			// instantiates items.
			WidgetBoard screen = (WidgetBoard)theScreen;
			setupControlsForBoard(model, widgetBoard);
			screen.updateControlsForBoard(widgetBoard, position, model.getWidgetPage(position).getWidgetControlList());
			screen.resetBoard(widgetBoard);
			screen.filterBoard(widgetBoard, position);			
			// Every instantiated board, including pages the pager preloads beside the current one,
			// gets its slots switched to run mode, but only the board in view starts the
			// controller running.
			if(model.getIsRunning())
			{
				WidgetBoard.putBoardToRunState(position, View.INVISIBLE);
				if(position == model.getCurrentBoard())
				{
					((WidgetBoardController)theController).startRunning();					
				}
				// Zoom is reapplied only when the model's zoom flag is set and at least one widget
				// on the current board has its own flag; the break makes zoom(true) run once.
				if(model.getZoom() && position == model.getCurrentBoard())
				{
					//Restore zoom if any widget on the current board is zoomed
					Widget[] widgets = model.getWidgetPage(model.getCurrentBoard()).getWidgets();
					for(int i = 0; i < widgets.length; i++)
					{
						if(widgets[i].getZoom())
						{
							((WidgetBoardController)model.getController()).zoom(true);
							break;
						}
					}
				}
			}
			return widgetBoard;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// Items are the board views themselves, so identity comparison is enough.
			return view == ((View)object);
		}
		
		@Override
		public void restoreState(Parcelable state, ClassLoader loader)
		{			
		}
		
		/**
		 * No pager state is saved and restoreState ignores its input; page content is rebuilt from
		 * the model instead.
		 */
		@Override
		public Parcelable saveState()
		{
			return null;
		}
		
		@Override
		public void startUpdate(View collection)
		{
		}
		
		@Override
		public int getItemPosition(Object object) 
		{
		    // POSITION_NONE marks every item as moved, forcing destroy and re-instantiate on each
		    // notifyDataSetChanged; this is how added or removed pages and changed slots appear.
		    return POSITION_NONE;
		}
	}
	
	//Private constructor
	private WidgetBoard(Model model)
	{
		//This is a singleton, so we use the model passed in the first call only
		super(model);
		this.screenType = Model.ScreenType.WidgetBoard;
	}
	
	//Other areas of code need to access the current view.
	public static View getCurrentView()
	{		
		return WidgetBoard.theView;
	}
	
	/**
	 * The screen is created only on the first call, but every call uses the given model for the
	 * layout, the board count and the current page.
	 */
	public static Screen buildScreen(Model model)
	{
		if(theScreen == null)
		{
			theScreen = new WidgetBoard(model);
		}
		
		applyLayout(model);
		// Tops up the adapter when the model has more pages than boards; for example, 2 boards and
		// 4 pages gives two addBoard calls.
		while(theAdapter.getCount() < model.getNumberOfBoards())
		{
			addBoard();
		}
		int boardIndex = model.getCurrentBoard();
		thePager.setCurrentItem(boardIndex);
	
		theScreen.setupScreen();
		return theScreen;
	}

	/**
	 * The root is inflated only when theView is null; later calls just set the existing view as
	 * the activity content again.
	 */
	public static void applyLayout(Model model)
	{		
		if(theView == null)
		{
			initializeLayout(model);	
		}
		model.getActivity().setContentView(theView);
	}

	/**
	 * Replaces the root view, the pager and the adapter; the new adapter inflates fresh boards for
	 * every page in the current orientation.
	 */
	public static void initializeLayout(Model model)
	{	
		Activity activity = model.getActivity();
		LayoutInflater inflater = 
			(LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		theView = inflater.inflate(activity.getResources().getXml(R.layout.widget_board), null);
		thePager = (ViewPager)theView.findViewById(R.id.board_switcher);
		theAdapter = new WidgetBoardPagerAdapter(model);
		thePager.setAdapter(theAdapter);
		// Skipped only when no screen instance exists yet; buildScreen creates one before calling
		// applyLayout.
		if(theScreen != null)
		{
			theScreen.invalidateActivity();			
		}
	}

	/**
	 * The first call creates the controller and binds the four listeners to it; later calls return
	 * that controller whatever model is passed.
	 */
	public static Controller buildController(Model model)
	{
		if(theController == null)
		{
			theController = new WidgetBoardController(model);
			WidgetBoard.addVariableListener = 
					new AddVariableListener((WidgetBoardController)theController);
			WidgetBoard.deleteVariableListener = 
					new DeleteVariableListener((WidgetBoardController)theController);
			WidgetBoard.configureVariableListener = 
					new ConfigureVariableListener((WidgetBoardController)theController);
			WidgetBoard.pageChangeListener = 
					new PageChangeListener((WidgetBoardController)theController);
		}
		return theController;
	}
	
	/**
	 * Building the detector also builds the controller if needed, and the controller serves as
	 * both the gesture listener and the double-tap listener.
	 */
	public static GestureDetector buildGestureDetector(Model model)
	{
		if(WidgetBoard.theGestureDetector == null)
		{
			Controller controller = buildController(model);
			WidgetBoard.theGestureDetector = new GestureDetector(model.getActivity(), controller);
			WidgetBoard.theGestureDetector.setOnDoubleTapListener(controller);
		}
		return WidgetBoard.theGestureDetector;
	}
	
	/**
	 * Resets and re-filters the current board so that it reflects
	 * the layout stored in the model.
	 */
	@Override
	public void refreshLayout()
	{
		// Acts only on the current board; other pages are refreshed when the pager re-instantiates
		// them.
		View boardLayoutRoot = findBoard(model.getCurrentBoard());
		this.resetBoard(boardLayoutRoot);
		this.filterBoard(boardLayoutRoot, this.model.getCurrentBoard());
	}
	
	/**
	 * Connects the root's buttons and indicator to the model's controller; each optional button is
	 * null-checked, so a missing one is simply skipped.
	 */
	@Override
	public void setupControls()
	{
		//Get ready to respond to the select layout button
		ImageButton changeLayoutButton =
			(ImageButton)theView.findViewById(R.id.change_layout_button);
		if(changeLayoutButton != null)
		{
			changeLayoutButton.setOnClickListener(super.model.getController());
		}
		
		//Get ready to respond to the help button
		Button helpButton = (Button)theView.findViewById(R.id.help);
		if(helpButton != null)
		{
			helpButton.setOnClickListener(super.model.getController());
		}
		
		//Set the page change listener for ViewPager
		thePager.setOnPageChangeListener(pageChangeListener);
		
		//Get ready to respond to the add page button
		ImageButton addPageButton =
			(ImageButton)theView.findViewById(R.id.add_page);
		if(addPageButton != null)
		{
			addPageButton.setOnClickListener(super.model.getController());
		}
		
		//Get ready to respond to the delete page button
		ImageButton deletePageButton =
			(ImageButton)theView.findViewById(R.id.delete_page);
		if(deletePageButton != null)
		{
			deletePageButton.setOnClickListener(super.model.getController());
		}
		
		//Get ready to respond to the refresh button
		ImageButton refreshButton = (ImageButton) theView.findViewById(R.id.refresh);
		if(refreshButton != null)
		{
			refreshButton.setOnClickListener(super.model.getController());
		}

		//Get ready to handle click on scroll indicator
		TextView scrollButton = (TextView)theView.findViewById(R.id.scroll_indicator);
		if(scrollButton != null)
		{
			scrollButton.setOnClickListener(super.model.getController());
		}
		((WidgetBoardController)super.model.getController()).updateBoardIndicatorText();		

		//Get ready to handle click of run button
		Button runButton = (Button) theView.findViewById(R.id.run);
		runButton.setOnClickListener(super.model.getController());
		
		// Clicks on the root's empty area also go to the controller.
		theView.setOnClickListener(super.model.getController());
	}

	/**
	 * Static because the static adapter calls it; the title view is looked up only when the device
	 * supports multiple layouts, and its listener comes through theScreen's model.
	 */
	private static void setupControlsForBoard(Model model, View boardLayoutRoot)
	{
		TextView text = null; 
		if(model.deviceSupportsMultipleLayouts())
		{
			text = (TextView) findBoardChildById(boardLayoutRoot, R.id.widget_layout_title);
		}
		if (text != null)
		{
			text.setOnClickListener(theScreen.model.getController());
		}		

		boardLayoutRoot.setOnClickListener(model.getController());
		
		// Every slot on every board gets the same three listener instances.
		for(int i = 0; i < layouts.length; i++)
		{	
			VariableView view = (VariableView) findBoardChildById(boardLayoutRoot, layouts[i]);
			if(view != null)
			{
				view.setAddVariableListener(addVariableListener);
				view.setDeleteVariableListener(deleteVariableListener);
				view.setConfigureVariableListener(configureVariableListener);
			}
		}
	}
	
	@Override
	public void updateControls()
	{
		View boardLayoutRoot = findBoard(model.getCurrentBoard());
		this.updateControlsForBoard(
				boardLayoutRoot, model.getCurrentBoard(), 
				model.getCurrentWidgetPage().getWidgetControlList());
		((WidgetBoardController)model.getController()).UpdateTitle(boardLayoutRoot);
	}
	
	/**
	 * widgetList holds one control type per slot in layouts order and needs at least six entries.
	 * After every slot is rebuilt, a pending control change recorded in the model is applied once.
	 */
	private void updateControlsForBoard(View boardLayoutRoot, int boardIndex, int[] widgetList)
	{
		TextView text = null;
		if(model.deviceSupportsMultipleLayouts())
		{
			text = (TextView) findBoardChildById(boardLayoutRoot, R.id.widget_layout_title);			
		}
		if(text != null)
		{
			text.setText(model.getWidgetPage(boardIndex).getName());
		}
		((WidgetBoardController)theController).updateBoardIndicatorText();
		
		// Rebuilds all six slots, including those filterBoard will hide.
		for(int i = 0; i < layouts.length; i++ )
		{
			this.resetView(boardLayoutRoot, boardIndex, widgetList[i], layouts[i]);
		}
		// Both update fields use -1 for "nothing pending", and the change applies only to the
		// current board, so an off-screen page the pager instantiates leaves it pending.
		if ((this.model.getUpdateWidgetPosition() != -1) &&
				(this.model.getUpdateUserControl() != -1) &&
				(boardIndex == this.model.getCurrentBoard()))
		{
			// Maps the slot's view id back to its widget index; for example, position4_layout
			// gives index 3. If no slot matches, the index stays 0.
			int index = 0;
			for( int i = 0; i<WidgetBoard.layouts.length ; i++ )
			{
				if(WidgetBoard.layouts[i] == this.model.getUpdateWidgetPosition())
				{
					index = i;		
					break;
				}
			}
			// Rebuilds the slot again with the new control type, replacing the control the loop
			// above placed from widgetList.
			this.resetView(boardLayoutRoot, boardIndex, model.getUpdateUserControl(), model.getUpdateWidgetPosition());
			this.model.getWidgetPage(boardIndex).getWidgets()[index].setControlType(model.getUpdateUserControl());
			// Resetting both fields to -1 keeps the change from being applied on the next rebuild.
			this.model.setUpdateWidgetPosition(-1);
			theController.PersistModelInformationAsync(Controller.PersistType.UpdateWidgetPosition);
			this.model.setUpdateUserControl(-1);
		}
		((WidgetBoardController)model.getController()).updateRunButtonState();
		
	}

	/**
	 * Maps a control type id to a new control bound to the widget; an id outside the four cases
	 * yields null and leaves the slot empty.
	 */
	private View makeView(int controlType, Widget widgetModel)
	{
		Activity activity = model.getActivity();
		View view = null;
		Graph graph;
		switch(controlType)
		{
		case R.id.numeric:
			view = new NumericControl(model);
			break;
		case R.id.gauge:
			view = new Gauge(activity);
			break;
		case R.id.graph:
			graph = new Graph(activity);
			// The graph gets its single series before resetView applies the stored configuration.
			graph.addSeries("Shared");
			view = graph;
			break;
		case R.id.led:
			view = new LedControl(activity);
			break;
		}
		// Every view this switch can create is cast to Control.
		if(view != null)
		{
			((Control)view).setModel(widgetModel);
		}
		return view;
	}

	/**
	 * Clears the slot, then attaches a new control configured from the widget's stored properties
	 * and labels the slot with the widget's name.
	 */
	private void resetView(View boardLayoutRoot, int boardIndex, int controlType, int layout_id)
	{  	
		VariableView layout = (VariableView) findBoardChildById(boardLayoutRoot, layout_id);
		layout.removeControl();
		if( layout != null )
		{
		    Widget widgetModel = null;
		    // The widget is picked by the slot's position in layouts; the ids are distinct, so at
		    // most one matches.
		    for(int i = 0; i < layouts.length; i++)
		    {
		    	if(layouts[i] == layout_id)
		    	{
		    		widgetModel = model.getWidgetPage(boardIndex).getWidgets()[i];
		    	}
		    }
		    View view = makeView(controlType, widgetModel);
		    Control control = (Control)view;
		    // Tags the control view with its slot id as decimal text.
		    String description = new Integer(layout_id).toString();
		    if(view != null)
		    {			
		        view.setContentDescription(description);
		        // A widget with no stored properties counts as unconfigured.
		        boolean alreadyConfigured = widgetModel.getProperties().size() > 0;
		        control.applyConfiguration(widgetModel.getProperties());
		        // hide is true if the configuration panel was already showing, or if the widget is
		        // unconfigured while not running; for example, a new gauge with empty properties
		        // in edit mode gives true.
		        boolean hide = 
		        		widgetModel.getConfigurationShown() || 
		        		(!alreadyConfigured && !((WidgetBoardController)theController).isRunning());
		        layout.addControl(model, view, hide);
		        // Stores the decision so the next rebuild of this slot makes the same choice.
		        widgetModel.setConfigurationShown(hide);
			    layout.setLabel(widgetModel.getName());
		    }
		}
	}	
	
	/**
	 * If the board is not inflated, nothing happens. Otherwise each slot closes its configuration
	 * panel, clears its widget's configurationShown flag so rebuilds keep it closed, and switches
	 * to run mode with the given visibility.
	 */
	public static void putBoardToRunState(int boardIndex, int visibility)
	{
		View widgetBoard = findBoard(boardIndex);				
		if(widgetBoard != null)
		{
			WidgetPage page = theScreen.model.getWidgetPage(boardIndex);
			for(int i = 0; i < layouts.length; i++)
			{
				VariableView variableViewer = (VariableView) widgetBoard.findViewById(layouts[i]);
				variableViewer.hideConfiguration(false);
				Widget widget = page.getWidgets()[i];
				widget.setConfigurationShown(false);
				variableViewer.changeRunMode(theScreen.model, visibility);
			}
			
			// Title changes are committed from the current board, which may differ from
			// boardIndex, and only on devices with multiple layouts.
			View boardLayoutRoot = findBoard(theScreen.model.getCurrentBoard());   
			if(theScreen.model.deviceSupportsMultipleLayouts())
			{
				((WidgetBoardController)theScreen.model.getController()).commitTitleChanges(boardLayoutRoot);
			}
		}		
	}

	/**
	 * Shows the help overlay for the controller's current mode, building it once, giving it a
	 * fixed id and finding it by that id on later calls.
	 */
	public void showHideHelp()
	{
		Activity activity = model.getActivity();
		RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.widget_board_main);
		if(layout != null)
		{
			HelpView editModeHelpView = 
					(HelpView)layout.findViewById(R.id.editModeHelp);
			HelpView runModeHelpView = 
					(HelpView)layout.findViewById(R.id.runModeHelp);
			if(((WidgetBoardController)model.getController()).isRunning())
			{
				if(runModeHelpView != null)
				{
					runModeHelpView.setVisibility(View.VISIBLE);				
				}
				else
				{
					runModeHelpView = 
							new HelpView(activity, model, runModeHelpInfo);
					layout.addView(runModeHelpView);
					runModeHelpView.setId(R.id.runModeHelp);
					runModeHelpView.setVisibility(View.VISIBLE);
				}				
			}
			else
			{
				// The slot hint's flag is set before an existing overlay is shown again or a new
				// one is built.
				if(WidgetBoardIsFull())
				{
					WidgetBoard.editModeHelpInfo[3].visible = false;
				}
				else
				{
					WidgetBoard.editModeHelpInfo[3].visible = true;
				}
				if(editModeHelpView != null)
				{
					editModeHelpView.setVisibility(View.VISIBLE);				
				}
				else
				{
					editModeHelpView = 
							new HelpView(activity, model, editModeHelpInfo);
					layout.addView(editModeHelpView);
					editModeHelpView.setId(R.id.editModeHelp);
					editModeHelpView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Makes every row and slot visible for the current orientation (two rows in landscape, three
	 * in portrait), undoing any earlier filterBoard hides.
	 */
	private void resetBoard(View boardLayoutRoot)
	{
		//Setup visibility of the rows
		if(model.getCurrentOrientation() == 
				Model.ScreenOrientation.Landscape)
		{
			findBoardChildById(boardLayoutRoot, R.id.top_row_layout).setVisibility(View.VISIBLE);
			findBoardChildById(boardLayoutRoot, R.id.bottom_row_layout).setVisibility(View.VISIBLE);
		}
		else
		{			
			findBoardChildById(boardLayoutRoot, R.id.first_row_layout).setVisibility(View.VISIBLE);
			findBoardChildById(boardLayoutRoot, R.id.second_row_layout).setVisibility(View.VISIBLE);
			findBoardChildById(boardLayoutRoot, R.id.third_row_layout).setVisibility(View.VISIBLE);
		}
		
		//Setup visibility of the controls in the rows.
		for(int i = 0; i < layouts.length;i++)
		{
			findBoardChildById(boardLayoutRoot, layouts[i]).setVisibility(View.VISIBLE);	
		}
	}
	
	/**
	 * Both switches fall through, so a lower layout number also runs every case below it. Traced
	 * in landscape, layout 0 hides positions 3 and 6, then position 2 and the bottom row, leaving
	 * position 1. Layout 2 hides only 3 and 6, leaving 1, 2, 4 and 5, the slots WidgetBoardIsFull
	 * checks. Layout 3 matches no case and keeps all six.
	 */
	public void filterBoard(View boardLayoutRoot, int boardIndex)
	{
		int layout = model.getWidgetPage(boardIndex).getLayout();
		boolean isLandscape = 
				(model.getCurrentOrientation() == 
					Model.ScreenOrientation.Landscape);		
		// The last row for the orientation: bottom row in landscape, third row in portrait.
		LinearLayout bottomRow;
		if(isLandscape)
		{
			bottomRow = 
					(LinearLayout) findBoardChildById(boardLayoutRoot, R.id.bottom_row_layout);
		}
		else
		{
			bottomRow = 
					(LinearLayout) findBoardChildById(boardLayoutRoot, R.id.third_row_layout);
		}
		switch (layout)
		{		
		case 0:
			//Hide second row if not landscape
			if(!isLandscape)
			{
				findBoardChildById(boardLayoutRoot, R.id.second_row_layout).setVisibility(View.GONE);
			}
		case 1:
			//Hide the 4th and 5th control if not landscape
			if(!isLandscape)
			{
				findBoardChildById(boardLayoutRoot, R.id.position4_layout).setVisibility(View.GONE);
				findBoardChildById(boardLayoutRoot, R.id.position5_layout).setVisibility(View.GONE);				
			}
		case 2:
			//Hide the third row, or the 3rd and 6th control if landscape
			if(!isLandscape)
			{
				bottomRow.setVisibility(View.GONE);
			}
			else
			{
				findBoardChildById(boardLayoutRoot, R.id.position3_layout).setVisibility(View.GONE);
				findBoardChildById(boardLayoutRoot, R.id.position6_layout).setVisibility(View.GONE);				
			}
		}	
		switch (layout)
		{
		case 0:
			//We only have 1 control. Always hide the bottom row of controls, and
			//the second control in the first row
			findBoardChildById(boardLayoutRoot, R.id.position2_layout).setVisibility(View.GONE);
		case 1:
			//We only have 2 controls. Always hide the bottom row.
			bottomRow.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Searches the board the model from Model.buildModel() marks as current; R.id.layout returns
	 * the board root itself.
	 */
	public static View findViewById(int id)
	{
		RelativeLayout layout = (RelativeLayout)
			findBoard((Model.buildModel().getCurrentBoard()));
		if(id != R.id.layout)
		{
			return layout.findViewById(id);
		}
		else
		{
			return layout;
		}
	}
	
	public static View findBoard(int index)
	{
		return theAdapter.getBoard(index);
	}
	
	/**
	 * Uses the same R.id.layout convention as findViewById, but on any given root.
	 */
	public static View findBoardChildById(View layoutRoot, int id)
	{
		if(id != R.id.layout)
		{		
			return layoutRoot.findViewById(id);
		}
		else
		{
			return layoutRoot;
		}
	}
	
	/**
	 * A slot counts as filled when its control type is zero or more, and only the slots shown by
	 * the page layout are checked; layout 2, for example, checks indices 0, 1, 3 and 4. Any layout
	 * outside 0–3 counts as not full.
	 */
	private boolean WidgetBoardIsFull()
	{
		int[] widgetList = model.getCurrentWidgetPage().getWidgetControlList();
		int layout = model.getCurrentWidgetPage().getLayout();
		switch(layout)
		{
			case 0:
				return(widgetList[0] >= 0);
			case 1:
				return(widgetList[0] >= 0 &&
						widgetList[1] >= 0);
			case 2:
				return(widgetList[0] >= 0 &&
						widgetList[1] >= 0 &&
							widgetList[3] >= 0 &&
								widgetList[4] >= 0);
			case 3:
				return(widgetList[0] >= 0 &&
						widgetList[1] >= 0 &&
							widgetList[2] >= 0 &&
								widgetList[3] >= 0 &&
									widgetList[4] >= 0 &&
										widgetList[5] >= 0);
		}
		return false;
	}
	
	/**
	 * These static wrappers need initializeLayout to have created the adapter.
	 */
	public static void addBoard()
	{
		theAdapter.addBoard();		
	}
	
	public static void removeBoard(int index)
	{
		theAdapter.removeBoard(index);
	}
	
	/**
	 * The next buildScreen, buildController and buildGestureDetector calls create fresh instances;
	 * layouts and the help arrays, including the edit-mode hint flag, keep their values.
	 */
	public static void clearStaticFields()
	{
		theScreen = null;
		theController = null;
		theView = null;
		theGestureDetector = null;

		addVariableListener = null;
		deleteVariableListener = null;
		configureVariableListener = null;
		pageChangeListener = null;
		
		thePager = null;
		theAdapter = null;
	}
}
