// Part of the Android host: Robolectric's own ViewAnimator shadow switches panes without their
// animations, so the app's pane animation listeners would never run. This shadow replaces it and
// leaves ViewAnimator's real code (animations included) in place, as on a device.
package com.ni.labview.SharedVariableViewer;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(ViewAnimator.class)
public class ShadowRealViewAnimator extends ShadowViewGroup {
}
