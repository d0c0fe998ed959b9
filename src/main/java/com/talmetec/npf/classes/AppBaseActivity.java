/*
 * Base activity that keeps the context it is attached to and, on each resume, stores a reference
 * to itself.
 */
package com.talmetec.npf.classes;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;

public class AppBaseActivity extends AppCompatActivity {

    Context context = getBaseContext();

    private Activity activity;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Saved before handing it to the superclass, so the field holds the attached context.
        context = newBase;
        super.attachBaseContext(context);
    }


    @Override
    protected void onResume() {
        super.onResume();

        activity = this;
    }
}
