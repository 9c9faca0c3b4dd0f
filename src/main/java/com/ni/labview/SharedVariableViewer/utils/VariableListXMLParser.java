/*
 * Turns the XML string returned by a browse into a VariableList. The text is parsed into a DOM,
 * with external entities and external DTD loading switched off where the parser supports it. The
 * root element's optional protocol attribute becomes the list's root protocol, and each child
 * element becomes one entry, either a folder (VariableItemCollection) or a variable, skipped when
 * the Model's demoIsSupported rejects its url. The two convert methods map type and protocol
 * strings to enums and are reused by VariablePageLayoutParser.
 */
package com.ni.labview.SharedVariableViewer.utils;

import com.ni.labview.SharedVariableViewer.Model;
import com.ni.labview.SharedVariableViewer.Variable;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/** This takes the results of a browse and turns them into a list of variables */
public class VariableListXMLParser {
    
    /**
     * Process a variable list XML file and return a list of variables to display
     * @param model
     * @param xmlVariableList
     * @return A list of variables to display, if any.
     * @throws Exception
     */
    public static VariableList parseVariableListXML(Model model, String xmlVariableList) throws Exception {
        
        // Parse the xml returned into a DOM tree
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Each feature goes through the helper, so a parser that does not recognize one still
        // works instead of failing before the parse.
        setFeatureIfSupported(dbf, "http://xml.org/sax/features/external-general-entities", false);
        setFeatureIfSupported(dbf, "http://xml.org/sax/features/external-parameter-entities", false);
        setFeatureIfSupported(dbf, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Node doc = null;
       
        // Any parse failure leaves doc null. The method then returns an empty list with NoError.
        // Whitespace between tags is dropped first, so indented XML has no text nodes where the
        // walk below expects elements.
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            // The pattern only matches whitespace between a '>' and the next '<', so text such as
            // '<n> x </n>' keeps its inner spaces.
            InputSource input = new InputSource(new StringReader(xmlVariableList.replaceAll(">\\s+<", "><")));
            doc = db.parse(input);
        }
        catch(Exception e) { }
        
        // Extract all the variables from the xml
        VariableList variables = new VariableList();
        
        if(doc != null) {            
            // Check for root protocol, optional
            if(doc.getFirstChild().getAttributes() != null) {
                Node protocolNode = doc.getFirstChild().getAttributes().getNamedItem("protocol");
                if(protocolNode != null) {
                    // An unrecognized protocol string converts to null, and that null is stored as
                    // the root protocol as is.
                    Variable.Protocol protocol = convertProtocolEnumStringToEnum(protocolNode.getNodeValue());
                    
                    variables.setRootProtocol(protocol);
                }
            }
            
            NodeList variableList = doc.getFirstChild().getChildNodes();       
            
            // Every child of the root is an entry: one not named VariableItemCollection is taken
            // to be a variable, whatever its name.
            for(int i = 0; i < variableList.getLength(); i ++) {
                Node var = variableList.item(i);
    
                // Reset for each entry so one variable's range never carries over to the next;
                // folders always keep NaN.
                double expectedMin = Double.NaN;
                double expectedMax = Double.NaN;
 
                // Check if the item is a folder
                if(var.getNodeName().equals("VariableItemCollection")) {
                    // A folder must have a url attribute, and a name attribute when it is kept; a
                    // missing one makes getNamedItem return null and getNodeValue throw
                    // NullPointerException out of the method.
                    String url = var.getAttributes().getNamedItem("url").getNodeValue();
                    // A folder without a protocol attribute keeps kVariableProtocol_NumProtocols,
                    // the same default VariableList uses for its root protocol.
                    Variable.Protocol protocol = Variable.Protocol.kVariableProtocol_NumProtocols;
                    Node protocolNode = var.getAttributes().getNamedItem("protocol");
                    if(protocolNode != null) {
                        protocol = convertProtocolEnumStringToEnum(protocolNode.getNodeValue());
                    }
                                    
                    // Check if demo is supported
                    if(model.demoIsSupported(url)) {            
                        String name = var.getAttributes().getNamedItem("name").getNodeValue();
                        // Folders are stored with kVariableType_NumTypes and the folder browse
                        // type string, so callers can tell them from variables by either field.
                        variables.addVariable(name, url, Variable.Type.kVariableType_NumTypes, 
                                protocol, "kVariableBrowseItemType_Folder", expectedMin, expectedMax);
                    }
                } else {
                    // We know it's a variable
                    Node displayName = var.getFirstChild();
                    // The variable element's first child is its display-name element and its
                    // second the URL element, each holding one text node; this walk relies on that
                    // order and on the whitespace stripped above.
                    String url = displayName.getNextSibling().getFirstChild().getNodeValue();
                    
                    Node expectedMinNode = var.getAttributes().getNamedItem("expectedMinimum");
                    if(expectedMinNode != null) {
                        // parseDouble throws NumberFormatException on a non-numeric value, and
                        // unlike parse errors that exception leaves the method.
                        expectedMin = Double.parseDouble(expectedMinNode.getNodeValue());
                    }
                    
                    Node expectedMaxNode = var.getAttributes().getNamedItem("expectedMaximum");
                    if(expectedMaxNode != null) {
                        expectedMax = Double.parseDouble(expectedMaxNode.getNodeValue());
                    }             
                    
                    // Check if demo is supported
                    if(model.demoIsSupported(url)) {
                        // Unlike for folders, a variable's type and protocol attributes are
                        // required, and an unknown value converts to null rather than failing.
                        variables.addVariable(displayName.getFirstChild().getNodeValue(), url,  
                                convertTypeEnumStringToEnum(var.getAttributes().getNamedItem("type").getNodeValue()),
                                convertProtocolEnumStringToEnum(var.getAttributes().getNamedItem("protocol").getNodeValue()),
                                "kVariableBrowseItemType_Variable",
                                expectedMin, expectedMax);
                    }
                }            
            }                          
        }
        
        return variables;
    }

    /**
     * Swallows ParserConfigurationException, so a feature the underlying parser lacks is left at
     * its default.
     */
    private static void setFeatureIfSupported(DocumentBuilderFactory dbf, String feature, boolean value) {
        try {
            dbf.setFeature(feature, value);
        }
        catch(ParserConfigurationException e) { }
    }

    public static Variable.Type convertTypeEnumStringToEnum(String enumString) {
        // Every comparison runs even after a match; the strings are distinct, so at most one sets
        // result, an unmatched string returns null and a null argument throws
        // NullPointerException.
        Variable.Type result = null;
        if(enumString.equals("boolean"))            { result = Variable.Type.kVariableType_Boolean; }
        if(enumString.equals("int8"))               { result = Variable.Type.kVariableType_Int8; }
        if(enumString.equals("uint8"))              { result = Variable.Type.kVariableType_UInt8; }
        if(enumString.equals("int16"))              { result = Variable.Type.kVariableType_Int16; }
        if(enumString.equals("uint16"))             { result = Variable.Type.kVariableType_UInt16; }
        if(enumString.equals("int32"))              { result = Variable.Type.kVariableType_Int32; }
        if(enumString.equals("uint32"))             { result = Variable.Type.kVariableType_UInt32; }
        if(enumString.equals("int64"))              { result = Variable.Type.kVariableType_Int64; }
        if(enumString.equals("uint64"))             { result = Variable.Type.kVariableType_UInt64; }
        if(enumString.equals("float64"))            { result = Variable.Type.kVariableType_Float64; }
        if(enumString.equals("float32"))            { result = Variable.Type.kVariableType_Float32; }
        if(enumString.equals("string"))             { result = Variable.Type.kVariableType_String; }
        if(enumString.equals("kVariableType_NumTypes")) { result = Variable.Type.kVariableType_NumTypes; }
        return result; 
    }

    public static Variable.Protocol convertProtocolEnumStringToEnum(String enumString) {
        Variable.Protocol result = null;
        if(enumString.equals("demo"))                               { result = Variable.Protocol.kVariableProtocol_Demo; }
        if(enumString.equals("webservice"))                         { result = Variable.Protocol.kVariableProtocol_WebService; }
        if(enumString.equals("psp"))                                { result = Variable.Protocol.kVariableProtocol_PSP; }
        if(enumString.equals("kVariableProtocol_NumProtocols"))     { result = Variable.Protocol.kVariableProtocol_NumProtocols; }
        return result; 
    }
}
