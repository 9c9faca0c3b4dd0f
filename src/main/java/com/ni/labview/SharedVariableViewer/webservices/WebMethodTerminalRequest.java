/*
 * Fetches one web method URL on an HttpRequestThread and extracts the value of a single named
 * terminal from the XML reply. start must be called before waitOnRequest, and cancel releases a
 * waiter early.
 */
package com.ni.labview.SharedVariableViewer.webservices;

import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class WebMethodTerminalRequest {
	
	public WebMethodTerminalRequest(String restUrl, String terminalName) {
		_thread = new HttpRequestThread(restUrl);
		_terminalName = terminalName;
	}
	
	public void start() {
		_thread.start();
	}
	
	/**
	 * Waits up to waitTime milliseconds, with 0 meaning no limit. It returns null on timeout,
	 * cancellation, failed request, parse error, a missing Response root or no matching terminal.
	 */
	public String waitOnRequest(long waitTime) {
		try {
			_thread.getWaitHandle().doWait(waitTime);
			InputStream stream = _thread.getResponseStream();
			if (stream != null) {
				InputSource is = new InputSource(stream);
				
				// Parse the response
				ResponseParser respParser = new ResponseParser();
			    SAXParserFactory spf = SAXParserFactory.newInstance();
			    spf.setNamespaceAware(true);
			    // Each feature is switched off so the parser does not load external entities or
			    // DTDs; a feature the parser does not support is ignored by disableFeature.
			    disableFeature(spf, "http://xml.org/sax/features/external-general-entities");
			    disableFeature(spf, "http://xml.org/sax/features/external-parameter-entities");
			    disableFeature(spf, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
			    SAXParser parser = spf.newSAXParser();
			    parser.parse(is, respParser);

			    if (respParser.getResponseData() == null) {
			    	return null;
			    }
			    
			    List<ResponseData.Terminal> terminals = respParser.getResponseData().getTerminals();
			    for (ResponseData.Terminal t : terminals) {
			    	// The first terminal whose name matches exactly wins; later duplicates are
			    	// ignored.
			    	if (t.getName().equals(_terminalName)) {
			    		return t.getValue();
			    	}
			    }
			}
		} catch (Exception e) { }
		
		return null;
	}

	/**
	 * Signals the wait handle, so a pending waitOnRequest returns without waiting for the request
	 * to finish.
	 */
	public void cancel() {
		_thread.getWaitHandle().doNotify();
	}

	private static void disableFeature(SAXParserFactory spf, String feature) {
		try {
			spf.setFeature(feature, false);
		} catch (Exception e) { }
	}
	
	private HttpRequestThread _thread;
	private String _terminalName;
}
