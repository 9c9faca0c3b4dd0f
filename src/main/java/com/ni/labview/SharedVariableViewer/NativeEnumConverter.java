/*
 * Translates between the viewer's Java enum constants and plain integer codes, where each code is
 * simply the constant's ordinal(). Each method walks a chain of equality tests over the listed
 * constants and returns the first match. The methods named ToC turn a constant into its ordinal.
 * The methods named ToJava turn an integer back into a constant. Because the codes are ordinals,
 * reordering or inserting constants in Error, Protocol, Type or Status changes every number these
 * methods produce and accept.
 */
package com.ni.labview.SharedVariableViewer;

import com.ni.labview.SharedVariableViewer.VariableManager.Error;

/**
 * Holds no state, so the static methods can be called in any order and from any thread.
 */
public class NativeEnumConverter {
	/* Error conversion routines */
	public static Error convertErrorToJava( int enumeration )
	{
		// Any integer matching none of the listed ordinals falls through to UnknownError; for
		// example -1 can never equal an ordinal, since ordinals start at 0. UnknownError's own
		// ordinal also reaches the final else and yields UnknownError.
		if( enumeration == Error.kVariableManagerError_NoError.ordinal() )
			return Error.kVariableManagerError_NoError;
		else if( enumeration == Error.kVariableManagerError_InvalidArgument.ordinal() )
			return Error.kVariableManagerError_InvalidArgument;
		else if ( enumeration == Error.kVariableManagerError_Timeout.ordinal() )
			return Error.kVariableManagerError_Timeout;
		else if( enumeration == Error.kVariableManagerError_Network.ordinal() )
			return Error.kVariableManagerError_Network;
		else if( enumeration == Error.kVariableManagerError_NotImplemented.ordinal() )
			return Error.kVariableManagerError_NotImplemented;
		else if( enumeration == Error.kVariableManagerError_BrowseItemFlags.ordinal() )
			return Error.kVariableManagerError_BrowseItemFlags;
		else if( enumeration == Error.kVariableManagerError_InvalidBrowseFolder.ordinal() )
			return Error.kVariableManagerError_InvalidBrowseFolder;
		else if( enumeration == Error.kVariableManagerError_BrowseInitialize.ordinal() )
			return Error.kVariableManagerError_BrowseInitialize;
		else if( enumeration == Error.kVariableManagerError_Canceled.ordinal() )
			return Error.kVariableManagerError_Canceled;
		else if( enumeration == Error.kVariableManagerError_MalformedResponse.ordinal() )
			return Error.kVariableManagerError_MalformedResponse;
		else if( enumeration == Error.kVariableManagerError_WebServiceNotSupported.ordinal() )
			return Error.kVariableManagerError_WebServiceNotSupported;
		else
			return Error.kVariableManagerError_UnknownError;
	}
	
	/* Protocol conversion routines */
	public static int convertProtocolToC( Variable.Protocol enumeration )
	{
		// Comparisons use ==, so a null argument, or a Protocol constant not listed here, matches
		// nothing and returns -1, a value no ordinal can take. NumProtocols is listed, so it
		// converts to its ordinal like the real protocols.
		if( enumeration == Variable.Protocol.kVariableProtocol_Demo )
			return Variable.Protocol.kVariableProtocol_Demo.ordinal();
		else if( enumeration == Variable.Protocol.kVariableProtocol_WebService )
			return Variable.Protocol.kVariableProtocol_WebService.ordinal();
		else if( enumeration == Variable.Protocol.kVariableProtocol_PSP )
			return Variable.Protocol.kVariableProtocol_PSP.ordinal();
		else if( enumeration == Variable.Protocol.kVariableProtocol_NumProtocols )
			return Variable.Protocol.kVariableProtocol_NumProtocols.ordinal();
		else
			return -1;
	}
	
	/**
	 * Only the ordinals of Demo, WebService and PSP map to their own constants.
	 */
	public static Variable.Protocol convertProtocolToJava( int enumeration )
	{
		// Every other integer returns NumProtocols, including NumProtocols' own ordinal and the -1
		// that convertProtocolToC gives for unlisted input. Converting a listed protocol to an
		// integer and back therefore returns the same constant, while -1 comes back as
		// NumProtocols.
		if( enumeration == Variable.Protocol.kVariableProtocol_Demo.ordinal() )
			return Variable.Protocol.kVariableProtocol_Demo;
		else if( enumeration == Variable.Protocol.kVariableProtocol_WebService.ordinal() )
			return Variable.Protocol.kVariableProtocol_WebService;
		else if( enumeration == Variable.Protocol.kVariableProtocol_PSP.ordinal() )
			return Variable.Protocol.kVariableProtocol_PSP;
		else
			return Variable.Protocol.kVariableProtocol_NumProtocols;
	}
	
	/* Type conversion routines */
	public static int convertTypeToC( Variable.Type enumeration )
	{
		// As with protocols, null or an unlisted Type matches no branch and returns -1. NumTypes
		// is handled explicitly and gives its own ordinal.
		if( enumeration == Variable.Type.kVariableType_Boolean )
			return Variable.Type.kVariableType_Boolean.ordinal();
		else if( enumeration == Variable.Type.kVariableType_Int8 )
			return Variable.Type.kVariableType_Int8.ordinal();
		else if( enumeration == Variable.Type.kVariableType_UInt8 )
			return Variable.Type.kVariableType_UInt8.ordinal();
		else if( enumeration == Variable.Type.kVariableType_Int16 )
			return Variable.Type.kVariableType_Int16.ordinal();
		else if( enumeration == Variable.Type.kVariableType_UInt16 )
			return Variable.Type.kVariableType_UInt16.ordinal();
		else if( enumeration == Variable.Type.kVariableType_Int32 )
			return Variable.Type.kVariableType_Int32.ordinal();
		else if( enumeration == Variable.Type.kVariableType_UInt32 )
			return Variable.Type.kVariableType_UInt32.ordinal();
		else if( enumeration == Variable.Type.kVariableType_Int64 )
			return Variable.Type.kVariableType_Int64.ordinal();
		else if( enumeration == Variable.Type.kVariableType_UInt64 )
			return Variable.Type.kVariableType_UInt64.ordinal();
		else if( enumeration == Variable.Type.kVariableType_Float64 )
			return Variable.Type.kVariableType_Float64.ordinal();
		else if( enumeration == Variable.Type.kVariableType_Float32 )
			return Variable.Type.kVariableType_Float32.ordinal();
		else if( enumeration == Variable.Type.kVariableType_String )
			return Variable.Type.kVariableType_String.ordinal();
		else if( enumeration == Variable.Type.kVariableType_NumTypes )
			return Variable.Type.kVariableType_NumTypes.ordinal();
		else
			return -1;
	}
	
	/**
	 * Maps the integer codes of the twelve listed value types back to constants.
	 */
	public static Variable.Type convertTypeToJava( int enumeration )
	{
		// Any integer that is not one of those twelve ordinals returns NumTypes, including -1 and
		// NumTypes' own ordinal. Callers can treat NumTypes as the marker for an unrecognised
		// type.
		if( enumeration == Variable.Type.kVariableType_Boolean.ordinal() )
			return Variable.Type.kVariableType_Boolean;
		else if( enumeration == Variable.Type.kVariableType_Int8.ordinal() )
			return Variable.Type.kVariableType_Int8;
		else if( enumeration == Variable.Type.kVariableType_UInt8.ordinal() )
			return Variable.Type.kVariableType_UInt8;
		else if( enumeration == Variable.Type.kVariableType_Int16.ordinal() )
			return Variable.Type.kVariableType_Int16;
		else if( enumeration == Variable.Type.kVariableType_UInt16.ordinal() )
			return Variable.Type.kVariableType_UInt16;
		else if( enumeration == Variable.Type.kVariableType_Int32.ordinal() )
			return Variable.Type.kVariableType_Int32;
		else if( enumeration == Variable.Type.kVariableType_UInt32.ordinal() )
			return Variable.Type.kVariableType_UInt32;
		else if( enumeration == Variable.Type.kVariableType_Int64.ordinal() )
			return Variable.Type.kVariableType_Int64;
		else if( enumeration == Variable.Type.kVariableType_UInt64.ordinal() )
			return Variable.Type.kVariableType_UInt64;
		else if( enumeration == Variable.Type.kVariableType_Float64.ordinal() )
			return Variable.Type.kVariableType_Float64;
		else if( enumeration == Variable.Type.kVariableType_Float32.ordinal() )
			return Variable.Type.kVariableType_Float32;
		else if( enumeration == Variable.Type.kVariableType_String.ordinal() )
			return Variable.Type.kVariableType_String;
		else
			return Variable.Type.kVariableType_NumTypes;
	}
	
	/* Status conversion routines */
	public static Variable.Status convertStatusToJava( int enumeration )
	{
		// Connecting, Connected and Updating are matched explicitly. Every other integer, such as
		// -1, returns Disconnected, and so does Disconnected's own ordinal. No reverse method
		// exists for Status, so statuses are only converted from integers into Java.
		if( enumeration == Variable.Status.kVariableStatus_Connecting.ordinal() )
			return Variable.Status.kVariableStatus_Connecting;
		else if( enumeration == Variable.Status.kVariableStatus_Connected.ordinal() )
			return Variable.Status.kVariableStatus_Connected;
		else if( enumeration == Variable.Status.kVariableStatus_Updating.ordinal() )
			return Variable.Status.kVariableStatus_Updating;
		else
			return Variable.Status.kVariableStatus_Disconnected;
	}
}
