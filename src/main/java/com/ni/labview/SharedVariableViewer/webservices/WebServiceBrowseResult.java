/*
 * Pairs the items of a browse with the error it produced.
 */
package com.ni.labview.SharedVariableViewer.webservices;

import com.ni.labview.SharedVariableViewer.VariableManager;

public class WebServiceBrowseResult {
	
	public WebServiceBrowseResult(WebServiceBrowseItem[] items, VariableManager.Error error){
		_items = items;
		_error = error;
	}
	
	/**
	 * The error is returned as its ordinal, so it must not be null.
	 */
	public int getError(){ return _error.ordinal(); }
	public WebServiceBrowseItem[] getItems() { return _items; }
	
	private final WebServiceBrowseItem[] _items;
	private final VariableManager.Error _error;
}
