/*
 * Loads Montserrat-Bold.ttf from the app's assets in the inflation constructor and sets it as this
 * EditText's typeface, so every layout use gets the bold font.
 */
package com.talmetec.npf.custom_classes;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class CustomEditTextBold extends EditText {

    public CustomEditTextBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface myfont = Typeface.createFromAsset(context.getAssets(), "Montserrat-Bold.ttf");
        this.setTypeface(myfont);
    }
}
