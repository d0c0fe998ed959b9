/*
 * Shows the profile settings list and routes each tapped row to a web page, another screen, or the
 * logout flow. init binds the rows and sends every click to onClick, which dispatches by view id.
 * Logout asks for confirmation, calls the logout API with the bearer token and, on success, clears
 * stored preferences and returns to the sign-up screen. onResume rechecks the ID proof, voice and
 * vehicle flags from HelperClass each time the page resumes, hiding finished rows or marking
 * pending ones in red.
 */
package com.talmetec.npf.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmetec.npf.R;
import com.talmetec.npf.activities.ContactUsScreen;
import com.talmetec.npf.activities.EditProfileScreen;
import com.talmetec.npf.activities.UploadDocument;
import com.talmetec.npf.activities.UserSignUpScreen;
import com.talmetec.npf.activities.VoiceNoteScreen;
import com.talmetec.npf.classes.ApiServices;
import com.talmetec.npf.classes.HelperClass;
import com.talmetec.npf.interfaces.ApiInterface;
import com.talmetec.npf.model.log_out_model.LogOutModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileFragment extends Fragment implements View.OnClickListener {
    /**
     * Menu rows; each is registered with this fragment in init and matched by id in onClick.
     */
    private TextView about_us, contact_us, voice_recognition, proof_recognition, edit_profile, privacy_policy, term_condition, logout;
    private Activity activity;
    /**
     * Divider lines that onResume hides together with their rows.
     */
    private View proof_recognition_line;
    private View voice_recognition_line;
    /**
     * Anchor for the snackbars on the logout path.
     */
    private ViewGroup main_layout;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private TextView register_vehicle;
    private View register_vehicle_line;

    private String mParam1;
    private String mParam2;


    public ProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ProfileFragment.
     */
    public static ProfileFragment newInstance(String param1, String param2) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // init binds views and listeners before the view is returned, so no click can arrive with
        // unset fields.
        init(view);
        return view;
    }

    private void init(View view) {
        // activity is captured once here and used by every click handler, dialog and callback
        // below.
        activity = getActivity();
        about_us = (TextView) view.findViewById(R.id.about_us);
        contact_us = (TextView) view.findViewById(R.id.contact_us);
        voice_recognition = (TextView) view.findViewById(R.id.voice_recognition);
        proof_recognition = (TextView) view.findViewById(R.id.proof_recognition);
        edit_profile = (TextView) view.findViewById(R.id.edit_profile);
        privacy_policy = (TextView) view.findViewById(R.id.privacy_policy);
        term_condition = (TextView) view.findViewById(R.id.term_condition);
        logout = (TextView) view.findViewById(R.id.logout);
        main_layout = (ViewGroup) view.findViewById(R.id.main_layout);
        proof_recognition_line = view.findViewById(R.id.proof_recognition_line);
        voice_recognition_line = view.findViewById(R.id.voice_recognition_line);
        register_vehicle = (TextView) view.findViewById(R.id.register_vehicle);
        register_vehicle_line = view.findViewById(R.id.register_vehicle_line);

        about_us.setOnClickListener(this);
        contact_us.setOnClickListener(this);
        voice_recognition.setOnClickListener(this);
        proof_recognition.setOnClickListener(this);
        edit_profile.setOnClickListener(this);
        privacy_policy.setOnClickListener(this);
        term_condition.setOnClickListener(this);
        logout.setOnClickListener(this);
        register_vehicle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Rows are matched by id in this order; an id that matches none of them does nothing.
        if (id == about_us.getId()) {
            HelperClass.openUrl("https://www.rescue-portal.example/rescue_admin/about", activity);
        } else if (id == contact_us.getId()) {
            startActivity(new Intent(activity, ContactUsScreen.class));
        } else if (id == voice_recognition.getId()) {
            // A stored value of 1 marks the voice upload as done and shows an alert instead; any
            // other value opens the upload screen again.
            if (HelperClass.getVoiceUploaded(activity) != 1) {
                startActivity(new Intent(activity, VoiceNoteScreen.class));
            } else {
                HelperClass.showSimpleAlertDialog(activity, "This process is already completed");
            }

        } else if (id == proof_recognition.getId()) {
            // Same rule for the ID proof: only exactly 1 counts as done.
            if (HelperClass.getIdProofUploaded(activity) != 1) {
                startActivity(new Intent(activity, UploadDocument.class));
            } else {
                HelperClass.showSimpleAlertDialog(activity, "This process is already completed");
            }
        } else if (id == edit_profile.getId()) {
            startActivity(new Intent(activity, EditProfileScreen.class));
        } else if (id == privacy_policy.getId()) {
            HelperClass.openUrl("https://www.rescue-portal.example/privacy/policy", activity);
        } else if (id == term_condition.getId()) {
            HelperClass.openUrl("https://www.rescue-portal.example/terms/conditions", activity);
        } else if (id == logout.getId()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(activity.getString(R.string.do_you_want_to_log_out));
            // Cancelable, so back or a tap outside closes the dialog without logging out, the same
            // as No.
            builder.setCancelable(true);
            builder.setPositiveButton(activity.getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Only the Yes button starts the network logout; the stored token gets
                            // the "Bearer " prefix.
                            logout("Bearer " + HelperClass.getAuthToken(activity));
                        }
                    });
            builder.setNegativeButton(activity.getString(R.string.no),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog logoutDialog = builder.create();
            logoutDialog.show();
        }
        else if (id == register_vehicle.getId()) {
            HelperClass.openUrl("https://www.rescue-portal.example/rescue_admin/register/vehicle", activity);
        }
    }

    /**
     * With no network only a snackbar is shown; otherwise the loader stays up until one of the
     * callbacks hides it.
     */
    private void logout(String auth_token) {
        if (HelperClass.getNetworkInfo(activity)){
            HelperClass.showLoader(activity);
            ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
            Call<LogOutModel> call = apiInterface.logOutModel(auth_token);
            call.enqueue(new Callback<LogOutModel>() {
                @Override
                public void onResponse(Call<LogOutModel> call, Response<LogOutModel> response) {
                    HelperClass.hideLoader();
                    // A 401 skips the body and hands over to emergencyLogOut.
                    if (response.code()==401){
                        HelperClass.emergencyLogOut(activity);
                    }else{
                        // A non-2xx code other than 401 leaves body() null. The exception is
                        // caught and the user is asked to try again.
                        try{
                            if (response.body().getSuccess()){
                                // clear() removes every key in "MyPref", not just the session
                                // data, and apply() writes asynchronously.
                                SharedPreferences sharedPreferences = activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                if (editor!=null){
                                    editor.clear();
                                    editor.apply();
                                    Log.e("Prefrences","Cleared");
                                    // After clearing, the sign-up screen is started and the host
                                    // activity finished, so back does not return to this activity.
                                    startActivity(new Intent(activity,UserSignUpScreen.class));
                                    activity.finish();
                                }

                            }else{
                                // When success is false the session is kept and the server message
                                // is shown.
                                HelperClass.snackbar(activity, main_layout,response.body().getMessage());
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            HelperClass.snackbar(activity, main_layout, getString(R.string.try_again));
                        }
                    }

                }

                @Override
                public void onFailure(Call<LogOutModel> call, Throwable t) {
                    // On a transport failure the loader is hidden and the trace printed with no
                    // message; the user stays logged in and can try again.
                    HelperClass.hideLoader();
                    t.printStackTrace();
                }
            });
        }else{
            HelperClass.snackbar(activity, main_layout, getString(R.string.check_internet_connection));
        }


    }

    /**
     * Resolves the color resource through the fragment's resources, so the fragment must be
     * attached; here it is only called from onResume.
     */
    private void setTextViewTextColorRed(TextView textView) {
        textView.setTextColor(getResources().getColor(R.color.red));
    }

    private void setTextViewTextColorBlack(TextView textView) {
        textView.setTextColor(getResources().getColor(R.color.black));
    }

    @Override
    public void onResume() {
        // Runs on every resume, so returning from VoiceNoteScreen or UploadDocument refreshes
        // these rows with the latest stored flags.
        super.onResume();
        // A flag of 1 hides both the row and its divider; any other value relabels the row as
        // pending in red.
        if (HelperClass.getIdProofUploaded(activity) == 1) {
            proof_recognition.setVisibility(View.GONE);
            proof_recognition_line.setVisibility(View.GONE);
        } else {
            proof_recognition.setText("Proof of Identification Pending");
            setTextViewTextColorRed(proof_recognition);
        }
        if (HelperClass.getVoiceUploaded(activity) == 1) {
            voice_recognition.setVisibility(View.GONE);
            voice_recognition_line.setVisibility(View.GONE);
        } else {
            voice_recognition.setText("Voice Captcha Pending");
            setTextViewTextColorRed(voice_recognition);
        }

        // The vehicle flag is compared as the string "1", unlike the numeric flags above; equals
        // is called on the returned value, so it must not be null. Any other value leaves the row
        // as it is.
        if(HelperClass.getVehicleRegistered(activity).equals("1")){
            register_vehicle.setVisibility(View.GONE);
            register_vehicle_line.setVisibility(View.GONE);
        }
    }
}
