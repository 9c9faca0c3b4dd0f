package com.ni.labview.SharedVariableViewer.webservices;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
	Threaded HTTP request. The HTTP request starts when the thread starts, and ends when the run loop ends.
	Callers wait on the response through the wait handle, which is signaled when the run loop ends.
*/
public class HttpRequestThread extends Thread {
	
	public HttpRequestThread(String url) {
		// A timeout of 0 means the connection attempt has no time limit.
		this(url, 0);
	}
	
	public HttpRequestThread(String url, int connectionTimeout) {
		_getRequest = new HttpGet(url);
		
		// Set a timeout for the request.
		HttpParams httpParameters = new BasicHttpParams();
		// This limits only connecting, not the time spent reading the body.
		HttpConnectionParams.setConnectionTimeout(httpParameters, connectionTimeout);  
		_httpClient = new DefaultHttpClient(httpParameters);
		
		_waitHandle = new NotifyHandle();
	}
	
	public void run() { 
		try {
			// Send the request
			HttpResponse response = _httpClient.execute(_getRequest);
			InputStream stream = response.getEntity().getContent();

			// Retrieve the response value
			int count;
			// The whole body is copied into memory in 256-byte chunks, so the returned stream does
			// not depend on the connection.
			byte[] buffer = new byte[256];
			ByteArrayOutputStream bstream = new ByteArrayOutputStream();
			while ((count = stream.read(buffer, 0, 256)) != -1) {
				bstream.write(buffer, 0, count);
			}
			_stream = new ByteArrayInputStream(bstream.toByteArray());
		} catch (Exception e) {
		} finally {
			// The connection is closed and waiters are released whether the request succeeded or
			// threw. After a failure _stream stays null.
			_httpClient.getConnectionManager().shutdown();
			_waitHandle.doNotify();
		}
	}
	
	/**
	 * Null until run has finished successfully.
	 */
	public InputStream getResponseStream() {
		return _stream;
	}

	public NotifyHandle getWaitHandle() {
		return _waitHandle;
	}

	/**
		A thread "wait-handle" implementation, similar to .NET's ManualResetEvent.
	*/
	class NotifyHandle {
		
		public void doWait() throws InterruptedException {
			synchronized (this) {
				// The flag stays set after doNotify, so a waiter arriving late returns at once
				// instead of blocking, and a wakeup without the signal waits again.
				while (!_hasSignaled) {
					wait();
				}
			}
		}
		
		public void doWait(long timeout) throws InterruptedException {
			synchronized (this) {
				if (!_hasSignaled) {
					wait(timeout);
				}
			}
		}
		
		public void doNotify() {
			synchronized (this) {
				notifyAll();
				_hasSignaled = true;
			}
		}
		
		private boolean _hasSignaled;
		
		public NotifyHandle() {
			_hasSignaled = false;
		}
	}
	
	private HttpClient _httpClient;
	private HttpGet _getRequest;
	private NotifyHandle _waitHandle;
	private InputStream _stream = null;
}
