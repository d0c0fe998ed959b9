/*
 * Runs the citizen SOS flow. Tapping SOS starts a five-second countdown. When it finishes, the
 * reason dialog opens; the reason broadcast opens the people-count dialog; and the count broadcast
 * sends a multipart alarm carrying the device, battery, network and location details. On success
 * the fragment stores the alert id and unique code, switches the home screen's location service to
 * the alert interval and shows the share-media button. The static timer and instance fields let
 * stopOnBackPressed reach the live countdown. Both receivers and the signal listener are attached
 * in init and detached in onDestroyView.
 */
package com.talmetec.npf.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talmetec.npf.R;
import com.talmetec.npf.activities.ReportACrimeScreen;
import com.talmetec.npf.activities.ReportAPoliceOfficerScreen;
import com.talmetec.npf.activities.RequestForAmbulance;
import com.talmetec.npf.activities.UserHomeScreen;
import com.talmetec.npf.classes.ApiServices;
import com.talmetec.npf.classes.Constants;
import com.talmetec.npf.classes.CustomPhoneStateListener;
import com.talmetec.npf.classes.HelperClass;
import com.talmetec.npf.dialog.EmergencyReasonDialog;
import com.talmetec.npf.dialog.HelpSeerkerCountDialog;
import com.talmetec.npf.dialog.HelplineNumbersDialog;
import com.talmetec.npf.interfaces.ApiInterface;
import com.talmetec.npf.model.test_alarm_model.TestAlramModel;
import com.talmetec.npf.services.LocationService;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Citizen home tab: the SOS countdown, then the reason and people-count dialogs, then the alert.
 * While an alert is open it offers to add photos and videos to it (the home screen's attachment
 * sheet). Also opens the helplines and the report and ambulance screens.
 */
public class UserHomeFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Request code that onRequestPermissionsResult matches to retry a pending call.
     */
    private static final int RC_CALL_APP_PERM = 141;
    /**
     * In milliseconds; with the one-second tick below the counter shows 5 down to 1.
     */
    private static final int SOS_COUNTDOWN = 5000;
    /**
     * Public and static, so it is shared by every instance and readable from outside. It is true
     * only from startCountDown until the timer finishes, is cancelled by back, or the view is
     * destroyed.
     */
    public static boolean timer_running = false;
    private static CountDownTimer countDownTimer;
    /**
     * The latest instance whose view was built, used by the static stopOnBackPressed;
     * onDestroyView clears it only while it still points to that instance.
     */
    private static UserHomeFragment userHomeFragment;
    /**
     * Sent as the type and people-count parts of the alarm; both stay empty strings unless other
     * code sets them before the count broadcast arrives.
     */
    public String problem_type = "", help_seekers_count = "";
    private String mParam1;
    private String mParam2;
    private Activity activity;
    private ViewGroup main_layout;
    private Button sos_button, share_media, helplines, report_crime, report_police_officer, request_ambulance;
    private TextView sos_counter, sos_cancel_hint;
    private TelephonyManager telephonyManager;
    private CustomPhoneStateListener phoneStateListener;
    /**
     * Holds the number across the permission request, so the callback can place the call once
     * permission is granted.
     */
    private String number_to_call = "";

    public UserHomeFragment() {
        // Required empty public constructor
    }

    public static UserHomeFragment newInstance(String param1, String param2) {
        UserHomeFragment fragment = new UserHomeFragment();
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
        View view = inflater.inflate(R.layout.fragment_user_home, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        activity = getActivity();
        // Runs again whenever the view is rebuilt, so the static always points to the newest
        // view's fragment.
        userHomeFragment = this;
        main_layout = (ViewGroup) view.findViewById(R.id.main_layout);
        sos_button = (Button) view.findViewById(R.id.sos_button);
        sos_counter = (TextView) view.findViewById(R.id.sos_counter);
        sos_cancel_hint = (TextView) view.findViewById(R.id.sos_cancel_hint);
        share_media = (Button) view.findViewById(R.id.share_media);
        helplines = (Button) view.findViewById(R.id.helplines);
        report_crime = (Button) view.findViewById(R.id.report_crime);
        report_police_officer = (Button) view.findViewById(R.id.report_police_officer);
        request_ambulance = (Button) view.findViewById(R.id.request_ambulance);

        sos_button.setOnClickListener(this);
        share_media.setOnClickListener(this);
        helplines.setOnClickListener(this);
        report_crime.setOnClickListener(this);
        report_police_officer.setOnClickListener(this);
        request_ambulance.setOnClickListener(this);

        // Registered on the activity rather than the fragment, so they must be unregistered in
        // onDestroyView. Each view creation registers them once.
        activity.registerReceiver(reasonSelected, new IntentFilter(EmergencyReasonDialog.EMERGENCY_REASON_SELECTED));
        activity.registerReceiver(personCountSelected, new IntentFilter(HelpSeerkerCountDialog.PERSON_COUNT_SELECTED));

        telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new CustomPhoneStateListener(activity);
        // The listener tracks signal strength from now on, so the alarm can report it through
        // getNetworStrenght.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A second tap during the countdown is ignored, so only one timer exists at a time.
        if (id == sos_button.getId()) {
            if (!timer_running) {
                startCountDown();
            }
        } else if (id == share_media.getId()) {
            ((UserHomeScreen) activity).openCloseBottomSheet();
        } else if (id == helplines.getId()) {
            new HelplineNumbersDialog(activity, this, activity).show();
        } else if (id == report_crime.getId()) {
            startActivity(new Intent(activity, ReportACrimeScreen.class));
        } else if (id == report_police_officer.getId()) {
            startActivity(new Intent(activity, ReportAPoliceOfficerScreen.class));
        } else if (id == request_ambulance.getId()) {
            startActivity(new Intent(activity, RequestForAmbulance.class));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, because an alert can be opened or closed while another screen
        // is in front.
        showShareMedia();
    }

    /**
     * Media can be added while an alert is open: one sent from here, or one the configuration's
     * share-media status reports.
     */
    private void showShareMedia() {
        // An alert id of 0 with status 0 hides the button; any non-zero id, or status 1, shows it.
        // It is also limited to UserHomeScreen, because the click handler casts the activity to
        // that class.
        boolean open = HelperClass.getCurrentAlertId(activity) != 0 || HelperClass.getshareMediaStatus(activity) == 1;
        share_media.setVisibility(open && activity instanceof UserHomeScreen ? View.VISIBLE : View.GONE);
    }

    private void startCountDown() {
        timer_running = true;
        sos_counter.setVisibility(View.VISIBLE);
        sos_cancel_hint.setVisibility(View.VISIBLE);
        countDownTimer = new CountDownTimer(SOS_COUNTDOWN, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up, so 4980 ms left gives (4980+999)/1000 = 5 and 20 ms left gives 1; the
                // counter never shows 0.
                sos_counter.setText(String.valueOf((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                // Cleared before the dialog opens, so the SOS button can start a new countdown
                // even while the reason dialog is showing.
                timer_running = false;
                resetCountDown();
                new EmergencyReasonDialog(activity, UserHomeFragment.this).show();
            }
        }.start();
    }

    private void resetCountDown() {
        sos_counter.setText("");
        sos_counter.setVisibility(View.GONE);
        sos_cancel_hint.setVisibility(View.GONE);
    }

    /**
     * Back during the countdown: nothing is sent.
     */
    public static void stopOnBackPressed(Activity activity) {
        // Assumes a countdown was started and this fragment's view still exists, because both
        // statics are used without a null check.
        countDownTimer.cancel();
        timer_running = false;
        userHomeFragment.resetCountDown();
        HelperClass.snackbar(activity, userHomeFragment.main_layout, activity.getString(R.string.sos_cancelled));
    }

    private BroadcastReceiver reasonSelected = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the arrival of the reason broadcast matters here; its extras are not read.
            new HelpSeerkerCountDialog(activity, UserHomeFragment.this).show();
        }
    };

    private BroadcastReceiver personCountSelected = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sendEmergencyAlarm();
        }
    };

    /**
     * A null value leaves its part out of the request.
     */
    private RequestBody textPart(String value) {
        return value == null ? null : RequestBody.create(MediaType.parse("text/plain"), value);
    }

    private void sendEmergencyAlarm() {
        // When there is no network, nothing is queued and only a snackbar is shown.
        if (HelperClass.getNetworkInfo(activity)) {
            BatteryManager batteryManager = (BatteryManager) activity.getSystemService(Context.BATTERY_SERVICE);
            // Battery charge as a percentage from 0 to 100.
            int battery_level = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            String country_iso_code = HelperClass.getCountryISOCode(activity);
            WifiInfo wifiInfo = ((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            // getNetworkId returns -1 when the device is not associated with a Wi-Fi network; in
            // that case the SSID and BSSID parts are sent as empty strings.
            boolean wifi_connected = wifiInfo.getNetworkId() != -1;

            HelperClass.showLoader(activity);
            ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
            // The parts are positional, so their order must match the parameters of
            // ApiInterface.sendEmergencyAlarm; the two trailing nulls leave the last two parts out
            // of the request.
            Call<TestAlramModel> call = apiInterface.sendEmergencyAlarm("Bearer " + HelperClass.getAuthToken(activity),
                    textPart(String.valueOf(HelperClass.getUserId(activity))),
                    textPart(help_seekers_count),
                    textPart(problem_type),
                    textPart(String.valueOf(battery_level)),
                    textPart(HelperClass.getCurrentLatitude(activity)),
                    textPart(HelperClass.getCurrentLongitude(activity)),
                    textPart(phoneStateListener.getNetworStrenght()),
                    textPart(telephonyManager.getNetworkOperatorName()),
                    textPart(HelperClass.getCurrentState(activity)),
                    textPart(HelperClass.getCurrentCountry(activity)),
                    textPart(country_iso_code),
                    textPart(Build.DEVICE),
                    textPart(Build.BRAND),
                    textPart(Build.MODEL),
                    textPart(Build.VERSION.RELEASE),
                    textPart(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID)),
                    textPart(wifi_connected ? "1" : "0"),
                    textPart(wifi_connected ? wifiInfo.getSSID() : ""),
                    textPart(wifi_connected ? wifiInfo.getBSSID() : ""),
                    null, null);
            call.enqueue(new Callback<TestAlramModel>() {
                @Override
                public void onResponse(Call<TestAlramModel> call, Response<TestAlramModel> response) {
                    HelperClass.hideLoader();
                    // A 401 response logs the user out without reading the body.
                    if (response.code() == 401) {
                        HelperClass.emergencyLogOut(activity);
                    } else {
                        try {
                            // A null body or result throws into the catch below, which shows the
                            // generic try-again message.
                            if (response.body().getSuccess()) {
                                // Storing a non-zero alert id is what makes showShareMedia, two
                                // calls later, show the button.
                                HelperClass.setCurrentAlterId(response.body().getResult().getId(), activity);
                                HelperClass.setUniqueCode(response.body().getResult().getUnique_code(), activity);
                                startLocationUpdates();
                                showShareMedia();
                                HelperClass.showSimpleAlertDialog(activity, response.body().getMessage());
                            } else {
                                HelperClass.snackbar(activity, main_layout, response.body().getMessage());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            HelperClass.snackbar(activity, main_layout, activity.getString(R.string.try_again));
                        }
                    }
                }

                @Override
                public void onFailure(Call<TestAlramModel> call, Throwable t) {
                    HelperClass.hideLoader();
                    HelperClass.snackbar(activity, main_layout, activity.getString(R.string.try_again));
                    t.printStackTrace();
                }
            });
        } else {
            HelperClass.snackbar(activity, main_layout, activity.getString(R.string.check_internet_connection));
        }
    }

    /**
     * Starts the home screen's location service again at the alert interval (it runs at 300000
     * with no alert), so the position is sent now and then as it changes while the alert is open.
     */
    private void startLocationUpdates() {
        // Requires UserHomeScreen, because it uses that activity's service intent and running
        // flag.
        if (activity instanceof UserHomeScreen) {
            UserHomeScreen userHomeScreen = (UserHomeScreen) activity;
            // The interval must be set before the service starts so that the service picks up the
            // alert interval.
            LocationService.notify_interval = Constants.LOCATION_INTERVAL;
            activity.startService(userHomeScreen.get_current_location_service);
            userHomeScreen.update_latlng_service_running = true;
        }
    }

    /**
     * Asks for confirmation first; only the Yes button goes on to call.
     */
    public void askToCall(final String number) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.do_you_want_to_call, number));
        builder.setCancelable(true);
        builder.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                call(number);
            }
        });
        builder.setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * The number is stored before the permission check, because a denied check ends this call and
     * the retry comes through onRequestPermissionsResult.
     */
    private void call(String number) {
        number_to_call = number;
        String[] perms = {Manifest.permission.CALL_PHONE};
        if (EasyPermissions.hasPermissions(activity, perms)) {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
        } else {
            // The request is made from the fragment, so the result comes to this fragment's
            // onRequestPermissionsResult.
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_call_app), RC_CALL_APP_PERM, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RC_CALL_APP_PERM) {
            // The permission is checked again rather than reading grantResults; if it is now
            // granted, call runs again with the saved number.
            if (EasyPermissions.hasPermissions(activity, Manifest.permission.CALL_PHONE)) {
                call(number_to_call);
            } else {
                HelperClass.snackbar(activity, main_layout, getString(R.string.call_permission_denied));
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops onFinish from opening the reason dialog on a view that no longer
        // exists.
        if (timer_running) {
            countDownTimer.cancel();
            timer_running = false;
        }
        activity.unregisterReceiver(reasonSelected);
        activity.unregisterReceiver(personCountSelected);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        // A newer instance may already have replaced the static, so it is cleared only while it
        // still points to this one.
        if (userHomeFragment == this) {
            userHomeFragment = null;
        }
    }
}
