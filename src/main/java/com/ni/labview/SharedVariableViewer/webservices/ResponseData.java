package com.ni.labview.SharedVariableViewer.webservices;

import java.util.ArrayList;
import java.util.List;

/**
 * The terminals of one web method response, in the order ResponseParser read them.
 */
public class ResponseData
{
	private List<Terminal> terminals = new ArrayList<Terminal>();
	
	public List<Terminal> getTerminals()
	{
		return terminals;
	}
	
	public static class Terminal
	{
		private String name;
		private String value;
		
		public Terminal(String name, String value)
		{
			this.name = name;
			this.value = value;
		}
		
		public String getName()
		{
			return name;
		}
		
		public String getValue()
		{
			return value;
		}
	}
}
