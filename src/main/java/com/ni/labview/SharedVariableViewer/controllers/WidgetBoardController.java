/*
 * Controller for the widget board screen: it turns button clicks, taps, menu picks, key and editor
 * actions and pager events into changes on the Model's widget pages, and often ends the screen
 * with a Reason through finishCurrentScreen. Run or edit mode is read from the run button's label,
 * and startRunning/stopRunning change that label together with the model flag, the state manager,
 * the button visibility and a screen wake lock. A layout change first calls WillLoseVariables,
 * which tries to move widgets into slots the new layout keeps and asks before clearing the rest.
 * Deleting a page is split in two: removeCurrentPage records pendingDelete, and the board view is
 * removed once the pager reports idle. Title editing swaps the title TextView for an EditText, and
 * commitTitleChanges is called before most navigation so the typed name reaches the page.
 */
package com.ni.labview.SharedVariableViewer.controllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ni.labview.SharedVariableViewer.Controller;
import com.ni.labview.SharedVariableViewer.Model;
import com.ni.labview.SharedVariableViewer.Model.Reason;
import com.ni.labview.SharedVariableViewer.Model.ScreenOrientation;
import com.ni.labview.SharedVariableViewer.R;
import com.ni.labview.SharedVariableViewer.Variable;
import com.ni.labview.SharedVariableViewer.WidgetPage;
import com.ni.labview.SharedVariableViewer.animations.Flip3dAnimation;
import com.ni.labview.SharedVariableViewer.controls.Control;
import com.ni.labview.SharedVariableViewer.controls.Gauge;
import com.ni.labview.SharedVariableViewer.controls.Graph;
import com.ni.labview.SharedVariableViewer.listeners.VariableAdder;
import com.ni.labview.SharedVariableViewer.screens.WidgetBoard;
import com.ni.labview.SharedVariableViewer.utils.VariableStateManager;
import com.ni.labview.SharedVariableViewer.utils.Widget;
import com.ni.labview.SharedVariableViewer.views.CaptureTouchView;
import com.ni.labview.SharedVariableViewer.views.VariableView;

public class WidgetBoardController extends Controller implements
		VariableAdder, View.OnKeyListener, DialogInterface.OnClickListener, ViewPager.OnPageChangeListener, TextView.OnEditorActionListener {

    private VariableStateManager stateManager;
	/**
	 * Layout index 0 to 3 picked from the layout menu, kept while the confirmation dialog is open;
	 * -1 until a template is picked.
	 */
	private int temporaryLayout;
	/**
	 * Index of a board whose view is removed once the pager goes idle; -1 means nothing is
	 * pending.
	 */
	private int pendingDelete;
	/**
	 * Touch-capturing view added over the board on zoom in and removed again on zoom out.
	 */
	private CaptureTouchView overlay;
	/**
	 * Set by editWidgetBoardTitle and cleared by UpdateTitle.
	 */
	private boolean editingTitle;
	/**
	 * Held only between startRunning and stopRunning; stopRunning releases it and sets it back to
	 * null.
	 */
	private PowerManager.WakeLock wakeLock;

	public WidgetBoardController(Model model) {
		super(model);
		this.stateManager = null;
		this.temporaryLayout = -1;
		this.pendingDelete = -1;
		this.overlay = null;
		this.editingTitle = false;
		this.wakeLock = null;
		// manager is inherited from Controller; this class calls only run, stop and update on the
		// state manager.
		this.stateManager = new VariableStateManager(this.manager, model);
	}

	/**
	 * Reason.None keeps the current screen; Run and add_page set a reason, so the screen is
	 * finished after the shared title commit below. delete_page only opens a confirmation, and the
	 * page goes only when the positive button is pressed.
	 */
	@Override
	public boolean HandleClick(View view) {
		Reason reason = Reason.None;
		switch (view.getId()) {
		case R.id.refresh:
			this.stateManager.update();
			break;
		case R.id.run: {
			reason = Reason.Run;
			performRunOps();
			break;
		}
		case R.id.add_page: 
			reason = Reason.NewWidgetBoard;
			break;
		case R.id.delete_page:
			AlertDialog.Builder d = new AlertDialog.Builder(this.model.getActivity());
			d.setTitle(R.string.delete_page_alert_title);
			
			DialogInterface.OnClickListener lListener = new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						removeCurrentPage();
					}
				}
			};
			d.setNegativeButton(R.string.select_layout_no, lListener);
			d.setPositiveButton(R.string.select_layout_yes, lListener);
			d.create();
			d.show();
			break;
		case R.id.widget_layout_title:
			if (!isRunning() && this.model.deviceSupportsMultipleLayouts()) {
				editWidgetBoardTitle();
			}
			break;
		case R.id.change_layout_button:
			// The button is registered for a context menu only while it is opened, so a long press
			// on it does not open the menu at other times.
			this.model.getActivity().registerForContextMenu(view);
			this.model.getActivity().openContextMenu(view);
			this.model.getActivity().unregisterForContextMenu(view);
			break;
		case R.id.help:
			((WidgetBoard) this.model.getScreen()).showHideHelp();
			break;
		}
		// Any click other than the title itself first commits a title edit that may be in
		// progress.
		if (view.getId() != R.id.widget_layout_title && this.model.deviceSupportsMultipleLayouts())
			commitTitleChanges(WidgetBoard.findBoard(this.model.getCurrentBoard()));
		if (reason != Reason.None) {
			finishCurrentScreen(reason);
		}
		return true;
	}
	
	public void addVariable(View view) {
		addVariable(view, Reason.AddVariable);
	}
	
	/**
	 * Shows a 1-based position, e.g. current board 0 of 3 boards gives "1 of 3".
	 */
	public void updateBoardIndicatorText() {
		TextView indicator = (TextView) this.model.getActivity().findViewById(R.id.scroll_indicator);
		indicator.setText(new Integer(this.model.getCurrentBoard() + 1).toString()+
				" of "+
				new Integer(this.model.getNumberOfBoards()).toString());
	}
	
	/**
	 * The tapped view's content description must hold the widget slot index as a decimal string;
	 * new Integer throws NumberFormatException on anything else. The slot is persisted
	 * asynchronously before the screen is finished with the given reason.
	 */
	private void addVariable(View view, Model.Reason reason) {
		if (this.model.deviceSupportsMultipleLayouts())
			commitTitleChanges(WidgetBoard.findBoard(this.model.getCurrentBoard()));
		this.model.cacheLayoutBitmap();
		CharSequence description = view.getContentDescription();
		this.model.setUpdateWidgetPosition(new Integer(description.toString()));
		PersistModelInformationAsync(Controller.PersistType.UpdateWidgetPosition);
		finishCurrentScreen(reason);
	}
	
	public void deleteVariable(View view) {
		deleteVariable(view, Reason.WidgetDeleted);
	}
	
	/**
	 * Each pass finds the same container for view and acts only on the slot i whose layout id
	 * matches it. WidgetDeleted clears the slot in view and model; any other reason keeps the
	 * widget, stores its control type as the previous one and sets the type to -1, the empty
	 * marker. The screen is then finished with WidgetDeleted whatever reason was passed.
	 */
	public void deleteVariable(View view, Model.Reason reason) {
		for (int i = 0;  i < WidgetBoard.layouts.length; i++) {
			VariableView variableView = findControlContainer(view);
			if (variableView == null || variableView.getId() != WidgetBoard.layouts[i]) {
				continue;
			}
			
			variableView.removeControl();
			if (reason == Reason.WidgetDeleted)
			{
				clearControl(i);
			}
			else
			{
				Widget widget = this.model.getCurrentWidgetPage().getWidgets()[i];
				this.model.setPreviousUserControl(widget.getControlType());
				widget.setControlType(-1);		
				
			}
		}
		finishCurrentScreen(Reason.WidgetDeleted);
	}
	
	/**
	 * Only the slot whose layout id matches the tapped view's container is flipped; the Control
	 * fills the configuration panel before it is shown, and the widget records that its
	 * configuration is open.
	 */
	public void startConfiguration(View view) {
		for (int i = 0;  i < WidgetBoard.layouts.length; i++) {
			VariableView variableView = findControlContainer(view);
			Widget widget = this.model.getWidgetPage(this.model.getCurrentBoard()).getWidgets()[i];
			if (variableView == null || variableView.getId() != WidgetBoard.layouts[i]) {
				continue;
			}
			Control control = (Control) variableView.getControlView();
			control.populateConfiguration(variableView);
			variableView.showConfiguration(true);
			widget.setConfigurationShown(true);
		}
	}
	
	public void endConfiguration(View view) {
		for (int i = 0;  i < WidgetBoard.layouts.length; i++) {
			VariableView variableView = findControlContainer(view);
			Widget widget = this.model.getWidgetPage(this.model.getCurrentBoard()).getWidgets()[i];
			if (variableView == null || variableView.getId() != WidgetBoard.layouts[i]) {
				continue;
			}
			// The soft keyboard is hidden after NORMAL_DURATION, the length of the flip animation.
			variableView.hideConfiguration(true);
			hideSoftKeyboard(R.id.widget_board_variable_layout,
							 Flip3dAnimation.NORMAL_DURATION);
			widget.setConfigurationShown(false);
		}
	}
	
	public void updateRunButtonState()
	{
		Button button = (Button) this.model.getActivity().findViewById(R.id.run);
		// Enabled exactly when the model reports it can run.
		button.setEnabled(this.model.isRunnable());
	}
	
	private void performRunOps() {
		// Starting also clears every graph so a run begins with empty plots; stopping leaves graph
		// data alone.
		if (!isRunning()) {
			startRunning();
			clearAllGraphData();
		}
		else {
			stopRunning();	
		}
	}
	
	/**
	 * Run state is taken from the run button's label: running whenever it reads anything other
	 * than R.string.run, and false when the button is not found.
	 */
	public boolean isRunning() {
		Resources res = this.model.getActivity().getResources();
		Button button = (Button) this.model.getActivity().findViewById(R.id.run);
		return button != null && !button.getText().toString().equals(res.getString(R.string.run));
	}
	
	private void putButtonsToRunState() {
		// Hides the page buttons and each board's edit controls, and shows refresh, which
		// putButtonsToEditState sets GONE.
		this.changeVariableViewerVisibility(View.INVISIBLE);
		if (this.model.deviceSupportsMultipleLayouts())
			this.model.getActivity().findViewById(R.id.change_layout_button).setVisibility(View.INVISIBLE);
		this.model.getActivity().findViewById(R.id.refresh).setVisibility(View.VISIBLE);
	}
	
	private void putButtonsToEditState() {
		this.changeVariableViewerVisibility(View.VISIBLE);
		if (this.model.deviceSupportsMultipleLayouts()) {
			// Leaving run mode also undoes any zoom on multi-layout devices before the layout is
			// refreshed.
			this.zoom(false);
			this.model.getActivity().findViewById(R.id.change_layout_button).setVisibility(View.VISIBLE);
	    }
		this.model.getActivity().findViewById(R.id.refresh).setVisibility(View.GONE);
		this.model.getScreen().refreshLayout();
	}
	
	/**
	 * Setting the label to edit is what makes isRunning return true. The flag is persisted on its
	 * own thread, and a bright-screen wake lock with ON_AFTER_RELEASE keeps the display on for the
	 * whole run.
	 */
	public void startRunning() {
		Button runButton = (Button) model.getActivity().findViewById(R.id.run);
		hideSoftKeyboard(R.id.board_switcher, 0);
		runButton.setText(R.string.edit);
		this.model.setIsRunning(true);
		new PersistThread(Controller.PersistType.IsRunning).start();
		this.stateManager.run();
		putButtonsToRunState();
		this.wakeLock = ((PowerManager) this.model.getActivity().getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "DataDashboard");
		this.wakeLock.acquire();
		
	}
	
	/**
	 * Needs a prior startRunning, since wakeLock is otherwise null and release would throw.
	 */
	public void stopRunning() {
		Button button = (Button) this.model.getActivity().findViewById(R.id.run);
		button.setText(R.string.run);
		this.model.setIsRunning(false);
		new PersistThread(Controller.PersistType.IsRunning).start();
		this.stateManager.stop();
		putButtonsToEditState();
		this.wakeLock.release();
		this.wakeLock = null;
	}
	
	/**
	 * Boards with no view found are skipped, and only slots whose control list entry equals
	 * R.id.graph are cleared.
	 */
	private void clearAllGraphData() {
		for (int j = 0; j < this.model.getNumberOfBoards(); j++) {
			View boardView = WidgetBoard.findBoard(j);
			if (boardView == null) {
				continue;
			}
			for (int i = 0; i < WidgetBoard.layouts.length; i++) {
				/* Ensure graph is cleared. */
				if (this.model.getWidgetPage(j).getWidgetControlList()[i] != R.id.graph) {
					continue;
				}
				VariableView variableView = (VariableView) WidgetBoard.findBoardChildById(boardView, WidgetBoard.layouts[i]);
				Graph graph = (Graph) variableView.getControlView();
				if (graph != null) {
					graph.clearData();
				}
			}
		}
	}
	
	private void changeVariableViewerVisibility(int visibility) {
		this.model.getActivity().findViewById(R.id.page_buttons).setVisibility(visibility);
		for (int i = 0; i < this.model.getNumberOfBoards(); i++) 
		{
			WidgetBoard.putBoardToRunState(i, visibility);
		}
	}
	
	/**
	 * Zoom in sets the other viewers GONE, adds the touch overlay and hides the title, run, help
	 * and refresh buttons; zoom out sets viewers INVISIBLE, restores those views and lets
	 * filterBoard decide what shows. The zoomed slot is the one whose widget already has the zoom
	 * flag or whose control is the touched view; the last match wins.
	 */
	public void zoom(boolean isZoomIn) {
		Activity activity = this.model.getActivity();
		View zoomView = this.model.getTouchedView();
		int zoomControlIndex = -1;
		Widget[] widgets = this.model.getCurrentWidgetPage().getWidgets();
		View currentBoardRoot = WidgetBoard.findBoard(this.model.getCurrentBoard());
		View runButton = activity.findViewById(R.id.run);
		TextView title = (TextView) currentBoardRoot.findViewById(R.id.widget_layout_title);
		RelativeLayout widgetBoard = (RelativeLayout) activity.findViewById(R.id.widget_board_main);
		Button helpButton = (Button) activity.findViewById(R.id.help);
		ImageButton refreshButton = (ImageButton) activity.findViewById(R.id.refresh);
		int visibility;
		if (isZoomIn) {
			visibility = View.GONE;
			this.overlay	= new CaptureTouchView(this.model);
			widgetBoard.addView(this.overlay);
			this.overlay.setVisibility(View.VISIBLE);
			title.setVisibility(View.INVISIBLE);
			runButton.setVisibility(View.GONE);
			helpButton.setVisibility(View.GONE);
			refreshButton.setVisibility(View.GONE);
		}
		else {
			visibility = View.INVISIBLE;
			((RelativeLayout)activity.findViewById(R.id.widget_board_main)).removeView(this.overlay);
			title.setVisibility(View.VISIBLE);
			runButton.setVisibility(View.VISIBLE);
			helpButton.setVisibility(View.VISIBLE);
			refreshButton.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < WidgetBoard.layouts.length; i++) {
			VariableView variableViewer = ((VariableView) WidgetBoard.findBoardChildById(currentBoardRoot, WidgetBoard.layouts[i]));
			variableViewer.setVisibility(visibility);
			// A control type of 0 or more marks a filled slot; -1 means empty.
			boolean widgetPresent = (widgets[i].getControlType() >= 0) ? true : false;
			if (widgetPresent) {
				if (isZoomIn) variableViewer.hideRunningView();
				else variableViewer.showRunningView();
			}
			if (widgets[i].getZoom() || (zoomView != null && zoomView.equals(variableViewer.getControlView()))) {
				variableViewer.showRunningView();
				zoomControlIndex = i;
  				widgets[zoomControlIndex].setZoom(true);
			}
		}
		// The same variable is reused: rows are set GONE when zooming in and VISIBLE when zooming
		// out.
		visibility = isZoomIn ? View.GONE : View.VISIBLE;
		if (this.model.getCurrentOrientation() == ScreenOrientation.Landscape)
		{
			// Landscape has two rows: slots 0 to 2 hide bottom_row_layout, slots 3 and up hide
			// top_row_layout, and with no zoomed slot both rows are set.
			if (zoomControlIndex >= 0 && zoomControlIndex < 3)
	    		WidgetBoard.findBoardChildById(currentBoardRoot, R.id.bottom_row_layout).setVisibility(visibility);
	    	else if (zoomControlIndex >= 3) 
	    		WidgetBoard.findBoardChildById(currentBoardRoot, R.id.top_row_layout).setVisibility(visibility);
	    	else
	    	{
	    		WidgetBoard.findBoardChildById(currentBoardRoot, R.id.top_row_layout).setVisibility(visibility);
	    		WidgetBoard.findBoardChildById(currentBoardRoot, R.id.bottom_row_layout).setVisibility(visibility);
	    	}
		}
		else
		{
			// Portrait has three rows and slot index modulo 3 picks the row that stays, e.g. slot
			// 4 hides the first and third rows. On zoom out the widget's stored zoom flag finds
			// the same slot, so the same rows are made visible again.
			if (zoomControlIndex == 0 || zoomControlIndex == 3)
	    	{
	    		WidgetBoard.findBoardChildById(currentBoardRoot, R.id.second_row_layout).setVisibility(visibility);
	    		WidgetBoard.findBoardChildById(currentBoardRoot, R.id.third_row_layout).setVisibility(visibility);
	    	}
	    	else if (zoomControlIndex == 1 || zoomControlIndex == 4) 
	    	{
	    		WidgetBoard.findBoardChildById(currentBoardRoot, R.id.first_row_layout).setVisibility(visibility);
	    		WidgetBoard.findBoardChildById(currentBoardRoot, R.id.third_row_layout).setVisibility(visibility);
	    	}
	    	else if (zoomControlIndex == 2 || zoomControlIndex == 5) 
	    	{
	    		WidgetBoard.findBoardChildById(currentBoardRoot, R.id.first_row_layout).setVisibility(visibility);
	    		WidgetBoard.findBoardChildById(currentBoardRoot, R.id.second_row_layout).setVisibility(visibility);
	    	}
	    	else
	    	{
	    		WidgetBoard.findBoardChildById(currentBoardRoot, R.id.first_row_layout).setVisibility(visibility);
	    		WidgetBoard.findBoardChildById(currentBoardRoot, R.id.second_row_layout).setVisibility(visibility);
	    		WidgetBoard.findBoardChildById(currentBoardRoot, R.id.third_row_layout).setVisibility(visibility);
	    	}
		}
		if (!isZoomIn) {
			((WidgetBoard) this.model.getScreen()).filterBoard(currentBoardRoot,
															   this.model.getCurrentBoard());
    		// Clearing the flag only after the rows are restored keeps the next zoom from finding
    		// this slot again.
    		if (zoomControlIndex >= 0) widgets[zoomControlIndex].setZoom(false);
		}
	}
	
	/**
	 * Moves to the previous board, clamped to 0 so deleting board 0 stays on index 0, then lowers
	 * the count and persists the layout. The board view is only marked in pendingDelete, and only
	 * if boards remain. The empty fake drag moves the pager through scroll states so
	 * onPageScrollStateChanged can remove it at idle.
	 */
	private void removeCurrentPage() {
		ViewPager pager = (ViewPager) this.model.getActivity().findViewById(R.id.board_switcher);
		int currentBoard = this.model.getCurrentBoard();
		int prevBoard = currentBoard-1;
		if (prevBoard < 0) prevBoard = 0;
		this.model.decreaseBoardCount();
		new Controller.PersistThread(Controller.PersistType.LayoutXml).start();
		updateBoardIndicatorText();
		pager.setCurrentItem(prevBoard, false);
		if (this.model.getNumberOfBoards() > 0) this.pendingDelete = currentBoard;
		pager.beginFakeDrag();
		pager.endFakeDrag();
		finishCurrentScreen(Reason.DeleteWidgetBoard);
	}

	public boolean onDown(MotionEvent e) {
		return true;
	}

	/**
	 * Zoom toggles only in run mode on multi-layout devices; the touched view is cleared in every
	 * case so a later tap does not reuse it.
	 */
	public boolean onDoubleTap(MotionEvent e) {
		if (isRunning() && this.model.deviceSupportsMultipleLayouts())
		{
			this.model.setZoom(!this.model.getZoom());
			zoom(this.model.getZoom());
		}
		
		this.model.setTouchedView(null);
		return true;
	}

	/**
	 * In edit mode a tap on a widget empties its slot with EditWidget, keeping its previous
	 * control type, then reopens the add-variable flow for the same slot.
	 */
	public boolean onSingleTapConfirmed(MotionEvent e) {
		View view = this.model.getTouchedView();
		if (!isRunning() && view != null) 
		{
			deleteVariable(view, Reason.EditWidget);
			addVariable(view, Reason.EditWidget);
		}
		this.model.setTouchedView(null);
		return true;
	}

	/**
	 * Menu items map to layouts 0 to 3; an unmatched item leaves temporaryLayout unchanged.
	 */
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.layouttemplate1:
			this.temporaryLayout = 0;
			break;
		case R.id.layouttemplate2:
			this.temporaryLayout = 1;
			break;
		case R.id.layouttemplate3:
			this.temporaryLayout = 2;
			break;
		case R.id.layouttemplate4:
			this.temporaryLayout = 3;
			break;
		}
		
		WidgetPage page = this.model.getCurrentWidgetPage();
		int currentLayout = page.getLayout();
		if (this.temporaryLayout != currentLayout) {
			// WillLoseVariables can already have moved widgets between slots even when it returns
			// true; the dialog's positive button then calls this object's onClick, which clears
			// the slots that remain.
			if (WillLoseVariables(this.temporaryLayout))
			{
				AlertDialog.Builder d = new AlertDialog.Builder(model.getActivity());
				d.setTitle(R.string.select_layout_alert_title);
				d.setPositiveButton(R.string.select_layout_yes, this);
				d.setNegativeButton(R.string.select_layout_no, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						// Declining resets temporaryLayout to the page's current layout.
						temporaryLayout = model.getCurrentWidgetPage().getLayout();
						}
					});
				d.create();
				d.show();
			}
			else
			{
				/*
				* If we aren't losing variables, then we know they are not
				* allocated layouts and can safely go into other input slots.
				*/
				if (currentLayout == 2 && this.temporaryLayout == 3) {
					// Going from layout 2 to layout 3 moves widgets between slots 2, 3 and 4 with
					// two swaps before the new layout is applied.
					page.swapWidgets(2, 3);
					page.swapWidgets(3, 4); 
				}
				page.setLayout(this.temporaryLayout);
				finishCurrentScreen(Reason.EditLayout);
			}
		}
		return true;
	}
	
	/**
	 * Applies the layout, then clears the slots it does not keep: layout 0 keeps only slot 0,
	 * layout 1 keeps slots 0 and 1, layout 2 clears slots 2 and 5, and any other layout clears
	 * nothing.
	 */
	private void ClearWidgetList(int selected_layout) {
		WidgetPage page = this.model.getCurrentWidgetPage();
		page.setLayout(selected_layout);
		new Controller.PersistThread(Controller.PersistType.LayoutXml).start();
		switch (selected_layout) {
		case 0:
			clearControl(1);
			clearControl(2);
			clearControl(3);
			clearControl(4);
			clearControl(5);
			break;
		case 1:
			clearControl(2);
			clearControl(3);
			clearControl(4);
			clearControl(5);
			break;
		case 2:
			clearControl(2);
			clearControl(5);
			break;
		}
		finishCurrentScreen(Reason.EditLayout);
	}
	
	/**
	 * Removes the control from the slot's view and the widget from the model, then persists the
	 * layout on a new thread for each call.
	 */
	private void clearControl(int index) {
		((VariableView) WidgetBoard.findViewById(WidgetBoard.layouts[index])).removeControl();
		this.model.removeWidget(index);
		new Controller.PersistThread(Controller.PersistType.LayoutXml).start();
	}
	
	/**
	 * A slot counts as occupied when its control list entry is 0 or more. Each case moves occupied
	 * slots the layout drops into the first empty candidate slot (the zeroed int[1] in case 0
	 * means slot 0 only), then reports a loss if any dropped slot is still occupied. Example,
	 * layout 1 with slots [a,-1,c,-1,-1,-1]: slot 2 finds slot 1 empty and is swapped there, slots
	 * 2 to 5 are then empty, and the case 2 checks also pass, so false is returned.
	 */
	private boolean WillLoseVariables(int selected_layout) {
		boolean wouldLoseVariable = true;
		WidgetPage page = this.model.getCurrentWidgetPage();
		int[] widgetList = page.getWidgetControlList();
		 
		// Smaller layouts fall through to the checks of the larger ones.
		switch(selected_layout)
		{
		case 0:
		{
			int[] possibleMoveLocations = new int[1];
	
			if (widgetList[1] >= 0)
				findEmptySlotAndSwap(1, possibleMoveLocations);
			if (widgetList[2] >= 0)
				findEmptySlotAndSwap(2, possibleMoveLocations);
			if (widgetList[3] >= 0)
				findEmptySlotAndSwap(3, possibleMoveLocations);
			if (widgetList[4] >= 0)
				findEmptySlotAndSwap(4, possibleMoveLocations);
			if (widgetList[5] >= 0)
				findEmptySlotAndSwap(5, possibleMoveLocations);
    	
			widgetList = page.getWidgetControlList();
			if (widgetList[1] >= 0 || widgetList[2] >= 0 || widgetList[3] >= 0 || widgetList[4] >= 0 || widgetList[5] >= 0)
				return wouldLoseVariable;
		}
		case 1:
		{
			int[] possibleMoveLocations = new int[2];
			possibleMoveLocations[1] = 1;
	
			if (widgetList[2] >= 0)
				findEmptySlotAndSwap(2, possibleMoveLocations);
			if (widgetList[3] >= 0)
				findEmptySlotAndSwap(3, possibleMoveLocations);
			if (widgetList[4] >= 0)
				findEmptySlotAndSwap(4, possibleMoveLocations);
			if (widgetList[5] >= 0)
				findEmptySlotAndSwap(5, possibleMoveLocations);
	    	
			widgetList = page.getWidgetControlList();
			if (widgetList[2] >= 0 || widgetList[3] >= 0 || widgetList[4] >= 0 || widgetList[5] >= 0)
				return wouldLoseVariable;
		}
		case 2:
		{
			int[] possibleMoveLocations = new int[4];
			possibleMoveLocations[1] = 1;
			possibleMoveLocations[2] = 3;
			possibleMoveLocations[3] = 4;
	
			// These swaps run before the empty-slot search for slots 2 and 5, whose candidates are
			// slots 0, 1, 3 and 4.
			page.swapWidgets(2, 3);
			page.swapWidgets(2, 4);
	    	
			widgetList = page.getWidgetControlList();
	    	
			if (widgetList[2] >= 0)
				findEmptySlotAndSwap(2, possibleMoveLocations);
			if (widgetList[5] >= 0)
				findEmptySlotAndSwap(5, possibleMoveLocations);
	    	
			widgetList = page.getWidgetControlList();
			if (widgetList[2] >= 0 || widgetList[5] >= 0)
				return wouldLoseVariable;
			break;
		}
		// Layout 3 and any other value keep all six slots, so nothing can be lost.
		default:
			return false;
		}
		return false;
	}
	
	/**
	 * Tries the candidate slots in order and swaps index into the first one whose entry is -1;
	 * returns false when none is empty, leaving the page unchanged.
	 */
	private boolean findEmptySlotAndSwap(int index, int[] possibleSlots)
	{
		WidgetPage page = this.model.getCurrentWidgetPage();
		int[] widgetList = page.getWidgetControlList();
		for (int i = 0; i < possibleSlots.length; i++)
		{
			int slotNumber = possibleSlots[i];
			if (widgetList[slotNumber] == -1)
			{
				page.swapWidgets(index, slotNumber);
				return true;
			}
		}
		
		return false;
	}

	public boolean onKey(View v, int keyCode, KeyEvent e) {
		// Only Enter is consumed; it commits the title being edited.
		boolean handled = keyCode == KeyEvent.KEYCODE_ENTER;
		if (handled) {
			this.commitTitleChanges(WidgetBoard.findBoard(this.model.getCurrentBoard()));
		}
		return handled;
	}
	
	public boolean isEditingTitle() {
		return this.editingTitle;
	}
	
	/**
	 * Hides the title, shows the EditText filled with the page name, and listens for Enter on it
	 * through onKey.
	 */
	public void editWidgetBoardTitle() {
		TextView title = (TextView) WidgetBoard.findViewById(R.id.widget_layout_title);
		if (title != null) {
			title.setVisibility(View.GONE);
		}
		EditText editTitle =
			(EditText) WidgetBoard.findViewById(R.id.edit_widget_layout_title);
		if (editTitle != null) {
			editTitle.setVisibility(View.VISIBLE);
			editTitle.setText(this.model.getCurrentWidgetPage().getName());
			editTitle.setOnKeyListener(this);
		}
		this.editingTitle = true;
	}

	/**
	 * A title set GONE is the sign that an edit is in progress, so only then is the typed name
	 * saved to the current page. The keyboard is hidden after 50 whenever a root is given, even
	 * with no edit.
	 */
	public void commitTitleChanges(View boardLayoutRoot) {
		if (boardLayoutRoot != null) {
			TextView title =
				(TextView) boardLayoutRoot.findViewById(R.id.widget_layout_title);
			if (title != null && title.getVisibility() == View.GONE) {
				EditText editTitle =
					(EditText) boardLayoutRoot.findViewById(R.id.edit_widget_layout_title);
				String name = editTitle.getText().toString();
				this.model.getCurrentWidgetPage().setName(name);
				UpdateTitle(boardLayoutRoot);
				editTitle.setVisibility(View.GONE);
				title.setVisibility(View.VISIBLE);
			}
			this.hideSoftKeyboard(R.id.widget_board_variable_layout, 50);
		}
	}
	
	/**
	 * editingTitle is reset only when the board has a R.id.layout child; the title text is set
	 * only on multi-layout devices.
	 */
	public void UpdateTitle(View boardLayoutRoot) {
		RelativeLayout layout =
			(RelativeLayout) WidgetBoard.findBoardChildById(boardLayoutRoot,
					R.id.layout);
		if (layout != null) {
			TextView title = null;
			if (this.model.deviceSupportsMultipleLayouts()) {
				title = (TextView) WidgetBoard.findBoardChildById(boardLayoutRoot, R.id.widget_layout_title);
			}
			if (title != null)
				title.setText(this.model.getCurrentWidgetPage().getName());
			this.editingTitle = false;
		}
	}

	/**
	 * Positive button of the layout-loss dialog.
	 */
	public void onClick(DialogInterface dialog, int which) {
		this.ClearWidgetList(this.temporaryLayout);
	}

	public void onPageScrollStateChanged(int state) {
		// Removes the board view marked by removeCurrentPage only once scrolling has settled.
		if (state == ViewPager.SCROLL_STATE_IDLE && this.pendingDelete > -1) {
			WidgetBoard.removeBoard(this.pendingDelete);
			this.pendingDelete = -1;
		}
		
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    	System.gc();
	}

	/**
	 * Runs while the model still holds the old board index, so titles and control states are saved
	 * for the board being left. Polling is stopped before the switch and restarted after it, with
	 * UpdateLockOutThread started first.
	 */
	public void onPageSelected(int position) {
		//Save off current run state to make room for new layout
		final int currentBoard = this.model.getCurrentBoard();
		View v = WidgetBoard.findBoard(currentBoard);
		if (this.model.deviceSupportsMultipleLayouts())
			commitTitleChanges(v);
		final boolean isRunning = isRunning();
		WidgetPage page = this.model.getWidgetPage(currentBoard);
		for (int i = 0; i < WidgetBoard.layouts.length; i++) {
			VariableView variableView = (VariableView) WidgetBoard.findBoard(currentBoard).findViewById(WidgetBoard.layouts[i]);
			Control control = (Control) variableView.getControlView();
			
			//Push a maximum-value sample into running graphs before saving their state
			if (isRunning && page.getWidgetControlList()[i] == R.id.graph) {
				Bundle bundle = new Bundle();
				bundle.putInt("type", Variable.Type.kVariableType_Float64.ordinal());
				bundle.putDouble("value", Double.MAX_VALUE);
				control.update(bundle);

			}
			// Each control's state is saved into its widget.
			if (control != null) {
				page.getWidgets()[i].setState(control.saveState());		
			}
		}
		// Gauge backgrounds of the old board are recycled on a separate thread.
		Thread recycleThread = 
			new Thread() {
				public void run() {
					recycleNonVisibleLargeControls(currentBoard);
				}
			};
		recycleThread.start();
		if (isRunning) this.stateManager.stop();
		this.model.setCurrentBoard(position);
		new Controller.PersistThread(Controller.PersistType.CurrentBoard).start();
		updateBoardIndicatorText();
		if (isRunning) {
			new Controller.UpdateLockOutThread().start();
			this.stateManager.run();
		}		
	}
	
	/**
	 * Only controls whose class is exactly Gauge are recycled; subclasses fail the equals check.
	 */
	public void recycleNonVisibleLargeControls(int board) {
		for (int i = 0; i < WidgetBoard.layouts.length; i++) {
			VariableView variableView = (VariableView) WidgetBoard.findBoard(board)
				.findViewById(WidgetBoard.layouts[i]);
			Control control = (Control) variableView.getControlView();
			if (control != null && control.getClass().equals(Gauge.class)) {
				((Gauge) control).recycleBackground();
			}
		}
	}
	
	public void finishCurrentScreen(Reason reason) 
	{
		// The title is committed only when pages exist and the device supports multiple layouts.
		if (this.model.getWidgetPages().size() > 0 && this.model.deviceSupportsMultipleLayouts())
			commitTitleChanges(WidgetBoard.findBoard(this.model.getCurrentBoard()));
		super.finishCurrentScreen(reason);
	}
	
	/**
	 * Done walks up from the editor to the control_configuration ancestor, whose parent must be
	 * the VariableView, and closes that configuration; the walk needs such an ancestor to exist.
	 */
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = actionId == EditorInfo.IME_ACTION_DONE;
  		if (handled) {
  			View parent = (View) v.getParent();
  			while (parent.getId() != R.id.control_configuration) {
  				parent = (View) parent.getParent();
  			}
  			View controlView = ((VariableView) parent.getParent()).getControlView();
  			this.endConfiguration(controlView);
  		}
  		return handled;
	}

	public VariableStateManager getStateManager() { return this.stateManager; }
}
