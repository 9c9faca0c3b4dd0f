/*
 * Lets the user browse a server's variables as a tree, going into folders or adding a widget for a
 * chosen variable. Each row click first pushes the model's current connection path onto a stack,
 * and back navigation pops that stack to climb one level. Choosing a folder makes its path the
 * current connection and redraws the same pane. Choosing a variable adds a widget, saves the
 * layout and moves to the control pane. The refresh button drops cached lists for the current path
 * and every folder below it, then fetches them again.
 */
package com.ni.labview.SharedVariableViewer.controllers;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.ni.labview.SharedVariableViewer.Model;
import com.ni.labview.SharedVariableViewer.R;
import com.ni.labview.SharedVariableViewer.screens.SelectVariableScreen;
import com.ni.labview.SharedVariableViewer.utils.VariableInfo;
import com.ni.labview.SharedVariableViewer.utils.VariableList;
import com.ni.labview.SharedVariableViewer.views.VariableListAdapter;
import com.ni.labview.SharedVariableViewer.webservices.WebServiceHttpBroker;

import java.util.Stack;

public class SelectVariablePaneController extends SelectVariableScreenController implements
		AdapterView.OnItemClickListener {
	
	/**
	 * Connection paths shown before the current one, oldest at the bottom; emptied whenever the
	 * screen finishes or is cancelled from the server pane.
	 */
	private Stack<String> pathHistory = null;
	
	public SelectVariablePaneController(Model model) {
		super(model);
		pathHistory = new Stack<String>();
	}
	
	/**
	 * Removes as well as returns the top path, so each call climbs one level; null once the stack
	 * is empty, which HandleBack turns into a return to the server pane.
	 */
	public String getPreviousPath() {
		String path = null;
		if (pathHistory.size() > 0) {
			path = pathHistory.pop();
		}
		return path;
	}
	
	public void clearPathHistory() {
		pathHistory.clear();
	}
	
	/**
	 * Copies bottom to top, so index 0 is the oldest path; setPathHistory pushes in the same
	 * order, so passing this array back rebuilds an equal stack.
	 */
	public String[] getPathHistory() {
		String[] result = new String[pathHistory.size()];

		for (int i = 0; i < pathHistory.size(); i++) {
			result[i] = pathHistory.get(i);
		}
		
		return result;
	}

	/**
	 * Replaces the whole stack rather than appending; the array must be non-null since its length
	 * is read.
	 */
	public void setPathHistory(String[] pathHistory) {
		clearPathHistory();
		
		for (int i = 0; i < pathHistory.length; i++) {
			this.pathHistory.push(pathHistory[i]);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String clickedItemText = VariableListAdapter.getStringFromItem(view);
		
		if (clickedItemText.equals(model.getActivity().getResources().getString(R.string.placeholder_variable_notsupported)) ||
			clickedItemText.equals(model.getActivity().getResources().getString(R.string.placeholder_variable_malformed))) {
			// Clicking an unsupported or malformed placeholder cancels the screen
			finishCurrentScreen(Model.Reason.Cancelled);
			return;
		}
		
		VariableList list = model.getController().getVariableList(model.getCurrentConnection());
		// Positions past the end of the current list are ignored before anything is pushed; with 3
		// variables, size minus one is 2, so position 3 returns here.
		if (position > (list.getVariables().size() - 1)) {
			return;
		}
		VariableInfo selected = list.getVariableAt(position);
		// Pushed before either branch, so back from the folder's contents or from the control pane
		// comes back to this path.
		pathHistory.push(model.getCurrentConnection());

		// A folder becomes the new current connection, and changeDisplayPane to SelectVariable
		// rebuilds the list for it.
		if (selected.getBrowseType().equals("kVariableBrowseItemType_Folder")) {
			model.setCurrentConnection(selected.getPath());
			changeDisplayPane(Pane.SelectVariable);
		} else {
			model.addWidget(position, selected.getName(), selected.getPath(), 
							selected.getType(), selected.getProtocol(),
							selected.getExpectedMinimum(),
							selected.getExpectedMaximum());
			new PersistThread(PersistType.LayoutXml).start();
			changeDisplayPane(Pane.SelectControl);
		}
	}
	
	@Override
	public boolean HandleClick(View view) {
		String currentConnection = model.getCurrentConnection();
		Button refreshButton = (Button)model.getActivity().findViewById(R.id.refresh_list);
		boolean handled = false;
		
		// Refresh runs only with a non-empty current connection; any other click, including
		// refresh with no connection, goes to the base handler.
		if (view == refreshButton && currentConnection != null && !currentConnection.equals("")) {
				RefreshVariableList(currentConnection, true);
		} else {
			handled = super.HandleClick(view);
		}
		return handled;
	}

	/**
	 * Clears the model's list and the broker's cached browse items before fetching, then recurses
	 * into every entry that is not a plain variable, so all folders below are reloaded. Only the
	 * outermost call redraws the ListView. If the fetch leaves no list in the model, nothing is
	 * recursed into.
	 */
	private void RefreshVariableList(String connectionString, boolean updateListView) {
		model.setVariableList(connectionString, null);
		WebServiceHttpBroker.InvalidateBrowseItems(connectionString);
		manager.GetVariableList(connectionString); // ensures the fresh data is pulled
		VariableList list = model.getVariableList(connectionString);
		if(list != null) {
			for (VariableInfo v : list.getVariables()) {
				if (!v.getBrowseType().equals("kVariableBrowseItemType_Variable")) {
					RefreshVariableList(v.getPath(), false);
				}
			}
		}
		if(updateListView) {
			SelectVariableScreen screen = (SelectVariableScreen)model.getScreen();
			screen.updateSelectVariablePaneControls(); // updates ListView
		}
	}
}
