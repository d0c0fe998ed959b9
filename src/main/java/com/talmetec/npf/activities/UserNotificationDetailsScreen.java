/*
 * Shows the details of one emergency alert: it fetches the alert by the id passed in the launching
 * intent and fills the help seeker's profile, medical data, a map pin and a strip of evidence
 * files. The Retrofit response and the map's onMapReady can arrive in either order, so both read
 * the shared googleMap and emergencyMarker fields and whichever comes second places the pin. Call
 * buttons go through a runtime CALL_PHONE check, and onRequestPermissionsResult retries the call
 * once the permission is granted. Back presses collapse an expanded bottom sheet first, and stop
 * any playing recording before the screen finishes.
 */
package com.talmetec.npf.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmetec.npf.R;
import com.talmetec.npf.adapters.officer_adapters.NotificationDetailScreenEvidenceAdapter;
import com.talmetec.npf.classes.ApiServices;
import com.talmetec.npf.classes.AppBaseActivity;
import com.talmetec.npf.classes.HelperClass;
import com.talmetec.npf.interfaces.ApiInterface;
import com.talmetec.npf.model.emergency_evidence_from_server.EmergencyEvidenceFromServer;
import com.talmetec.npf.model.get_emergency_alert_details_model.GetAmergencyAlertDetailModel;
import com.talmetec.npf.model.get_emergency_alert_details_model.Result;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonObject;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click listener for the five action icons and as the map-ready callback for the
 * map fragment.
 */
public class UserNotificationDetailsScreen extends AppBaseActivity implements View.OnClickListener, OnMapReadyCallback {

    private ViewGroup back_icon, main_layout, notification_detail_screen_bottom_sheet;
    private Activity activity;
    private BottomSheetBehavior bottom_sheet_behavior;
    private ImageView call_in_emergency_person, navigation, one_one_two, message;
    private CircleImageView image;
    /**
     * Apart from from and emergency_alert_id, which init reads from the intent, these strings stay
     * null until a successful detail response fills them.
     */
    private String from, emergency_alert_id, second_person_name, second_person_mobile, second_person_image, user_case_id, emergencyAddress, recording;
    private GoogleMap googleMap;
    /**
     * Stays null until the details arrive, so onMapReady uses it to tell whether the pin can be
     * placed yet.
     */
    private MarkerOptions emergencyMarker;
    /**
     * The help seeker's user id from the response, passed on to the chat screen.
     */
    private int second_person_id;
    private Intent callIntent;
    /**
     * Request codes that route each permission result back to the call it belongs to.
     */
    private static final int RC_CALL_NINE_ONE_ONE_APP_PERM = 911;
    private static final int RC_CALL_USER_APP_PERM = 811;
    /**
     * Boxed so they read as null before the response; onMapReady only unboxes them once
     * emergencyMarker is set, which happens after both are parsed.
     */
    private Double emergencyLat, emergencyLng;
    private TextView case_id, what_happned, emergency_time, emergency_location, mobile_battery_level, people_in_need;
    private TextView name, help_seeker_name, help_seeker_dob, help_seeker_gender, help_seeker_email;
    private TextView help_seeker_hospital_name, help_seeker_nhis, help_seeker_allergies, help_seeker_medicine, help_seeker_blood_group, help_seeker_vital_info;
    private RecyclerView recycler_attached_files;
    private MediaPlayer mPlayer;
    /**
     * True from a successful start in playRecording until playback is stopped there or in
     * onBackPressed; it decides whether mPlayer must be stopped and released.
     */
    private boolean isRecorderPlaying = false;
    /**
     * Image files in server order, then at most one audio entry for the recording.
     */
    private List<EmergencyEvidenceFromServer> emergencyEvidenceList;
    /**
     * Starts empty rather than null, so a call made before the details load builds the number
     * "tel:" with nothing after it.
     */
    private String help_seeker_number = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_notification_details_screen);
        init();
    }

    /**
     * Binds the views, starts the async map load and the detail request, and only then attaches
     * the click listeners.
     */
    private void init() {
        activity = UserNotificationDetailsScreen.this;
        // The map arrives later through onMapReady; nothing here waits for it.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        back_icon = (ViewGroup) findViewById(R.id.back_icon);
        main_layout = (ViewGroup) findViewById(R.id.main_layout);
        name = (TextView) findViewById(R.id.name);
        image = (CircleImageView) findViewById(R.id.image);
        one_one_two = (ImageView) findViewById(R.id.one_one_two);
        call_in_emergency_person = (ImageView) findViewById(R.id.call_in_emergency_person);
        navigation = (ImageView) findViewById(R.id.navigation);
        message = (ImageView) findViewById(R.id.message);

        case_id = (TextView) findViewById(R.id.case_id);
        what_happned = (TextView) findViewById(R.id.what_happned);
        people_in_need = (TextView) findViewById(R.id.people_in_need);
        emergency_time = (TextView) findViewById(R.id.emergency_time);
        emergency_location = (TextView) findViewById(R.id.emergency_location);
        mobile_battery_level = (TextView) findViewById(R.id.mobile_battery_level);
        recycler_attached_files = (RecyclerView) findViewById(R.id.recycler_attached_files);
        // Attached files scroll sideways in one row, and nested scrolling is off so the row does
        // not fight the scrolling container around it.
        recycler_attached_files.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recycler_attached_files.setNestedScrollingEnabled(false);

        help_seeker_name = (TextView) findViewById(R.id.help_seeker_name);
        help_seeker_dob = (TextView) findViewById(R.id.help_seeker_dob);
        help_seeker_email = (TextView) findViewById(R.id.help_seeker_email);
        help_seeker_gender = (TextView) findViewById(R.id.help_seeker_gender);
        help_seeker_hospital_name = (TextView) findViewById(R.id.help_seeker_hospital_name);
        help_seeker_nhis = (TextView) findViewById(R.id.help_seeker_nhis);
        help_seeker_allergies = (TextView) findViewById(R.id.help_seeker_allergies);
        help_seeker_medicine = (TextView) findViewById(R.id.help_seeker_medicine);
        help_seeker_blood_group = (TextView) findViewById(R.id.help_seeker_blood_group);
        help_seeker_vital_info = (TextView) findViewById(R.id.help_seeker_vital_info);
        notification_detail_screen_bottom_sheet = (ViewGroup) findViewById(R.id.notification_detail_screen_bottom_sheet);
        // The behavior comes from the layout params of the sheet view, so that view must sit in a
        // CoordinatorLayout.
        bottom_sheet_behavior = BottomSheetBehavior.from(notification_detail_screen_bottom_sheet);

        Intent intent = getIntent();
        from = intent.getStringExtra("from");
        emergency_alert_id = intent.getStringExtra("emergency_alert_id");

        // The alert id goes in a JSON body with the key emergency_alert_id, and the token is sent
        // in Bearer form.
        JsonObject object = new JsonObject();
        object.addProperty("emergency_alert_id", emergency_alert_id);
        getEmergencyAlertDetails("Bearer " + HelperClass.getAuthToken(activity), object);

        back_icon.setOnClickListener(this);
        one_one_two.setOnClickListener(this);
        call_in_emergency_person.setOnClickListener(this);
        navigation.setOnClickListener(this);
        message.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Matches on view ids read from the bound fields, so each icon must have a distinct id in
        // the layout.
        int id = v.getId();
        if (id == back_icon.getId()) {
            onBackPressed();
        } else if (id == one_one_two.getId()) {
            callOneOneTwo();
        } else if (id == call_in_emergency_person.getId()) {
            // The call icon asks for confirmation in a dialog first; only the dialog's OK button
            // places the call.
            showDialog(activity);
        } else if (id == navigation.getId()) {
            // Relies on the coordinates and address from the detail response.
            HelperClass.openGoogleMap(String.valueOf(emergencyLat), String.valueOf(emergencyLng), emergencyAddress, activity);
        } else if (id == message.getId()) {
            // The chat screen receives the help seeker's id, name, number and picture as extras.
            Intent intent = new Intent(activity, ChatScreen.class);
            intent.putExtra("second_person_id", second_person_id);
            intent.putExtra("second_person_name", second_person_name);
            intent.putExtra("second_person_number", second_person_mobile);
            intent.putExtra("second_person_image", second_person_image);
            activity.startActivity(intent);
        }
    }

    /**
     * With no network it only shows a snackbar; otherwise it shows a loader and enqueues the
     * request, and the callback runs on the main thread, where it may touch the views.
     */
    private void getEmergencyAlertDetails(String auth_token, JsonObject emergency_alert_id) {
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity);
            ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
            Call<GetAmergencyAlertDetailModel> call = apiInterface.getEmergencyAlertDetails(auth_token, emergency_alert_id);
            call.enqueue(new Callback<GetAmergencyAlertDetailModel>() {
                @Override
                public void onResponse(Call<GetAmergencyAlertDetailModel> call, Response<GetAmergencyAlertDetailModel> response) {
                    // A 401 means the token was rejected, so the user is logged out instead of the
                    // body being read.
                    if (response.code() == 401) {
                        HelperClass.emergencyLogOut(activity);
                    } else {
                        // Any exception while reading the body, such as a null body or a
                        // non-numeric latitude, is caught and printed; fields and views set before
                        // it keep their new values.
                        try {
                            HelperClass.hideLoader();
                            if (response.body().getSuccess()) {
                                Result current = response.body().getResult();
                                user_case_id = current.getUnique_code();
                                second_person_id = current.getUser_id();
                                // Name and surname are joined with one space, so "Ada" and "Lee"
                                // give "Ada Lee".
                                second_person_name = current.getName() + " " + current.getSurname();
                                second_person_mobile = current.getMobile_number();
                                help_seeker_number = current.getMobile_number();
                                second_person_image = current.getProfile_pic();
                                HelperClass.setImage(second_person_image, image, activity);
                                what_happned.setText(current.getTypes_of_problem());
                                people_in_need.setText(current.getPerson_count());
                                emergency_time.setText(current.getCreated_at());
                                emergency_location.setText(current.getCurrent_address());
                                mobile_battery_level.setText(current.getBattery_label());
                                case_id.setText(current.getUnique_code());
                                name.setText(current.getName() + " " + current.getSurname());
                                help_seeker_name.setText(current.getName() + " " + current.getSurname());
                                help_seeker_dob.setText(current.getDob());
                                help_seeker_email.setText(current.getEmail());

                                // The server sends gender as a code: 2 shows Male, 3 Female and 1
                                // Other; any other value leaves the view's text unchanged.
                                if (current.getGender() == 2) {
                                    help_seeker_gender.setText("Male");
                                } else if (current.getGender() == 3) {
                                    help_seeker_gender.setText("Female");
                                } else if (current.getGender() == 1) {
                                    help_seeker_gender.setText("Other");
                                }

                                // The coordinates come as strings and are parsed here; these must
                                // be set before the marker below, since onMapReady reads them once
                                // it sees the marker.
                                emergencyLat = Double.parseDouble(current.getLatitude());
                                emergencyLng = Double.parseDouble(current.getLongitude());
                                emergencyAddress = current.getAddress();

                                LatLng emergencyLocation = new LatLng(emergencyLat, emergencyLng);
                                // Zoom 13 frames the area around the pin. An anchor of (0.5, 1)
                                // puts the bottom centre of the marker image on the point, so the
                                // pin's tip marks the location. A map that comes later gets
                                // its pin in onMapReady.
                                emergencyMarker = new MarkerOptions().position(emergencyLocation)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker))
                                        .anchor(0.5f, 1);
                                // Only places the pin if the map is already ready.
                                if (googleMap != null) {
                                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(emergencyLocation, 13.0f));
                                    googleMap.addMarker(emergencyMarker);
                                }

                                recording = current.getRecording();

                                help_seeker_hospital_name.setText(current.getHospital_name());
                                help_seeker_nhis.setText(current.getNhis_number());
                                help_seeker_allergies.setText(current.getAllergy());
                                help_seeker_medicine.setText(current.getMedicine());
                                help_seeker_blood_group.setText(current.getBlood_group());
                                help_seeker_vital_info.setText(current.getVital_info());

                                // A fresh list on each response, so the adapter shows only this
                                // alert's files.
                                emergencyEvidenceList = new ArrayList<>();
                                for (int i = 0; i < current.getFiles().size(); i++) {
                                    EmergencyEvidenceFromServer evidenceFromServer = new EmergencyEvidenceFromServer();
                                    evidenceFromServer.setId(current.getFiles().get(i).getId());
                                    evidenceFromServer.setEm_alert_id(current.getFiles().get(i).getEm_alert_id());
                                    evidenceFromServer.setFile(current.getFiles().get(i).getFile());
                                    evidenceFromServer.setType("IMAGE");
                                    emergencyEvidenceList.add(evidenceFromServer);
                                }
                                // The recording comes last, after all photos; it uses id 0 and the
                                // alert's ea_id in place of a file id, and type AUDIO so the
                                // adapter can tell it apart.
                                if (!current.getRecording().isEmpty()) {// add voice recording in this list, but put this code here after photos loop done
                                    EmergencyEvidenceFromServer evidenceFromServer = new EmergencyEvidenceFromServer();
                                    evidenceFromServer.setId(0);
                                    evidenceFromServer.setEm_alert_id(current.getEa_id());
                                    evidenceFromServer.setFile(current.getRecording());
                                    evidenceFromServer.setType("AUDIO");
                                    emergencyEvidenceList.add(evidenceFromServer);
                                }
                                // A new adapter is set every time, replacing any earlier one.
                                recycler_attached_files.setAdapter(new NotificationDetailScreenEvidenceAdapter(activity, emergencyEvidenceList));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // On a network or parsing failure the loader is hidden and the screen keeps its
                // empty views.
                @Override
                public void onFailure(Call<GetAmergencyAlertDetailModel> call, Throwable t) {
                    HelperClass.hideLoader();
                    t.printStackTrace();
                }
            });
        } else {
            HelperClass.snackbar(activity, main_layout, getString(R.string.check_internet_connection));
        }
    }

    /**
     * Applies the raw style resource, places the pin if the details came first, and turns on the
     * my-location layer only when a location permission is held.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style));
        if (emergencyMarker != null) {
            this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(emergencyLat, emergencyLng), 13.0f));
            this.googleMap.addMarker(emergencyMarker);
        }
        // Returns early when both fine and coarse location are denied; setMyLocationEnabled needs
        // at least one of them.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        this.googleMap.setMyLocationEnabled(true);
    }

    /**
     * The intent is built before the permission check and kept in callIntent; if permission is
     * missing the request is made, and the dial happens later through onRequestPermissionsResult
     * calling this method again.
     */
    private void callOneOneTwo() {
        callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:112"));
        // ACTION_CALL dials at once, unlike ACTION_DIAL, which is why CALL_PHONE is required here.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            String[] perm = {Manifest.permission.CALL_PHONE};
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_call_app), RC_CALL_NINE_ONE_ONE_APP_PERM, perm);
        } else {
            activity.startActivity(callIntent);
        }
    }

    /**
     * Same flow as callOneOneTwo, but a retry after a permission grant always dials
     * help_seeker_number, not the argument given here.
     */
    private void call(String mobile_number) {
        callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + mobile_number));
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            String[] perm = {Manifest.permission.CALL_PHONE};
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_call_app), RC_CALL_USER_APP_PERM, perm);
        } else {
            activity.startActivity(callIntent);
        }
    }

    /**
     * Toggles the sheet: any state other than expanded, including hidden or collapsed, goes to
     * expanded; expanded goes to collapsed.
     */
    public void openCloseBottomSheet() {
        if (bottom_sheet_behavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            bottom_sheet_behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            // The sheet view is made visible as it expands.
            notification_detail_screen_bottom_sheet.setVisibility(View.VISIBLE);
        } else {
            bottom_sheet_behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * The permission is checked again rather than read from grantResults, and the pending call is
     * retried by its request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RC_CALL_NINE_ONE_ONE_APP_PERM) {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) ==
                    PackageManager.PERMISSION_GRANTED) {
                callOneOneTwo();
            } else {
                HelperClass.snackbar(activity, main_layout, getString(R.string.call_permission_denied));
            }
        } else if (requestCode == RC_CALL_USER_APP_PERM) {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) ==
                    PackageManager.PERMISSION_GRANTED) {
                call(help_seeker_number);
            } else {
                HelperClass.snackbar(activity, main_layout, getString(R.string.call_permission_denied));
            }
        }
    }

    /**
     * Builds a non-cancelable confirmation dialog with a transparent window background so the
     * layout's own shape shows.
     */
    public void showDialog(final Activity activity) {

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so a back press or an outside touch cannot close it; the user must pick
        // No or OK.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_confirm_to_call);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        FrameLayout mDialogNo = (FrameLayout) dialog.findViewById(R.id.frmNo);
        // if button is clicked, close the custom dialog
        mDialogNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The snackbar is shown on this screen's main layout, not in the dialog.
                HelperClass.snackbar(activity, main_layout, getString(R.string.canceled));
            }
        });
        FrameLayout mDialogOk = (FrameLayout) dialog.findViewById(R.id.frmOk);
        // if button is clicked, close the custom dialog and call the help seeker
        mDialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before dialing, so it is gone when the call screen opens.
                dialog.cancel();
                call(help_seeker_number);
            }
        });

        dialog.show();
    }

    /**
     * Toggles playback of the recording URL: the first call creates, prepares and starts a new
     * player, the next stops and releases it.
     */
    public void playRecording() {
        Log.d("whatwePlay", "playRecording: " + recording);
        try {
            if (!isRecorderPlaying) {
                mPlayer = new MediaPlayer();
                // prepare runs synchronously, so a remote URL blocks the calling thread until it
                // is ready; an IOException leaves isRecorderPlaying false.
                mPlayer.setDataSource(recording);
                mPlayer.prepare();
                mPlayer.start();
                isRecorderPlaying = true;
            } else {
                isRecorderPlaying = false;
                mPlayer.stop();
                mPlayer.release();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Back first collapses an expanded bottom sheet; only when the sheet is not expanded does it
     * leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (bottom_sheet_behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottom_sheet_behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            super.onBackPressed();
            // Stops and releases a playing recording before the screen goes, so audio does not
            // keep playing.
            if (isRecorderPlaying) {
                isRecorderPlaying = false;
                mPlayer.stop();
                mPlayer.release();
            }
            finish();
        }
    }

    /**
     * Pointer capture changes are ignored; the body is empty.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
