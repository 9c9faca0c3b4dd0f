/*
 * Converts a list of WidgetPages to and from Variable Page Layout XML, writing with the Android
 * serializer and reading with a pull parser. Writing emits a VariablePageCollection holding one
 * VariablePage per page, and for each of its six slots either a VariableDisplayItem (control type
 * and params, protocol, data type, name, URL) or an EmptySlot. Reading walks the same tags in
 * order and advances a slot counter on each VariableDisplayItem or EmptySlot, so widgets return to
 * their positions. Private helpers map layouts, control ids, types and protocols to strings.
 */
package com.ni.labview.SharedVariableViewer.utils;

import android.util.Xml;

import com.ni.labview.SharedVariableViewer.R;
import com.ni.labview.SharedVariableViewer.Variable;
import com.ni.labview.SharedVariableViewer.WidgetPage;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class VariablePageLayoutParser {

    /**
     * Generates an XML string representing a list of WidgetPages. The string is suitable for use as
     * content for a Variable Page Layout file, or for use with the parseVariablePageLayout helper.
     * 
     * @param pageLayout A list of WidgetPages to store in the file.
     * @return An XML string that can be written directly to a file.
     */
    public static String generateVariablePageLayout(List<WidgetPage> pageLayout)
    {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        // Stays empty if the serializer throws IOException, so callers get an empty string rather
        // than partial XML.
        String xmlResult = "";
        
        try 
        {
            // setOutput must come before any startTag; no startDocument is written, so the output
            // has no XML declaration.
            serializer.setOutput(writer);
            
            serializer.startTag("", "VariablePageCollection");
            
            for (int i = 0; i < pageLayout.size(); ++i)
            {
                WidgetPage currentPage = pageLayout.get(i);
                
                serializer.startTag("", "VariablePage");
                // layoutFromId returns an empty string for ids outside 0 to 3, and
                // layoutIdFromString turns that back into -1.
                serializer.attribute("", "layout", layoutFromId(currentPage.getLayout()));
                serializer.attribute("", "name", currentPage.getName());
                
                // getWidgets must give at least six non-null entries, because the loop below
                // indexes slots 0 to 5 directly.
                Widget[] currentWidgets = currentPage.getWidgets();
                
                // Every page has six slots
                for(int j = 0; j < 6; j++)
                {
                     // A slot counts as filled when its widget has a path; a null path is written
                     // as EmptySlot, so the reader still advances past it and later slots keep
                     // their index.
                     if(currentWidgets[j].getPath() != null)
                     {
                         serializer.startTag("", "VariableDisplayItem");
                         
                         serializer.startTag("", "VariableControl");
                         serializer.attribute("", "type", controlTypeFromId(currentWidgets[j].getControlType()));
                         
                         HashMap<String, String> currentProperties = currentWidgets[j].getProperties();
                         // Params are written in HashMap iteration order, which is unspecified;
                         // the reader puts them back into a map, so the order does not matter.
                         Iterator<String> it = currentProperties.keySet().iterator();
                         
                         while(it.hasNext())
                         {
                             serializer.startTag("", "VariableControlParam");
                             String key = it.next();
                             serializer.attribute("", "name", key);
                             serializer.attribute("", "value", currentProperties.get(key));
                             serializer.endTag("", "VariableControlParam");
                         }
                         
                         serializer.endTag("", "VariableControl");
                         
                         serializer.startTag("", "VariableItem");
                         
                         // The enum mappers below yield an empty string for values they do not
                         // list, such as kVariableProtocol_NumProtocols, and that reads back as
                         // null.
                         serializer.attribute("", "protocol", protocolTypeFromEnum(currentWidgets[j].getProtocol()));
                         serializer.attribute("", "type", variableTypeFromEnum(currentWidgets[j].getDataType()));
                         
                         serializer.startTag("", "VariableItemName");
                         // serializer.text escapes characters such as < and &, so names and paths
                         // come back unchanged through the pull parser.
                         serializer.text(currentWidgets[j].getName());
                         serializer.endTag("", "VariableItemName");
                         
                         serializer.startTag("", "VariableItemURL");
                         serializer.text(currentWidgets[j].getPath());
                         serializer.endTag("", "VariableItemURL");
                         
                         serializer.endTag("", "VariableItem");
                         
                         serializer.endTag("", "VariableDisplayItem");
                         
                     }
                    else
                    {
                        serializer.startTag("", "EmptySlot");
                        serializer.endTag("", "EmptySlot");
                    }
                }
                
                serializer.endTag("", "VariablePage");
            }
            
            serializer.endTag("", "VariablePageCollection");
            
            serializer.flush();
            
            xmlResult = writer.toString();
        }
        catch (IOException e) { }
        
        return xmlResult;
    }
    
    /**
     * Creates a list of WidgetPages from a Variable Page Layout XML file.
     * 
     * @param fullXmlContent The entire point layout file, as a singular string.
     * 
     * @return A List of WidgetPages that have been populated with controls and items.
     */
    public static List<WidgetPage> parseVariablePageLayout(String fullXmlContent)
    {
        // Any XmlPullParserException or IOException ends the loop and returns the pages read so
        // far, so a truncated file yields a partial list.
        XmlPullParser parser = Xml.newPullParser();
        ArrayList<WidgetPage> result = new ArrayList<WidgetPage>();
        
        try {
            parser.setInput(new StringReader(fullXmlContent));
            
            WidgetPage tempWidgetPage = null;
            Widget currentWidget = null;
            // Index of the next slot to fill on the current page; reset to 0 at each VariablePage
            // and bumped by each VariableDisplayItem and EmptySlot.
            int currentWidgetNumber = 0;
            
            int eventType = parser.getEventType();
            
            while(eventType != XmlPullParser.END_DOCUMENT) {
                String name = null;
                
                switch(eventType){
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        name = parser.getName();

                        // The page is added to result as soon as its start tag is seen, then
                        // filled in place by the tags that follow.
                        if (name.equals("VariablePage")){
                            tempWidgetPage = new WidgetPage();
                            
                            // If the layout attribute is missing, getAttributeValue returns null
                            // and layoutIdFromString throws NullPointerException.
                            int tempLayoutId = layoutIdFromString(parser.getAttributeValue("", "layout"));
                            String tempName = parser.getAttributeValue("", "name");
                            
                            currentWidgetNumber = 0;
    
                            tempWidgetPage.setLayout(tempLayoutId);
                            tempWidgetPage.setName(tempName);
    
                            result.add(tempWidgetPage);
                        }
                        else if (name.equals("VariableDisplayItem")){
                            // Slots fill in document order: on a new page, EmptySlot then
                            // VariableDisplayItem puts this widget at index 1. A VariablePage must
                            // come before this tag.
                            Widget[] widgets = tempWidgetPage.getWidgets();
                            currentWidget = widgets[currentWidgetNumber++];
    
                        }
                        else if (name.equals("VariableControl")){
                            // An unknown control type string maps to -1.
                            currentWidget.setControlType(controlIdFromString(parser.getAttributeValue("", "type")));
                        }
                        else if (name.equals("VariableControlParam"))
                        {
                            // A repeated param name overwrites the earlier value in the map.
                            currentWidget.getProperties().put(parser.getAttributeValue("", "name"), 
                                    parser.getAttributeValue("", "value"));
                        }
                        else if (name.equals("VariableItem"))
                        {
                            currentWidget.setProtocol(VariableListXMLParser.convertProtocolEnumStringToEnum(parser.getAttributeValue("", "protocol")));
                            currentWidget.setDataType(VariableListXMLParser.convertTypeEnumStringToEnum(parser.getAttributeValue("", "type")));
                        }
                        else if (name.equals("VariableItemName"))
                        {
                            // next() moves onto the element's text event, which getText reads; the
                            // main loop's next() then continues to the end tag. An empty element
                            // gives END_TAG here, whose getText is null.
                            parser.next();
                            currentWidget.setName(parser.getText());
                        }
                        else if (name.equals("VariableItemURL"))
                        {
                            parser.next();
                            currentWidget.setPath(parser.getText());
                        }
                        else if (name.equals("EmptySlot"))
                        {
                            currentWidgetNumber++;
                        }
                        
                        break;

                    case XmlPullParser.END_TAG:
                        break;
                }

                eventType = parser.next();
            }
        } catch (XmlPullParserException e) { } catch (IOException e) { }
        
        return result;
    }
    
    /**
     * Ids 0 to 3 map to '1x1', '1x2', '2x2' and '3x2', and layoutIdFromString is the exact
     * inverse; any other id gives an empty string.
     */
    private static String layoutFromId(int id)
    {
        String result = "";
        
        switch (id)
        {
            case 0:
                result = "1x1";
                break;
            case 1:
                result = "1x2";
                break;
            case 2:
                result = "2x2";
                break;
            case 3:
                result = "3x2";
                break;
        }
            
            return result;
    }
    
    private static int layoutIdFromString(String name)
    {
        // Unknown names return -1; a null name throws NullPointerException because equals is
        // called on it.
        int result = -1;
        
        if (name.equals("1x1"))
            result = 0;
        else if (name.equals("1x2"))
            result = 1;
        else if (name.equals("2x2"))
            result = 2;
        else if (name.equals("3x2"))
            result = 3;
        
        return result;
    }
    
    private static String controlTypeFromId(int id)
    {
        String result = "";
        
        switch (id)
        {
            // The numeric control is stored as 'string', and controlIdFromString maps 'string'
            // back to R.id.numeric, so the pair round-trips.
            case R.id.numeric:
                result = "string";
                break;
            case R.id.graph:
                result = "graph";
                break;
            case R.id.led:
                result = "led";
                break;
            case R.id.gauge:
                result = "gauge";
                break;
        }
            
            return result;
    }
    
    private static int controlIdFromString(String name)
    {
        // Returns -1 for an unknown name, which setControlType then receives as is.
        int result = -1;
        
        if (name.equals("graph"))
            result = R.id.graph;
        else if (name.equals("gauge"))
            result = R.id.gauge;
        else if (name.equals("led"))
            result = R.id.led;
        else if (name.equals("string"))
            result = R.id.numeric;
        
        return result;
    }
    
    private static String variableTypeFromEnum(Variable.Type type)
    {
        String result = "";
        
        // These strings match convertTypeEnumStringToEnum's, so a saved type reads back as the
        // same enum; kVariableType_NumTypes has no case, is written as an empty string and reads
        // back as null.
        switch (type)
        {
            case kVariableType_Boolean:
                result = "boolean";
                break;
                
            case kVariableType_Int8:
                result = "int8";
                break;
                
            case kVariableType_UInt8:
                result = "uint8";
                break;
                
            case kVariableType_Int16:
                result = "int16";
                break;
                
            case kVariableType_UInt16:
                result = "uint16";
                break;
                
            case kVariableType_Int32:
                result = "int32";
                break;
                
            case kVariableType_UInt32:
                result = "uint32";
                break;
                
            case kVariableType_Int64:
                result = "int64";
                break;
                
            case kVariableType_UInt64:
                result = "uint64";
                break;
                
            case kVariableType_Float32:
                result = "float32";
                break;
                
            case kVariableType_Float64:
                result = "float64";
                break;
                
            case kVariableType_String:
                result = "string";
                break;
        }
        
        return result;
    }
    
    private static String protocolTypeFromEnum(Variable.Protocol protocol)
    {
        String result = "";
        
        // A null protocol throws NullPointerException from the switch;
        // kVariableProtocol_NumProtocols has no case and is written as an empty string.
        switch (protocol)
        {
            case kVariableProtocol_Demo:
                result = "demo";
                break;
                
            case kVariableProtocol_PSP:
                result = "psp";
                break;
                
            case kVariableProtocol_WebService:
                result = "webservice";
                break;
        }
        
        return result;
    }
}
