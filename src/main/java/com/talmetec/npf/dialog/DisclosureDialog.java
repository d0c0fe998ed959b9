/*
 * Shows the disclosure layout and reports consent to the caller: tapping agree dismisses the
 * dialog and calls actionReport(true) on the supplied OnActionSuccess. Closing it with back or
 * cancel sends no report, so the caller hears nothing unless the user agrees.
 */
package com.talmetec.npf.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.talmetec.npf.R;
import com.talmetec.npf.interfaces.OnActionSuccess;

public class DisclosureDialog extends Dialog {

    private Button agree;
    private OnActionSuccess onActionSuccess;
    private DisclosureDialog dialog;

    public DisclosureDialog(Context context, OnActionSuccess onActionSuccess) {
        super(context);
        this.onActionSuccess = onActionSuccess;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_disclosure);
        agree = findViewById(R.id.agree);
        dialog = this;
        dialog.setCancelable(true);

        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissed before reporting, so the callback runs with the dialog already
                // closing.
                dialog.dismiss();
                onActionSuccess.actionReport(true);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
