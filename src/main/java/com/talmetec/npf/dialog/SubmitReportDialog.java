/*
 * Collects a free-text report for an emergency alert and posts it as either a completion or an
 * incompletion request, chosen by the action string given at construction. Submit rejects blank
 * text. Otherwise it builds a JSON body from the alert id and the trimmed comment, adds a bearer
 * token, and the matching process method checks connectivity, shows a loader and enqueues a
 * Retrofit call. On success the callback dismisses the dialog, sends broadcasts and moves the
 * static home-screen pager. If the dialog was built with a notification screen, it also finishes
 * that screen. A 401 triggers emergency logout, and any other server rejection shows its message
 * in a snackbar.
 */
package com.talmetec.npf.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talmetec.npf.R;
import com.talmetec.npf.activities.NotificationDetailScreen;
import com.talmetec.npf.activities.officer_screens.PoliceHomeScreen;
import com.talmetec.npf.classes.ApiServices;
import com.talmetec.npf.classes.HelperClass;
import com.talmetec.npf.fragments.officer_fragment.InprogressFragment;
import com.talmetec.npf.interfaces.ApiInterface;
import com.talmetec.npf.model.complete_rescue_request_model.CompleteResueRequestModel;
import com.talmetec.npf.model.incomplete_rescue_request_model.IncompleteResueRequestModel;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubmitReportDialog extends Dialog implements View.OnClickListener {
    /**
     * Self-reference used inside the Retrofit callbacks to dismiss the dialog on success.
     */
    private SubmitReportDialog dialog;
    private Activity activity;
    /**
     * Only "CASE_COMPLETED" and "CASE_INCOMPLETED" lead to a request; any other value makes Submit
     * do nothing once the text passes validation.
     */
    private String action;
    private Button submit;
    private EditText report;
    private int alert_id;
    private Intent intent = new Intent(EMERGENCY_REASON_SELECTED);
    public static final String EMERGENCY_REASON_SELECTED = "EMERGENCY_REASON_SELECTED";
    /**
     * Broadcast action sent after either request succeeds, following the button-specific
     * broadcast.
     */
    public static final String REPORT_SUBMITTED = "REPORT_SUBMITTED";
    private InprogressFragment inprogressFragment = null;
    /**
     * Set only by the first constructor and finished after a successful submit; it stays null when
     * the fragment constructor is used, so no screen is finished.
     */
    private NotificationDetailScreen notificationDetailScreen = null;

    /**
     * Constructor for use from a notification detail screen, which is finished once the report is
     * accepted.
     */
    public SubmitReportDialog(Activity activity, String action, int emergency_alert_id,
                              NotificationDetailScreen notificationDetailScreen) {
        super(activity);
        this.activity = activity;
        this.notificationDetailScreen = notificationDetailScreen;
        this.action = action;
        this.alert_id = emergency_alert_id;
    }

    /**
     * Constructor for use from the in-progress fragment; no screen is finished on success.
     */
    public SubmitReportDialog(Activity activity, String action, int emergency_alert_id,
                              InprogressFragment inprogressFragment) {
        super(activity);
        this.activity = activity;
        this.action = action;
        this.alert_id = emergency_alert_id;
        this.inprogressFragment = inprogressFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_submit_report);
        init();
    }

    private void init() {
        dialog = this;
        // Cancelable, so back or an outside touch closes the dialog without sending anything.
        dialog.setCancelable(true);
        submit = findViewById(R.id.submit);
        report = findViewById(R.id.report);

        submit.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == submit.getId()) {
            // The text is trimmed, so whitespace-only input shakes the field instead of being
            // sent, and the same trimmed text goes into the body.
            if (report.getText().toString().trim().isEmpty()) {
                YoYo.with(Techniques.Shake)
                        .duration(500)
                        .playOn(report);
            } else {
                if (action.equals("CASE_COMPLETED")) {
                    // Example: for alert 42 and text " tyre burst " the body is
                    // {"emergency_alert_id":42,"comment":"tyre burst"}, and the token argument is
                    // "Bearer " followed by the stored token.
                    JsonObject requestBody = new JsonObject();
                    requestBody.addProperty("emergency_alert_id", alert_id);
                    requestBody.addProperty("comment", report.getText().toString().trim());
                    String auth_token = "Bearer " + HelperClass.getAuthToken(activity);
                    completeProcess(auth_token, requestBody);
                } else if (action.equals("CASE_INCOMPLETED")) {
                    JsonObject requestBody = new JsonObject();
                    requestBody.addProperty("emergency_alert_id", alert_id);
                    requestBody.addProperty("comment", report.getText().toString().trim());
                    String auth_token = "Bearer " + HelperClass.getAuthToken(activity);
                    incompleteProcess(auth_token, requestBody);
                }
            }
        }
    }

    /**
     * Posts the completion request. On success it closes the dialog, notifies listeners (the
     * in-progress list reloads on REPORT_SUBMITTED), and moves the home pager.
     */
    private void completeProcess(String auth_token, JsonObject requestBody) {
        // Without a network connection nothing is sent, a snackbar asks the user to check the
        // connection, and the dialog stays open.
        if (HelperClass.getNetworkInfo(activity)) {
            // The loader stays visible until the response or failure callback hides it.
            HelperClass.showLoader(activity);
            ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);

            Call<CompleteResueRequestModel> call =
                    apiInterface.completeRescueRequest(auth_token, requestBody);
            call.enqueue(new Callback<CompleteResueRequestModel>() {
                @Override
                public void onResponse(Call<CompleteResueRequestModel> call,
                                       Response<CompleteResueRequestModel> response) {
                    // A 401 goes straight to emergency logout and skips the body handling below.
                    if (response.code() == 401) {
                        HelperClass.emergencyLogOut(activity);
                    } else {
                        HelperClass.hideLoader();
                        // Any exception while reading the body, such as a response with no body,
                        // is only printed, and the dialog stays open.
                        try {
                            if (response.body().getSuccess()) {
                                dialog.dismiss();
                                // Order on success: dismiss, "COMPLETE_BUTTON" broadcast, pager
                                // switch, REPORT_SUBMITTED broadcast, then the notification
                                // screen finishes.
                                Intent intent = new Intent("COMPLETE_BUTTON");
                                activity.sendBroadcast(intent);
                                // Static pager on the home screen; it moves to page 3 after a
                                // completed report and to page 2 after an incomplete one.
                                PoliceHomeScreen.view_pager.setCurrentItem(3);
                                intent = new Intent(REPORT_SUBMITTED);
                                activity.sendBroadcast(intent);
                                if (notificationDetailScreen != null)
                                    notificationDetailScreen.finish();
                            } else {
                                // The server's message is shown on the activity's main_layout
                                // view, and the dialog stays open so Submit can be pressed again.
                                HelperClass.snackbar(activity, activity.findViewById(R.id.main_layout),
                                        response.body().getMessage());
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<CompleteResueRequestModel> call, Throwable t) {
                    // A transport failure only hides the loader; no message is shown and the
                    // dialog stays open for another try.
                    t.printStackTrace();
                    HelperClass.hideLoader();
                }
            });
        } else {
            HelperClass.snackbar(activity, activity.findViewById(R.id.main_layout),
                    activity.getString(R.string.check_internet_connection));
        }
    }

    /**
     * Mirrors completeProcess but calls the incomplete endpoint, broadcasts "INCOMPLETE_BUTTON"
     * and moves the pager to page 2.
     */
    private void incompleteProcess(String auth_token, JsonObject requestBody) {
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity);
            ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);

            Call<IncompleteResueRequestModel> call =
                    apiInterface.incompleteRescueRequest(auth_token, requestBody);
            call.enqueue(new Callback<IncompleteResueRequestModel>() {
                @Override
                public void onResponse(Call<IncompleteResueRequestModel> call,
                                       Response<IncompleteResueRequestModel> response) {
                    // As in completeProcess, a 401 goes to emergency logout without the body being
                    // read.
                    if (response.code() == 401) {
                        HelperClass.emergencyLogOut(activity);
                    } else {
                        HelperClass.hideLoader();
                        try {
                            if (response.body().getSuccess()) {
                                // Success follows the same order as the completed case: dismiss,
                                // button broadcast, pager switch, REPORT_SUBMITTED, then the
                                // optional notification screen finish.
                                dialog.dismiss();
                                Intent intent = new Intent("INCOMPLETE_BUTTON");
                                activity.sendBroadcast(intent);
                                PoliceHomeScreen.view_pager.setCurrentItem(2);
                                intent = new Intent(REPORT_SUBMITTED);
                                activity.sendBroadcast(intent);
                                if (notificationDetailScreen != null)
                                    notificationDetailScreen.finish();
                            } else {
                                // A rejection message from the server leaves the dialog open with
                                // the report text intact.
                                HelperClass.snackbar(activity, activity.findViewById(R.id.main_layout),
                                        response.body().getMessage());
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<IncompleteResueRequestModel> call, Throwable t) {
                    // Same as the completed case: only the loader is hidden, and no message is
                    // shown.
                    t.printStackTrace();
                    HelperClass.hideLoader();
                }
            });
        } else {
            HelperClass.snackbar(activity, activity.findViewById(R.id.main_layout),
                    activity.getString(R.string.check_internet_connection));
        }
    }
}
