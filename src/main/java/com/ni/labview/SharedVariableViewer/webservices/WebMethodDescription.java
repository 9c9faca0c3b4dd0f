/*
 * Holds one web method read from a service description: its name, request URL, HTTP method,
 * authentication flags and the Response that describes its output. Name, URL and the inputs flag
 * can be changed after construction, so the description parser can trim the name and URL and mark
 * methods that have inputs.
 */
package com.ni.labview.SharedVariableViewer.webservices;

/**
	Contains the data to describe a WebService WebMethod
*/
public class WebMethodDescription {
	
	private String _name;
	private String _webMethodUrl;
	private final String _httpMethod;
	private final boolean _requireAPIKey;
	private final boolean _requireNIAuthentication;
	private final Response _response;
	private boolean _hasInputs;
	
	public WebMethodDescription(String name, String webMethodUrl, Response response, String httpMethod, boolean requireAPIKey, boolean requireNIAuthentication) {
		_name = name;
		_response = response;
		_webMethodUrl = webMethodUrl;
		_httpMethod = httpMethod;
		_requireAPIKey = requireAPIKey;
		_requireNIAuthentication = requireNIAuthentication;
		_hasInputs = false;
	}
	
	public String getName() { return _name; }
	/**
	 * Used by the description parser to strip a trailing path-parameter part from the name.
	 */
	public void setName(String name) { _name = name; }
	
	public String getWebMethodUrl() { return _webMethodUrl; }
	public void setWebMethodUrl(String url) { _webMethodUrl = url; }
	
	/**
	 * Format and mode are read through the Response, so they need a non-null response; the
	 * description parser only lists methods that have one.
	 */
	public String getFormat() { return _response.getFormat(); }
	public String getMode() { return _response.getMode(); }
	public Response getResponse() { return _response; }
	public String getHttpMethod() { return _httpMethod; }
	public boolean requiresAPIKey() { return _requireAPIKey; }
	public boolean requiresNIAuthentication() { return  _requireNIAuthentication; }
	public boolean getHasInputs() { return _hasInputs; }
	public void setHasInputs(boolean hasInputs) { _hasInputs = hasInputs; }
	
}
