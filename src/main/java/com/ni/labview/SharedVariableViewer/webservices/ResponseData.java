package com.ni.labview.SharedVariableViewer.webservices;

import java.util.ArrayList;
import java.util.List;

/**
	The terminals of one web method response, in the order ResponseParser read them.
*/
public class ResponseData {
	private final List<Terminal> _terminals = new ArrayList<Terminal>();
	
	public List<Terminal> getTerminals() {
		// Returns the live list, not a copy.
		return _terminals;
	}
	
	/**
		A name and value pair of the response
	*/
	public static class Terminal {
		private final String _name;
		private final String _value;
		
		public Terminal(String name, String value) {
			_name = name;
			_value = value;
		}
		
		public String getName() { return _name; }
		public String getValue() { return _value; }
	}
}
