package com.ni.labview.SharedVariableViewer.webservices;

import java.util.ArrayList;
import java.util.List;

/**
	This class is used to describe a Web Service. When instantiated,
	it contains a name and a URL, but all other data is on-demand.
*/
public class WebServiceDescription {
	
	public WebServiceDescription(String name, String webServiceUrl) {
		_name = name;
		_webServiceUrl = webServiceUrl;
		_webMethods = null;
		_error = WebServiceHttpBroker.Error.None;
	}
	
	public String getName() { return _name; }
	public String getWebServiceUrl() { return _webServiceUrl; }
	public WebServiceHttpBroker.Error getError() { return _error; }
	
	/**
		Returns the list of WebMethods documented by the Web Service.
		
		This method lazily requests the WebMethod contents from the server.
		If an error occurs during request, the result will be empty and the error value set to non-None.
	*/
	public List<WebMethodDescription> getWebMethods() {
		// Fetched only on the first call. Later calls return the cached list, which stays empty if
		// that first request failed.
		if (_webMethods == null) {
			_webMethods = new ArrayList<WebMethodDescription>();
			
			// Request the service description to retrieve the WebServiceMethods
			WebServiceDescriptionParser parser = new WebServiceDescriptionParser(_webServiceUrl);
			// The description file is appended to the service url; a service url ending in /svc
			// requests /svc/WebService.lvwsdsc. 5000 is the connection timeout.
			_error = WebServiceHttpBroker.sendRequestAndParseResponse(_webServiceUrl + "/WebService.lvwsdsc", parser, 5000);
			if (_error == WebServiceHttpBroker.Error.None) {
				_webMethods = parser.getWebMethods();
			}
			
			if (!parser.isSupportedService()) {
				_error = WebServiceHttpBroker.Error.NotLVService;
			}
		}

		return _webMethods;
	}

	private String _name;
	private String _webServiceUrl;
	private List<WebMethodDescription> _webMethods;
	private WebServiceHttpBroker.Error _error;
}
