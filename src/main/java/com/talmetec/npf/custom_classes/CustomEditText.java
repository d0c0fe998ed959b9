/*
 * Loads Montserrat-Regular.ttf from the app's assets when the view is inflated from a layout, and
 * sets it as this EditText's typeface.
 */
package com.talmetec.npf.custom_classes;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class CustomEditText extends EditText {

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface myfont = Typeface.createFromAsset(context.getAssets(), "Montserrat-Regular.ttf");
        this.setTypeface(myfont);
    }
}
