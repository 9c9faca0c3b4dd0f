/*
 * Collects the VariableInfo entries built from one browse, together with an optional default
 * protocol and an error code. addVariable wraps its arguments in a new VariableInfo and appends
 * it, so entries keep insertion order and duplicates are kept. getVariables returns the live list
 * rather than a copy, so changes made through it affect this object.
 */
package com.ni.labview.SharedVariableViewer.utils;

import com.ni.labview.SharedVariableViewer.Variable;
import com.ni.labview.SharedVariableViewer.VariableManager;

import java.util.ArrayList;

/** This is an auto expandable list of variables */
public class VariableList {

    public VariableList() {
        variables = new ArrayList<VariableInfo>();
    }
    
    public void addVariable(String name, String path, Variable.Type type,
            Variable.Protocol protocol, String browseType, 
            double expectedMinimum, double expectedMaximum) {
        VariableInfo curVar = new VariableInfo(name, path, type, protocol, 
                browseType, expectedMinimum, expectedMaximum);
        variables.add(curVar);
    }
    
    public ArrayList<VariableInfo> getVariables() {
        return variables;
    }
    
    public VariableInfo getVariableAt(int index) {
        return variables.get(index);
    }
    
    // The optional root protocol can be used to set a default protocol
    public Variable.Protocol getRootProtocol() {
        return protocol;
    }
    
    public void setRootProtocol(Variable.Protocol protocol) {
        this.protocol = protocol;
    }
    
    public void setError(VariableManager.Error error) {
        this.error = error;
    }
    
    public VariableManager.Error getError() {
        return error;
    }
    
    private ArrayList<VariableInfo>  variables =    null;
    /**
     * Stays kVariableProtocol_NumProtocols unless setRootProtocol is called; the parser calls it
     * only when the root element carries a protocol attribute.
     */
    private Variable.Protocol        protocol =     Variable.Protocol.kVariableProtocol_NumProtocols;
    private VariableManager.Error    error =        VariableManager.Error.kVariableManagerError_NoError;
}
