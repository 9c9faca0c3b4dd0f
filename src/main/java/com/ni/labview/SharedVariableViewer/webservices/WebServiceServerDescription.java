/*
 * Represents one server root and fetches its list of web service names once, on the first
 * getWebServices call, recording that request's error. Each name becomes a service whose URL is
 * the server root followed by the name.
 */
package com.ni.labview.SharedVariableViewer.webservices;

import java.util.ArrayList;
import java.util.List;

public class WebServiceServerDescription
{
	private String _serverRoot;
	private List<WebServiceDescription> _webServices;
	private WebServiceHttpBroker.Error _error;

	public WebServiceServerDescription(String serverRoot)
	{
		_serverRoot = serverRoot;
		_webServices = null;
		_error = WebServiceHttpBroker.Error.None;
	}

	public List<WebServiceDescription> getWebServices()
	{
		// The list is built only once, so after a failed request this object keeps an empty list
		// and does not fetch again.
		if (_webServices == null)
		{
			_webServices = new ArrayList<WebServiceDescription>();

			WebServiceListingParser parser = new WebServiceListingParser();
			// Waits at most 5000 for the listing request.
			_error = WebServiceHttpBroker.sendRequestAndParseResponse(_serverRoot + "LVWSSysAdmin/GetAllUserServices", parser, 5000);

			if (_error == WebServiceHttpBroker.Error.None)
			{
				for (String webServiceName : parser.getWebServiceNames())
				{
					// Each web service's url is its name under the server root
					WebServiceDescription description = new WebServiceDescription(webServiceName, _serverRoot + webServiceName);

					_webServices.add(description);
				}
			}
		}

		return _webServices;
	}

	public String getServerRoot()
	{
		return _serverRoot;
	}

	public WebServiceHttpBroker.Error getError()
	{
		return _error;
	}
}
