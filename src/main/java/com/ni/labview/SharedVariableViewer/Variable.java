/*
 * Enumerations describing a variable: its value type, its connection status and the protocol used
 * to subscribe to it. kVariableType_NumTypes has ordinal 12 and kVariableProtocol_NumProtocols has
 * ordinal 3, each equal to the number of constants before it.
 */
package com.ni.labview.SharedVariableViewer;

public class Variable 
{	
	public enum Type 
    {
		kVariableType_Boolean,
		kVariableType_Int8,
		kVariableType_UInt8,
		kVariableType_Int16,
		kVariableType_UInt16,
		kVariableType_Int32,
		kVariableType_UInt32,
		kVariableType_Int64,
		kVariableType_UInt64,
		kVariableType_Float64,
		kVariableType_Float32,
		kVariableType_String,
		kVariableType_NumTypes
    }
	
	public enum Status 
	{
		kVariableStatus_Connecting,		
		kVariableStatus_Connected,		
		kVariableStatus_Updating,		
		kVariableStatus_Disconnected
	}
	
	 /* the protocol types that we support for the "Subscribe" function */
	public enum Protocol 
    {
		kVariableProtocol_Demo, 
		kVariableProtocol_WebService, 
		kVariableProtocol_PSP,
		kVariableProtocol_NumProtocols
    }
}
