/*
 * Describes one response of a web method: its name, format and mode, plus its outputs in the order
 * they are added. parseType maps a type name from the service description onto the viewer's own
 * Variable.Type values.
 */
package com.ni.labview.SharedVariableViewer.webservices;

import com.ni.labview.SharedVariableViewer.Variable;

import java.util.ArrayList;
import java.util.List;

/**
	A class used to describe a response
*/
public class Response {
	private final String _name;
	private final String _format;
	private final String _mode;
	/**
	 * Outputs keep the order of addOutput calls, and getOutputs hands back this same list, not a
	 * copy.
	 */
	private final List<ResponseOutput> _outputs = new ArrayList<ResponseOutput>();
	
	public Response(String name, String format, String mode) {
		_name = name;
		_format = format;
		_mode = mode;
	}
	
	public void addOutput(ResponseOutput output) {
		_outputs.add(output);
	}
	
	public List<ResponseOutput> getOutputs() {
		return _outputs;
	}
	
	public String getName() { return _name; }
	public String getFormat() { return _format; }
	public String getMode() { return _mode; }
	
	/**
		Parse a strings representation of the variable type and return the NI-PS SV Viewer specific
		representation.
	*/
	public static Variable.Type parseType(String type) {
		// Any name not matched below keeps this value, the same one category browse items carry,
		// so callers can treat it as not a variable type.
		Variable.Type retType = Variable.Type.kVariableType_NumTypes;
		
		// Matching is exact and case-sensitive: "Double" gives kVariableType_Float64, while
		// "double" falls through to kVariableType_NumTypes. The type must not be null, since
		// equals is called on it.
		if (type.equals("Boolean")) { retType = Variable.Type.kVariableType_Boolean; }
		else if (type.equals("Byte")) { retType = Variable.Type.kVariableType_Int8; }
		else if (type.equals("Unsigned Byte")) { retType = Variable.Type.kVariableType_UInt8; }
		else if (type.equals("Word")) { retType = Variable.Type.kVariableType_Int16; }
		else if (type.equals("Unsigned Word")) { retType = Variable.Type.kVariableType_UInt16; }
		else if (type.equals("Long")) { retType = Variable.Type.kVariableType_Int32; }
		else if (type.equals("Unsigned Long")) { retType = Variable.Type.kVariableType_UInt32; }
		else if (type.equals("Quad")) { retType = Variable.Type.kVariableType_Int64; }
		else if (type.equals("Unsigned Quad")) { retType = Variable.Type.kVariableType_UInt64; }
		else if (type.equals("Double")) { retType = Variable.Type.kVariableType_Float64; }
		else if (type.equals("Single")) { retType = Variable.Type.kVariableType_Float32; }
		else if (type.equals("String")) { retType = Variable.Type.kVariableType_String; }
		
		return retType;
	}
	
	/**
		A structure used to describe an output of a response
	*/
	public static class ResponseOutput {		
		private final String _name;
		private final String _type;
		
		public ResponseOutput(String name, String type) {
			_name = name;
			_type = type;
		}
		
		public String getName() { return _name; }
		public String getType() { return _type; }
	}	
}
