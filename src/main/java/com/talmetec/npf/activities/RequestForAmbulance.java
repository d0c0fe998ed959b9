/*
 * Collects an ambulance request in a form, checks it field by field and posts it as JSON to the
 * server. Picker dialogs fill the incident type, head count and relation text views, and the
 * Places autocomplete screen fills the address and coordinates. The two "requesting for" radio
 * buttons either prefill and hide the caller's own details from stored profile and location data,
 * or clear and show them for manual entry. On submit, onClick validates the inputs in a fixed
 * order, builds the payload and hands it to requestForAmbulence, which closes the screen only
 * after the server reports success. The fields location_for_ambulance, lfa_lat and lfa_lng carry
 * the chosen place from the radio handler or onActivityResult through to submit.
 */
package com.talmetec.npf.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talmetec.npf.R;
import com.talmetec.npf.classes.ApiServices;
import com.talmetec.npf.classes.AppBaseActivity;
import com.talmetec.npf.classes.HelperClass;
import com.talmetec.npf.interfaces.ApiInterface;
import com.talmetec.npf.model.request_for_ambulance_model.RequestForAmbulanceModel;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RequestForAmbulance extends AppBaseActivity implements View.OnClickListener {

    /**
     * Request code for the autocomplete screen; onActivityResult ignores results that come back
     * with any other code.
     */
    private static final int AUTOCOMPLETE_REQUEST_CODE = 742;
    private Activity activity;
    private ViewGroup back_icon, mobile_no_layout, nature_of_incidence_layout, person_involved_layout, location_layout, main_layout, relation_layout;
    private TextView nature_of_incidence, person_involved, location, relation, country_iso_code;
    /**
     * Choices for the incident dialog. showNatureOfIncidence treats the last entry, by index, as
     * the free-text option, so that entry must stay last.
     */
    private String[] reasons = {"COVID-19", "Lessa Fever", "Ebola", "Cholera", "Acute Flaccid Paralysis (AFP)",
            "Monkey Pox", "Cholera", "Cerebrospinal Meningitis (CSM)", "Yellow Fever", "Radiation",
            "Fire", "Chemicals", "Electrical", "Accident", "Labour(Child Birth)", "Other(Please Specify)"};
    /**
     * The chosen label is sent verbatim as number_of_person, for example "1-5".
     */
    private String[] person_count = {"Only me", "1-5", "5-10", "10-20", "20-50", "More than 50"};
    private String[] relationgroup = {"Spouse", "Son", "Daughter", "Father", "Mother", "Brother", "Sister", "Uncle", "Aunt", "Cousin", "Employer", "Guardian", "Other"};
    private EditText specific_reason, hospital_used, name, number, notes;
    /**
     * Address and coordinates sent with the request. They are set either from the stored current
     * location when requesting for oneself, or from the place picked in the autocomplete screen.
     */
    private String location_for_ambulance, lfa_lat, lfa_lng, state;
    /**
     * Set when the last incident option is chosen. It makes specific_reason required and changes
     * the text sent as the nature of the incident.
     */
    private boolean specificReasonSelected = false;
    private RadioButton self_radiobutton, someoneelse_radiobutton, medication_yes, medication_no;
    private Button submit;
    /**
     * 0 means the request is for the user and 1 means it is for someone else. The value is sent as
     * requested_for and also switches on the mobile number format check.
     */
    private int requestingFor = 0;
    private String specifiedReason;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_for_ambulance);
        init();
    }

    private void init() {
        activity = this;
        back_icon = (ViewGroup) findViewById(R.id.back_icon);
        main_layout = (ViewGroup) findViewById(R.id.main_layout);
        nature_of_incidence_layout = (ViewGroup) findViewById(R.id.nature_of_incidence_layout);
        nature_of_incidence = (TextView) findViewById(R.id.nature_of_incidence);
        person_involved_layout = (ViewGroup) findViewById(R.id.person_involved_layout);
        person_involved = (TextView) findViewById(R.id.person_involved);
        hospital_used = (EditText) findViewById(R.id.hospital_used);
        location_layout = (ViewGroup) findViewById(R.id.location_layout);
        location = (TextView) findViewById(R.id.location);
        name = (EditText) findViewById(R.id.name);
        number = (EditText) findViewById(R.id.number);
        medication_yes = (RadioButton) findViewById(R.id.medication_yes);
        medication_no = (RadioButton) findViewById(R.id.medication_no);
        submit = (Button) findViewById(R.id.submit);
        specific_reason = (EditText) findViewById(R.id.specific_reason);
        self_radiobutton = (RadioButton) findViewById(R.id.self);
        someoneelse_radiobutton = (RadioButton) findViewById(R.id.someone_else);
        notes = (EditText) findViewById(R.id.notes);
        relation = (TextView) findViewById(R.id.relation);
        relation_layout = (ViewGroup) findViewById(R.id.relation_layout);
        mobile_no_layout = (ViewGroup) findViewById(R.id.mobile_no_layout);
        country_iso_code = (TextView)findViewById(R.id.country_iso_code);

        self_radiobutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    showSelfRequestFields(true);
                    requestingFor = 0;
                }
            }
        });

        someoneelse_radiobutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    showSelfRequestFields(false);
                    requestingFor = 1;
                }
            }
        });

        // Checking this button fires the listener set above, so the hidden fields are prefilled
        // from stored data before the form is shown. The listeners must therefore be attached
        // before this call.
        self_radiobutton.setChecked(true);
        // Makes "no medication" the default, which is sent as "0" unless the user changes it.
        medication_no.setChecked(true);

        number.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is consumed here. Any other action returns false so the
                // keyboard's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    HelperClass.hideKeyboard(activity);
                    return true;
                }
                return false;
            }
        });

        back_icon.setOnClickListener(this);
        nature_of_incidence_layout.setOnClickListener(this);
        person_involved_layout.setOnClickListener(this);
        location_layout.setOnClickListener(this);
        submit.setOnClickListener(this);
        relation.setOnClickListener(this);
    }

    /**
     * When status is true, fills the address, coordinates, name and number from stored data and
     * sets relation to "-" so the relation check passes, then hides those inputs. When status is
     * false, clears the address, name, number and relation and shows the inputs. lfa_lat and
     * lfa_lng are left as they were, but the cleared address forces a place pick, and
     * onActivityResult then overwrites them.
     */
    private void showSelfRequestFields(boolean status) {
        if (status) {
            location.setText(HelperClass.getCurrentAddress(activity));
            location_for_ambulance = HelperClass.getCurrentAddress(activity);
            name.setText(HelperClass.getName(activity));
            number.setText(HelperClass.getMobileNumber(activity));
            lfa_lat = HelperClass.getCurrentLatitude(activity);
            lfa_lng = HelperClass.getCurrentLongitude(activity);
            relation.setText("-");
            location_layout.setVisibility(View.GONE);
            name.setVisibility(View.GONE);
            mobile_no_layout.setVisibility(View.GONE);
            relation_layout.setVisibility(View.GONE);
        } else {
            location.setText("");
            location_for_ambulance = "";
            name.setText("");
            number.setText("");
            relation.setText("");
            location_layout.setVisibility(View.VISIBLE);
            name.setVisibility(View.VISIBLE);
            mobile_no_layout.setVisibility(View.VISIBLE);
            relation_layout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Compares the clicked view's id with the ids of the held views. For relation, the
        // TextView itself is the click target rather than its layout.
        int id = v.getId();
        if (id == back_icon.getId()) {
            onBackPressed();

        } else if (id == nature_of_incidence_layout.getId()) {
            showNatureOfIncidence();

        } else if (id == person_involved_layout.getId()) {
            showpersonamount();

        } else if (id == location_layout.getId()) {
            openPlacePicker();

        } else if (id == relation.getId()) {
            setRelation();

        } else if (id == submit.getId()) {
            // The checks run in form order and stop at the first failure, so only one snackbar
            // appears per tap and focus moves to the offending input where one exists.
            if (nature_of_incidence.getText().toString().isEmpty()) {
                HelperClass.snackbar(activity, main_layout, getString(R.string.select_nature_of_incidence));
            } else if ((specificReasonSelected) && (specific_reason.getText().toString().isEmpty())) {
                HelperClass.snackbar(activity, main_layout, getString(R.string.enter_your_reason));
                specific_reason.requestFocus();
            } else if (person_involved.getText().toString().isEmpty()) {
                HelperClass.snackbar(activity, main_layout, getString(R.string.select_person_involved));
            } else if (location.getText().toString().isEmpty()) {
                HelperClass.snackbar(activity, main_layout, getString(R.string.select_your_location));
            } else if (name.getText().toString().trim().isEmpty()) {
                HelperClass.snackbar(activity, main_layout, getString(R.string.enter_name));
                name.requestFocus();
            } else if (number.getText().toString().trim().isEmpty()) {
                HelperClass.snackbar(activity, main_layout, getString(R.string.enter_number));
                number.requestFocus();
            } else if (!HelperClass.isValidMobile(number.getText().toString()) && requestingFor == 1) {
                HelperClass.snackbar(activity, main_layout, getString(R.string.please_enter_valid_mobile_number));
                number.requestFocus();
            } else if (relation.getText().toString().isEmpty()) {
                HelperClass.snackbar(activity, main_layout, getString(R.string.select_relation_group));
                relation.requestFocus();
            } else {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("user_id", HelperClass.getUserId(activity));

                String natureOfIncidence;
                // For example, picking the last option and typing "Flood" sends "Other- Flood"
                // instead of the option's label.
                if (specificReasonSelected) {
                    natureOfIncidence = "Other- " + specific_reason.getText().toString();
                } else {
                    natureOfIncidence = nature_of_incidence.getText().toString();
                }
                // These locals shadow the notes and relation fields, which is why the views are
                // reached through this. An empty value is sent as "-".
                String notes = "-";
                String relation = "-";
                if (!this.notes.getText().toString().isEmpty()) {
                    notes = this.notes.getText().toString();
                }
                if (!this.relation.getText().toString().isEmpty()) {
                    relation = this.relation.getText().toString();
                }

                jsonObject.addProperty("nature_of_incedent", natureOfIncidence);
                jsonObject.addProperty("number_of_person", person_involved.getText().toString());
                jsonObject.addProperty("hospital_name", "-");
                jsonObject.addProperty("location", location_for_ambulance);
                jsonObject.addProperty("latitude", lfa_lat);
                jsonObject.addProperty("longitude", lfa_lng);
                jsonObject.addProperty("name", name.getText().toString().trim());
                // The phone number is built from the country code text followed by the trimmed
                // digits, for example "+234" and "8012345678" give "+2348012345678".
                jsonObject.addProperty("mobile_number", country_iso_code.getText().toString()+number.getText().toString().trim());
                // The state comes from the stored current location, not from the picked place. Any
                // spelling of "abuja", in any letter case, is replaced by "Federal Capital
                // Territory" before sending.
                String state = HelperClass.getCurrentState(activity);
                if (state.equalsIgnoreCase("abuja")) {
                    state = "Federal Capital Territory";
                }
                jsonObject.addProperty("state", state);
                jsonObject.addProperty("requested_for", requestingFor);
                jsonObject.addProperty("relation", relation);
                jsonObject.addProperty("notes", notes);
                // Medication is sent as the string "1" or "0", not as a boolean.
                if (medication_yes.isChecked()) {
                    jsonObject.addProperty("medication", "1");

                } else {
                    jsonObject.addProperty("medication", "0");
                }

                // The stored token is sent as a bearer authorization value.
                requestForAmbulence("Bearer " + HelperClass.getAuthToken(activity), jsonObject);
            }
        }
    }

    /**
     * Tapping an item copies its text into relation. Dismissing the list without a choice leaves
     * the current text unchanged.
     */
    private void setRelation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.select_relation_group));

        // add a list
        builder.setItems(relationgroup, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                relation.setText(relationgroup[which]);
            }
        });

        // create and show the alert dialog
        builder.show();
    }

    /**
     * If the network check fails, only a snackbar is shown and nothing is sent. Otherwise it shows
     * the loader and enqueues the call asynchronously, and Retrofit on Android delivers the
     * callbacks on the main thread.
     */
    private void requestForAmbulence(String auth_token, JsonObject jsonObject) {
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity);
            ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
            final Call<RequestForAmbulanceModel> call = apiInterface.requestForAmbulance(auth_token, jsonObject);
            call.enqueue(new Callback<RequestForAmbulanceModel>() {
                @Override
                public void onResponse(Call<RequestForAmbulanceModel> call, Response<RequestForAmbulanceModel> response) {
                    // A 401 response goes straight to the emergency logout, and the body is not
                    // read.
                    if (response.code()==401){
                        HelperClass.emergencyLogOut(activity);
                    } else {
                        // In Retrofit a non-2xx response has a null body, so response.body()
                        // throws here. The catch then shows the generic try-again message.
                        try {
                            HelperClass.hideLoader();
                            // On success, a dialog shows the server's message and its OK button
                            // dismisses it and closes this screen. Because the dialog is
                            // cancelable, pressing back dismisses only the dialog and the form
                            // stays open.
                            if (response.body().getSuccess()) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setMessage(response.body().getMessage());
                                builder.setCancelable(true);
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            } else {
                                // On failure, the server's own message is shown and the form stays
                                // filled so the user can retry.
                                HelperClass.snackbar(activity, main_layout, response.body().getMessage());
                            }
                        } catch (final Exception e) {
                            e.printStackTrace();
                            HelperClass.snackbar(activity, main_layout, getString(R.string.try_again));
                        }
                    }
                }

                @Override
                public void onFailure(Call<RequestForAmbulanceModel> call, Throwable t) {
                    HelperClass.hideLoader();
                    t.printStackTrace();
                    HelperClass.snackbar(activity, main_layout, getString(R.string.try_again));
                }


            });
        } else {
            HelperClass.snackbar(activity, main_layout, getString(R.string.check_internet_connection));
        }

    }

    /**
     * Choosing the last option shows specific_reason, moves focus to it and sets the flag. Any
     * other choice hides the box and clears the flag. The box's text is not cleared, so choosing
     * "other" again brings back what was typed.
     */
    private void showNatureOfIncidence() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.select_reason));

        // add a list
        builder.setItems(reasons, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == (reasons.length - 1)) {
                    specific_reason.setVisibility(View.VISIBLE);
                    nature_of_incidence.setText(reasons[which]);
                    specific_reason.requestFocus();
                    specificReasonSelected = true;
                } else {
                    specific_reason.setVisibility(View.GONE);
                    nature_of_incidence.setText(reasons[which]);
                    specificReasonSelected = false;
                }
            }
        });

        // create and show the alert dialog
        builder.show();
    }

    /**
     * The tapped count label is copied into person_involved, where submit reads it.
     */
    private void showpersonamount() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.number_person_involved));

        // add a list
        builder.setItems(person_count, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                person_involved.setText(person_count[which]);
            }
        });

        // create and show the alert dialog
        builder.show();
    }

    /**
     * Initializes Places with the key resource the first time only, then opens the fullscreen
     * autocomplete. It requests the ID, name, coordinates and address, and the result arrives in
     * onActivityResult.
     */
    private void openPlacePicker() {
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), getString(R.string.GOOGLE_PLACE_PICKER_KEY));
        }
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS);

        // Start the autocomplete intent.
        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields).build(this);
        startActivityForResult(intent, AUTOCOMPLETE_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK it stores the coordinates as strings and the address in the fields and
        // shows the address. On an error it only logs the status. A cancel changes nothing, so the
        // previous location is kept.
        if (requestCode == AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                Log.i("TAG", "Place: " + place.getName() + ", " + place.getId());
                lfa_lat = String.valueOf(place.getLatLng().latitude);
                lfa_lng = String.valueOf(place.getLatLng().longitude);
                location_for_ambulance = place.getAddress();
                location.setText(location_for_ambulance);
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(data);
                Log.i("TAG", status.getStatusMessage());
            }
        }
    }

    /**
     * Hides the keyboard before leaving. finish() after the default back handling makes sure this
     * activity closes.
     */
    @Override
    public void onBackPressed() {
        HelperClass.hideKeyboard(activity);
        super.onBackPressed();
        finish();
    }

}
