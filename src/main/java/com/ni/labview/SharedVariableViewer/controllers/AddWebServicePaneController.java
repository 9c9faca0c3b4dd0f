/*
 * Web service variant of the add-server pane. A connect click, or Enter in the URL or port field,
 * builds an http URL from host and port and hands it to the inherited progress search. Cancel
 * hides the port field, resets the pane, then passes the click to the superclass.
 */
package com.ni.labview.SharedVariableViewer.controllers;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.ni.labview.SharedVariableViewer.Model;
import com.ni.labview.SharedVariableViewer.R;
import com.ni.labview.SharedVariableViewer.views.EnablingEditText;

public class AddWebServicePaneController extends AddSharedVariablePaneController {
	
	public AddWebServicePaneController(Model aModel) {
		super(aModel);
	}

	public boolean HandleClick(View src) {
		boolean rval = true;
		if (src.getId() == R.id.connect_added_webservice_button) {
			tryWebServicesServerName();
		} else if (src.getId() == R.id.cancel_add_webservice) {
			model.getActivity().findViewById(R.id.edit_server_port).setVisibility(View.GONE);
			
			performCancel();
			// The parent's HandleClick does not match this id, so it forwards to its own
			// superclass and returns false. That result is ignored here, and this method still
			// returns true.
			super.HandleClick(src);
		} else {
			// Other ids return false without reaching any superclass.
			rval = false;
		}
		return rval;
	}
	
	/**
	 * Tries the edited server on pressing return
	 */
	public boolean onKey(View src, int keyCode, KeyEvent event) {
		EnablingEditText url = (EnablingEditText) model.getActivity().findViewById(R.id.edit_webservice_url);
		EditText port = (EditText) model.getActivity().findViewById(R.id.edit_server_port);

		boolean returnVal = false;

		if ((src == url || src == port) && keyCode == KeyEvent.KEYCODE_ENTER
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			tryWebServicesServerName();
			returnVal = true;
		}
		
		return returnVal;
	}

	private void tryWebServicesServerName() {
		EnablingEditText url = (EnablingEditText) model.getActivity().findViewById(R.id.edit_webservice_url);
		EditText port = (EditText) model.getActivity().findViewById(R.id.edit_server_port);

		SelectNewServerWithProgress("http://" + url.getText().toString() + ":" + port.getText().toString() + "/");
	}

}
