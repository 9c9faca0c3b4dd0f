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
	/**
	 * The text of the current WSName element, which may arrive in several pieces.
	 */
	private String _wsName = "";
	private List<String> _webServiceNames = new ArrayList<String>();
	
	/** Called when a new element starts */
	public void startElement(String nsURI, String localName, String qualifiedName, Attributes atts)
	{	
		if ("WSName".equals(localName))
		{
			_inWSName = true;
			_wsName = "";
		}
	}

	/** Called when an element ends */
	public void endElement(String nsURI, String localName, String qualifiedName)
	{
		if ("WSName".equals(localName))
		{
			_inWSName = false;
			_webServiceNames.add(_wsName);
		}
	}

	/** Called when character data is found */
	public void characters(char[] ch, int start, int length)
	{
		if (_inWSName)
		{
			_wsName += new String(ch, start, length);
		}
	}
	
	public List<String> getWebServiceNames()
	{
		// Returns the live list, not a copy.
		return _webServiceNames;
	}
}
