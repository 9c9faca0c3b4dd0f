/*
 * Runs the pane where a shared-variable server name is typed and tried. A click on connect, or
 * Enter in the URL field, puts two backslashes before the text and starts a background
 * variable-list fetch behind a progress dialog. When the worker thread signals the handler,
 * trySelectNewServer runs on the handler's thread. A failed connection is dropped from the recents
 * and reported in a dialog. On success the host goes into the recent list that matches its
 * protocol, the list is persisted, and the pane switches to variable selection. Cancel hides the
 * keyboard and clears the entry fields.
 */
package com.ni.labview.SharedVariableViewer.controllers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ni.labview.SharedVariableViewer.Controller;
import com.ni.labview.SharedVariableViewer.Model;
import com.ni.labview.SharedVariableViewer.R;
import com.ni.labview.SharedVariableViewer.Variable;
import com.ni.labview.SharedVariableViewer.VariableManager;
import com.ni.labview.SharedVariableViewer.screens.SelectVariableScreen;
import com.ni.labview.SharedVariableViewer.utils.VariableList;
import com.ni.labview.SharedVariableViewer.views.EnablingEditText;

public class AddSharedVariablePaneController extends SelectVariableScreenController implements
		View.OnKeyListener {

	public AddSharedVariablePaneController(Model aModel) {
		super(aModel);
	}

	/**
	 * Returns true when this pane handled the click itself. Unknown ids go to the superclass and
	 * return false. Cancel resets this pane before the superclass sees the click.
	 */
	public boolean HandleClick(View src) {
		boolean rval = true;
		if (src.getId() == R.id.connect_sharedvariable_button) {
			trySharedVariableServerName();
		} else if (src.getId() == R.id.cancel_add_sharedvariable) {
			performCancel();
			super.HandleClick(src);
		} else {
			super.HandleClick(src);
			rval = false;
		}
		return rval;
	}
	
	/**
	 * The web service subclass uses this too; it hides the port field before calling it.
	 */
	protected void performCancel() {
		hideSoftKeyboard(R.id.widgetboard_image, 600);
		resetAddServerPane();
	}

	/**
	 * Does a variable list search for a new host name and then adds it to the top of the recents list
	 */
	protected void SelectNewServerWithProgress(String connectionString) {
		final String url = connectionString;
		
		// An indeterminate dialog, kept up until the handler dismisses it after the selection is
		// done.
		ProgressDialog dialog = ProgressDialog.show(model.getActivity(), "",
                "Searching...", true);

		// The Handler is bound to the thread that creates it, normally the UI thread after a click
		// or key event. That lets handleMessage touch views, which SearchThread never does.
		Handler myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// trySelectNewServer calls getVariableList again on this thread, and it may show
				// an error dialog. The progress dialog is dismissed only after all of that
				// returns.
				trySelectNewServer(url);
				dialog.dismiss();
			}
		};
		
		SearchThread lThread = new SearchThread(myHandler, url);
		
		lThread.start();
	}
	
	private class SearchThread extends Thread implements Runnable {
		
		Handler handler = null;
		String connectionString = null;
		
		SearchThread(Handler h, String s) {
			handler = h;
			connectionString = s;
		}
		@Override
		public void run() {
			// The fetched list is not kept here; the empty message 0 only wakes the handler.
			model.getController().getVariableList(connectionString);
			handler.sendEmptyMessage(0);
		}
		
	}

	/**
	 * Does a variable list search for a new host name and then adds it to the top of the recents list
	 */
	private void trySelectNewServer(String connectionString) {
		// Both casts assume the recent lists are backed by ArrayAdapter<String>. The adapters are
		// looked up first so whichever list gets the new host can be refreshed.
		ArrayAdapter<String> lWSArrayAdapter = (ArrayAdapter<String>) ((ListView)model.getActivity().findViewById(R.id.recent_ws_list)).getAdapter();
		ArrayAdapter<String> lSVArrayAdapter = (ArrayAdapter<String>) ((ListView)model.getActivity().findViewById(R.id.recent_sv_list)).getAdapter();
		
		// This is set before the fetch, so the current connection changes even when the connection
		// then fails.
		model.setCurrentConnection(connectionString);

		VariableList lVariableList = getVariableList(connectionString);
		
		hideSoftKeyboard(R.id.widgetboard_image, 600);
		
		// Connection failed
		if (lVariableList.getError() == VariableManager.Error.kVariableManagerError_Network
				|| lVariableList.getError() == VariableManager.Error.kVariableManagerError_InvalidBrowseFolder) {
			// If there was a network error, then the connection probably wasn't valid
			model.deleteRecentConnection(connectionString);
			
			SelectVariableScreen.showConnectionErrorDialog(model.getActivity());
			
			// The current screen is finished as Cancelled after the error dialog has been asked to
			// show.
			model.getController().finishCurrentScreen(Model.Reason.Cancelled);
		} else {
			// A list with no variables and no error skips the recents but still reaches the
			// SelectVariable switch below.
			if (lVariableList.getVariables().size() > 0) {
				resetAddServerPane();
				// The root protocol picks the recent list. For NumProtocols, entry 0 is checked
				// for PSP and entry 1 for WebService, and each is stored under its own path rather
				// than the typed string. That branch reads index 1, so it relies on at least two
				// entries.
				Variable.Protocol lProtocol = lVariableList.getRootProtocol();

				// If we got some variables, add the host to the recent list and go
				// to the shared variable screen
				if (lProtocol == Variable.Protocol.kVariableProtocol_WebService) {
					model.getRecentWebServiceConnections().addRecentConnection(connectionString);
					// Persisting runs on its own thread so the UI thread does not wait.
					// notifyDataSetChanged makes the list view show the new entry.
					new Controller.PersistThread(Controller.PersistType.WebServiceConnections).start();
					lWSArrayAdapter.notifyDataSetChanged();
				} else if (lProtocol == Variable.Protocol.kVariableProtocol_PSP) {
					model.getRecentSharedVariableConnections()
							.addRecentConnection(connectionString);
					new Controller.PersistThread(Controller.PersistType.SharedVariableConnections).start();
					lSVArrayAdapter.notifyDataSetChanged();
				} else if (lProtocol == Variable.Protocol.kVariableProtocol_NumProtocols) {
					if (lVariableList.getVariableAt(0).getProtocol() == Variable.Protocol.kVariableProtocol_PSP) {
						model.getRecentSharedVariableConnections()
								.addRecentConnection(lVariableList.getVariableAt(0).getPath());
						new Controller.PersistThread(Controller.PersistType.SharedVariableConnections).start();
						lSVArrayAdapter.notifyDataSetChanged();
					}
					
					if (lVariableList.getVariableAt(1).getProtocol() == Variable.Protocol.kVariableProtocol_WebService) {
						model.getRecentWebServiceConnections().addRecentConnection(lVariableList.getVariableAt(1).getPath());
						new Controller.PersistThread(Controller.PersistType.WebServiceConnections).start();
						lWSArrayAdapter.notifyDataSetChanged();
					}
				}
			}
			
			changeDisplayPane(Pane.SelectVariable);
		}
	}

	/**
	 * Empties and hides both URL fields and hides the port field. The port text goes back to 8080,
	 * so the next web service entry starts from that value.
	 */
	private void resetAddServerPane() {
		Activity activity = model.getActivity();
		
		TextView sharedVariableUrl = (TextView) activity.findViewById(R.id.edit_sharedvariable_url);
		sharedVariableUrl.setText("");
		sharedVariableUrl.setVisibility(View.GONE);

		TextView webServiceUrl = (TextView) activity.findViewById(R.id.edit_webservice_url);
		webServiceUrl.setText("");
		webServiceUrl.setVisibility(View.GONE);

		TextView serverPort = (TextView) activity.findViewById(R.id.edit_server_port);
		serverPort.setText("8080");
		serverPort.setVisibility(View.GONE);
	}

	/**
	 * Tries the edited server on pressing return
	 */
	public boolean onKey(View src, int keyCode, KeyEvent event) {
		// Only a key-down of Enter coming from this URL field starts a try. Anything else returns
		// false and is left for other handlers.
		EnablingEditText url = (EnablingEditText) model.getActivity().findViewById(R.id.edit_sharedvariable_url);

		boolean returnVal = false;

		if (src == url && keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
			trySharedVariableServerName();
			returnVal = true;
		}
		return returnVal;
	}

	private void trySharedVariableServerName() {
		EnablingEditText url = (EnablingEditText) model.getActivity().findViewById(R.id.edit_sharedvariable_url);
		
		// The Java literal holds two backslash characters, so typing myhost gives \\myhost.
		SelectNewServerWithProgress("\\\\" + url.getText().toString());
	}
}
