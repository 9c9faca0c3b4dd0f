/*
 * Keeps a process-wide cache of web service servers and turns a browse URL into a list of browse
 * items at server, service or method level. A URL is matched by prefix against cached server roots
 * and then service URLs, and by exact match against method URLs; the most specific match decides
 * which items are built. Server listings are fetched over HTTP on a separate request thread, and
 * the caller blocks until it signals, then the XML is parsed with SAX. Request errors are carried
 * in the local Error enum and mapped to VariableManager errors in the result.
 */
package com.ni.labview.SharedVariableViewer.webservices;

import com.ni.labview.SharedVariableViewer.Variable;
import com.ni.labview.SharedVariableViewer.VariableManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class WebServiceHttpBroker
{
	/**
	 * Shared by every static method: a server is added on the first browse of an unknown root, and
	 * removed when its listing comes back empty or it is invalidated.
	 */
	private static List<WebServiceServerDescription> _webServers = new ArrayList<WebServiceServerDescription>();

	/**
	 * Returns as soon as the request is started, without waiting for it to finish.
	 */
	public static WebMethodTerminalRequest startWebServiceRequest(String url, String terminalName)
	{
		WebMethodTerminalRequest request = new WebMethodTerminalRequest(url, terminalName);

		request.start();

		return request;
	}
	
	/**
	 * The error is advanced before each stage, so an exception leaves the code of the stage that
	 * failed: Network for the request, InvalidXML for parsing, and None only once parsing
	 * completes; a null stream also yields Network.
	 */
	public static Error sendRequestAndParseResponse(String uri, DefaultHandler parserHandler, int timeout)
	{
		Error error = Error.None;

		try
		{
			error = Error.Network;

			HttpRequestThread requestThread = new HttpRequestThread(uri, timeout);
			requestThread.start();

			// Blocks the caller until the request thread signals its wait handle; the timeout is
			// applied inside that thread.
			requestThread.getWaitHandle().doWait();
			InputStream stream = requestThread.getResponseStream();

			if (stream != null)
			{
				error = Error.InvalidXML;

				InputSource source = new InputSource(stream);
				SAXParserFactory parserFactory = SAXParserFactory.newInstance();
				parserFactory.setNamespaceAware(true);
				// Do not resolve external entities from the remote response
				try
				{
					// A parser that does not support these features throws here; that is ignored
					// so parsing still goes ahead.
					parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				}
				catch (Exception featureEx) {}
				SAXParser saxParser = parserFactory.newSAXParser();
				saxParser.parse(source, parserHandler);
					
				error = Error.None;
			}
		} 
		catch (Exception ex) {}

		return error;
	}

	public static WebServiceBrowseResult getWebServiceBrowseResult(String rootUrl)
	{
		WebServiceServerDescription server = null;
		WebServiceDescription service = null;
		WebMethodDescription method = null;

		// Servers are checked in list order and the first root that is a prefix of rootUrl is
		// used.
		for (WebServiceServerDescription s : _webServers)
		{
			if (rootUrl.startsWith(s.getServerRoot()))
			{
				server = s;
				break;
			}
		}

		if (server != null)
		{
			for (WebServiceDescription s : server.getWebServices())
			{
				if (rootUrl.startsWith(s.getWebServiceUrl()))
				{
					if (service == null || service.getWebServiceUrl().length() < s.getWebServiceUrl().length())
					{
						service = s;
					}
				}
			}

			if (service != null)
			{
				for (WebMethodDescription m : service.getWebMethods())
				{
					if (rootUrl.equals(m.getWebMethodUrl()))
					{
						method = m;
						break;
					}
				}
			}
		}
		else
		{
			// Need to add the new server to the list
			server = new WebServiceServerDescription(rootUrl);
			// The listing for the new server is fetched later, when getBrowseItemsForServer calls
			// getWebServices.
			_webServers.add(server);
		}

		// The most specific match decides the items: a method gives its terminals, otherwise a
		// service gives its methods, otherwise the server gives its services.
		return (method != null ? getBrowseItemsForMethod(method) : (service != null ? getBrowseItemsForService(service) : getBrowseItemsForServer(server)));
	}

	private static WebServiceBrowseResult getBrowseItemsForServer(WebServiceServerDescription server)
	{
		List<WebServiceDescription> services = server.getWebServices();
		if (services.size() == 0)
		{
			// An empty list also results from a failed request; removing the server means the next
			// browse creates a fresh entry and fetches again.
			_webServers.remove(server);
		}

		List<WebServiceBrowseItem> items = new ArrayList<WebServiceBrowseItem>();

		for (int i = 0; i < services.size(); i++)
		{
			items.add(WebServiceBrowseItem.CreateCategoryBrowseItem(services.get(i).getName(), services.get(i).getWebServiceUrl()));
		}

		// The server's request error is passed through even when the item list is empty.
		return CreateResultFromFilteredList(items, server.getError());
	}

	private static WebServiceBrowseResult getBrowseItemsForService(WebServiceDescription service)
	{
		List<WebMethodDescription> methods = service.getWebMethods();

		List<WebServiceBrowseItem> items = new ArrayList<WebServiceBrowseItem>();

		for (int i = 0; i < methods.size(); i++)
		{
			WebMethodDescription description = methods.get(i);

			// Skip methods whose format isn't XML, that aren't terminal access, or that require any sort of authentication
			if (!description.getFormat().equals("XML") || !description.getMode().equals("Terminal")
				|| description.requiresAPIKey() || description.requiresNIAuthentication())
			{
				continue;
			}
			else
			{
				items.add(WebServiceBrowseItem.CreateCategoryBrowseItem(description.getName(), description.getWebMethodUrl()));
			}
		}

		return CreateResultFromFilteredList(items, service.getError());
	}


	private static WebServiceBrowseResult getBrowseItemsForMethod(WebMethodDescription method)
	{
		List<Response.ResponseOutput> terminals = method.getResponse().getOutputs();

		List<WebServiceBrowseItem> items = new ArrayList<WebServiceBrowseItem>();

		for (int i = 0; i < terminals.size(); i++)
		{
			if (terminals.get(i).getType() != null)
			{
				Variable.Type type = Response.parseType(terminals.get(i).getType());

				// Terminals whose type parses to kVariableType_NumTypes are left out.
				if (type != Variable.Type.kVariableType_NumTypes)
				{
					// Terminal URLs take the form "<method url>;<terminal name>".
					String terminalUrl = method.getWebMethodUrl() + ";" + terminals.get(i).getName();

					items.add(WebServiceBrowseItem.CreateVariableBrowseItem(terminals.get(i).getName(), terminalUrl, type));
				}
			}
		}

		// No request is made at this level, so the result always reports no error.
		return CreateResultFromFilteredList(items, Error.None);
	}

	private static WebServiceBrowseResult CreateResultFromFilteredList(List<WebServiceBrowseItem> filteredItems, Error requestError)
	{
		VariableManager.Error error = VariableManager.Error.kVariableManagerError_NoError;
		// None, and any value not listed here, maps to NoError.
		if (requestError == Error.Network)
		{
			error = VariableManager.Error.kVariableManagerError_Network;
		}
		else if (requestError == Error.InvalidXML)
		{
			error = VariableManager.Error.kVariableManagerError_MalformedResponse;
		}
		else if (requestError == Error.NotLVService)
		{
			error = VariableManager.Error.kVariableManagerError_WebServiceNotSupported;
		}

		return new WebServiceBrowseResult(filteredItems.toArray(new WebServiceBrowseItem[filteredItems.size()]), error);
	}

	public static void InvalidateBrowseItems(String rootConnectionStringToInvalidate)
	{
		// A server whose root equals the string is dropped entirely; if the string is only a
		// prefix of the root, the server stays and only its services whose URL equals the string
		// are dropped.
		for (int i = 0; i < _webServers.size(); i++)
		{
			// If the string matches exactly, the server is invalidated
			if (_webServers.get(i).getServerRoot().equals(rootConnectionStringToInvalidate))
			{
				_webServers.remove(i);
				// Steps back so that the element shifted into slot i is checked next.
				i--;
			}
			// If the string matches the prefix of the server root
			else if (_webServers.get(i).getServerRoot().startsWith(rootConnectionStringToInvalidate))
			{
				List<WebServiceDescription> services = _webServers.get(i).getWebServices();

				for (int j = 0; j < services.size(); j++)
				{
					if (services.get(j).getWebServiceUrl().equals(rootConnectionStringToInvalidate))
					{
						// getWebServices returns the server's own cached list, so this removal
						// persists in the cache.
						services.remove(j);
						j--;
					}
					else if (services.get(j).getWebServiceUrl().startsWith(rootConnectionStringToInvalidate))
					{
						List<WebMethodDescription> methods = services.get(j).getWebMethods();

						for (int k = 0; k < methods.size(); k++)
						{
							// Nothing is invalidated at the method level.
						}
					}
				}
			}
		}

	}

	/** Errors possible during the remote request. */
	public enum Error
	{
		None,
		Network,
		InvalidXML,
		NotLVService,
	}
}
