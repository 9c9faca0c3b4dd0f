/*
 * Describes one entry of a web service browse list, either a category or a variable with its type,
 * built through the two factory methods.
 */
package com.ni.labview.SharedVariableViewer.webservices;

import com.ni.labview.SharedVariableViewer.Variable;

public class WebServiceBrowseItem {
	
	/**
	 * The type is returned as its enum ordinal.
	 */
	public int getType(){ return _type.ordinal(); }
	public boolean getIsVariable() { return _isVariable; }
	public String getName() { return _name; }
	public String getUrl() { return _url; }
	
	public WebServiceBrowseItem(){}
		
	public static WebServiceBrowseItem CreateCategoryBrowseItem(String name, String url){
		WebServiceBrowseItem item = new WebServiceBrowseItem();
		item._name = name;
		item._url = url;
		// Categories get kVariableType_NumTypes, the value parseType also gives for names it does
		// not know.
		item._type = Variable.Type.kVariableType_NumTypes;
		item._isVariable = false; 
	    return item;
	}
	
	public static WebServiceBrowseItem CreateVariableBrowseItem(String name, String url, Variable.Type type){
		WebServiceBrowseItem item = new WebServiceBrowseItem();
		item._name = name;
		item._url = url;
		item._type = type;
		item._isVariable = true; 
	    return item;
	}
	
	private String _name;
	private String _url;
	private Variable.Type _type;
	private boolean _isVariable;
}
