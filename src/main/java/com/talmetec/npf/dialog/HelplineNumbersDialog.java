/*
 * Shows helpline numbers in a vertical list whose rows come entirely from HelplineNumbersAdapter.
 * onCreate builds the list and passes the adapter the activity, the home fragment and this dialog
 * itself; what the rows do with them is decided inside the adapter.
 */
package com.talmetec.npf.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.talmetec.npf.R;
import com.talmetec.npf.adapters.HelplineNumbersAdapter;
import com.talmetec.npf.fragments.UserHomeFragment;

public class HelplineNumbersDialog extends Dialog {

    private RecyclerView helpline_recycler;
    private UserHomeFragment userHomeFragment;
    private Activity activity;

    public HelplineNumbersDialog(Context context, UserHomeFragment userHomeFragment, Activity activity) {
        super(context);
        this.userHomeFragment = userHomeFragment;
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_helpline_numbers);

        helpline_recycler = findViewById(R.id.helpline_recycler);
        helpline_recycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Nested scrolling is turned off so the list does not hand scroll gestures to an enclosing
        // scrolling parent.
        helpline_recycler.setNestedScrollingEnabled(false);

        HelplineNumbersAdapter adapter = new HelplineNumbersAdapter(activity, userHomeFragment, this);
        helpline_recycler.setAdapter(adapter);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
