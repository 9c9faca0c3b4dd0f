package com.ni.labview.SharedVariableViewer.utils;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.TextView;

/**
 * Static helpers only; the class is final.
 */
public final class ViewHelpers {
    
    /**
     * This sets the alpha of a background. If a background can be determined to be properly included
     * in the category of specific drawables, then this function will return true
     * @param view
     * @param alpha
     * @return true if the background could be successfully setup
     */
    public static boolean setBackgroundAlpha(View view, float alpha) {
        // Conditionally set the alpha of the drawables that we know can handle it
        boolean alphaSet = false;
        Drawable background = view.getBackground();
        if (background instanceof PaintDrawable) {
            PaintDrawable pd = (PaintDrawable)background;
            // alpha is a fraction from 0 to 1. For example, 0.5 gives (int)127.5 = 127.
            // Backgrounds of any other drawable type are left unchanged, and the method returns
            // false.
            pd.setAlpha((int) (255.0f * alpha));
            alphaSet = true;
        } else if (background instanceof ColorDrawable) {
            ColorDrawable cd = (ColorDrawable)background;
            cd.setAlpha((int) (255.0f * alpha));
            alphaSet = true;
        } else if (background instanceof StateListDrawable) {
            StateListDrawable sd = (StateListDrawable)background;
            sd.setAlpha((int) (255.0f * alpha));
            alphaSet = true;
        }
        
        return alphaSet;
    }
    
    public static void setTextAlpha(TextView view, float alpha) {
        // Perform alpha setting on the text color by replacing the alpha byte
        // of the current text color.
        int alphaMask = ((int)(255.0f * alpha)) << 24;
        // Keep the RGB bytes and replace the alpha byte. With alpha 0.5 the mask is 127 << 24 =
        // 0x7F000000, so 0xFF336699 becomes 0x7F336699.
        alphaMask = (view.getCurrentTextColor() & 0x00FFFFFF) | alphaMask;
        view.setTextColor(alphaMask);
    }
}
