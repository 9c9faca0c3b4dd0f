/*
 * Subscribes the variables shown on the model's current widget page and unsubscribes them again.
 * run initializes the VariableManager and gives each widget with a positive control type a handle
 * from the six R.id.handle ids. It sets that handle as the id of the widget's control view and
 * subscribes its path. stop undoes this and calls Uninit, so run and stop must alternate. update
 * calls RequestUpdate on all six handles, whether in use or not.
 */
package com.ni.labview.SharedVariableViewer.utils;

import android.view.View;

import com.ni.labview.SharedVariableViewer.Model;
import com.ni.labview.SharedVariableViewer.R;
import com.ni.labview.SharedVariableViewer.VariableManager;
import com.ni.labview.SharedVariableViewer.screens.WidgetBoard;
import com.ni.labview.SharedVariableViewer.views.VariableView;

import java.util.HashMap;

// Just takes care of subscribing and unsubscribing for variables that are currently displayed
// on the current widget page.
public class VariableStateManager {
    public VariableStateManager(VariableManager manager, Model model) {
        this.manager = manager;
        this.model = model;
        this.pathToHandleMap = new HashMap<String, Integer>();
    }
    
    public void run() {
        // Subscribe all of the handles
        manager.Init();
        Widget [] widgets = model.getCurrentWidgetPage().getWidgets();
        for(int i = 0; i < widgets.length; i ++) {
            Widget widget = widgets[i];
            // Control types at or below 0, such as the -1 given for an unrecognized control type
            // string, are skipped and get no handle.
            if(widget.getControlType() > 0) {
                VariableView variable = (VariableView) WidgetBoard.findViewById(WidgetBoard.layouts[i]);
               
                // Widgets showing the same path share one handle
                String path = widget.getPath();
                if(!pathToHandleMap.containsKey(path)) {
                    // Handles are handed out in order, one per distinct path: paths A, B, A get
                    // handle1, handle2, handle1.
                    pathToHandleMap.put(path, new Integer(handles[nextHandle]));
                    nextHandle ++;
                }
                
                int handle = pathToHandleMap.get(path).intValue();
                widget.setHandle(handle);                    
                variable.getControlView().setId(handle);
                
                manager.Subscribe(widget.getProtocol(), path, widget.getDataType(), handle);
            }
        }
    }
   
    public void stop() {
        // Unsubscribe the all the view ids currently being used
        Widget [] widgets = model.getCurrentWidgetPage().getWidgets();
        for(int i = 0; i < widgets.length; i ++) {
            Widget widget = widgets[i];
            int id = widget.getHandle();
            
            if(id > 0) {
                manager.Unsubscribe(id);
                
                VariableView variable = (VariableView) WidgetBoard.findViewById(WidgetBoard.layouts[i]);
                // Resetting the handle to 0 marks the slot unused, so a later stop does not
                // unsubscribe it again.
                widget.setHandle(0);
                View controlView = variable.getControlView();
                if (controlView != null) {
                    controlView.setId(widget.getHandle());
                }
            }
        }
        
        // Clearing the map and counter lets the next run hand out handles from handle1 again.
        nextHandle = 0;
        pathToHandleMap.clear();
        
        manager.Uninit();
    }
    
    public void update() {
        for(int i = 0; i < handles.length; i ++) {
            manager.RequestUpdate(handles[i]);
        }
    }
    
    VariableManager manager = null;
    Model model = null;
    int nextHandle = 0;
    HashMap<String, Integer> pathToHandleMap;
    
    int handles[] = new int[] { 
        R.id.handle1, 
        R.id.handle2,
        R.id.handle3,
        R.id.handle4,
        R.id.handle5,
        R.id.handle6
    };
}
