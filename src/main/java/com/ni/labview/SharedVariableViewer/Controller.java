/*
 * Carries values and connection status pushed from the variable layer into the on-screen widgets,
 * and moves model data into stored preferences in the background. UpdateVariable and
 * UpdateVariableStatus pack each change into a Bundle and post it through a Handler, so
 * handleMessage applies it on the thread that built the Controller. handleMessage finds the
 * matching Control in each widget layout by using the variable handle as a view id. The shared
 * canUpdate flag lets UpdateLockOutThread pause value updates for about a second, while status
 * updates still go through.
 */
package com.ni.labview.SharedVariableViewer;

import android.app.Activity;
import android.app.Service;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ni.labview.SharedVariableViewer.controls.Control;
import com.ni.labview.SharedVariableViewer.screens.WidgetBoard;
import com.ni.labview.SharedVariableViewer.utils.VariableList;
import com.ni.labview.SharedVariableViewer.utils.Widget;
import com.ni.labview.SharedVariableViewer.views.VariableView;

public class Controller extends GestureDetector.SimpleOnGestureListener implements View.OnClickListener, Handler.Callback {

	/**
	 * Shared with VariableManager, which is built from the same model in the constructor.
	 */
	protected Model model = null;
	protected VariableManager manager = null;
	/**
	 * A Handler built with no Looper binds to the constructing thread's Looper, so that thread
	 * must have one (normally the UI thread).
	 */
	protected Handler UIUpdateProvider = null;
	/**
	 * Read in handleMessage and written by UpdateLockOutThread; while false, value messages are
	 * dropped rather than queued.
	 */
	protected boolean canUpdate = true;

	private enum UpdateType {
		Status, Variable
	}

	public enum PersistType {
		LayoutXml, WebServiceConnections, SharedVariableConnections, CurrentBoard, IsRunning, UpdateWidgetPosition
	}

	/**
	 * Subclasses override this to react to clicks; the base version ignores them and reports them
	 * as unhandled.
	 */
	public boolean HandleClick( View v ) {
		return false;
	}

	public Controller(Model model) {
		this.model = model;
		this.manager = new VariableManager(model);
		this.UIUpdateProvider = new Handler(this);
	}

	public void onClick(View v) {
		HandleClick(v);
	}

	/**
	 * Gets child list of a url from appropriate item collection.
	 * 
	 * @param collectionUrl
	 *            : Appropriate url to be fetched
	 * @return : appropriate item collection
	 */
	public VariableList getVariableList(String collectionUrl) {
		System.gc();
		// Lists already stored in the model are returned without a fetch.
		VariableList list = model.getVariableList(collectionUrl);
		if (list == null) {
			// On a miss the manager fetches the list, and its error is attached to the list read
			// back below.
			VariableManager.Error err = manager.GetVariableList(collectionUrl);
			// The second lookup is keyed by the current connection rather than collectionUrl, and
			// the result can still be null.
			list = model.getVariableList(model.getCurrentConnection());
			if (list != null)
				list.setError(err);
		}
		return list;
	}

	public void finishCurrentScreen(Model.Reason r) {
		model.finishScreen(model.getScreen().getScreenType(), r);
	}

	/**
	 * pData must be the boxed type each case casts to, or a ClassCastException is thrown; the
	 * receiver learns the Java type from the "type" ordinal.
	 */
	public void UpdateVariable(int handle, Object pData, Variable.Type type) {
		Bundle data = new Bundle();
		data.putInt("type", type.ordinal());
		switch (type) {
		case kVariableType_Boolean:
			data.putBoolean("value", (Boolean) pData);
			break;
		case kVariableType_Int8:
			data.putByte("value", (Byte) pData);
			break;
		case kVariableType_Int16:
			data.putShort("value", (Short) pData);
			break;
		case kVariableType_Int32:
			data.putInt("value", (Integer) pData);
			break;
		case kVariableType_UInt32:
		case kVariableType_Int64:
			data.putLong("value", (Long) pData);
			break;
		case kVariableType_UInt8:
		case kVariableType_UInt16:
			// UInt8 and UInt16 arrive as a Character, whose char value is already unsigned and so
			// fits an int.
			data.putInt("value", ((Character) pData).charValue());
			break;
		case kVariableType_UInt64:
			// UInt64 arrives as a raw byte array because its range exceeds a signed long.
			data.putDouble("value", convertUInt64ByteArrayToDouble((byte[]) pData));
			break;
		case kVariableType_Float64:
			data.putDouble("value", (Double) pData);
			break;
		case kVariableType_Float32:
			data.putFloat("value", (Float) pData);
			break;
		case kVariableType_String:
			data.putString("value", (String) pData);
			break;
		default:
			break;
		}
		Message msg = new Message();
		msg.arg1 = UpdateType.Variable.ordinal();
		msg.arg2 = handle;
		msg.setData(data);
		UIUpdateProvider.sendMessage(msg);
	}

	/**
	 * Reads eight bytes with byteArray[7] as most significant; fewer than eight bytes throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private double convertUInt64ByteArrayToDouble(byte[] byteArray) {
		long bits;
		bits = byteArray[7] & 0x7f;
		/*
		 * Java does not provide an unsigned long, so the lower 63 bits are
		 * assembled into a long and the 64th bit is added back as 2^63.
		 */
		for (int i = 6; i >= 0; i--) {
			bits <<= 8;
			// The mask is 0xff for negative bytes and 0x7f for others, so it keeps all eight bits
			// unsigned either way.
			bits |= (byteArray[i] & (0x7f + ((byteArray[i] < 0) ? (1 << 7) : 0)));
		}
		double returnvalue = bits;

		if (byteArray[7] < 0) {
			// Example: eight bytes of 0xFF give bits = 2^63 - 1; adding 2^63 yields about
			// 1.8446744073709552E19, the largest UInt64.
			returnvalue += 9.223372036854776E18;
		}
		return returnvalue;

	}

	public void UpdateVariableStatus(int handle, Variable.Status status) {
		Bundle data = new Bundle();
		data.putInt("Status", status.ordinal());
		Message msg = new Message();
		msg.arg1 = UpdateType.Status.ordinal();
		msg.arg2 = handle;
		msg.setData(data);
		UIUpdateProvider.sendMessage(msg);
	}

	/**
	 * arg2 doubles as the view id of the Control bound to that variable, so a handle with no
	 * matching view changes nothing.
	 */
	public boolean handleMessage(Message msg) {
		int updateType = msg.arg1;
		int variableHandle = msg.arg2;
		Bundle bundle = msg.getData();
		Widget[] widgets = this.model.getCurrentWidgetPage().getWidgets();
		VariableView view = null;
		Control ctrl = null;
		// Updates are applied only while the current board exists; otherwise the message is
		// consumed with no effect.
		if (WidgetBoard.findBoard(this.model.getCurrentBoard()) != null) {
			for (int counter = 0; counter < widgets.length; counter++) {
				// Pairs each widget index with the same index in WidgetBoard.layouts.
				view = (VariableView) WidgetBoard.findViewById(WidgetBoard.layouts[counter]);
				ctrl = (Control) view.findViewById(variableHandle);
				if (ctrl != null) {
					if (updateType == UpdateType.Status.ordinal()) {
						int status = bundle.getInt("Status");
						if (status == Variable.Status.kVariableStatus_Connected.ordinal()) {
							view.setWarningIndicatorVisibility(false);
						}
						if (status == Variable.Status.kVariableStatus_Disconnected.ordinal()) {
							view.setWarningIndicatorVisibility(true);
						}
					}
					// Status changes pass even during a lockout, because only value updates check
					// canUpdate.
					if (this.canUpdate && (updateType == UpdateType.Variable.ordinal())) {
						ctrl.update(bundle);
					}
				}
			}
		}
		// Returning true tells the Handler the message was handled.
		return true;
	}

	public void hideSoftKeyboard(int layoutId, int sleepTime) {
		Activity activity = model.getActivity();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Service.INPUT_METHOD_SERVICE);
		// The calling thread sleeps only when an input method is active, and it blocks for
		// sleepTime milliseconds.
		if (imm.isActive()) {
			View layout = activity.findViewById(layoutId);
			if (layout != null)
				imm.hideSoftInputFromWindow(layout.getWindowToken(), 0);
			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				// Purposefully do nothing
			}
		}
	}

	protected VariableView findControlContainer(View ctrl) {
		CharSequence cs = ctrl.getContentDescription();
		// The control's content description must hold the container's numeric view id; non-numeric
		// text throws NumberFormatException.
		return (VariableView) WidgetBoard.findViewById(new Integer(cs.toString()));
	}

	protected class UpdateLockOutThread extends Thread implements Runnable {

		public UpdateLockOutThread() {
			super();
			// The flag is cleared on construction, so updates pause before start() is called, and
			// clear again a second after run() begins.
			canUpdate = false;
		}

		@Override
		public void run() {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// purposely do nothing
			}
			canUpdate = true;
		}

	}

	public void PersistModelInformationAsync(PersistType type) {
		new PersistThread(type).start();
	}

	protected class PersistThread extends Thread implements Runnable {
		PersistType type = null;

		public PersistThread(PersistType type) {
			super();
			this.type = type;
		}

		@Override
		public void run() {
			// Each thread changes one group of preferences chosen by type.
			SharedPreferences.Editor pref = model.getPreferences().edit();
			switch (type) {
			case LayoutXml:
				model.persistLayoutXml(pref);
				break;
			case WebServiceConnections:
				model.persistRecentWebServiceConnections(pref);
				break;
			case SharedVariableConnections:
				model.persistRecentSharedVariableConnections(pref);
				break;
			case CurrentBoard:
				model.persistCurrentBoard(pref);
				break;
			case IsRunning:
				model.persistIsRunning(pref);
				break;
			case UpdateWidgetPosition:
				model.persistUpdateWidgetPosition(pref);
				break;
			default:
				break;
			}
			// commit writes synchronously, which this background thread can afford.
			pref.commit();
		}

	}
}
