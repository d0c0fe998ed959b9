/*
 * Lets the user pick an emergency category from ten icons. Each tap writes the matching localized
 * string into the fragment's problem_type field, dismisses the dialog, and broadcasts
 * EMERGENCY_REASON_SELECTED. The Intent carries no extras, so a receiver must read the choice from
 * that fragment field, which is why the field is set before the broadcast goes out.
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

public class EmergencyReasonDialog extends Dialog implements View.OnClickListener {

    /**
     * Action of the single Intent sent for every choice; the choice itself travels through
     * UserHomeFragment.problem_type, not through the Intent.
     */
    public static final String EMERGENCY_REASON_SELECTED = "EMERGENCY_REASON_SELECTED";
    private Activity activity;

    private ImageView homicide_icon, killing_spree_icon, rape_icon, assault_robbery_icon, kidnapping_icon,
            domestic_threat_icon, burlary_icon, violence_icon, disaster_icon, other_icon;
    private EmergencyReasonDialog dialog;
    private UserHomeFragment userHomeFragment;
    /**
     * Built once and never modified, so each tap sends the same bare action.
     */
    private Intent intent = new Intent(EMERGENCY_REASON_SELECTED);

    public EmergencyReasonDialog(Activity activity, UserHomeFragment userHomeFragment) {
        super(activity);
        this.activity = activity;
        this.userHomeFragment = userHomeFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_emergency_reason);
        init();
    }

    /**
     * Must run after setContentView in onCreate so that findViewById finds the ten icons; every
     * icon routes to the one onClick below.
     */
    private void init() {

        dialog = this;
        // Back cancels without a broadcast, so problem_type keeps whatever value it had before.
        dialog.setCancelable(true);

        homicide_icon = findViewById(R.id.homicide_icon);
        killing_spree_icon = findViewById(R.id.killing_spree_icon);
        rape_icon = findViewById(R.id.rape_icon);
        assault_robbery_icon = findViewById(R.id.assault_robbery_icon);
        kidnapping_icon = findViewById(R.id.kidnapping_icon);
        domestic_threat_icon = findViewById(R.id.domestic_threat_icon);
        burlary_icon = findViewById(R.id.burlary_icon);
        violence_icon = findViewById(R.id.violence_icon);
        disaster_icon = findViewById(R.id.disaster_icon);
        other_icon = findViewById(R.id.other_icon);

        homicide_icon.setOnClickListener(this);
        killing_spree_icon.setOnClickListener(this);
        rape_icon.setOnClickListener(this);
        assault_robbery_icon.setOnClickListener(this);
        kidnapping_icon.setOnClickListener(this);
        domestic_threat_icon.setOnClickListener(this);
        burlary_icon.setOnClickListener(this);
        violence_icon.setOnClickListener(this);
        other_icon.setOnClickListener(this);
        disaster_icon.setOnClickListener(this);
    }

    /**
     * Back closes with no selection and no broadcast.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    /**
     * Matches the clicked view's id against each icon in turn. For example, a tap on burlary_icon
     * stores R.string.burglary, and domestic_threat_icon stores R.string.domestic_treat. A view
     * matching none of them does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == homicide_icon.getId()) {
            // Set before the broadcast so any receiver sees the new value.
            userHomeFragment.problem_type = activity.getString(R.string.homicide);

            dismiss();
            activity.sendBroadcast(intent);
        } else if (v.getId() == killing_spree_icon.getId()) {
            userHomeFragment.problem_type = activity.getString(R.string.killing_spree);

            dismiss();
            activity.sendBroadcast(intent);
        } else if (v.getId() == rape_icon.getId()) {
            userHomeFragment.problem_type = activity.getString(R.string.rape);

            dismiss();
            activity.sendBroadcast(intent);
        } else if (v.getId() == assault_robbery_icon.getId()) {
            userHomeFragment.problem_type = activity.getString(R.string.assault_robbery);

            dismiss();
            activity.sendBroadcast(intent);
        } else if (v.getId() == kidnapping_icon.getId()) {
            userHomeFragment.problem_type = activity.getString(R.string.kidnapping);

            dismiss();
            activity.sendBroadcast(intent);
        } else if (v.getId() == domestic_threat_icon.getId()) {
            userHomeFragment.problem_type = activity.getString(R.string.domestic_treat);

            dismiss();
            activity.sendBroadcast(intent);
        } else if (v.getId() == burlary_icon.getId()) {
            userHomeFragment.problem_type = activity.getString(R.string.burglary);

            dismiss();
            activity.sendBroadcast(intent);
        } else if (v.getId() == violence_icon.getId()) {
            userHomeFragment.problem_type = activity.getString(R.string.violence);

            dismiss();
            activity.sendBroadcast(intent);
        } else if (v.getId() == disaster_icon.getId()) {
            userHomeFragment.problem_type = activity.getString(R.string.disaster);

            dismiss();
            activity.sendBroadcast(intent);
        } else if (v.getId() == other_icon.getId()) {
            // The stored value is the resource text in the current locale, not a fixed key.
            userHomeFragment.problem_type = activity.getString(R.string.other);

            dismiss();
            activity.sendBroadcast(intent);
        }
    }
}
