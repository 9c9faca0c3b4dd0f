/*
 * Java side of a JNI bridge to two native libraries that subscribe to variables, write and refresh
 * their values, and fetch variable lists. Each outgoing call converts any Java enums to native
 * integers through NativeEnumConverter, calls the matching native method and converts the integer
 * result back into an Error. The non-native UpdateVariable, UpdateVariableStatus and
 * setCurrentVariableList methods work the other way. They convert native type and status codes to
 * Java enums and pass values and status to the Model's current Controller, and the variable list
 * to the Model.
 */
package com.ni.labview.SharedVariableViewer;

public class VariableManager
{
	static 
	{
	    // Both libraries are loaded once, when the class is initialized, in this order; if either
	    // cannot be found, System.loadLibrary throws UnsatisfiedLinkError and the class cannot be
	    // used.
	    System.loadLibrary("VariableManagerConv");
		System.loadLibrary("VariableManager");
	}
	
	/**
	 * Handle value that stands for no variable.
	 */
	public static final long kInvalidVariableHandle = 0;
	
	/**
	 * Owning model; it is looked up for its current controller on every update call, so values
	 * reach whichever controller is active at that moment.
	 */
	private Model model = null;
	
	public VariableManager(Model parentModel) 
	{
		model = parentModel;
	}

	// returns an error code defined as enum VariableManagerError
	public VariableManager.Error Init()
	{
		// Like every call below, this returns the native integer result mapped to an Error through
		// NativeEnumConverter.
		int result = Init_native();
		return NativeEnumConverter.convertErrorToJava(result);
	}
	
	// returns an error code defined as enum VariableManagerError
	public VariableManager.Error Uninit()
	{		
		int result = Uninit_native();
		return NativeEnumConverter.convertErrorToJava(result);
	}
	
	// returns an error code defined as enum VariableManagerError
	// type should be a Variable.Type enumeration
	public VariableManager.Error Subscribe(Variable.Protocol protocol, String urlPath, Variable.Type type, int handle)
	{
		// Protocol and type are translated to native codes while the handle passes through
		// unchanged; the caller picks the handle and uses the same one later for WriteValue,
		// RequestUpdate, PauseUpdates, ResumeUpdates and Unsubscribe.
		int result = Subscribe_native(NativeEnumConverter.convertProtocolToC(protocol), urlPath, NativeEnumConverter.convertTypeToC(type), handle);
		return NativeEnumConverter.convertErrorToJava(result);
	}
	
	// returns an error code defined as enum VariableManagerError
	public VariableManager.Error Unsubscribe(int handle)
	{
		int result = Unsubscribe_native(handle);
		return NativeEnumConverter.convertErrorToJava(result);
	}
	
	// returns an error code defined as enum VariableManagerError
	public VariableManager.Error WriteValue(int handle, byte data)
	{
		// Each WriteValue overload calls the native overload with the same Java parameter type, so
		// the Java type of data decides which native conversion runs; an int literal such as 5
		// selects the int version whatever the variable's Variable.Type is.
		int result = WriteValue_native(handle, data);
		return NativeEnumConverter.convertErrorToJava(result);
	}
	
	// returns an error code defined as enum VariableManagerError
	public VariableManager.Error WriteValue(int handle, boolean data)
	{
		int result = WriteValue_native(handle, data);
		return NativeEnumConverter.convertErrorToJava(result);
	}
	
	// returns an error code defined as enum VariableManagerError
	public VariableManager.Error WriteValue(int handle, short data)
	{
		int result = WriteValue_native(handle, data);
		return NativeEnumConverter.convertErrorToJava(result);
	}
	
	// returns an error code defined as enum VariableManagerError
	public VariableManager.Error WriteValue(int handle, int data)
	{
		int result = WriteValue_native(handle, data);
		return NativeEnumConverter.convertErrorToJava(result);
	}
	
	// returns an error code defined as enum VariableManagerError
	public VariableManager.Error WriteValue(int handle, long data)
	{
		int result = WriteValue_native(handle, data);
		return NativeEnumConverter.convertErrorToJava(result);
	}
	
	// returns an error code defined as enum VariableManagerError
	public VariableManager.Error WriteValue(int handle, float data)
	{
		int result = WriteValue_native(handle, data);
		return NativeEnumConverter.convertErrorToJava(result);
	}
	
	// returns an error code defined as enum VariableManagerError
	public VariableManager.Error WriteValue(int handle, double data)
	{
		int result = WriteValue_native(handle, data);
		return NativeEnumConverter.convertErrorToJava(result);
	}
	
	// returns an error code defined as enum VariableManagerError
	public VariableManager.Error WriteValue(int handle, String data)
	{
		int result = WriteValue_native(handle, data);
		return NativeEnumConverter.convertErrorToJava(result);
	}
	
	// returns an error code defined as enum VariableManagerError
	public VariableManager.Error RequestUpdate(int handle)
	{
		int result = RequestUpdate_native(handle);
		return NativeEnumConverter.convertErrorToJava(result);
	}
	
	// returns an error code defined as enum VariableManagerError
	public VariableManager.Error PauseUpdates(int handle)
	{
		int result = PauseUpdates_native(handle);
		return NativeEnumConverter.convertErrorToJava(result);
	}
	
	// returns an error code defined as enum VariableManagerError
	public VariableManager.Error ResumeUpdates(int handle)
	{
		int result = ResumeUpdates_native(handle);
		return NativeEnumConverter.convertErrorToJava(result);
	}
	
	// returns an error code defined as enum VariableManagerError
	public VariableManager.Error PauseAllUpdates()
	{
		// Acts on all subscriptions at once, unlike PauseUpdates, which takes a single handle.
		int result = PauseAllUpdates_native();
		return NativeEnumConverter.convertErrorToJava(result);
	}
	
	// returns an error code defined as enum VariableManagerError
	public VariableManager.Error ResumeAllUpdates()
	{
		int result = ResumeAllUpdates_native();
		return NativeEnumConverter.convertErrorToJava(result);
	}
	
	// returns an error code defined as enum VariableManagerError
	public VariableManager.Error GetVariableList(String url)
	{
		// Only an error code comes back here; the call returns no list.
		int result = GetVariableList_native(url);
		return NativeEnumConverter.convertErrorToJava(result);
	}
	
	public void setCurrentVariableList(String xmlVariableList) 
	{
		// Stores the XML variable list on the model unchanged.
		model.setCurrentVariableList(xmlVariableList);
	}
	
	public void UpdateVariable(int handle, byte data, int type) 
	{
		Controller controller = model.getController();
		// The native type code is converted to Variable.Type before the controller sees it; every
		// UpdateVariable overload below follows this pattern.
		controller.UpdateVariable(handle, data, NativeEnumConverter.convertTypeToJava(type));
	}
	
	public void UpdateVariable(int handle, boolean data, int type) 
	{
		Controller controller = model.getController();
		controller.UpdateVariable(handle, data, NativeEnumConverter.convertTypeToJava(type));
	}
	
	public void UpdateVariable(int handle, short data, int type) 
	{
		Controller controller = model.getController();
		controller.UpdateVariable(handle, data, NativeEnumConverter.convertTypeToJava(type));
	}
	
	/**
	 * char has an update overload but no WriteValue counterpart, so char values only come in.
	 */
	public void UpdateVariable(int handle, char data, int type) 
	{
		Controller controller = model.getController();
		controller.UpdateVariable(handle, data, NativeEnumConverter.convertTypeToJava(type));
	}
	
	public void UpdateVariable(int handle, int data, int type) 
	{
		Controller controller = model.getController();
		controller.UpdateVariable(handle, data, NativeEnumConverter.convertTypeToJava(type));
	}
	
	public void UpdateVariable(int handle, long data, int type) 
	{
		Controller controller = model.getController();
		controller.UpdateVariable(handle, data, NativeEnumConverter.convertTypeToJava(type));
	}
	
	public void UpdateVariable(int handle, float data, int type) 
	{
		Controller controller = model.getController();
		controller.UpdateVariable(handle, data, NativeEnumConverter.convertTypeToJava(type));
	}
	
	public void UpdateVariable(int handle, double data, int type) 
	{
		Controller controller = model.getController();
		controller.UpdateVariable(handle, data, NativeEnumConverter.convertTypeToJava(type));
	}
	
	public void UpdateVariable(int handle, String data, int type) 
	{
		Controller controller = model.getController();
		controller.UpdateVariable(handle, data, NativeEnumConverter.convertTypeToJava(type));
	}
	
	/**
	 * The byte array is handed to the controller as is, with the same type conversion.
	 */
	public void UpdateVariable(int handle, byte[] data, int type) 
	{
		Controller controller = model.getController();
		controller.UpdateVariable(handle, data, NativeEnumConverter.convertTypeToJava(type));
	}

	public void UpdateVariableStatus(int handle, int status) 
	{
		Controller controller = model.getController();
		// The native status code is converted to Variable.Status before the controller sees it.
		controller.UpdateVariableStatus(handle, NativeEnumConverter.convertStatusToJava(status));
	}
	
	/**
	 * Raw native entry points returning integer codes; the wrappers above convert those codes to
	 * Error values.
	 */
	public native int Init_native();
	public native int Uninit_native();
	public native int Subscribe_native(int protocol, String urlPath, int type, int handle);
	public native int Unsubscribe_native(int handle);
	public native int WriteValue_native(int handle, String data);
	public native int WriteValue_native(int handle, short data);
	public native int WriteValue_native(int handle, byte data);
	public native int WriteValue_native(int handle, double data);
	public native int WriteValue_native(int handle, long data);
	public native int WriteValue_native(int handle, float data);
	public native int WriteValue_native(int handle, boolean data);
	public native int WriteValue_native(int handle, int data);
	public native int RequestUpdate_native(int handle);
	public native int PauseUpdates_native(int handle);
	public native int ResumeUpdates_native(int handle);
	public native int PauseAllUpdates_native();
	public native int ResumeAllUpdates_native();
	public native int GetVariableList_native(String url);
	
    /* Error Codes returned by VariableManager Functions */
   public enum Error
   {
	    kVariableManagerError_NoError,
	    
		kVariableManagerError_InvalidArgument,
		kVariableManagerError_Timeout,  
		kVariableManagerError_Network,
		kVariableManagerError_NotImplemented,
        kVariableManagerError_BrowseItemFlags,
		kVariableManagerError_InvalidBrowseFolder,
		kVariableManagerError_BrowseInitialize,
		kVariableManagerError_Canceled,
		kVariableManagerError_MalformedResponse,
		kVariableManagerError_WebServiceNotSupported,
		kVariableManagerError_UnknownError
   };
}
