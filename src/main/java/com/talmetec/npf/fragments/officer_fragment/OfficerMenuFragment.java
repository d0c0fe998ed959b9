/*
 * Side-drawer menu for the officer: a tap on any of its six rows first closes the drawer through
 * PoliceHomeScreen, then opens a web page, starts another screen, or asks for confirmation before
 * logging out. Logout calls the server with the stored bearer token. Only a successful response
 * clears the "MyPref" preferences, opens the sign-up screen and finishes the host activity; a 401
 * goes through the emergency logout instead.
 */
package com.talmetec.npf.fragments.officer_fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talmetec.npf.R;
import com.talmetec.npf.activities.AllMessagesScreen;
import com.talmetec.npf.activities.ContactUsScreen;
import com.talmetec.npf.activities.UserSignUpScreen;
import com.talmetec.npf.activities.officer_screens.PoliceHomeScreen;
import com.talmetec.npf.activities.officer_screens.VehicleDetailScreen;
import com.talmetec.npf.classes.ApiServices;
import com.talmetec.npf.classes.HelperClass;
import com.talmetec.npf.interfaces.ApiInterface;
import com.talmetec.npf.model.log_out_model.LogOutModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OfficerMenuFragment extends Fragment implements View.OnClickListener {

    /**
     * Menu rows, found in onCreateView and each wired to this fragment's onClick.
     */
    private LinearLayout search_vehicle, inbox, term_condition, contact_us, about_us, logout;
    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_officer_menu, container, false);
        activity = getActivity();
        search_vehicle = view.findViewById(R.id.search_vehicle);
        inbox = view.findViewById(R.id.inbox);
        term_condition = view.findViewById(R.id.term_condition);
        contact_us = view.findViewById(R.id.contact_us);
        about_us = view.findViewById(R.id.about_us);
        logout = view.findViewById(R.id.logout);

        term_condition.setOnClickListener(this);
        search_vehicle.setOnClickListener(this);
        inbox.setOnClickListener(this);
        contact_us.setOnClickListener(this);
        about_us.setOnClickListener(this);
        logout.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The drawer is toggled before any row is handled, logout included, so the confirmation
        // dialog appears over a closed drawer.
        PoliceHomeScreen.openCloseDrawer();
        // Rows are told apart by comparing the tapped view's id with each stored row's id.
        if(id == term_condition.getId()) {
            HelperClass.openUrl("https://www.rescue-portal.example/terms/conditions", activity);
        }else if(id == search_vehicle.getId()) {
            startActivity(new Intent(activity, VehicleDetailScreen.class));
        }else if(id == inbox.getId()){
            startActivity(new Intent(activity, AllMessagesScreen.class));
        }else if(id == contact_us.getId()){
            startActivity(new Intent(activity, ContactUsScreen.class));
        }else if(id == about_us.getId()){
            HelperClass.openUrl("https://www.rescue-portal.example/rescue_admin/about", activity);
        }else if(id == logout.getId()){
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(activity.getString(R.string.do_you_want_to_log_out));
            builder.setCancelable(true);
            builder.setPositiveButton(
                    activity.getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                           // The dialog is dismissed by the button press itself; the network
                           // logout runs afterwards with the current bearer token.
                           logout("Bearer " + HelperClass.getAuthToken(activity), builder);
                        }
                    });
            builder.setNegativeButton(
                    activity.getString(R.string.no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog logoutDialog = builder.create();
            logoutDialog.show();
        }
    }

    /**
     * Offline it returns without a request or any message. Online it shows the shared loader, and
     * both callbacks hide it.
     */
    private void logout(String auth_token, AlertDialog.Builder dialog) {
        Log.d("message123", "logout");
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity);
            ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
            Call<LogOutModel> call = apiInterface.logOutModel(auth_token);
            call.enqueue(new Callback<LogOutModel>() {
                @Override
                public void onResponse(Call<LogOutModel> call, Response<LogOutModel> response) {
                    HelperClass.hideLoader();
                    if (response.code() == 401) {
                        HelperClass.emergencyLogOut(activity);
                    }else{
                        try {
                            // A non-2xx response gives a null body, so this throws into the catch
                            // and the user stays logged in on this screen.
                            if (response.body().getSuccess()) {
                                // Clearing the whole "MyPref" file removes every stored value, not
                                // only the token.
                                SharedPreferences.Editor sharedPreferences = activity.getSharedPreferences("MyPref", activity.MODE_PRIVATE).edit();
                                if (sharedPreferences != null) {
                                    sharedPreferences.clear();
                                    sharedPreferences.apply();
                                    Log.e("Prefrences", "Cleared");
                                    // The sign-up screen starts before the host activity finishes,
                                    // so Back cannot return to the logged-in screens.
                                    startActivity(new Intent(activity, UserSignUpScreen.class));
                                    activity.finish();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<LogOutModel> call, Throwable t) {
                    // On a network failure only the loader is hidden; no message is shown and the
                    // session stays as it was.
                    HelperClass.hideLoader();
                }
            });
        }
    }
}
