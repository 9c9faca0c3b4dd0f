/*
 * Holds the settings of one widget as a mutable bean: a name, path, data type and protocol of a
 * variable, a handle, a control type, flags for a shown configuration and a zoomed view, a saved
 * Bundle, a string property map and an expected value range. Each setter only stores its argument
 * and each getter returns the stored value, so nothing is checked or derived here.
 */
package com.ni.labview.SharedVariableViewer.utils;

import android.os.Bundle;

import com.ni.labview.SharedVariableViewer.Variable;

import java.util.HashMap;

/** Defines all the properties of a widget **/
public class Widget
{	private String name = null;
	private String path = null;
	private Variable.Type dataType = null;
	private Variable.Protocol protocol = null;
	/**
	 * Starts at 0 and keeps that value until setHandle is called.
	 */
	private int handle = 0;
	
	/**
	 * -1 marks a control type that was never set; setControlType accepts any int without checking
	 * it.
	 */
	private int controlType = -1;
	private boolean configurationShown = false;
	private Bundle state;
	/**
	 * Created once with the object and never replaced, so getProperties hands out this same map
	 * and callers change the widget's properties by editing it in place.
	 */
	private HashMap<String, String> properties = new HashMap<String, String>();
	private boolean zoomedView = false;
	/**
	 * Both limits stay NaN until set; NaN compares false with every number, so callers must test
	 * for an unset limit with Double.isNaN, not with ==.
	 */
	private double expectedMinimum = Double.NaN;
	private double expectedMaximum = Double.NaN;
	
	public void setName (String name)
	{
		this.name = name;
	}
	
	public void setPath (String path)
	{
		this.path = path;
	}
	
	public void setDataType (Variable.Type type)
	{
		dataType = type;
	}
	
	public void setControlType (int type)
	{
		controlType = type;
	}
	
	public void setProtocol (Variable.Protocol protocol)
	{
		this.protocol = protocol;
	}
	
	public void setHandle (int handle)
	{
		this.handle = handle;
	}
	
	public void setConfigurationShown (boolean shown)
	{
		this.configurationShown = shown;
	}
	
	public void setState (Bundle state)
	{
		this.state = state;
	}
	
	public void setZoom (boolean zoom)
	{
		zoomedView = zoom;
	}
	
	public void setExpectedMinimum (double min)
	{
		expectedMinimum = min;
	}
	
	public void setExpectedMaximum (double max)
	{
		expectedMaximum = max;
	}
	
	public Variable.Protocol getProtocol ()
	{
		return protocol;
	}
	
	public String getName ()
	{
		return name;
	}
	
	public String getPath ()
	{
		return path;
	}
	
	public Variable.Type getDataType ()
	{
		return dataType;
	}
	
	public int getControlType ()
	{
		return controlType;
	}
	
	public int getHandle ()
	{
		return handle;
	}
	
	public boolean getConfigurationShown ()
	{
		return configurationShown;
	}
	
	public Bundle getState ()
	{
		return state;
	}
	
	public boolean getZoom ()
	{
		return zoomedView;
	}
	
	public HashMap<String, String> getProperties ()
	{
		return properties;
	}
	
	public double getExpectedMinimum ()
	{
		return expectedMinimum;
	}
	
	public double getExpectedMaximum ()
	{
		return expectedMaximum;
	}
}
