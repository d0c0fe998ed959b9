package com.talmetec.npf.custom_classes;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextViewBold extends TextView {

    /**
     * Instantiates a new Custom text view bold.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public CustomTextViewBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The typeface is loaded anew for each instance, so every view declared in a layout reads
        // the asset once. A missing file makes inflation of that layout fail.
        Typeface myfont = Typeface.createFromAsset(context.getAssets(), "Montserrat-Bold.ttf");
        this.setTypeface(myfont);
    }
}
