/*
 * Reads a web method's XML response with SAX, collecting each Terminal's Name and Value text into
 * the ResponseData created at the Response root; getResponseData returns null if no Response
 * element was seen.
 */
package com.ni.labview.SharedVariableViewer.webservices;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
	A parser for webservice responses + request inputs
*/
public class ResponseParser extends DefaultHandler {

    /**
     * When the factory is namespace aware, as in WebMethodTerminalRequest, strippedName is the
     * local name, so namespace prefixes do not affect these matches.
     */
    public void startElement(String nsURI, String strippedName, String tagName, Attributes attributes) {
    	if (strippedName.equals("Response")) {
    		// Root element
    		_response = new ResponseData();
    	} else if (strippedName.equals("Name")) {
    		_inName = true;
    		_name = "";
    	} else if (strippedName.equals("Value")) {
    		_inValue = true;
    		// The name and value are reset at each start and appended to, because characters may
    		// arrive in several pieces.
    		_value = "";
    	}
    }
    
    public void endElement(String nsURI, String strippedName, String tagName) {
    	if (strippedName.equals("Name")) {
    		_inName = false;
    	} else if (strippedName.equals("Value")) {
    		_inValue = false;
    	} else if (strippedName.equals("Terminal")) {
    		// A closing Terminal records the Name and Value text gathered most recently.
    		_response.getTerminals().add(new ResponseData.Terminal(_name, _value));
    	}
    }
    
    /**
     * Text outside a Name or Value element is dropped.
     */
    public void characters(char[] buff, int ofs, int len) {
    	if (_inName) {
    		_name += new String(buff, ofs, len);
    	} else if (_inValue) {
    		_value += new String(buff, ofs, len);
    	}
    }

    public ResponseData getResponseData() {
    	return _response;
    }

    private ResponseData _response;
    private String _name;
    private String _value;
    private boolean _inName = false;
    private boolean _inValue = false;
}
