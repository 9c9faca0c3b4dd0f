package com.ni.labview.SharedVariableViewer.webservices;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects the text content of WSName elements from a service listing response.
 */
public class WebServiceListingParser extends DefaultHandler
{
	/**
	 * True only between the start and end of a WSName element.
	 */
	private boolean _inWSName = false;
	private List<String> _webServiceNames = new ArrayList<String>();
	
	/// <summary>
	/// Called when a new element starts
	/// </summary>
	public void startElement(String nsURI, String localName, String qualifiedName, Attributes atts)
	{	
		if ("WSName".equals(localName))
		{
			_inWSName = true;
		}
	}

	/// <summary>
	/// Called when an element ends
	/// </summary>
	public void endElement(String nsURI, String localName, String qualifiedName)
	{
		if ("WSName".equals(localName))
		{
			_inWSName = false;
		}
	}

	/// <summary>
	/// Called when character data is found
	/// </summary>
	public void characters(char[] ch, int start, int length)
	{
		if (_inWSName)
		{
			String wsName = new String(ch, start, length);

			_webServiceNames.add(wsName);
		}
	}
	
	public List<String> getWebServiceNames()
	{
		// Returns the live list, not a copy.
		return _webServiceNames;
	}
}
