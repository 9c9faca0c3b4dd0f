/*
 * Fills the model with a fixed tree of demo variable lists, each an XML VariableItemCollection
 * stored under its own URL key. Every parent list names its child collections by a url attribute
 * equal to the key the child is stored under, which lets browsing move from one list to the next.
 * Leaf VariableItem entries give a protocol, a data type, a display name, an address, and an
 * expected minimum and maximum.
 */
package com.ni.labview.SharedVariableViewer;

public class DemoVariables {
	/**
	 * Overwrites whatever lists the model already holds under these seven keys, one
	 * setVariableList call per key.
	 */
	public static void setDemoVariableLists(Model model){
		String collection ;

		//Root level collection
		collection = "<VariableItemCollection>" +
				"<VariableItemCollection url = \"demo:\\\\Demo Variables\" name = \"Demo Variables\" />" + 
				"</VariableItemCollection>";
		// The Java literal "demo:\\\\" is demo: followed by two backslashes at runtime; it is the
		// root that holds the single Demo Variables collection.
		model.setVariableList("demo:\\\\", collection);

		//Demo Variables Collection
		collection = "<VariableItemCollection>" +
				"<VariableItemCollection url = \"demo:\\\\Demo Variables\\Device Sensors\" name = \"Device Sensors\" />" +
				"<VariableItemCollection url = \"demo:\\\\Demo Variables\\Time Server\" name = \"Time Server\" />" +
				"</VariableItemCollection>";
		// This key must equal the url attribute in the root list, or choosing Demo Variables finds
		// no stored list.
		model.setVariableList("demo:\\\\Demo Variables", collection);

		//Device Sensors collection
		collection = "<VariableItemCollection>" +
				"<VariableItemCollection url = \"demo:\\\\Demo Variables\\Device Sensors\\Gyroscope\" name = \"Gyroscope\" />" +
				"<VariableItemCollection url = \"demo:\\\\Demo Variables\\Device Sensors\\Accelerometer\" name = \"Accelerometer\" />" +
				"<VariableItem protocol = \"demo\" type = \"float64\" expectedMinimum = \"0\" expectedMaximum = \"360\" >" +
				"<VariableItemName>" + "Compass heading" + "</VariableItemName>" + 
				"<VariableItemURL>" + "CompassHeading" + "</VariableItemURL>" + 
				"</VariableItem>" +
				"</VariableItemCollection>";
		// The compass item uses the demo protocol with address CompassHeading as a float64 in the
		// range 0 to 360.
		model.setVariableList("demo:\\\\Demo Variables\\Device Sensors", collection);

		//Gyroscope collection
		collection = "<VariableItemCollection>" +
				"<VariableItem protocol = \"demo\" type = \"float64\" expectedMinimum = \"-3.14159\" expectedMaximum = \"3.14159\" >" +
				"<VariableItemName>" + "Gyroscope roll" + "</VariableItemName>" + 
				"<VariableItemURL>" + "GyroscopeX" + "</VariableItemURL>" + 
				"</VariableItem>" +
				"<VariableItem protocol = \"demo\" type = \"float64\" expectedMinimum = \"-3.14159\" expectedMaximum = \"3.14159\" >" +
				"<VariableItemName>" + "Gyroscope pitch" + "</VariableItemName>" + 
				"<VariableItemURL>" + "GyroscopeY" + "</VariableItemURL>" + 
				"</VariableItem>" +
				"<VariableItem protocol = \"demo\" type = \"float64\" expectedMinimum = \"-3.14159\" expectedMaximum = \"3.14159\" >" +
				"<VariableItemName>" + "Gyroscope yaw" + "</VariableItemName>" + 
				"<VariableItemURL>" + "GyroscopeZ" + "</VariableItemURL>" + 
				"</VariableItem>" +					
				"</VariableItemCollection>";
		// At runtime the key reads demo: and two backslashes, then Demo Variables\Device
		// Sensors\Gyroscope, with one backslash between the deeper levels. The three float64
		// items, GyroscopeX, GyroscopeY and GyroscopeZ, each expect a range of -3.14159 to
		// 3.14159.
		model.setVariableList("demo:\\\\Demo Variables\\Device Sensors\\Gyroscope", collection);

		//Accelerometer collection
		collection = "<VariableItemCollection>" +
				"<VariableItem protocol = \"demo\" type = \"float64\" expectedMinimum = \"-3.14159\" expectedMaximum = \"3.14159\" >" +
				"<VariableItemName>" + "Accelerometer X" + "</VariableItemName>" + 
				"<VariableItemURL>" + "AccelerometerX" + "</VariableItemURL>" + 
				"</VariableItem>" +
				"<VariableItem protocol = \"demo\" type = \"float64\" expectedMinimum = \"-3.14159\" expectedMaximum = \"3.14159\" >" +
				"<VariableItemName>" + "Accelerometer Y" + "</VariableItemName>" + 
				"<VariableItemURL>" + "AccelerometerY" + "</VariableItemURL>" + 
				"</VariableItem>" +
				"<VariableItem protocol = \"demo\" type = \"float64\" expectedMinimum = \"-3.14159\" expectedMaximum = \"3.14159\" >" +
				"<VariableItemName>" + "Accelerometer Z" + "</VariableItemName>" + 
				"<VariableItemURL>" + "AccelerometerZ" + "</VariableItemURL>" + 
				"</VariableItem>" +					
				"</VariableItemCollection>";
		// The accelerometer items reuse the same type and range as the gyroscope items, with
		// addresses AccelerometerX, AccelerometerY and AccelerometerZ.
		model.setVariableList("demo:\\\\Demo Variables\\Device Sensors\\Accelerometer", collection);
		
		//Time Server collection
		collection = "<VariableItemCollection>" +
				"<VariableItem protocol = \"webservice\" type = \"int64\" expectedMinimum = \"2010\" expectedMaximum = \"2020\" >" +
				"<VariableItemName>" + "Year" + "</VariableItemName>" + 
				"<VariableItemURL>" + "http://timeserver.example/ts-1.0/TimeServer/currentTime;year" + "</VariableItemURL>" + 
				"</VariableItem>" +
				"<VariableItem protocol = \"webservice\" type = \"int64\" expectedMinimum = \"1\" expectedMaximum = \"12\" >" +
				"<VariableItemName>" + "Month" + "</VariableItemName>" + 
				"<VariableItemURL>" + "http://timeserver.example/ts-1.0/TimeServer/currentTime;month" + "</VariableItemURL>" + 
				"</VariableItem>" +
				"<VariableItem protocol = \"webservice\" type = \"int64\" expectedMinimum = \"1\" expectedMaximum = \"31\" >" +
				"<VariableItemName>" + "Day" + "</VariableItemName>" + 
				"<VariableItemURL>" + "http://timeserver.example/ts-1.0/TimeServer/currentTime;day" + "</VariableItemURL>" + 
				"</VariableItem>" +
				"<VariableItem protocol = \"webservice\" type = \"int64\" expectedMinimum = \"0\" expectedMaximum = \"23\" >" +
				"<VariableItemName>" + "Hour" + "</VariableItemName>" + 
				"<VariableItemURL>" + "http://timeserver.example/ts-1.0/TimeServer/currentTime;hour" + "</VariableItemURL>" + 
				"</VariableItem>" +
				"<VariableItem protocol = \"webservice\" type = \"int64\" expectedMinimum = \"0\" expectedMaximum = \"59\" >" +
				"<VariableItemName>" + "Minute" + "</VariableItemName>" + 
				"<VariableItemURL>" + "http://timeserver.example/ts-1.0/TimeServer/currentTime;minute" + "</VariableItemURL>" + 
				"</VariableItem>" +
				"<VariableItem protocol = \"webservice\" type = \"int64\" expectedMinimum = \"0\" expectedMaximum = \"59\" >" +
				"<VariableItemName>" + "Second" + "</VariableItemName>" + 
				"<VariableItemURL>" + "http://timeserver.example/ts-1.0/TimeServer/currentTime;second" + "</VariableItemURL>" + 
				"</VariableItem>" +
				"<VariableItem protocol = \"webservice\" type = \"float64\" expectedMinimum = \"0\" expectedMaximum = \"1\" >" +
				"<VariableItemName>" + "Fractional Second" + "</VariableItemName>" + 
				"<VariableItemURL>" + "http://timeserver.example/ts-1.0/TimeServer/currentTime;fractional second" + "</VariableItemURL>" + 
				"</VariableItem>" +
				"</VariableItemCollection>";
		// The items here use the webservice protocol instead of demo. Each address is one
		// time-server URL followed by a semicolon and a field name, and the ranges match the
		// field: 2010 to 2020 for year, 1 to 12 for month, and 0 to 1 for the float64 fractional
		// second. The other fields are int64.
		model.setVariableList("demo:\\\\Demo Variables\\Time Server", collection);
	}
}
