/*
 * Lets the user choose how many people need help from six icons. Each tap stores the matching
 * localized range string in the fragment's help_seekers_count field, dismisses the dialog, then
 * broadcasts PERSON_COUNT_SELECTED with no extras, so receivers must read that field. Backing out
 * stores nothing and sends nothing.
 */
package com.talmetec.npf.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.talmetec.npf.R;
import com.talmetec.npf.fragments.UserHomeFragment;

public class HelpSeerkerCountDialog extends Dialog implements View.OnClickListener {

    /**
     * A bare action; the selection travels through UserHomeFragment.help_seekers_count.
     */
    public static final String PERSON_COUNT_SELECTED = "PERSON_COUNT_SELECTED";
    private Activity activity;
    private HelpSeerkerCountDialog dialog;
    private ImageView only_me_icon, max_five_person_icon, max_ten_person_icon, max_twenty_preson_icon, max_fifty_person_icon, over_fifty_person_icon;
    private UserHomeFragment userHomeFragment;

    /**
     * Built once and resent unchanged for any choice.
     */
    private Intent intent = new Intent(PERSON_COUNT_SELECTED);

    public HelpSeerkerCountDialog(Activity activity, UserHomeFragment userHomeFragment) {
        super(activity);
        this.activity = activity;
        this.userHomeFragment = userHomeFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_help_seeker_count);
        init();
    }

    /**
     * Runs from onCreate after the layout is set; all six icons share the onClick below.
     */
    private void init() {

        dialog = this;
        dialog.setCancelable(true);

        only_me_icon = findViewById(R.id.only_me_icon);
        max_five_person_icon = findViewById(R.id.max_five_person_icon);
        max_ten_person_icon = findViewById(R.id.max_ten_person_icon);
        max_twenty_preson_icon = findViewById(R.id.max_twenty_preson_icon);
        max_fifty_person_icon = findViewById(R.id.max_fifty_person_icon);
        over_fifty_person_icon = findViewById(R.id.over_fifty_person_icon);

        only_me_icon.setOnClickListener(this);
        max_five_person_icon.setOnClickListener(this);
        max_ten_person_icon.setOnClickListener(this);
        max_twenty_preson_icon.setOnClickListener(this);
        max_fifty_person_icon.setOnClickListener(this);
        over_fifty_person_icon.setOnClickListener(this);
    }

    /**
     * Back closes without a choice, and help_seekers_count keeps its prior value.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id, and each icon maps to one string resource. For example,
        // max_ten_person_icon stores R.string.five_ten_person and max_five_person_icon stores
        // R.string.two_five_person. An id matching none falls through and does nothing.
        if (v.getId() == only_me_icon.getId()) {
            // Written before the broadcast so a receiver reads the new count.
            userHomeFragment.help_seekers_count = activity.getString(R.string.only_me);

            dismiss();
            activity.sendBroadcast(intent);

        } else if (v.getId() == max_five_person_icon.getId()) {
            userHomeFragment.help_seekers_count = activity.getString(R.string.two_five_person);

            dismiss();
            activity.sendBroadcast(intent);
        } else if (v.getId() == max_ten_person_icon.getId()) {
            userHomeFragment.help_seekers_count = activity.getString(R.string.five_ten_person);

            dismiss();
            activity.sendBroadcast(intent);
        } else if (v.getId() == max_twenty_preson_icon.getId()) {
            userHomeFragment.help_seekers_count = activity.getString(R.string.ten_twenty_person);

            dismiss();
            activity.sendBroadcast(intent);
        } else if (v.getId() == max_fifty_person_icon.getId()) {
            userHomeFragment.help_seekers_count = activity.getString(R.string.twenty_fifty_person);

            dismiss();
            activity.sendBroadcast(intent);
        } else if (v.getId() == over_fifty_person_icon.getId()) {
            userHomeFragment.help_seekers_count = activity.getString(R.string.over_fifty);

            dismiss();
            activity.sendBroadcast(intent);
        }

    }
}
