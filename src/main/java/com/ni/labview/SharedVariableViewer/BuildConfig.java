package com.ni.labview.SharedVariableViewer;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
