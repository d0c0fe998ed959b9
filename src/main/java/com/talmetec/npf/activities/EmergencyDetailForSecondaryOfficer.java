/*
 * Shows one emergency alert's details to an officer. init looks up the views, hides the three
 * action buttons and posts the alert id from the launching intent to the server. A successful
 * response fills the text views, builds a list of image files plus an optional audio recording for
 * a horizontal RecyclerView, and builds a map marker. The map and the response arrive
 * asynchronously in either order, so both paths share googleMap and emergencyMarker and each
 * checks whether the other has already happened. The call helpers request CALL_PHONE when it is
 * missing and resume in onRequestPermissionsResult; playRecording toggles a MediaPlayer that
 * onBackPressed also releases.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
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
 * Serves as the click listener for the back and navigation views and as the map's ready callback.
 */
public class EmergencyDetailForSecondaryOfficer extends AppBaseActivity implements View.OnClickListener,
        OnMapReadyCallback {
    /**
     * The same instance as this, set at the start of init; used as the Context for helper calls,
     * including inside the anonymous callbacks.
     */
    private Activity activity;
    private ViewGroup main_layout, notification_detail_screen_bottom_sheet,back_icon;
    private BottomSheetBehavior bottom_sheet_behavior;
    private TextView case_id, what_happned, people_in_need, emergency_time,
            emergency_location, mobile_battery_level, name,
            help_seeker_name, help_seeker_dob, help_seeker_email, help_seeker_gender, help_seeker_hospital_name,
            help_seeker_nhis, help_seeker_allergies, help_seeker_medicine, help_seeker_blood_group, help_seeker_vital_info;
    private Button confirm_rescue_button, incompleted_button, completed_button;
    private ImageView one_one_two, call_in_emergency_person, navigation, message;
    private RecyclerView recycler_attached_files;
    /**
     * Null until onMapReady runs; the response callback only touches the map when this is set.
     */
    private GoogleMap googleMap;
    /**
     * Null until a successful response builds it; onMapReady only adds a marker when this is set.
     */
    private MarkerOptions emergencyMarker;
    private String user_case_id, emergency_alert_id;
    /**
     * Boxed and null until the response parses them; before then String.valueOf in onClick turns
     * them into the text "null".
     */
    private Double emergencyLat, emergencyLng;
    /**
     * help_seeker_number starts as "" in init and becomes country code plus mobile number, e.g.
     * "+1" and "5550100" give "+15550100"; the dialog and the permission retry dial it.
     */
    private String second_person_name, second_person_mobile, help_seeker_number, second_person_image, emergencyAddress;
    private int second_person_id;
    private CircleImageView image;
    private List<EmergencyEvidenceFromServer> emergencyEvidenceList;
    private MediaPlayer mPlayer;
    /**
     * True only between a successful start and the next stop; playRecording and onBackPressed use
     * it to decide whether mPlayer must be stopped and released.
     */
    private boolean isRecorderPlaying = false;
    private String from, recording;
    /**
     * Two distinct request codes tell onRequestPermissionsResult which of the two call helpers to
     * run again once CALL_PHONE is granted.
     */
    private static final int RC_CALL_NINE_ONE_ONE_APP_PERM = 911, RC_CALL_USER_APP_PERM = 811;
    /**
     * Rebuilt by each call helper before use.
     */
    private Intent callIntent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_detail_for_secondary_officer);
        // Runs after setContentView, because every findViewById in init needs the inflated layout.
        init();
    }

    private void init() {
        activity = this;
        help_seeker_number = "";
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Returns at once; onMapReady comes later and may come before or after the details
        // response.
        mapFragment.getMapAsync(this);
        back_icon = findViewById(R.id.back_icon);
        main_layout = findViewById(R.id.main_layout);
        name = findViewById(R.id.name);
        image = findViewById(R.id.image);
        one_one_two = findViewById(R.id.one_one_two);
        call_in_emergency_person = findViewById(R.id.call_in_emergency_person);
        navigation = findViewById(R.id.navigation);
        message = findViewById(R.id.message);
        confirm_rescue_button = findViewById(R.id.confirm_rescue_button);
        incompleted_button = findViewById(R.id.incompleted_button);
        completed_button = findViewById(R.id.completed_button);
        case_id = findViewById(R.id.case_id);
        what_happned = findViewById(R.id.what_happned);
        people_in_need = findViewById(R.id.people_in_need);
        emergency_time = findViewById(R.id.emergency_time);
        emergency_location = findViewById(R.id.emergency_location);
        mobile_battery_level = findViewById(R.id.mobile_battery_level);
        recycler_attached_files = findViewById(R.id.recycler_attached_files);
        recycler_attached_files.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recycler_attached_files.setNestedScrollingEnabled(false);
        help_seeker_name = findViewById(R.id.help_seeker_name);
        help_seeker_dob = findViewById(R.id.help_seeker_dob);
        help_seeker_email = findViewById(R.id.help_seeker_email);
        help_seeker_gender = findViewById(R.id.help_seeker_gender);
        help_seeker_hospital_name = findViewById(R.id.help_seeker_hospital_name);
        help_seeker_nhis = findViewById(R.id.help_seeker_nhis);
        help_seeker_allergies = findViewById(R.id.help_seeker_allergies);
        help_seeker_medicine = findViewById(R.id.help_seeker_medicine);
        help_seeker_blood_group = findViewById(R.id.help_seeker_blood_group);
        help_seeker_vital_info = findViewById(R.id.help_seeker_vital_info);
        notification_detail_screen_bottom_sheet = findViewById(R.id.notification_detail_screen_bottom_sheet);
        // The behavior comes from the sheet view; openCloseBottomSheet and onBackPressed switch it
        // between expanded and collapsed.
        bottom_sheet_behavior = BottomSheetBehavior.from(notification_detail_screen_bottom_sheet);
        Intent intent = getIntent();
        from = intent.getStringExtra("from");
        emergency_alert_id = intent.getStringExtra("emergency_alert_id");
        JsonObject jsonObject = new JsonObject();
        // The body holds one property, e.g. {"emergency_alert_id":"57"}, and the token is sent
        // with a "Bearer " prefix.
        jsonObject.addProperty("emergency_alert_id", emergency_alert_id);
        getEmergencyAlertDetails("Bearer " + HelperClass.getAuthToken(activity), jsonObject);
        // None of the three action buttons is shown on this screen.
        confirm_rescue_button.setVisibility(View.GONE);
        completed_button.setVisibility(View.GONE);
        incompleted_button.setVisibility(View.GONE);
        // Only these two views get this listener, so onClick needs only these two branches.
        back_icon.setOnClickListener(this);
        navigation.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == back_icon.getId()) {
            onBackPressed();
        } else if (id == navigation.getId()) {
            // The coordinates go to the helper as strings, together with the alert's address.
            HelperClass.openGoogleMap(String.valueOf(emergencyLat), String.valueOf(emergencyLng), emergencyAddress, activity);
        }
    }

    /**
     * Returns straight away; the views are filled later on the Retrofit callback. Without a
     * network connection no request is made and only a snackbar appears.
     */
    private void getEmergencyAlertDetails(String auth_token, JsonObject emergency_alert_id) {
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity);
            ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
            Call<GetAmergencyAlertDetailModel> call = apiInterface.getEmergencyAlertDetails(auth_token, emergency_alert_id);
            call.enqueue(new Callback<GetAmergencyAlertDetailModel>() {
                @Override
                public void onResponse(Call<GetAmergencyAlertDetailModel> call,
                                       Response<GetAmergencyAlertDetailModel> response) {
                    // A 401 status means the token was rejected, so the helper logs the user out
                    // instead of reading the body.
                    if (response.code() == 401) {
                        HelperClass.emergencyLogOut(activity);
                    } else {
                        try {
                            HelperClass.hideLoader();
                            // When success is false nothing on the screen changes; a null body
                            // throws here and lands in the catch below.
                            if (response.body().getSuccess()) {
                                Result result = response.body().getResult();

                                user_case_id = result.getUnique_code();
                                second_person_id = result.getUser_id();
                                // Name and surname are joined with one space, e.g. "Ada" and "Lee"
                                // give "Ada Lee".
                                second_person_name = result.getName() + " " + result.getSurname();
                                second_person_mobile = result.getCountry_code() + result.getMobile_number();
                                help_seeker_number = result.getCountry_code() + result.getMobile_number();
                                second_person_image = result.getProfile_pic();
                                HelperClass.setImage(second_person_image, image, activity, 150, 150);
                                what_happned.setText(result.getTypes_of_problem());
                                people_in_need.setText(result.getPerson_count());
                                emergency_time.setText(result.getCreated_at());
                                emergency_location.setText(result.getCurrent_address());
                                mobile_battery_level.setText(result.getBattery_label());
                                case_id.setText(result.getUnique_code());
                                name.setText(result.getName() + " " + result.getSurname());
                                help_seeker_name.setText(result.getName() + " " + result.getSurname());
                                help_seeker_dob.setText(result.getDob());
                                help_seeker_email.setText(result.getEmail());
                                // Gender codes map as 2 to Male, 3 to Female and 1 to Other; any
                                // other value leaves the view's text as it was.
                                if(result.getGender() == 2){
                                    help_seeker_gender.setText("Male");
                                }
                                else if (result.getGender() == 3){
                                    help_seeker_gender.setText("Female");
                                }
                                else if (result.getGender() == 1){
                                    help_seeker_gender.setText("Other");
                                }

                                // A latitude or longitude that does not parse throws here, so the
                                // marker, the medical fields and the evidence list are skipped
                                // while the views set above keep their values.
                                emergencyLat = Double.parseDouble(result.getLatitude());
                                emergencyLng = Double.parseDouble(result.getLongitude());
                                emergencyAddress = result.getAddress();
                                LatLng latLng = new LatLng(emergencyLat, emergencyLng);
                                // Kept for onMapReady when the map is not ready yet.
                                emergencyMarker = new MarkerOptions().
                                        position(latLng).icon(BitmapDescriptorFactory.
                                        fromResource(R.drawable.map_marker)).title(result.getName()).snippet(result.getAddress()).anchor(0.5f, 1); // Anchors the marker on the bottom center
                                // When the map is already ready the camera jumps to the point at
                                // zoom 13; otherwise onMapReady does this later.
                                if (googleMap != null) {
                                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
                                    googleMap.addMarker(emergencyMarker);
                                }

                                // Stored for playRecording, which uses it as the MediaPlayer data
                                // source.
                                recording = result.getRecording();

                                help_seeker_hospital_name.setText(result.getHospital_name());
                                help_seeker_nhis.setText(result.getNhis_number());
                                help_seeker_allergies.setText(result.getAllergy());
                                help_seeker_medicine.setText(result.getMedicine());
                                help_seeker_blood_group.setText(result.getBlood_group());
                                help_seeker_vital_info.setText(result.getVital_info());


                                // A fresh list on each response: every server file comes first as
                                // an image, then at most one audio entry.
                                emergencyEvidenceList = new ArrayList<>();
                                for (int i = 0; i < result.getFiles().size(); i++) {
                                    EmergencyEvidenceFromServer emergencyEvidenceFromServer = new EmergencyEvidenceFromServer();
                                    emergencyEvidenceFromServer.setId(result.getFiles().get(i).getId());
                                    emergencyEvidenceFromServer.setEm_alert_id(result.getFiles().get(i).getEm_alert_id());
                                    emergencyEvidenceFromServer.setFile(result.getFiles().get(i).getFile());
                                    // Every server file is tagged as an image whatever its
                                    // content.
                                    emergencyEvidenceFromServer.setType("IMAGE");
                                    emergencyEvidenceList.add(emergencyEvidenceFromServer);
                                }

                                // An empty recording string adds no audio entry.
                                if (!result.getRecording().isEmpty()) {
                                    EmergencyEvidenceFromServer emergencyEvidenceFromServer = new EmergencyEvidenceFromServer();
                                    // The audio entry takes id 0 and the alert's own ea_id rather
                                    // than a file row's values.
                                    emergencyEvidenceFromServer.setId(0);
                                    emergencyEvidenceFromServer.setEm_alert_id(result.getEa_id());
                                    emergencyEvidenceFromServer.setFile(result.getRecording());
                                    emergencyEvidenceFromServer.setType("AUDIO");
                                    emergencyEvidenceList.add(emergencyEvidenceFromServer);
                                }

                                // A new adapter replaces any earlier one, so the list shows only
                                // this response's evidence.
                                recycler_attached_files.setAdapter(new NotificationDetailScreenEvidenceAdapter(activity, emergencyEvidenceList));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<GetAmergencyAlertDetailModel> call, Throwable t) {
                    HelperClass.hideLoader();
                    t.printStackTrace();
                }
            });
        } else {
            // The snackbar is anchored on main_layout.
            HelperClass.snackbar(activity, main_layout, getString(R.string.check_internet_connection));
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style));
        // The details may have arrived first; their marker is placed now.
        if (emergencyMarker != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(emergencyLat, emergencyLng), 13));
            googleMap.addMarker(emergencyMarker);
        }
        // The my-location layer needs either fine or coarse location; without both it stays off,
        // but the marker added above is still shown.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        googleMap.setMyLocationEnabled(true);
    }

    /**
     * ACTION_CALL dials directly and needs CALL_PHONE. Without it the permission is requested with
     * RC_CALL_NINE_ONE_ONE_APP_PERM, and a grant leads onRequestPermissionsResult to call this
     * method again.
     */
    private void callOneOneTwo() {
        callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:112"));
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            String[] perms = {Manifest.permission.CALL_PHONE};
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_call_app), RC_CALL_NINE_ONE_ONE_APP_PERM, perms);
        } else {
            activity.startActivity(callIntent);
        }
    }

    /**
     * Same flow as callOneOneTwo with RC_CALL_USER_APP_PERM, but the retry after a grant calls
     * call(help_seeker_number), so the number must also be held in that field.
     */
    private void call(String mobileNumber) {
        callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + mobileNumber));
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            String[] perms = {Manifest.permission.CALL_PHONE};
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_call_app), RC_CALL_USER_APP_PERM, perms);
        } else {
            activity.startActivity(callIntent);
        }
    }

    /**
     * Any state other than expanded, such as collapsed or dragging, expands the sheet and makes it
     * visible; an expanded sheet collapses.
     */
    public void openCloseBottomSheet() {
        if (bottom_sheet_behavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            bottom_sheet_behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            notification_detail_screen_bottom_sheet.setVisibility(View.VISIBLE);
        } else {
            bottom_sheet_behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission is checked again instead of reading grantResults, so a grant made in
        // settings in the meantime also counts.
        if (requestCode == RC_CALL_NINE_ONE_ONE_APP_PERM) {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                callOneOneTwo();
            } else {
                HelperClass.snackbar(activity, main_layout, getString(R.string.call_permission_denied));
            }
        } else if (requestCode == RC_CALL_USER_APP_PERM) {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                call(help_seeker_number);
            } else {
                HelperClass.snackbar(activity, main_layout, getString(R.string.call_permission_denied));
            }
        }
    }

    /**
     * The dialog can't be cancelled by back or an outside tap, so only its two buttons close it.
     * The activity parameter hides the field of the same name inside this method.
     */
    public void showDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_confirm_to_call);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        FrameLayout mDialogNo = dialog.findViewById(R.id.frmNo);
        mDialogNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Choosing No only closes the dialog and shows a canceled message.
                HelperClass.snackbar(activity, main_layout,getString(R.string.canceled));
            }
        });
        FrameLayout mDialogOk = dialog.findViewById(R.id.frmOk);
        mDialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                // Choosing Ok closes the dialog and dials the help seeker through call, which may
                // first ask for CALL_PHONE.
                call(help_seeker_number);
            }
        });
        dialog.show();
    }

    /**
     * Acts as a toggle. The first call creates a new player, prepares it synchronously on the
     * calling thread and starts it; the next call stops and releases it, so a third call starts a
     * fresh player. An IOException is printed and the flag stays false.
     */
    public void playRecording() {
        try {
            if (!isRecorderPlaying) {
                mPlayer = new MediaPlayer();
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
     * The first back press only collapses an expanded sheet. Otherwise the activity closes and a
     * playing recording is stopped and released so that audio does not outlive the screen.
     */
    @Override
    public void onBackPressed() {
        if (bottom_sheet_behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottom_sheet_behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            super.onBackPressed();
            if(isRecorderPlaying){
                isRecorderPlaying = false;
                mPlayer.stop();
                mPlayer.release();
            }
            finish();
        }
    }
}
