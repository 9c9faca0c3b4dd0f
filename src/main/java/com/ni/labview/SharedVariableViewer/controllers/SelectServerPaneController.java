package com.ni.labview.SharedVariableViewer.controllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ni.labview.SharedVariableViewer.Model;
import com.ni.labview.SharedVariableViewer.R;

import java.util.ArrayList;

/**
 * Runs the server-choice pane, which has three lists: fixed demo rows, recent web service
 * connections and recent shared-variable connections. Each build method creates its adapter over
 * the model's list once and then reuses it. Outside edit mode, picking a row sets the model's
 * current connection and changes pane; picking a recent row also bumps it. The edit button toggles
 * an edit mode that swaps in checkable adapters for multi-select delete and restores the saved
 * adapters on exit. A long press asks in a dialog whether to delete one server, and onClick
 * receives the answer.
 */
public class SelectServerPaneController extends SelectVariableScreenController
		implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		DialogInterface.OnClickListener {

	private ArrayAdapter<String> theSharedVariableList = null;
	private ArrayAdapter<String> theWebServiceList = null;
	private ArrayAdapter<String> theDemoServerList = null;
	/**
	 * These are the adapters in place before edit mode; switchToSelectMode puts them back.
	 */
	private ListAdapter oldWSAdapter = null;
	private ListAdapter oldSVAdapter = null;

	/**
	 * Set by a long press and read when the dialog's positive button is clicked.
	 */
	private String connectionStringToDelete = null;

	private boolean inEditMode = false;

	public SelectServerPaneController(Model aModel) {
		super(aModel);
	}

	/**
	 * Built on the first call only; later calls return the same adapter whatever model is passed.
	 * With setNotifyOnChange(true), add and remove on the adapter refresh the view by themselves.
	 */
	public ArrayAdapter<String> buildDemoServerList(Model aModel) {
		Activity lActivity = aModel.getActivity();
		if (theDemoServerList == null) {
			theDemoServerList = new ArrayAdapter<String>(
					lActivity,
					R.layout.server_list_row,
					aModel.getDemoConnections());
			theDemoServerList.setNotifyOnChange(true);
		}
		return theDemoServerList;
	}

	public ArrayAdapter<String> buildRecentWebServiceList(Model aModel) {
		Activity lActivity = aModel.getActivity();
		if (theWebServiceList == null) {
			theWebServiceList = new ArrayAdapter<String>(
					lActivity,
					R.layout.server_list_row,
					aModel.getRecentWebServiceConnections());
			theWebServiceList.setNotifyOnChange(true);
		}
		return theWebServiceList;
	}

	public ArrayAdapter<String> buildRecentSharedVariableList(Model aModel) {
		Activity lActivity = aModel.getActivity();
		if (theSharedVariableList == null) {
			theSharedVariableList = new ArrayAdapter<String>(
					lActivity,
					R.layout.server_list_row,
					aModel.getRecentSharedVariableConnections());
			theSharedVariableList.setNotifyOnChange(true);
		}
		return theSharedVariableList;
	}

	/**
	 * The edit button toggles edit mode. Delete works only in edit mode. Any other click first
	 * leaves edit mode if it is on, then goes to the superclass.
	 */
	public boolean HandleClick(View src) {
		boolean rval = true;
		ListView wsLV = (ListView) model.getActivity().findViewById(R.id.recent_ws_list);
		ListView svLV = (ListView) model.getActivity().findViewById(R.id.recent_sv_list);
		Button editButton = (Button) model.getActivity().findViewById(R.id.edit_server_list);
		Button deleteSelectedButton = (Button) model.getActivity().findViewById(R.id.delete_selected);

		if (editButton == src) {
			if (!inEditMode) {
				switchToEditMode();
			} else {
				switchToSelectMode();
			}
		} else if (deleteSelectedButton == src) {
			if (inEditMode) {
				// In edit mode these are the checkable adapters from switchToEditMode. Removing
				// through them changes the lists they were built over.
				ArrayAdapter<String> wsAdapter = (ArrayAdapter<String>) wsLV.getAdapter();
				ArrayAdapter<String> svAdapter = (ArrayAdapter<String>) svLV.getAdapter();
				
				// Collect the checked items first and remove them afterwards, so
				// removing one item does not shift the positions still to be checked.
				ArrayList<String> toRemove = new ArrayList<String>();
				
				for (int i = 0; i < wsAdapter.getCount(); i++) {
					if (wsLV.isItemChecked(i)) {
						toRemove.add(wsAdapter.getItem(i));
						// Clearing the check now means no stale check stays at a position that a
						// later item will shift into.
						wsLV.setItemChecked(i, false);
					}
				}
				
				for (int i = 0; i < toRemove.size(); i++) {
					wsAdapter.remove(toRemove.get(i));
				}
				wsAdapter.notifyDataSetChanged();
				
				toRemove.clear();
				for (int i = 0; i < svAdapter.getCount(); i++) {
					if (svLV.isItemChecked(i)) {
						toRemove.add(svAdapter.getItem(i));
						svLV.setItemChecked(i, false);
					}
				}
				
				for (int i = 0; i < toRemove.size(); i++) {
					svAdapter.remove(toRemove.get(i));
				}
				svAdapter.notifyDataSetChanged();
				
				// No row is checked after the sweep, so delete stays disabled until a new check.
				deleteSelectedButton.setEnabled(false);

				// When both lists are empty there is nothing left to edit, so edit mode ends.
				if (wsAdapter.getCount() + svAdapter.getCount() == 0) {
					switchToSelectMode();
				}
			}
		} else {
			// Any other click leaves edit mode first, so the superclass acts with the select-mode
			// adapters back in place.
			if (inEditMode) {
				switchToSelectMode();
			}
			rval = super.HandleClick(src);
		}
		return rval;
	}

	private void switchToEditMode() {
		ListView wsLV = (ListView) model.getActivity().findViewById(R.id.recent_ws_list);
		ListView svLV = (ListView) model.getActivity().findViewById(R.id.recent_sv_list);
		Button editButton = (Button) model.getActivity().findViewById(R.id.edit_server_list);
		Button deleteSelectedButton = (Button) model.getActivity().findViewById(R.id.delete_selected);
		TextView selectServerText = (TextView) model.getActivity().findViewById(R.id.select_server_text);
		deleteSelectedButton.setVisibility(View.VISIBLE);
		deleteSelectedButton.setEnabled(false);
		selectServerText.setVisibility(View.GONE);
		editButton.setText(R.string.edit_done);

		wsLV.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// The current adapters are saved before the checkable ones replace them. Multi-choice mode
		// together with the checkable row layout lets each row show its check.
		oldWSAdapter = wsLV.getAdapter();
		ArrayAdapter<String> wsAdapter = new ArrayAdapter<String>(
				model.getActivity(), R.layout.server_list_row_checkable,
				model.getRecentWebServiceConnections());
		wsLV.setAdapter(wsAdapter);
		svLV.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		oldSVAdapter = svLV.getAdapter();
		ArrayAdapter<String> svAdapter = new ArrayAdapter<String>(
				model.getActivity(), R.layout.server_list_row_checkable,
				model.getRecentSharedVariableConnections());
		svLV.setAdapter(svAdapter);

		inEditMode = true;
	}

	private void switchToSelectMode() {
		ListView wsLV = (ListView) model.getActivity().findViewById(R.id.recent_ws_list);
		ListView svLV = (ListView) model.getActivity().findViewById(R.id.recent_sv_list);
		Button editButton = (Button) model.getActivity().findViewById(R.id.edit_server_list);
		Button deleteSelectedButton = (Button) model.getActivity().findViewById(R.id.delete_selected);
		TextView selectServerText = (TextView) model.getActivity().findViewById(R.id.select_server_text);
		// The null checks let this run even when the current layout lacks these views.
		if (deleteSelectedButton != null) {
			deleteSelectedButton.setVisibility(View.GONE);
		}
		if (selectServerText != null) {
			selectServerText.setVisibility(View.VISIBLE);
		}
		if (editButton != null) {
			editButton.setText(R.string.edit);
		}

		if (wsLV != null) {
			wsLV.setChoiceMode(ListView.CHOICE_MODE_NONE);
			wsLV.setAdapter(oldWSAdapter);
		}
		if (svLV != null) {
			svLV.setChoiceMode(ListView.CHOICE_MODE_NONE);
			svLV.setAdapter(oldSVAdapter);
		}

		inEditMode = false;
	}

	/**
	 * Clicks on the connections will populate the variable list
	 */
	public void onItemClick(AdapterView<?> aAdapter, View aView, int position,
			long id) {
		String lItemString = "";
		Pane lNextPane = null;
		ListView demoLV = (ListView) model.getActivity().findViewById(R.id.demo_server_list);
		ListView wsLV = (ListView) model.getActivity().findViewById(R.id.recent_ws_list);
		ListView svLV = (ListView) model.getActivity().findViewById(R.id.recent_sv_list);
		Button deleteSelectedButton = (Button) model.getActivity().findViewById(R.id.delete_selected);

		// ListView updates the check state before it calls this listener, so the count already
		// includes the row just toggled.
		boolean itemsChecked = false;
		if ((svLV.getCheckItemIds().length 
				+ wsLV.getCheckItemIds().length) > 0) {
			itemsChecked = true;
		}
		
		// Demo rows go by position. Row 0 picks the built-in demo connection, rows 1 and 2 open
		// the add panes, and any other row leaves lNextPane null.
		if (aAdapter == demoLV) {
			if (position == 0) {
				lItemString = "demo:\\\\Demo Variables";
				lNextPane = Pane.SelectVariable;
			} else if (position == 1) {
				lNextPane = Pane.AddSharedVariable;
			} else if (position == 2) {
				lNextPane = Pane.AddWebService;
			}
		} else if (aAdapter == wsLV) {
			if (!inEditMode) {
				lItemString = ((TextView) aView).getText().toString();
				model.getRecentWebServiceConnections().bumpRecentConnection(lItemString);
				// theWebServiceList is set only by buildRecentWebServiceList, so that method must
				// have run before this click.
				theWebServiceList.notifyDataSetChanged();
				lNextPane = Pane.SelectVariable;
			} else {
				// In edit mode a click only toggles a check. Delete is enabled while any row in
				// either recent list is checked.
				deleteSelectedButton.setEnabled(itemsChecked);
			}
		} else if (aAdapter == svLV) {
			if (!inEditMode) {
				lItemString = ((TextView) aView).getText().toString();
				model.getRecentSharedVariableConnections().bumpRecentConnection(lItemString);
				theSharedVariableList.notifyDataSetChanged();
				lNextPane = Pane.SelectVariable;
			} else {
				deleteSelectedButton.setEnabled(itemsChecked);
			}
		}

		// Outside edit mode this runs for every row, including the add-pane demo rows, where
		// lItemString stays empty.
		if (!inEditMode) {
			model.setCurrentConnection(lItemString);
			changeDisplayPane(lNextPane);
		}
	}

	/**
	 * Asks whether the long-pressed server should be removed from the recent list
	 */
	public boolean onItemLongClick(AdapterView<?> aAdapter, View aView,
			int position, long id) {
		// A long press in edit mode shows no dialog. Returning true in every case consumes the
		// press, so no item click follows.
		if (!inEditMode) {
			// Kept in a field because the dialog's answer arrives later, in onClick.
			connectionStringToDelete = ((TextView) aView).getText().toString();
	
			AlertDialog.Builder d = new AlertDialog.Builder(model.getActivity());
			d.setTitle(R.string.delete_server_alert_title);
			d.setPositiveButton(R.string.select_layout_yes, this);
			d.setNegativeButton(R.string.select_layout_no, this);
			d.create();
			d.show();
		}

		return true;
	}

	/**
	 * Removes a server if the user is ok with that
	 */
	public void onClick(DialogInterface dialog, int aIndex) {
		// Only the positive button acts; "no" and any other index do nothing.
		switch (aIndex) {
		case DialogInterface.BUTTON_POSITIVE:
			// The delete goes through the model rather than an adapter, and the name could be in
			// either list, so both recent lists' adapters are told to refresh.
			model.deleteRecentConnection(connectionStringToDelete);
			((ArrayAdapter<String>) ((ListView) model.getActivity().findViewById(R.id.recent_ws_list)).getAdapter()).notifyDataSetChanged();
			((ArrayAdapter<String>) ((ListView) model.getActivity().findViewById(R.id.recent_sv_list)).getAdapter()).notifyDataSetChanged();
	   break;
		}
	}

}
