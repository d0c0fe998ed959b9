/*
 * Shows one emergency alert to an officer and lets them act on it. init reads the "from" and
 * "emergency_alert_id" extras, starts the map load and an alert-details request, and picks which
 * action buttons to show. The details response fills the views and the chat and call fields, then
 * builds a map marker and an evidence list. The map and the response both arrive asynchronously
 * and share the googleMap and emergencyMarker fields, so whichever callback runs second draws the
 * marker. Calls need CALL_PHONE; when it is missing, onRequestPermissionsResult retries the call
 * once the permission is granted. Confirming a rescue broadcasts, switches the home screen's pager
 * and closes this screen, while the report buttons open SubmitReportDialog.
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
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmetec.npf.R;
import com.talmetec.npf.activities.officer_screens.PoliceHomeScreen;
import com.talmetec.npf.adapters.officer_adapters.NotificationDetailScreenEvidenceAdapter;
import com.talmetec.npf.classes.ApiServices;
import com.talmetec.npf.classes.AppBaseActivity;
import com.talmetec.npf.classes.Constants;
import com.talmetec.npf.classes.HelperClass;
import com.talmetec.npf.dialog.SubmitReportDialog;
import com.talmetec.npf.interfaces.ApiInterface;
import com.talmetec.npf.model.confirm_rescue.ConfirmRescueModel;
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
 * Acts as its own click listener and map callback: onClick dispatches on view id, and onMapReady
 * receives the map from the fragment set up in init.
 */
public class NotificationDetailScreen extends AppBaseActivity implements View.OnClickListener, OnMapReadyCallback {
    private Activity activity;
    private ImageView navigation, message, call_in_emergency_person, one_one_two;
    private ViewGroup main_layout, back_icon;
    private TextView case_id, what_happned, people_in_need, emergency_time, mobile_battery_level, emergency_location, name, help_seeker_name, help_seeker_dob, help_seeker_email, help_seeker_gender, help_seeker_hospital_name, help_seeker_nhis, help_seeker_allergies, help_seeker_medicine, help_seeker_vital_info, help_seeker_blood_group;
    private Button confirm_rescue_button, incompleted_button, completed_button;
    private CircleImageView image;
    /**
     * Request code for the CALL_PHONE request made by callOneOneTwo; onRequestPermissionsResult
     * matches it to dial 112 again.
     */
    private static final int RC_CALL_NINE_ONE_ONE_APP_PERM = 911;
    /**
     * Request code for the CALL_PHONE request made by call. It must differ from the one above so
     * the result handler knows which call to retry.
     */
    private static final int RC_CALL_USER_APP_PERM = 811;
    /**
     * Rebuilt by callOneOneTwo and call on each use, and started only once CALL_PHONE is held.
     */
    private Intent callIntent;
    /**
     * Null until onMapReady runs; the details callback checks it to decide whether to draw the
     * marker itself.
     */
    private GoogleMap googleMap;
    /**
     * Null until a details response succeeds; onMapReady checks it, so the marker appears
     * whichever callback comes second.
     */
    private MarkerOptions emergencyMarker;
    private RecyclerView recycler_attached_files;
    /**
     * emergency_alert_id comes from the intent and is reused for the details body, the rescue
     * confirmation and, parsed as an int, the report dialog; emergencyAddress feeds the navigation
     * button.
     */
    private String emergencyAddress, emergency_alert_id, user_case_id;
    /**
     * Help-seeker data set by the details response and passed as extras to ChatScreen; recording
     * holds the source that playRecording hands to MediaPlayer.
     */
    private String second_person_mobile, second_person_name, second_person_image, from,recording;
    private int second_person_id;
    /**
     * Set only by a successful details response; onMapReady unboxes them only when emergencyMarker
     * is set, and that happens after both are assigned.
     */
    private Double emergencyLat, emergencyLng;
    private BottomSheetBehavior bottom_sheet_behavior;
    private ViewGroup notification_detail_screen_bottom_sheet;
    private List<EmergencyEvidenceFromServer> emergencyEvidenceList;
    private MediaPlayer mPlayer;
    /**
     * True from a successful start until the player is stopped and released; playRecording and
     * onBackPressed both read it.
     */
    private boolean isRecorderPlaying=false;
    /**
     * Country code joined with the mobile number. It stays empty until details load, and it is the
     * number dialled by the confirm dialog and by the permission retry.
     */
    private String   help_seeker_phone="";

    private   String TAG = "NotificationDetailScreenTj";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, since init looks up every view and the map fragment
        // by id.
        setContentView(R.layout.activity_notification_detail_screen);

        init();
    }

    /**
     * Binds views, starts the map load and the details request, then sets button visibility from
     * the "from" extra. Because both loads are asynchronous, their callbacks can arrive in either
     * order after this returns.
     */
    private void init() {
        activity = NotificationDetailScreen.this;

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // Asynchronous; onMapReady is called later with the map.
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
        // Horizontal strip of evidence items. Turning nested scrolling off keeps the list from
        // passing its scroll to an enclosing scrolling parent.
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
        // Drives openCloseBottomSheet and the back handling. BottomSheetBehavior.from needs this
        // view's layout params to come from a CoordinatorLayout.
        bottom_sheet_behavior = BottomSheetBehavior.from(notification_detail_screen_bottom_sheet);

        Intent intent = getIntent();
        // Names the list the case was opened from, and selects which action buttons appear below.
        from = intent.getStringExtra("from");
        emergency_alert_id = intent.getStringExtra("emergency_alert_id");

        JsonObject object = new JsonObject();
        // The id is sent as a JSON string field, since the extra is read as a string.
        object.addProperty("emergency_alert_id", emergency_alert_id);
        Log.d(TAG, "Emergecy alert id: " +emergency_alert_id);
        // Only starts the request. The views it fills are still at their layout defaults when init
        // returns.
        getEmergencyAlertDetails("Bearer " + HelperClass.getAuthToken(activity), object);

        if (from.equals(Constants.TODO)) {
            confirm_rescue_button.setVisibility(View.VISIBLE);
            completed_button.setVisibility(View.GONE);
            incompleted_button.setVisibility(View.GONE);
        } else if (from.equals(Constants.INPROGRESS)) {
            confirm_rescue_button.setVisibility(View.GONE);
            completed_button.setVisibility(View.VISIBLE);
            incompleted_button.setVisibility(View.VISIBLE);
        } else if (from.equals(Constants.INCOMPLETED)) {
            confirm_rescue_button.setVisibility(View.GONE);
            completed_button.setVisibility(View.GONE);
            incompleted_button.setVisibility(View.GONE);
        } else if (from.equals(Constants.COMPLETED)) {
            confirm_rescue_button.setVisibility(View.GONE);
            completed_button.setVisibility(View.GONE);
            incompleted_button.setVisibility(View.GONE);
        } else if (from.equals(Constants.NOTIFICATION)) {
            confirm_rescue_button.setVisibility(View.GONE);
            completed_button.setVisibility(View.GONE);
            incompleted_button.setVisibility(View.GONE);
        } else if (from.equals(Constants.SEARCH_CASE)) {
            confirm_rescue_button.setVisibility(View.GONE);
            completed_button.setVisibility(View.GONE);
            incompleted_button.setVisibility(View.GONE);
        }

        // Every control routes to onClick in this activity.
        back_icon.setOnClickListener(this);
        one_one_two.setOnClickListener(this);
        call_in_emergency_person.setOnClickListener(this);
        navigation.setOnClickListener(this);
        message.setOnClickListener(this);
        confirm_rescue_button.setOnClickListener(this);
        completed_button.setOnClickListener(this);
        incompleted_button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Compares against the ids of the bound views, so each branch maps one control to its
        // action.
        int id = v.getId();
        if (id == back_icon.getId()) {
            onBackPressed();
        } else if (id == one_one_two.getId()) {
            callOneOneTwo();
        } else if (id == call_in_emergency_person.getId()) {
            // Asks for confirmation in a dialog before calling the help seeker.
            showDialog(activity);
        } else if (id == navigation.getId()) {
            // Sends coordinates as strings together with the address taken from the details
            // response.
            HelperClass.openGoogleMap(String.valueOf(emergencyLat), String.valueOf(emergencyLng), emergencyAddress, activity);
        } else if (id == message.getId()) {
            // Opens a chat with the help seeker, using the person fields filled by
            // getEmergencyAlertDetails.
            Intent intent = new Intent(activity, ChatScreen.class);
            intent.putExtra("second_person_id", second_person_id);
            intent.putExtra("second_person_name", second_person_name);
            intent.putExtra("second_person_number", second_person_mobile);
            intent.putExtra("second_person_image", second_person_image);
            activity.startActivity(intent);
        } else if (id == confirm_rescue_button.getId()) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("emergency_alert_id", emergency_alert_id);
            // The officer id is stored as a string and sent as a JSON number; Integer.valueOf
            // throws NumberFormatException on a non-numeric value.
            jsonObject.addProperty("police_officer_id", Integer.valueOf(HelperClass.getUserId(activity)));
            confirmRescue("Bearer " + HelperClass.getAuthToken(activity), jsonObject);
        } else if (id == completed_button.getId()) {

            // Both report buttons open the same dialog, which differs only in the action string;
            // this activity is passed so the dialog can reach back into it.
            openSubmitReportDialog(activity, "CASE_COMPLETED", Integer.parseInt(emergency_alert_id), this);
        } else if (id == incompleted_button.getId()) {
            openSubmitReportDialog(activity, "CASE_INCOMPLETED", Integer.parseInt(emergency_alert_id), this);
        }
    }

    /**
     * Posts the alert id and shows a loader while waiting. On success it copies the result into
     * fields and views, then builds the marker and the evidence list. With no network it only
     * shows a snackbar.
     */
    private void getEmergencyAlertDetails(String auth_token, JsonObject emergency_alert_id) {
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity);
            Log.d(TAG, "Auth token: " +auth_token);
            ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
            final Call<GetAmergencyAlertDetailModel> call = apiInterface.getEmergencyAlertDetails(auth_token, emergency_alert_id);
            call.enqueue(new Callback<GetAmergencyAlertDetailModel>() {
                @Override
                public void onResponse(Call<GetAmergencyAlertDetailModel> call, Response<GetAmergencyAlertDetailModel> response) {
                    // A 401 hands off to HelperClass.emergencyLogOut before any body is read.
                    if (response.code() == 401) {
                        HelperClass.emergencyLogOut(activity);
                    } else {
                        try {
                            // Hidden before the body is read, so an exception while filling views
                            // below still removes the loader.
                            HelperClass.hideLoader();
                            // When success is false nothing is filled. Any exception in this
                            // block, such as a null body or an unparsable coordinate, is caught
                            // and logged, and every step after the failing line is skipped.
                            if (response.body().getSuccess()) {
                                Result get_emergency_alert_detail = response.body().getResult();
                                user_case_id = get_emergency_alert_detail.getUnique_code();
                                second_person_id = get_emergency_alert_detail.getUser_id();
                                second_person_name = get_emergency_alert_detail.getName() + " " + get_emergency_alert_detail.getSurname();
                                // Joined with no separator: for example, country code "91" and
                                // number "12345" give "9112345".
                                second_person_mobile = get_emergency_alert_detail.getCountry_code() + get_emergency_alert_detail.getMobile_number();
                                help_seeker_phone =get_emergency_alert_detail.getCountry_code() + get_emergency_alert_detail.getMobile_number();
                                second_person_image = get_emergency_alert_detail.getProfile_pic();
                                // Loads the profile picture into the circular image at 150 by 150.
                                HelperClass.setImage(second_person_image, image, activity, 150, 150);
                                what_happned.setText(get_emergency_alert_detail.getTypes_of_problem());
                                people_in_need.setText(get_emergency_alert_detail.getPerson_count());
                                emergency_time.setText(get_emergency_alert_detail.getCreated_at());
                                emergency_location.setText(get_emergency_alert_detail.getCurrent_address());
                                mobile_battery_level.setText(get_emergency_alert_detail.getBattery_label());
                                case_id.setText(get_emergency_alert_detail.getUnique_code());
                                name.setText(get_emergency_alert_detail.getName() + " " + get_emergency_alert_detail.getSurname());
                                help_seeker_name.setText(get_emergency_alert_detail.getName() + " " + get_emergency_alert_detail.getSurname());
                                help_seeker_dob.setText(get_emergency_alert_detail.getDob());
                                help_seeker_email.setText(get_emergency_alert_detail.getEmail());


                                // Codes map 2 to Male, 3 to Female and 1 to Other; any other value
                                // leaves the text as the layout set it.
                                if (get_emergency_alert_detail.getGender() == 2) {
                                    help_seeker_gender.setText("Male");
                                }else if (get_emergency_alert_detail.getGender() == 3) {
                                    help_seeker_gender.setText("Female");
                                }else if (get_emergency_alert_detail.getGender() == 1) {
                                    help_seeker_gender.setText("Other");
                                }

                                // Coordinates arrive as strings. Double.parseDouble throws on an
                                // empty or non-numeric value, which jumps to the catch and skips
                                // the marker, the medical fields and the evidence list.
                                emergencyLat = Double.parseDouble(get_emergency_alert_detail.getLatitude());
                                emergencyLng = Double.parseDouble(get_emergency_alert_detail.getLongitude());
                                emergencyAddress = get_emergency_alert_detail.getAddress();
                                LatLng emergencyLocation = new LatLng(emergencyLat, emergencyLng);
                                // At zoom 13 the camera shows the surrounding area. The 0.5/1
                                // anchor puts the bottom centre of the marker icon on the point,
                                // so the pin's tip marks the location.
                                // Kept for onMapReady when the map is not ready yet.
                                emergencyMarker = new MarkerOptions()
                                        .position(emergencyLocation)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker))
                                        .title(get_emergency_alert_detail.getName())
                                        .snippet(get_emergency_alert_detail.getAddress())
                                        .anchor(0.5f, 1);
                                // Draws now only if onMapReady already ran; otherwise onMapReady
                                // draws the saved marker.
                                if (googleMap != null) {
                                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(emergencyLocation, 13));
                                    googleMap.addMarker(emergencyMarker);
                                }

                                // Kept for playRecording, which passes it to
                                // MediaPlayer.setDataSource.
                                recording = get_emergency_alert_detail.getRecording();

                                help_seeker_hospital_name.setText(get_emergency_alert_detail.getHospital_name());
                                help_seeker_nhis.setText(get_emergency_alert_detail.getNhis_number());
                                help_seeker_allergies.setText(get_emergency_alert_detail.getAllergy());
                                help_seeker_medicine.setText(get_emergency_alert_detail.getMedicine());
                                help_seeker_blood_group.setText(get_emergency_alert_detail.getBlood_group());
                                help_seeker_vital_info.setText(get_emergency_alert_detail.getVital_info());
                                // A new list is built for each successful response, so entries are
                                // not appended twice.
                                emergencyEvidenceList = new ArrayList<>();

                                // Each server file becomes an IMAGE entry that copies the file's
                                // id, alert id and file value.
                                for (int i = 0; i < get_emergency_alert_detail.getFiles().size();i++) {
                                    EmergencyEvidenceFromServer emergencyEvidenceFromServer = new EmergencyEvidenceFromServer();
                                    emergencyEvidenceFromServer.setId(get_emergency_alert_detail.getFiles().get(i).getId());
                                    emergencyEvidenceFromServer.setEm_alert_id(get_emergency_alert_detail.getFiles().get(i).getEm_alert_id());
                                    emergencyEvidenceFromServer.setFile(get_emergency_alert_detail.getFiles().get(i).getFile());
                                    emergencyEvidenceFromServer.setType("IMAGE");
                                    emergencyEvidenceList.add(emergencyEvidenceFromServer);
                                }


                                // A non-empty recording adds one AUDIO entry after the images,
                                // with id 0 and the alert's ea_id.
                                if (!get_emergency_alert_detail.getRecording().isEmpty()){
                                    EmergencyEvidenceFromServer emergencyEvidenceFromServer = new EmergencyEvidenceFromServer();
                                    emergencyEvidenceFromServer.setId(0);
                                    emergencyEvidenceFromServer.setEm_alert_id(get_emergency_alert_detail.getEa_id());
                                    emergencyEvidenceFromServer.setFile(get_emergency_alert_detail.getRecording());
                                    emergencyEvidenceFromServer.setType("AUDIO");
                                    emergencyEvidenceList.add(emergencyEvidenceFromServer);
                                }

                                // The adapter gets the combined list: for example, two files plus
                                // a recording give three items, two IMAGE entries followed by one
                                // AUDIO entry.
                                recycler_attached_files.setAdapter(new NotificationDetailScreenEvidenceAdapter(activity, emergencyEvidenceList));
                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<GetAmergencyAlertDetailModel> call, Throwable t) {
                    // On a transport failure only the loader is hidden, and the views keep their
                    // layout defaults.
                    HelperClass.hideLoader();
                    t.printStackTrace();
                }
            });
        } else {
            // No request is made while offline.
            HelperClass.snackbar(activity, main_layout, getString(R.string.check_internet_connection));
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style));
        // The details may have arrived first; their marker is placed now.
        if (emergencyMarker != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(emergencyLat, emergencyLng), 13));
            googleMap.addMarker(emergencyMarker);
        }
        // Returns early when neither fine nor coarse location is granted, because
        // setMyLocationEnabled needs one of them.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        googleMap.setMyLocationEnabled(true);
    }

    /**
     * Builds an ACTION_CALL intent for 112 and starts it at once if CALL_PHONE is granted.
     * Otherwise it asks for the permission, and onRequestPermissionsResult calls this method again
     * after a grant.
     */
    private void callOneOneTwo() {
        callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:112"));

        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            String[] perms = {Manifest.permission.CALL_PHONE};
            // EasyPermissions uses this rationale text when the user has refused before.
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_call_app), RC_CALL_NINE_ONE_ONE_APP_PERM, perms);
        } else {
            activity.startActivity(callIntent);
        }
    }

    /**
     * Follows the same flow as callOneOneTwo for the given number, under RC_CALL_USER_APP_PERM.
     * The retry after a grant dials help_seeker_phone, not this argument.
     */
    private void call(String mobileNumber) {
        callIntent = new Intent(Intent.ACTION_CALL);
        // Before details load the number is empty, so the URI is just "tel:".
        callIntent.setData(Uri.parse("tel:" + mobileNumber));
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            String[] perms = {Manifest.permission.CALL_PHONE};
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_call_app), RC_CALL_USER_APP_PERM, perms);

        } else {
            activity.startActivity(callIntent);
        }
    }

    /**
     * Any state other than expanded becomes expanded, and the sheet view is made visible. An
     * expanded sheet is collapsed, and its view stays visible.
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reads the current permission state instead of grantResults, then retries the matching
        // call or shows a denial snackbar.
        if (requestCode == RC_CALL_NINE_ONE_ONE_APP_PERM) {
            if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                callOneOneTwo();
            } else {
                HelperClass.snackbar(activity, main_layout, getString(R.string.call_permission_denied));
            }
        } else if (requestCode == RC_CALL_USER_APP_PERM) {
            if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                call(help_seeker_phone);
            } else {
                HelperClass.snackbar(activity, main_layout, getString(R.string.call_permission_denied));
            }
        }
    }

    /**
     * Builds a confirmation dialog that cannot be cancelled, so back or an outside touch does not
     * close it; only No or OK do.
     */
    public void showDialog(final Activity activity ) {

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_confirm_to_call);
        // A transparent window background lets the layout's own shape show at its edges.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        FrameLayout mDialogNo = dialog.findViewById(R.id.frmNo);
        mDialogNo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // No only dismisses the dialog and reports the cancellation.
                dialog.dismiss();
                HelperClass.snackbar(activity,main_layout,getString(R.string.canceled));
            }
        });

        FrameLayout mDialogOk = dialog.findViewById(R.id.frmOk);
        mDialogOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // OK closes the dialog, then dials the help seeker, asking for CALL_PHONE first if
                // it is not granted.
                dialog.cancel();
                call(help_seeker_phone);
            }
        });

        dialog.show();
    }

    /**
     * Each call toggles playback. When idle, it creates a new MediaPlayer, loads recording,
     * prepares it and starts it. When playing, it stops and releases the player. A new player is
     * made for each play because a released MediaPlayer cannot be reused.
     */
    public void playRecording(){
        Log.d("whatwePlay", "playRecording: "+recording);
        try {
            if (!isRecorderPlaying) {
                mPlayer = new MediaPlayer();
                mPlayer.setDataSource(recording);
                // prepare is synchronous: it blocks the calling thread until the source is ready
                // or throws.
                mPlayer.prepare();
                mPlayer.start();
                // Set only after start returns, so an IOException leaves it false and the next
                // call tries a new player.
                isRecorderPlaying = true;
            } else {
                // Cleared before stop and release, so a later call builds a new player.
                isRecorderPlaying = false;
                mPlayer.stop();
                mPlayer.release();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Back first collapses an expanded sheet. Otherwise it stops and releases a playing recording
     * and closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (bottom_sheet_behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottom_sheet_behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            super.onBackPressed();
            if (isRecorderPlaying){
                isRecorderPlaying = false;
                mPlayer.stop();
                mPlayer.release();
            }
            finish();
        }
    }

    /**
     * Posts the alert and officer ids. On success it broadcasts CONFIRM_RESCUE, moves the home
     * screen's pager to page 1 and closes this screen. On a false success it shows the server
     * message, and offline it shows a snackbar.
     */
    private void confirmRescue(String auth_token, JsonObject jsonObject) {
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity);
            ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
            final Call<ConfirmRescueModel> call = apiInterface.getConfirmRescue(auth_token, jsonObject);
            call.enqueue(new Callback<ConfirmRescueModel>() {
                @Override
                public void onResponse(Call<ConfirmRescueModel> call, Response<ConfirmRescueModel> response) {
                    if (response.code() == 401) {
                        HelperClass.emergencyLogOut(activity);
                    } else {
                        // Hidden before the body is read, so an exception while reading it still
                        // removes the loader.
                        HelperClass.hideLoader();
                        try {
                            if (response.body().getSuccess()) {
                                // A broadcast carrying only the action; receivers registered for
                                // "CONFIRM_RESCUE" get it.
                                Intent intent = new Intent("CONFIRM_RESCUE");
                                activity.sendBroadcast(intent);
                                // Reaches the pager through a static field, so PoliceHomeScreen
                                // must have set it before this runs.
                                PoliceHomeScreen.view_pager.setCurrentItem(1);
                                finish();
                            } else {
                                HelperClass.snackbar(activity, main_layout, response.body().getMessage());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ConfirmRescueModel> call, Throwable t) {
                    t.printStackTrace();
                    HelperClass.hideLoader();
                }
            });
        } else {
            HelperClass.snackbar(activity, main_layout, activity.getString(R.string.check_internet_connection));
        }
    }

    /**
     * Creates the report dialog with the action string and alert id, and passes this screen to it.
     * The slide-up animation and transparent background are set before show so they apply when it
     * appears.
     */
    private void openSubmitReportDialog(Activity activity, String action, int emergency_alert_id, NotificationDetailScreen notificationDetailScreen){
        SubmitReportDialog dialog = new SubmitReportDialog(activity,action, emergency_alert_id, notificationDetailScreen);
        dialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimation_slide_bottom;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }
}
