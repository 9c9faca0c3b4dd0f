/*
 * Holds, for one help message, a view id, a text id, one of the six DIRECTION_ constants and a
 * visible flag that the constructor always sets to true.
 */
package com.ni.labview.SharedVariableViewer.utils;

/** Bag of information to help display help messages */
public class HelpInfo {
    public static final int DIRECTION_TOPLEFT = 0;
    public static final int DIRECTION_BOTTOMLEFT = 1;
    public static final int DIRECTION_TOPRIGHT = 2;
    public static final int DIRECTION_BOTTOMRIGHT = 3;
    public static final int DIRECTION_TOP = 4;
    public static final int DIRECTION_BOTTOM = 5;

    public HelpInfo(int view, int string, int dir) {
        help_text_id = string;
        view_id = view;
        direction = dir;
        visible = true;
    }
    
    public int view_id;
    public int help_text_id;
    public int direction;
    public boolean visible;
}
