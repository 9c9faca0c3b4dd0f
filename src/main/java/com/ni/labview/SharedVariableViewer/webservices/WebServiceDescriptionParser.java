/*
 * Builds the list of web methods from a service description as SAX events arrive. Responses are
 * collected when their element closes, and each WebMethod looks up its response by name among
 * those, so a Response must close before a WebMethod that names it. Methods whose response is
 * found are listed, and their name and URL are trimmed at "/:" when the element closes. Any
 * element other than Response, Output, WebMethod and Input marks the service as unsupported.
 */
package com.ni.labview.SharedVariableViewer.webservices;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
	Parser for retrieving the information about the supported WebMethods from a Web Service.
*/
public class WebServiceDescriptionParser extends DefaultHandler {

	public WebServiceDescriptionParser(String url) {
		_webServiceUrl = url;
		_supportedService = true;
	}

	public void startElement(String nsURI, String strippedName, String tagName, Attributes attributes) {
		// Handle "Response" and "WebMethod" items
		if ("Response".equals(strippedName)) {
			String name = attributes.getValue("Name");
			String format = attributes.getValue("Format");
			String mode = attributes.getValue("Mode");
			
			_currentResponse = new Response(name, format, mode);
		} else if ("Output".equals(strippedName)) {
			// An Output adds to the Response currently open, so it has to appear inside a Response
			// element.
			Response.ResponseOutput output = new Response.ResponseOutput(attributes.getValue("Name"), attributes.getValue("Type"));
			_currentResponse.addOutput(output);
		} else if ("WebMethod".equals(strippedName)) {
			Response response = null;
			
			// Find the associated response
			String responseName = attributes.getValue("Response");
			// Only responses whose element has already closed are searched; the first with an
			// equal name is used.
			for (Response resp : _responses) {
				if (resp.getName().equals(responseName)) {
					response = resp;
					break;
				}
			}
			
			String name = attributes.getValue("Name");
			// A missing attribute or any value other than "true", in any letter case, gives false.
			boolean requireAPIKey = Boolean.parseBoolean(attributes.getValue("RequireAPIKey"));
			boolean requireNIAuthentication = Boolean.parseBoolean(attributes.getValue("RequireNIAuthentication"));
			// The method name is appended to the service URL with no separator added, so the given
			// URL must already end where the name begins.
			WebMethodDescription webMethod = new WebMethodDescription(
				name,
				_webServiceUrl + name,
				response,
				attributes.getValue("HTTPMethodType"),
				requireAPIKey,
				requireNIAuthentication
			);
			
			// Only keep values that have a response type
			if (response != null) {
				_webMethods.add(webMethod);
			}
			// The method becomes current even when it is not listed, so its Input and closing
			// elements are still handled.
			_currentMethod = webMethod;
		} else if ("Input".equals(strippedName)) {
			_currentMethod.setHasInputs(true);
		} else {
			// Any other element name, including the document's root, clears the supported flag,
			// and it is never set back.
			_supportedService = false;
		}
	}

	public void endElement(String nsURI, String strippedName, String tagName) {
		if ("Response".equals(strippedName)) {
			_responses.add(_currentResponse);
			_currentResponse = null;
		} else if ("WebMethod".equals(strippedName)) {
			// Verify the url and name are clean so they can be used to request the resource
			int index;
			// For a method named "Read/:id" the URL ends in "Read/:id" and is cut to end in
			// "Read", and the name becomes "Read".
			if ((index = _currentMethod.getWebMethodUrl().indexOf("/:")) != -1) {
				_currentMethod.setWebMethodUrl(_currentMethod.getWebMethodUrl().substring(0, index));
			}
			
			if ((index = _currentMethod.getName().indexOf("/:")) != -1) {
				_currentMethod.setName(_currentMethod.getName().substring(0, index));
			}
			
			_currentMethod = null;
		}
	}

	public List<WebMethodDescription> getWebMethods() {
		return _webMethods;
	}
	
	public boolean isSupportedService() {
		return _supportedService;
	}

	private List<Response> _responses = new ArrayList<Response>();
	private List<WebMethodDescription> _webMethods = new ArrayList<WebMethodDescription>();
	private String _webServiceUrl;
	private Response _currentResponse = null;
	private WebMethodDescription _currentMethod = null;
	private boolean _supportedService;
}
