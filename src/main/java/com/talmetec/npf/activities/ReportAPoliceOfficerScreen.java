/*
 * Reuses the crime report screen: after the parent's onCreate it swaps the list of choices, the
 * hints and the title, and it checks the reason before passing a click to the parent. The
 * reportaCrime override returns a reportaPoliceOfficer call built from the same arguments in the
 * same order. So whatever in the parent builds and sends the request reaches the officer endpoint
 * instead, with nothing else changed.
 */
package com.talmetec.npf.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmetec.npf.R;
import com.talmetec.npf.classes.HelperClass;
import com.talmetec.npf.interfaces.ApiInterface;
import com.talmetec.npf.model.report_a_crime_model.ReportACrimeModel;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

/**
 * The crime report form with a reason in place of the nature of crime and the officer's duty
 * address in place of the area, posted with reportaPoliceOfficer.
 */
public class ReportAPoliceOfficerScreen extends ReportACrimeScreen {

    private TextView reason, other_reason;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views looked up below come from the layout that the parent's onCreate sets, so this
        // call has to come first.
        super.onCreate(savedInstanceState);
        // Other stays last (index 8), where the picker shows the free text field.
        natures_of_crime = new String[]{"Extortion", "Bribery", "Harassment", "Brutality", "Unlawful arrest",
                "Unlawful detention", "Abuse of power", "Misconduct", getString(R.string.other)};
        // This is the parent's nature-of-crime view, so the check below reads whatever text that
        // view holds when submit is tapped.
        reason = findViewById(R.id.nature_of_crime);
        other_reason = findViewById(R.id.other_reason);
        reason.setHint(R.string.police_report_reason);
        other_reason.setHint(R.string.enter_your_reason);
        ((TextView) findViewById(R.id.location)).setHint(R.string.incident_location);
        ((TextView) findViewById(R.id.crime_area_type)).setHint(R.string.duty_address);
        // The title is the view beside the back button.
        ((TextView) ((ViewGroup) findViewById(R.id.back_icon).getParent()).getChildAt(1)).setText(R.string.report_a_police_officer);
    }

    @Override
    public void onClick(View v) {
        // Both checks apply only to the submit button. Any other click, or a submit with a usable
        // reason, goes straight to the parent's onClick.
        if (v.getId() == R.id.submit_crime_report && reason.getText().toString().trim().isEmpty()) {
            HelperClass.snackbar(this, (ViewGroup) findViewById(R.id.main_layout), getString(R.string.select_reason));
        } else if (v.getId() == R.id.submit_crime_report && reason.getText().toString().equals(getString(R.string.other))
                && other_reason.getText().toString().isEmpty()) {
            // Here the reason text equals the Other string. The free text is tested without
            // trimming, so a reason of only spaces is not stopped by this check.
            HelperClass.snackbar(this, (ViewGroup) findViewById(R.id.main_layout), getString(R.string.enter_your_reason));
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected Call<ReportACrimeModel> reportaCrime(ApiInterface apiInterface, String auth_token, RequestBody user_id, RequestBody reason, RequestBody state, RequestBody lga,
                                                   RequestBody location, RequestBody lat, RequestBody lng, RequestBody duty_address, RequestBody report,
                                                   RequestBody contacted_more_info, RequestBody contact_type, MultipartBody.Part audio, MultipartBody.Part video, MultipartBody.Part[] image) {
        // The parameter names follow this screen (reason, duty_address), but their positions are
        // the parent's, and every argument is passed through unchanged.
        return apiInterface.reportaPoliceOfficer(auth_token, user_id, reason, state, lga, location, lat, lng, duty_address, report, contacted_more_info, contact_type,
                audio, video, image);
    }
}
