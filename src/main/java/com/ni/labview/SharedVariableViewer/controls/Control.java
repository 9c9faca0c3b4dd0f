/*
 * Defines what every widget control offers: binding to a widget, saving state in a Bundle,
 * updating from one, and building and applying a configuration view. Values reach controls in a
 * Bundle holding a Variable.Type ordinal under typeKey and a value under valueKey, read with the
 * getter that matches that type. The Conversion helpers turn such a Bundle into a double, display
 * string, long, int or boolean, each choosing its getter from the stored type.
 * ScientificNotationTextWatcher restricts a number field to text that is, or could still grow
 * into, a decimal or exponent number, and applies the owning control's configuration once the text
 * is complete.
 */
package com.ni.labview.SharedVariableViewer.controls;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;

import com.ni.labview.SharedVariableViewer.Variable;
import com.ni.labview.SharedVariableViewer.utils.Widget;

import java.util.HashMap;

public interface Control {
	
	/**
	 * typeKey holds an int ordinal of Variable.Type; valueKey holds the value stored with the
	 * Bundle type for it, e.g. a long for UInt32 and a double for UInt64.
	 */
	public static final String valueKey = "value";
	public static final String typeKey = "type";
	public static final int previewWidth = 144;
	public static final int previewHeight = 144;
	
	public void setModel(Widget widget);
	
	public Bundle saveState();
	
	public void update(Bundle bundle);
	
	public View populateConfiguration(ViewGroup v);
	
	public void applyConfiguration(HashMap<String,String> current);
	
	public void applyConfiguration(ViewGroup vg);
	
	public boolean isConfigurable();

	public static class Conversion {
		/**
		 * Unsigned types are read through a wider getter: UInt8 and UInt16 as int, UInt32 as long,
		 * UInt64 as double. String and any unlisted type give NaN, which callers can test for.
		 */
		public static double getDoubleValue(Bundle in) {
			double out = Double.NaN;
			// The ordinal must lie within Variable.Type's range or values() indexing throws
			// ArrayIndexOutOfBoundsException; a Bundle without typeKey gives 0 and so the first
			// constant.
			Variable.Type type = Variable.Type.values()[in.getInt(typeKey)];
			switch(type) {
			case kVariableType_Boolean:
				out = (in.getBoolean(valueKey)) ? 1.0 : 0.0;
				break;
			case kVariableType_Int8:
				out = in.getByte(valueKey);
				break;
			case kVariableType_UInt8:
			case kVariableType_UInt16:
			case kVariableType_Int32:
				out = in.getInt(valueKey);
				break;
			case kVariableType_Int16:
				out = in.getShort(valueKey);
				break;
			case kVariableType_UInt32:
			case kVariableType_Int64:
				out = in.getLong(valueKey);
				break;
			case kVariableType_UInt64:
			case kVariableType_Float64:
				out = in.getDouble(valueKey);
				break;
			case kVariableType_Float32:
				out = in.getFloat(valueKey);
				break;
			case kVariableType_String:
			default:
				break;
			}
			return out;
		}
		
		/**
		 * The int and long cases switch to exponent form at a magnitude of 100000: 99999 prints as
		 * "99999", 123456 as "1.2346e+05". Float types use five significant digits: 3.14159 gives
		 * "3.1416", 2.5 stays "2.5000". Trailing zeroes are stripped only for magnitudes strictly
		 * between 0 and 1, so 0.5 becomes "0.50000" then "0.5", while 0.00001 formats as
		 * "1.0000e-05" and is left alone.
		 */
		public static String getStringValue(Bundle in) {
			String out;
			Variable.Type type = Variable.Type.values()[in.getInt(typeKey)];
			switch(type) {
			case kVariableType_Boolean:
				out = (in.getBoolean(valueKey)) ? "TRUE" : "FALSE";
				break;
			case kVariableType_Int8:
				out = String.format("%d", in.getByte(valueKey));
				break;
			case kVariableType_UInt8:
			case kVariableType_UInt16:
			case kVariableType_Int32:
			{
				int value = in.getInt(valueKey);
				if (Math.abs(value) >= 100000) {
					out = String.format("%.4e", (double)value);
				} else {
					out = String.format("%d", value);
				}
			}
				break;
			case kVariableType_Int16:
				out = String.format("%d", in.getShort(valueKey));
				break;
			case kVariableType_UInt32:
			case kVariableType_Int64:
			{
				long value = in.getLong(valueKey);
				if (Math.abs(value) >= 100000) {
					out = String.format("%.4e", (double)value);
				} else {
					out = String.format("%d", value);
				}
			}
				break;
			case kVariableType_UInt64:
			case kVariableType_Float64:
			{
				double value = in.getDouble(valueKey);
				out = String.format("%.5g", value);
				if (Math.abs(value) < 1.0 && Math.abs(value) > 0) {
					out = stripTrailingZeroes(out);
				}
			}
				break;
			case kVariableType_Float32:
			{
				double value = in.getFloat(valueKey);
				out = String.format("%.5g", value);
				if (Math.abs(value) < 1.0 && Math.abs(value) > 0) {
					out = stripTrailingZeroes(out);
				}
			}
				break;
			case kVariableType_String:
			default:
				// String and any unlisted type return the stored text, which is null when valueKey
				// is absent.
				out = in.getString(valueKey);
			}
			return out;
		}
		
		/**
		 * Floating values are truncated toward zero by the cast, so 2.9 gives 2 and -2.9 gives -2;
		 * String gives 0.
		 */
		public static long getLongValue(Bundle in) {
			long out = 0L;
			Variable.Type type = Variable.Type.values()[in.getInt(typeKey)];
			switch(type) {
			case kVariableType_Boolean:
				out = (in.getBoolean(valueKey)) ? 1L : 0L;
				break;
			case kVariableType_Int8:
				out = in.getByte(valueKey);
				break;
			case kVariableType_UInt8:
			case kVariableType_UInt16:
			case kVariableType_Int32:
				out = in.getInt(valueKey);
				break;
			case kVariableType_Int16:
				out = in.getShort(valueKey);
				break;
			case kVariableType_UInt32:
			case kVariableType_Int64:
				out = in.getLong(valueKey);
				break;
			case kVariableType_UInt64:
			case kVariableType_Float64:
				out = (long)in.getDouble(valueKey);
				break;
			case kVariableType_Float32:
				out = (long)in.getFloat(valueKey);
				break;
			case kVariableType_String:
			default:
				break;
			}
			return out;
		}
		
		/**
		 * 64-bit integers keep only their low 32 bits, so 4294967297 gives 1; doubles outside int
		 * range clamp to Integer.MAX_VALUE or MIN_VALUE, and NaN gives 0.
		 */
		public static int getIntValue(Bundle in) {
			int out = 0;
			Variable.Type type = Variable.Type.values()[in.getInt(typeKey)];
			switch(type) {
			case kVariableType_Boolean:
				out = (in.getBoolean(valueKey)) ? 1 : 0;
				break;
			case kVariableType_Int8:
				out = in.getByte(valueKey);
				break;
			case kVariableType_UInt8:
			case kVariableType_UInt16:
			case kVariableType_Int32:
				out = in.getInt(valueKey);
				break;
			case kVariableType_Int16:
				out = in.getShort(valueKey);
				break;
			case kVariableType_UInt32:
			case kVariableType_Int64:
				out = (int)in.getLong(valueKey);
				break;
			case kVariableType_UInt64:
			case kVariableType_Float64:
				out = (int)in.getDouble(valueKey);
				break;
			case kVariableType_Float32:
				out = (int)in.getFloat(valueKey);
				break;
			case kVariableType_String:
			default:
				break;
			}
			return out;
		}
		
		/**
		 * Any non-zero value is true; NaN also counts as true because NaN != 0.0 holds. String is
		 * always false.
		 */
		public static boolean getBooleanValue(Bundle in) {
			boolean out = false;
			Variable.Type type = Variable.Type.values()[in.getInt(typeKey)];
			switch(type) {
			case kVariableType_Boolean:
				out = in.getBoolean(valueKey);
				break;
			case kVariableType_Int8:
				out = (in.getByte(valueKey) != 0);
				break;
			case kVariableType_UInt8:
			case kVariableType_UInt16:
			case kVariableType_Int32:
				out = (in.getInt(valueKey) != 0);
				break;
			case kVariableType_Int16:
				out = (in.getShort(valueKey) != 0);
				break;
			case kVariableType_UInt32:
			case kVariableType_Int64:
				out = (in.getLong(valueKey) != 0L);
				break;
			case kVariableType_UInt64:
			case kVariableType_Float64:
				out = (in.getDouble(valueKey) != 0.0);
				break;
			case kVariableType_Float32:
				out = (in.getFloat(valueKey) != 0.0f);
				break;
			case kVariableType_String:
			default:
				break;
			}
			return out;
		}
		
		/**
		 * Removes only trailing '0' characters and keeps at least three characters, so "0.50000"
		 * ends as "0.5". A string with an exponent, such as "1.0000e-10", is unchanged.
		 */
		public static String stripTrailingZeroes(String str) {
			if (str.toUpperCase().indexOf('E') >= 0) {
				return str;
			}
			// Callers pass only fixed-point text for magnitudes below 1, which always has a
			// decimal point, so the digits before it are never cut.
			int i = str.length();
			while(i > 3 && str.charAt(i-1) == '0') {
				i--;
			}
			return str.substring(0, i);
		}
	}

	public static class ScientificNotationTextWatcher implements TextWatcher {

		/**
		 * The last text that matched potentiallyValid, recorded before each edit and put back when
		 * an edit produces text that fails it.
		 */
		private CharSequence old = null;
		/**
		 * totallyValid accepts complete numbers such as "3", ".5" and "-1.5e10" but not "1." or
		 * "1e". potentiallyValid also accepts prefixes met while typing, such as "", "-", "1.",
		 * "1e" and "1e-".
		 */
		private final static String totallyValid = "^-?\\d*\\.?\\d+([eE][-+]?\\d{1,3})?$";
		private final static String potentiallyValid = "^-?\\d*\\.?(\\d+[eE]?[-+]?(\\d{1,3})?)?$";
		private Control myControl;
		
		public ScientificNotationTextWatcher(Control control) {
			myControl = control;
		}

		public void afterTextChanged(Editable s) {
			// Clearing and appending edit the Editable again, so this method runs once more on the
			// restored text, which passes this check and stops.
			if (!s.toString().matches(potentiallyValid)) {
				s.clear();
				s.append(old);
			} else {
				if (s.toString().matches(totallyValid)) {
					// Only a complete number is applied; the control must be a View whose parent
					// is a ViewGroup, or the casts throw.
					myControl.applyConfiguration(
							(ViewGroup)((View)myControl).getParent());
				}
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Records the text before the edit only when it could still be valid, so old never
			// holds a string that would be rejected.
			if (s.toString().matches("^-?\\d*\\.?(\\d+[eE]?[-+]?(\\d{1,3})?)?$")) {
				old = s.toString();
			}
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// just to satisfy the TextWatcher interface
		}
		
		/**
		 * True for prefixes such as "1e" or "-"; false both for complete numbers and for text that
		 * cannot become valid.
		 */
		public static boolean isOnlyPotentiallyValid(String str) {
			return (str.matches(potentiallyValid) && !str.matches(totallyValid));
		}
	}
}
