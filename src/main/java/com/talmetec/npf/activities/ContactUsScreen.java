/*
 * Presents a contact form filled in from the stored profile and posts the message to the server.
 * onClick checks the fields in a fixed order and stops at the first problem; it builds the JSON
 * body only when every check passes. contactUs then shows a loader, sends the request and turns
 * the reply into a snackbar or a toast. A successful send closes the screen a second later; any
 * other result leaves the form open with its text in place.
 */
package com.talmetec.npf.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talmetec.npf.R;
import com.talmetec.npf.classes.ApiServices;
import com.talmetec.npf.classes.AppBaseActivity;
import com.talmetec.npf.classes.HelperClass;
import com.talmetec.npf.interfaces.ApiInterface;
import com.talmetec.npf.model.contact_us_model.ContactUsModel;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactUsScreen extends AppBaseActivity implements View.OnClickListener {
    private Button submit;
    private Activity activity;
    private ViewGroup main_layout, back_icon;
    private String TAG = "ContactUsScreen";
    private EditText name, email, phone_number, message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us_screen);
        init();
    }

    private void init() {
        activity = this;
        main_layout = findViewById(R.id.main_layout);
        back_icon = findViewById(R.id.back_icon);
        name = findViewById(R.id.name);
        email = findViewById(R.id.email);
        phone_number = findViewById(R.id.phone_number);
        message = findViewById(R.id.message);
        submit = findViewById(R.id.submit);

        // Name, email and phone start with the stored values, and focus goes to the message box,
        // which is not filled in.
        name.setText(HelperClass.getName(activity));
        email.setText(HelperClass.getEmail(activity));
        phone_number.setText(HelperClass.getMobileNumber(activity));
        message.requestFocus();

        back_icon.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == back_icon.getId()) {
            onBackPressed();
        } else if (id == submit.getId()) {
            // Each tap gives feedback for only the first check that fails. An empty email, phone
            // or message shakes that field for 500 ms, while a missing name or a malformed email
            // or mobile shows a snackbar. Example: with an empty name and an empty message, only
            // the name snackbar appears.
            if (name.getText().toString().isEmpty()) {
                HelperClass.snackbar(activity, main_layout, getString(R.string.please_fill_name));
            } else if (email.getText().toString().isEmpty()) {
                YoYo.with(Techniques.Shake).duration(500).playOn(email);
            } else if (!HelperClass.emailValidator(email.getText().toString())) {
                HelperClass.snackbar(activity, main_layout, getString(R.string.enter_valid_email));
            } else if (phone_number.getText().toString().isEmpty()) {
                YoYo.with(Techniques.Shake).duration(500).playOn(phone_number);
            } else if (!HelperClass.isValidMobile(phone_number.getText().toString())) {
                HelperClass.snackbar(activity, main_layout, getString(R.string.please_fill_mobile));
            } else if (message.getText().toString().isEmpty()) {
                YoYo.with(Techniques.Shake).duration(500).playOn(message);
            } else {
                JsonObject contactus_credentials = new JsonObject();
                contactus_credentials.addProperty("user_id", HelperClass.getUserId(activity));
                // Name, email and message are sent trimmed.
                contactus_credentials.addProperty("name", name.getText().toString().trim());
                contactus_credentials.addProperty("email", email.getText().toString().trim());
                contactus_credentials.addProperty("mobile_number", HelperClass.getMobileNumber(activity));
                contactus_credentials.addProperty("message", message.getText().toString().trim());
                contactUs("Bearer " + HelperClass.getAuthToken(activity), contactus_credentials);
            }
        }
    }

    private void contactUs(String auth_token, JsonObject contactus_credentials) {
        if (HelperClass.getNetworkInfo(activity)) {
            try {
                // The loader goes up before the request and is hidden on every exit: at the start
                // of onResponse, in onFailure, and in the catch if building or enqueuing the call
                // throws.
                HelperClass.showLoader(activity);
                ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
                Call<ContactUsModel> call = apiInterface.contactUs(auth_token, contactus_credentials);
                call.enqueue(new Callback<ContactUsModel>() {
                    @Override
                    public void onResponse(Call<ContactUsModel> call, Response<ContactUsModel> response) {
                        HelperClass.hideLoader();
                        // A 401 ends the session through emergencyLogOut; a reply with no parsed
                        // body, such as one with a non-2xx status, gets the generic retry
                        // snackbar.
                        if (response.code() == 401) {
                            HelperClass.emergencyLogOut(activity);
                        } else if (response.body() == null) {
                            HelperClass.snackbar(activity, main_layout, getString(R.string.try_again));
                        } else {
                            // The server's message is shown as a centered toast whether or not
                            // success is set; the screen is finished only on success.
                            if (response.body().getSuccess()) {
                                Toast toast = Toast.makeText(activity, response.body().getMessage(), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                // Handler() binds to the calling thread's looper, and Retrofit
                                // delivers callbacks on the Android main thread, so finish runs on
                                // the UI thread 1000 ms after the toast is shown.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 1000);
                            } else {
                                Toast toast = Toast.makeText(activity, response.body().getMessage(), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ContactUsModel> call, Throwable t) {
                        HelperClass.hideLoader();
                        // Network and conversion errors end here; the form stays filled, so the
                        // user can tap submit again.
                        HelperClass.snackbar(activity, main_layout, getString(R.string.try_again));
                    }
                });
            } catch (Exception e) {
                HelperClass.hideLoader();
            }

        } else {
            // When offline nothing is sent and no loader is shown.
            HelperClass.snackbar(activity, main_layout, getString(R.string.check_internet_connection));
        }
    }

    @Override
    public void onBackPressed() {
        // Hides the soft keyboard so it doesn't stay up over the previous screen, then closes this
        // one.
        HelperClass.hideKeyboard(activity);
        super.onBackPressed();
        finish();
    }


}
