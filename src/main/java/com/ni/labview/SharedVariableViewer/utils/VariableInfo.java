/*
 * Immutable record of one browse result: name, path, type, protocol, browse type string and
 * expected range, all set once in the constructor and read through getters, with no setters.
 */
package com.ni.labview.SharedVariableViewer.utils;

import com.ni.labview.SharedVariableViewer.Variable;

public class VariableInfo {
    public VariableInfo(String name, String path, Variable.Type type,
            Variable.Protocol protocol, String browseType,
            double expectedMinimum, double expectedMaximum) {
        this.name = name;
        this.path = path;
        this.type = type;
        this.protocol = protocol;
        this.browseType = browseType;
        // The parser passes NaN for a bound missing from the browse XML, so NaN here means no
        // expected range was given; test with Double.isNaN, since NaN == NaN is false.
        this.expectedMin = expectedMinimum;
        this.expectedMax = expectedMaximum;
    }
    
    public String getName() {
        return name;
    }
    public String getPath() {
        return path;
    }
    public Variable.Type getType() {
        return type;
    }
    public String getBrowseType() {
        return browseType;
    }
        
    public Variable.Protocol getProtocol() {
        return protocol;
    }
    
    public double getExpectedMinimum() {
        return expectedMin;
    }
    
    public double getExpectedMaximum() {
        return expectedMax;
    }
         
    private String          name =          null;
    private String          path =          null;
    private Variable.Type   type =          null;
    private Variable.Protocol protocol =    null;
    private String          browseType =    null; 
    
    private double          expectedMin =   Double.NaN;
    private double          expectedMax =   Double.NaN;
}
