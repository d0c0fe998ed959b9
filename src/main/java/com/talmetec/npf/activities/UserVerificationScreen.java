/*
 * Collects a four-digit one-time code in four single-character boxes, confirms it with the server,
 * then stores the returned profile and opens the next screen. Setup wires the clickable views,
 * records a country ISO code from the mobile network and gives each box a PinTextWatcher and a
 * PinOnKeyListener. Both share the editTexts array by index to keep one character per box and to
 * move focus forward and back. Sign-in needs all four boxes filled and the terms box checked, then
 * shows a DisclosureDialog; only a positive answer sends the code, by stored user type, to
 * verifyOtp or verifyPoliceOtp. Pressing back wipes the "MyPref" preferences and restarts at
 * sign-up as a fresh task.
 */
package com.talmetec.npf.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.talmetec.npf.R;
import com.talmetec.npf.activities.officer_screens.PoliceHomeScreen;
import com.talmetec.npf.classes.ApiServices;
import com.talmetec.npf.classes.AppBaseActivity;
import com.talmetec.npf.classes.HelperClass;
import com.talmetec.npf.dialog.DisclosureDialog;
import com.talmetec.npf.interfaces.ApiInterface;
import com.talmetec.npf.interfaces.OnActionSuccess;
import com.talmetec.npf.model.resend_otp_model.ResendOtpModel;
import com.talmetec.npf.model.verify_otp_model.Result;
import com.talmetec.npf.model.verify_otp_model.VerifyOtpModel;
import com.talmetec.npf.model.verify_police_otp_model.VerifyPoliceOtpModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the click listener for its own views, and onClick tells them apart by comparing view
 * ids.
 */
public class UserVerificationScreen extends AppBaseActivity implements View.OnClickListener {
    private String TAG = "UserVerificationScreenTj";
    private Activity activity;
    private ViewGroup main_layout;

    private TextView resend_otp;
    private CheckBox checkbox_term;
    private Button signin_btn;
    private TextView term_condition;
    private TextView policy_txt;


    private EditText editText1;
    private EditText editText2;
    private EditText editText3;
    private EditText editText4;
    /**
     * The array order fixes the index each watcher and key listener uses, and it matches the order
     * in which the code is assembled before sending, first box first.
     */
    private EditText[] editTexts;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_verification_screen);
        init();
    }

    private void init() {
        activity = this;
        main_layout = findViewById(R.id.main_layout);
        resend_otp = findViewById(R.id.resend_otp);
        checkbox_term = findViewById(R.id.checkbox_term);
        signin_btn = findViewById(R.id.signin_btn);
        term_condition = findViewById(R.id.term_condition);
        policy_txt = findViewById(R.id.policy_txt);

        resend_otp.setOnClickListener(this);
        signin_btn.setOnClickListener(this);
        term_condition.setOnClickListener(this);
        policy_txt.setOnClickListener(this);

        // getNetworkCountryIso reports the code of the network the phone is registered on, in
        // lower case, or an empty string when there is none, for example with no signal.
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCodeValue = tm.getNetworkCountryIso();
        // With no network code, "NG" is stored; otherwise the code is upper-cased so both branches
        // store the same two-letter upper-case form.
        if (countryCodeValue.isEmpty()) {
            HelperClass.setCountryISOCode("NG", activity);
        } else {
            HelperClass.setCountryISOCode(countryCodeValue.toUpperCase(), activity);
        }


        editText1 = findViewById(R.id.editOTP_Txt1);
        editText2 = findViewById(R.id.editOTP_Txt2);
        editText3 = findViewById(R.id.editOTP_Txt3);
        editText4 = findViewById(R.id.editOTP_Txt4);

        // Must be built before the watchers below, because the PinTextWatcher constructor reads
        // editTexts.length to decide which box is last; built later, that read would throw.
        editTexts = new EditText[]{editText1, editText2, editText3, editText4};

        editText1.addTextChangedListener(new PinTextWatcher(0));
        editText2.addTextChangedListener(new PinTextWatcher(1));
        editText3.addTextChangedListener(new PinTextWatcher(2));
        editText4.addTextChangedListener(new PinTextWatcher(3));

        // Pressing delete in a box that is already empty changes no text, so no watcher fires;
        // these key listeners cover that case by moving focus back.
        editText1.setOnKeyListener(new PinOnKeyListener(0));
        editText2.setOnKeyListener(new PinOnKeyListener(1));
        editText3.setOnKeyListener(new PinOnKeyListener(2));
        editText4.setOnKeyListener(new PinOnKeyListener(3));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == resend_otp.getId()) {
            resendOtp(
                    HelperClass.getUserId(activity),
                    HelperClass.getEmail(activity));
        } else if (v.getId() == signin_btn.getId()) {
            // Each box is checked on its own; since the watchers cap every box at one character,
            // four non-empty boxes always give a four-character code.
            if (editText1.getText().toString().isEmpty() || editText2.getText().toString().isEmpty() || editText3.getText().toString().isEmpty() || editText4.getText().toString().isEmpty()) {
                HelperClass.snackbar(activity, main_layout, getString(R.string.enter_otp));
            } else {
                // The keyboard is hidden before the dialog opens, so it does not cover the dialog.
                HelperClass.hideKeyboard(activity);
                if (checkbox_term.isChecked()) {
                    // Nothing is sent until the dialog reports back; a false result does nothing,
                    // the typed code stays in place, and sign-in can be pressed again.
                    DisclosureDialog disclosureDialog = new DisclosureDialog(activity, new OnActionSuccess() {
                        @Override
                        public void actionReport(boolean res) {
                            if (res) {
                                // The four boxes are joined in order, so "1", "2", "3", "4" gives
                                // "1234", which parseInt turns into the number 1234 sent to the
                                // server.
                                String otp = editText1.getText().toString() + editText2.getText().toString() + editText3.getText().toString() + editText4.getText().toString();
                                // The stored user type picks the request: 0 goes to verifyOtp, 1
                                // to verifyPoliceOtp, and any other value is only logged, with no
                                // request sent.
                                if (HelperClass.getUserType(activity) == 0) {
                                    verifyOtp(
                                            HelperClass.getUserId(activity),
                                            Integer.parseInt(otp),
                                            HelperClass.getUserType(activity),
                                            String.valueOf(HelperClass.getCurrentLatitude(activity)),
                                            String.valueOf(HelperClass.getCurrentLongitude(activity)),
                                            "android",
                                            HelperClass.getToken(activity));
                                } else if (HelperClass.getUserType(activity) == 1) {
                                    verifyPoliceOtp(
                                            HelperClass.getUserId(activity),
                                            Integer.parseInt(otp),
                                            HelperClass.getUserType(activity),
                                            String.valueOf(HelperClass.getCurrentLatitude(activity)),
                                            String.valueOf(HelperClass.getCurrentLongitude(activity)),
                                            "android",
                                            HelperClass.getToken(activity));
                                } else {
                                    Log.d("SCREENNAME", HelperClass.getUserType(activity) + "");
                                }
                            }
                        }
                    });

                    // A transparent window background leaves only the dialog's own layout visible
                    // instead of the default framed window.
                    disclosureDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    disclosureDialog.show();

                } else {
                    HelperClass.snackbar(activity, main_layout, getString(R.string.please_accept_term_conditions));
                }

            }

        } else if (v.getId() == term_condition.getId()) {
            // Opens the terms page in whichever installed app handles a view intent for that
            // address.
            Uri uri = Uri.parse("https://www.police-app.example/terms/conditions");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } else if (v.getId() == policy_txt.getId()) {
            Uri uri = Uri.parse("https://www.police-app.example/privacy/policy");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Asks the server to send a fresh code for the stored user id and email. Without a network the
     * request is skipped and a message is shown; with one, a loader stays up until a callback
     * hides it.
     */
    private void resendOtp(int user_id, String email) {
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity);
            ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
            Call<ResendOtpModel> call = apiInterface.resendOtp(user_id, email);
            call.enqueue(new Callback<ResendOtpModel>() {
                @Override
                public void onResponse(Call<ResendOtpModel> call, Response<ResendOtpModel> response) {
                    try {
                        // Hiding the loader first inside the try means it is dismissed even when
                        // reading the body throws below, for example on a null body from an error
                        // response.
                        HelperClass.hideLoader();
                        // A reply with success false shows nothing; only a successful resend
                        // confirms with a message.
                        if (response.body().getSuccess()) {
                            HelperClass.snackbar(activity, main_layout, getString(R.string.otp_sent_again));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResendOtpModel> call, Throwable t) {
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
     * Sends the code with the user id, user type, current coordinates as text, device type and
     * device token. The enqueued call runs off the main thread, and Retrofit delivers the callback
     * on the main thread on Android, so the views can be touched there.
     */
    private void verifyOtp(int user_id, int otp, int user_type, String lat,
                           String lng, String device_type, String device_token) {
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity);
            Log.d(TAG, "UserId: " + user_id);
            Log.d(TAG, "user type: " + user_type);
            Log.d(TAG, "lat: " + lat);
            Log.d(TAG, "lng: " + lng);
            Log.d(TAG, "device type: " + device_type);
            ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
            Call<VerifyOtpModel> call = apiInterface.verifyOtp(user_id, otp, user_type, lat, lng, device_type, device_token);
            call.enqueue(new Callback<VerifyOtpModel>() {
                @Override
                public void onResponse(Call<VerifyOtpModel> call, Response<VerifyOtpModel> response) {
                    try {
                        HelperClass.hideLoader();

                        // For a non-2xx status, body() is null and this line throws; the catch
                        // below turns that into the generic try-again message.
                        if (response.body().getSuccess()) {
                            Result result = response.body().getResult();
                            // Every returned field is written through HelperClass before any
                            // navigation, so the registered check below reads back the value
                            // stored here.
                            HelperClass.setRegistered(result.getRegistered(), activity);
                            HelperClass.setUserIdUserTable(result.getUser_id_user_table(), activity);
                            HelperClass.setVoiceUploaded(result.getIs_audio_available(), activity);
                            HelperClass.setIdProofUploaded(result.getIs_document_uploaded(), activity);
                            HelperClass.setName(result.getName(), activity);
                            HelperClass.setSurname(result.getSurname(), activity);
                            HelperClass.setEmail(result.getEmail(), activity);
                            HelperClass.setUserImage(result.getProfile_pic(), activity);
                            HelperClass.setCountryCode(result.getCountry_code(), activity);
                            HelperClass.setMobileNumber(result.getMobile_number(), activity);
                            HelperClass.setBirthDate(result.getDob(), activity);
                            HelperClass.setAddress(result.getAddress(), activity);
                            HelperClass.setState(result.getState(), activity);
                            HelperClass.setOfficeAddress(result.getOffice_address(), activity);
                            HelperClass.setCurrentLocation(result.getCurrent_address(), activity);
                            HelperClass.setGender(result.getGender(), activity);
                            HelperClass.setHospitalName(result.getHospital_name(), activity);
                            HelperClass.setBloodGroup(result.getBlood_group(), activity);
                            HelperClass.setNHISNumber(result.getNhis_number(), activity);
                            HelperClass.setImportantAllergies(result.getAllergy(), activity);
                            HelperClass.setImportantMedicines(result.getMedicine(), activity);
                            HelperClass.setVitalInfo(result.getVital_info(), activity);
                            // Coordinates and both tokens are kept as text, converted with
                            // String.valueOf.
                            HelperClass.setLatitude(String.valueOf(result.getLatitude()), activity);
                            HelperClass.setLongitude(String.valueOf(result.getLongitude()), activity);
                            HelperClass.setToken(String.valueOf(result.getDevice_token()), activity);
                            HelperClass.setAuthToken(String.valueOf(result.getToken()), activity);

                            // Registered 1 opens the home screen and 0 opens the personal details
                            // form; finish then runs on every successful verification, whatever
                            // that value is, so this screen never stays on the back stack.
                            if (HelperClass.getRegistered(activity) == 1) {
                                startActivity(new Intent(activity, UserHomeScreen.class));
                            } else if (HelperClass.getRegistered(activity) == 0) {
                                startActivity(new Intent(activity, PersonalDetails.class));
                            }
                            finish();
                        } else {
                            // The server's own message is shown when it reports the code as not
                            // accepted.
                            HelperClass.snackbar(activity, main_layout, response.body().getMessage());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        HelperClass.snackbar(activity, main_layout, getString(R.string.try_again));
                    }
                }

                @Override
                public void onFailure(Call<VerifyOtpModel> call, Throwable t) {
                    // Reached when the request itself fails, such as no connection or an
                    // unreadable reply; the loader is hidden and a retry message shown.
                    HelperClass.hideLoader();
                    HelperClass.snackbar(activity, main_layout, getString(R.string.try_again));
                    t.printStackTrace();
                }
            });
        } else {
            HelperClass.snackbar(activity, main_layout, getString(R.string.check_internet_connection));
        }
    }

    /**
     * Officer variant of verifyOtp with the same parameters and flow, but it stores rank,
     * department, station and police id instead of the health and document fields.
     */
    private void verifyPoliceOtp(int officer_user_id, int otp, int user_type, String lat, String lng, String device_type, String device_token) {
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity);
            Log.d(TAG, "UserId: " + officer_user_id);
            Log.d(TAG, "user type: " + user_type);
            Log.d(TAG, "lat: " + lat);
            Log.d(TAG, "lng: " + lng);
            Log.d(TAG, "device type: " + device_type);

            ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
            Call<VerifyPoliceOtpModel> call = apiInterface.verifyPoliceOtp(officer_user_id, otp, user_type, lat,lng,device_type,device_token);
            call.enqueue(new Callback<VerifyPoliceOtpModel>() {
                @Override
                public void onResponse(Call<VerifyPoliceOtpModel> call, Response<VerifyPoliceOtpModel> response) {
                    try {
                        HelperClass.hideLoader();
                        if (response.body().getSuccess()) {
                            // Fully qualified because the imported Result belongs to the citizen
                            // reply model, which is a different type.
                            com.talmetec.npf.model.verify_police_otp_model.Result result = response.body().getResult();
                            HelperClass.setRegistered(result.getRegistered(), activity);
                            HelperClass.setUserIdUserTable(result.getUser_id_user_table(), activity);
                            HelperClass.setName(result.getName(), activity);
                            HelperClass.setSurname(result.getSurname(), activity);
                            HelperClass.setEmail(result.getEmail(), activity);
                            HelperClass.setCountryCode(result.getCountry_code(), activity);
                            HelperClass.setMobileNumber(result.getMobile_number(), activity);
                            HelperClass.setAddress(result.getAddress(), activity);
                            HelperClass.setState(result.getState(), activity);
                            HelperClass.setPoliceId(result.getPolice_id(), activity);
                            HelperClass.setOfficerRank(result.getRank(), activity);
                            HelperClass.setOfficerDepartment(result.getDept(), activity);
                            HelperClass.setOfficerStation(result.getStation(), activity);
                            HelperClass.setUserImage(result.getProfile_pic(), activity);
                            HelperClass.setBirthDate(result.getDob(), activity);
                            HelperClass.setGender(result.getGender(), activity);
                            HelperClass.setToken(String.valueOf(result.getDevice_token()), activity);
                            HelperClass.setAuthToken(String.valueOf(result.getToken()), activity);

                            // An officer who is not yet registered only gets a message, and this
                            // screen stays open to show it.
                            if (HelperClass.getRegistered(activity) == 1) {
                                startActivity(new Intent(activity, PoliceHomeScreen.class));
                                // finish is only reached on the registered path, unlike verifyOtp,
                                // which closes on any success.
                                finish();
                            } else if (HelperClass.getRegistered(activity) == 0) {
                                HelperClass.snackbar(activity, main_layout, getString(R.string.not_registred_yet));
                            }
                        } else {
                            HelperClass.snackbar(activity, main_layout, response.body().getMessage());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        HelperClass.snackbar(activity, main_layout, getString(R.string.try_again));
                    }
                }

                @Override
                public void onFailure(Call<VerifyPoliceOtpModel> call, Throwable t) {
                    HelperClass.hideLoader();
                    HelperClass.snackbar(activity, main_layout, getString(R.string.try_again));
                    t.printStackTrace();
                }
            });

        } else {
            // Same offline handling as the other requests: no request and no loader, only a
            // message.
            HelperClass.snackbar(activity, main_layout, getString(R.string.check_internet_connection));
        }
    }

    /**
     * Keeps each box to at most one character. onTextChanged records only the characters just
     * inserted, and afterTextChanged replaces the whole box with the first of them. If a box holds
     * "5" and "7" is typed, the box becomes "7" rather than "57"; pasting "1234" into one box
     * leaves just "1".
     */
    public class PinTextWatcher implements TextWatcher {

        private int currentIndex;
        /**
         * For four boxes, index 0 is first and index 3 is last; middle boxes are neither, so they
         * move both ways.
         */
        private boolean isFirst = false, isLast = false;
        private String newTypedString = "";

        PinTextWatcher(int currentIndex) {
            this.currentIndex = currentIndex;
            if (currentIndex == 0)
                this.isFirst = true;
            else if (currentIndex == editTexts.length - 1)
                this.isLast = true;
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The range from start to start plus count is exactly the inserted text; a deletion
            // has count 0 and gives an empty string. trim also makes a typed space count as empty.
            newTypedString = s.subSequence(start, start + count).toString().trim();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Anything longer than one character is cut to its first character.
            String text = newTypedString;
            if (text.length() > 1)
                text = String.valueOf(text.charAt(0));

            // The listener is removed while setText runs because setText would otherwise call this
            // same watcher again and loop.
            editTexts[currentIndex].removeTextChangedListener(this);
            editTexts[currentIndex].setText(text);
            // Puts the cursor after the single character so the next key typed goes after it.
            editTexts[currentIndex].setSelection(text.length());
            editTexts[currentIndex].addTextChangedListener(this);

            // One character moves focus forward; an empty box, after a delete or a typed space,
            // moves focus back.
            if (text.length() == 1)
                moveToNext();
            else if (text.length() == 0)
                moveToPrevious();

        }

        /**
         * In the last box, focus moves nowhere; only when every box is filled does the keyboard
         * close, with focus kept on the last box. If an earlier box is still empty, the keyboard
         * stays open.
         */
        private void moveToNext() {
            if (!isLast)
                editTexts[currentIndex + 1].requestFocus();
            if (isAllEditTextsFilled() && isLast) {
                editTexts[currentIndex].requestFocus();
                hideKeyboard();
            }

        }

        /**
         * The first box has no predecessor, so clearing it leaves focus where it is.
         */
        private void moveToPrevious() {
            if (!isFirst)
                editTexts[currentIndex - 1].requestFocus();
        }

        /**
         * A box holding only whitespace counts as empty, so a single empty box is enough to keep
         * the keyboard open.
         */
        private boolean isAllEditTextsFilled() {
            for (EditText editText : editTexts)
                if (editText.getText().toString().trim().length() == 0)
                    return false;
            return true;
        }

        private void hideKeyboard() {
            HelperClass.hideKeyboard(activity);
        }


    }

    /**
     * Handles delete in an empty box, where no text changes and the watcher never fires. It moves
     * focus to the previous box without erasing that box's content.
     */
    public class PinOnKeyListener implements View.OnKeyListener {

        private int currentIndex;

        PinOnKeyListener(int currentIndex) {
            this.currentIndex = currentIndex;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Reacting only to the key-down event keeps one press from moving focus twice, once on
            // down and once on up.
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (editTexts[currentIndex].getText().toString().isEmpty()) {
                    if (currentIndex != 0)
                        editTexts[currentIndex - 1].requestFocus();

                }
            }
            // Returning false leaves the event unconsumed, so the normal delete handling still
            // runs.
            return false;
        }


    }


    /**
     * Overrides back without calling super, so the default close-on-back never happens; the user
     * always goes back to sign-up instead.
     */
    @Override
    public void onBackPressed() {
        SharedPreferences.Editor editor = activity.getSharedPreferences("MyPref", MODE_PRIVATE).edit();
        if (editor != null) {
            // Clears every entry in the "MyPref" file, so none of its stored values carry over to
            // the next sign-up.
            editor.clear();
            editor.apply();
            Log.e("Prefrences", "Cleared");

            Intent intent = new Intent(activity, UserSignUpScreen.class);
            // NEW_TASK together with CLEAR_TASK removes every activity in the current task, so
            // back from sign-up cannot return here or to earlier screens.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
