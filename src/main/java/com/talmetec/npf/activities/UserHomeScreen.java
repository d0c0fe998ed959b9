/*
 * Runs the signed-in user's main screen: a four-page ViewPager with matching toggle tabs, a bottom
 * sheet for uploading a photo or short video, and a location pipeline. onCreate sets the layout
 * and calls checkLocationService, which runs init once location and phone-state permissions are
 * held and GPS is on. init starts LocationService, looks up every view, registers broadcast
 * receivers and builds the pager, so those fields stay null until it runs. Picked or captured
 * media come back through onActivityResult, are wrapped as multipart parts and posted by
 * sendImage. Coordinates broadcast by LocationService are saved through HelperClass and posted to
 * the server, and onResume reverse-geocodes the saved position and asks the server whether service
 * is offered there.
 */
package com.talmetec.npf.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talmetec.npf.R;
import com.talmetec.npf.classes.ApiServices;
import com.talmetec.npf.classes.AppBaseActivity;
import com.talmetec.npf.classes.CustomPhoneStateListener;
import com.talmetec.npf.classes.HelperClass;
import com.talmetec.npf.classes.ImageUtils;
import com.talmetec.npf.fragments.AllMessagesFragment;
import com.talmetec.npf.fragments.IceContactFragment;
import com.talmetec.npf.fragments.ProfileFragment;
import com.talmetec.npf.fragments.UserHomeFragment;
import com.talmetec.npf.interfaces.ApiInterface;
import com.talmetec.npf.model.check_service_status_model.CheckServiceStatusModel;
import com.talmetec.npf.model.evidence_local_media_model.EvidenceLocalMediaModel;
import com.talmetec.npf.model.notification_count_model.GetNotificationCountModel;
import com.talmetec.npf.model.share_media_model.ShareMediaModel;
import com.talmetec.npf.model.update_user_latlng_model.UpdateUserLatLngModel;
import com.talmetec.npf.services.LocationService;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles its own clicks and EasyPermissions callbacks. Most permission outcomes are acted on in
 * onRequestPermissionsResult, which re-runs the action that asked for the permission.
 * onPermissionsDenied only reacts to the location request code.
 */
public class UserHomeScreen extends AppBaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    private Activity activity;
    public ViewGroup main_layout, cameraicon_layout, share_image, homeicon_layout, ice_peopleicon_layout, profileicon_layout, share_video;
    private ViewGroup navigation_icon, notification_icon;
    private ToggleButton home_toggle, message_toggle, ice_people_toggle, profile_toggle;
    public ImageView close_attachment_for_chat_bottom_sheet;
    /**
     * Static, so it holds the behaviour of whichever instance last ran init. openCloseBottomSheet
     * reads and changes its state.
     */
    public static BottomSheetBehavior chatBottomSheet;
    public ViewGroup attachment_sheet;
    /**
     * Set by the first back press and cleared by a Runnable two seconds later, so only a second
     * press inside that window leaves for the home screen.
     */
    public Boolean doubleBackToExitPressedOnce = false;
    private TextView total_unseen_notifications;
    /**
     * Last unread count from the server. It decides whether the badge is hidden, shows the number,
     * or shows "9+".
     */
    private int unseen_count;
    private ViewPager view_pager;
    /**
     * update_latlng_credentials is one object reused for every location broadcast, and addProperty
     * overwrites its four keys each time. user_id_json_object is the body of the
     * notification-count request.
     */
    private JsonObject update_latlng_credentials, user_id_json_object;
    /**
     * Stays null until init runs. The same Intent is used to start and to stop LocationService.
     */
    public Intent get_current_location_service;
    /**
     * Set once the enable-GPS dialog has been shown, and nothing here clears it. After that,
     * onResume skips its GPS and accuracy checks.
     */
    private boolean show_location_permission_dialog = false;
    /**
     * Guards startService in init so the service is started only while this is false.
     * updateLatLngToServer and onDestroy clear it or act on it.
     */
    public boolean update_latlng_service_running = false;
    /**
     * True only after checkLocationService finds the permissions granted and GPS on. onResume and
     * the delayed notification fetch both depend on it.
     */
    private boolean have_required_permission = false;
    /**
     * Filled from the launching Intent's extras in init. Both stay empty when the Intent carries
     * no extras.
     */
    public String from = "", message = "";
    private String imagePath = "";
    String Image = "Image";
    String Video = "Video";
    /**
     * Holds the most recently built upload part. Each media branch of onActivityResult overwrites
     * it before calling sendImage.
     */
    private MultipartBody.Part  image_registerbody = null;
    public String TAG = "UserHomeScreenTj";
    /**
     * Request codes that pair each startActivityForResult or permission request with its branch in
     * onActivityResult or onRequestPermissionsResult. The values are all distinct. VIDEO_LENGTH is
     * passed to the camera as its recording limit in seconds.
     */
    protected static final int CAMERA_REQUEST = 122, GALLERY_REQUEST = 123,STORAGE_PERMISSION_FOR_VIDEO_CODE=112,CAMERA_PERMISSION_CODE = 124, RC_CAMERA_APP_PERM_FOR_VIDEO=110,GALLERY_FOR_VIDEO_REQUEST = 111,OPEN_CAMERA_FOR_VIDEO=129,STORAGE_PERMISSION_CODE = 121,VIDEO_LENGTH=20;
    /**
     * The MediaStore row created in takeImage for the camera to write into. It must still be set
     * when the CAMERA_REQUEST result arrives, because that branch loads the bitmap from it.
     */
    private Uri imageUri;
    /**
     * checkingServiceStatus stops a second status request while one is in flight. askedLocation
     * records that a permission result has already come back. chooseAccuracyDialogVisible stops
     * the accuracy dialog from stacking on repeated resumes.
     */
    private boolean checkingServiceStatus = false, askedLocation = false, chooseAccuracyDialogVisible = false;
    private PlacesClient placesClient;
private static final int RC_LOCATION_APP_PERM = 127;
    /**
     * All three permissions must be granted together. Phone state is checked alongside the two
     * location permissions.
     */
    private String[] location_perms = {Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE};
/**
 * Gallery images are inserted at index 0, so the newest pick comes first.
 */
public ArrayList<EvidenceLocalMediaModel> evidence_path;
private ArrayList<EvidenceLocalMediaModel> evidence_image_path;

private int i;
    /**
     * Registered for signal-strength updates in init and switched to LISTEN_NONE in onDestroy.
     */
    private TelephonyManager tManager;
    private CustomPhoneStateListener phoneStateListener;


    /**
     * The layout must be inflated before checkLocationService, because the init it may call looks
     * up views by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_home_screen);

        checkLocationService();
    }

    /**
     * Three outcomes. With permissions and GPS on it initialises the screen, refreshes the
     * location and listens for LocationService broadcasts. With permissions but GPS off it shows
     * the enable-GPS dialog. Without permissions it either requests them or, once a result has
     * already come back, points the user to Settings. Every path except the first leaves
     * have_required_permission false, which makes onResume call this method again.
     */
    private void checkLocationService(){
        if (EasyPermissions.hasPermissions(this, location_perms)) {
            if (HelperClass.isGPSEnabled(getApplicationContext())) {
                init();
                have_required_permission = true;
                updateCurrentLocation();
                // Registered after updateCurrentLocation so that coordinates from the service
                // started in init reach currentLatLnBbroadcastReceiver. Each pass through this
                // branch registers it again.
                registerReceiver(currentLatLnBbroadcastReceiver, new IntentFilter(LocationService.str_receiver));
            } else {
                have_required_permission = false;
                enableGPSLocation();
            }
        } else {
            // Ask one more time now
            if (askedLocation) {
                HelperClass.remindToGiveLocationPermission(this, getString(R.string.allow_location_and_telephone_from_settings));
            } else {
                EasyPermissions.requestPermissions(this, getString(R.string.rationale_record_app_location), RC_LOCATION_APP_PERM, location_perms);
            }
            have_required_permission = false;
        }
    }


    /**
     * Sets up all state the rest of the class reads: the activity reference, the LocationService
     * intent, views, extras, receivers, request bodies, the pager and the phone listener. It can
     * run more than once, either from repeated checkLocationService passes or from the Ignore
     * button in the permission dialog.
     */
    private void init() {
        activity = this;

        get_current_location_service = new Intent(getApplicationContext(), LocationService.class);
        // A non-zero alert id starts the service with whatever notify_interval it already has.
        // Otherwise notify_interval is set to 300000 before starting. Both branches skip the start
        // while update_latlng_service_running is true.
        if (HelperClass.getCurrentAlertId(activity) != 0) {
            if (!update_latlng_service_running) {
                startService(get_current_location_service);
                update_latlng_service_running = true;
            }
        } else {
            if (!update_latlng_service_running) {
                LocationService.notify_interval = 300000;
                startService(get_current_location_service);
                update_latlng_service_running = true;
            }
        }
        // Fresh lists on every init, so any recorded evidence entries are dropped if init runs
        // again.
        evidence_path = new ArrayList<EvidenceLocalMediaModel>();
        evidence_image_path = new ArrayList<EvidenceLocalMediaModel>();
        main_layout = findViewById(R.id.main_layout);
        navigation_icon = findViewById(R.id.navigation_icon);
        notification_icon = findViewById(R.id.notification_icon);
        home_toggle = findViewById(R.id.home_toggle);
        message_toggle= findViewById(R.id.message_toggle);
        ice_people_toggle= findViewById(R.id.ice_people_toggle);
        profile_toggle= findViewById(R.id.profile_toggle);
        homeicon_layout = findViewById(R.id.homeicon_layout);
        total_unseen_notifications = findViewById(R.id.total_unseen_notifications);
        share_image = findViewById(R.id.share_image);
        share_video = findViewById(R.id.share_video);
        close_attachment_for_chat_bottom_sheet = findViewById(R.id.close_attachment_for_chat_bottom_sheet);
        attachment_sheet = findViewById(R.id.attachment_bottom_sheet);
        // BottomSheetBehavior.from throws IllegalArgumentException unless attachment_sheet is a
        // direct child of a CoordinatorLayout with a bottom-sheet behaviour.
        chatBottomSheet = BottomSheetBehavior.from(attachment_sheet);
        cameraicon_layout = findViewById(R.id.cameraicon_layout);
        ice_peopleicon_layout = findViewById(R.id.ice_peopleicon_layout);
        profileicon_layout = findViewById(R.id.profileicon_layout);
        // Writes device build properties to the log under the literal tag "TAG", not the TAG
        // field.
        Log.i("TAG", "SERIAL: " + Build.SERIAL);
        Log.i("TAG", "MODEL: " + Build.MODEL);
        Log.i("TAG", "ID: " + Build.ID);
        Log.i("TAG", "Manufacture: " + Build.MANUFACTURER);
        Log.i("TAG", "brand: " + Build.BRAND);
        Log.i("TAG", "type: " + Build.TYPE);
        Log.i("TAG", "user: " + Build.USER);
        Log.i("TAG", "BASE: " + Build.VERSION_CODES.BASE);
        Log.i("TAG", "INCREMENTAL " + Build.VERSION.INCREMENTAL);
        Log.i("TAG", "SDK  " + Build.VERSION.SDK);
        Log.i("TAG", "BOARD: " + Build.BOARD);
        Log.i("TAG", "BRAND " + Build.BRAND);
        Log.i("TAG", "HOST " + Build.HOST);
        Log.i("TAG", "FINGERPRINT: " + Build.FINGERPRINT);
        Log.i("TAG", "Version Code: " + Build.VERSION.RELEASE);



        // getStringExtra returns null for a missing key, so either field can become null when
        // extras exist without that key.
        if (getIntent().getExtras() != null) {
            from = getIntent().getStringExtra("from");
            message = getIntent().getStringExtra("MESSAGE");
        }

        // These three receivers are unregistered in onDestroy. They refresh the badge, show a
        // broadcast message, or show a vehicle broadcast message.
        activity.registerReceiver(notificationArrived, new IntentFilter("NEW_NOTIFICATION_ARRIVED_USER"));
        activity.registerReceiver(broadcastMessageArrived, new IntentFilter("NEW_BROADCAST_MESSAGE_ARRIVED"));
        activity.registerReceiver(vehicleBroadcastMessageArrived, new IntentFilter("NEW_VEHICLE_BROADCAST_MESSAGE_ARRIVED"));


        // The user id is sent as a string property. onResume rebuilds this object each time it
        // runs.
        user_id_json_object = new JsonObject();
        user_id_json_object.addProperty("user_id", String.valueOf(HelperClass.getUserId(activity)));

        // Starts empty. currentLatLnBbroadcastReceiver fills it before each upload.
        update_latlng_credentials = new JsonObject();

        // A View keeps one click listener, so setOnClickListener(this) further down replaces this
        // one. onClick handles notification_icon the same way.
        notification_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == notification_icon.getId()) {
                    startActivity(new Intent(activity, UserNotificationScreen.class));
                }
            }
        });

        view_pager = (ViewPager) findViewById(R.id.view_pager);
        // With four pages, a limit of 4 keeps all three non-visible pages attached, so no fragment
        // is destroyed while switching tabs.
        view_pager.setOffscreenPageLimit(4);

        view_pager.onSaveInstanceState();

        // Set Adapter to ViewPager
        view_pager.setAdapter(new PagerFragmentAdapter(getSupportFragmentManager(),this));
        // Initial tab state matches page 0, which the pager shows first.
        setSelected(home_toggle);
        setUnselected(message_toggle);
        setUnselected(ice_people_toggle);
        setUnselected(profile_toggle);
        view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // position is the leftmost visible page during a scroll. Example: dragging from page 1
            // towards page 2 reports position 1 until page 2 fully settles, so the tab switches at
            // the end of the drag. Dragging back from 2 to 1 switches as soon as the drag starts.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if(position==0){
                    setSelected(home_toggle);
                    setUnselected(message_toggle);
                    setUnselected(ice_people_toggle);
                    setUnselected(profile_toggle);
                }else if(position==1){
                    setUnselected(home_toggle);
                    setSelected(message_toggle);
                    setUnselected(ice_people_toggle);
                    setUnselected(profile_toggle);
                }else if(position==2){
                    setUnselected(home_toggle);
                    setUnselected(message_toggle);
                    setSelected(ice_people_toggle);
                    setUnselected(profile_toggle);
                }else if(position==3){
                    setUnselected(home_toggle);
                    setUnselected(message_toggle);
                    setUnselected(ice_people_toggle);
                    setSelected(profile_toggle);
                }

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // From here on every listed view routes through onClick, which tells them apart by view
        // id.
        notification_icon.setOnClickListener(this);
        homeicon_layout.setOnClickListener(this);
        cameraicon_layout.setOnClickListener(this);
        ice_peopleicon_layout.setOnClickListener(this);
        profileicon_layout.setOnClickListener(this);
        navigation_icon.setOnClickListener(this);
        share_image.setOnClickListener(this);
        share_video.setOnClickListener(this);
        tManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

        // Stopped in onDestroy with LISTEN_NONE on the same listener instance.
        phoneStateListener = new CustomPhoneStateListener(this);
        tManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

    }

    /**
     * The four tab icons map to pager pages 0 to 3 in the adapter's order. The share buttons hide
     * the keyboard, toggle the attachment sheet and then open the source chooser.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == notification_icon.getId()) {
            startActivity(new Intent(activity, UserNotificationScreen.class));
        }  else if (id == homeicon_layout.getId()) {
            view_pager.setCurrentItem(0);
        } else if (id == cameraicon_layout.getId()) {
            view_pager.setCurrentItem(1);
        } else if (id == ice_peopleicon_layout.getId()) {
            view_pager.setCurrentItem(2);
        } else if (id == profileicon_layout.getId()) {
            view_pager.setCurrentItem(3);
        }else if (id == navigation_icon.getId()) {
            startActivity(new Intent(activity, NavigationActivity.class));
        }
        else if (id == share_image.getId()) {
            HelperClass.hideKeyboard(activity);
            openCloseBottomSheet();

            chooseImageDialogue();
        }
        else if (id == share_video.getId()) {
            HelperClass.hideKeyboard(activity);
            openCloseBottomSheet();

            chooseVideoDialogue();
        }
    }
    private void setSelected(ToggleButton button){
        button.setChecked(true);
    }
    private void setUnselected(ToggleButton button){
        button.setChecked(false);
    }
    /**
     * Any state other than expanded, including hidden, dragging or settling, leads to expanding.
     * Only the expanded state collapses.
     */
    public void openCloseBottomSheet(){
        if (chatBottomSheet.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            chatBottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            chatBottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }
    /**
     * Positive button opens the image gallery and negative button opens the camera. Each dismisses
     * the dialog before starting the next step.
     */
    private void chooseImageDialogue(){

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(getString(R.string.upload_image));
        alertDialog.setMessage(getString(R.string.upload_from));


        alertDialog.setPositiveButton(getString(R.string.gallery), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                dialog.dismiss();
                openGallery();
            }
        });



        alertDialog.setNegativeButton(getString(R.string.camera), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                takeImage();
            }
        });


        alertDialog.show();
    }

    /**
     * Same layout as the image chooser, but the buttons lead to the video gallery and to video
     * recording.
     */
    private void chooseVideoDialogue(){

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(getString(R.string.send_video));
        alertDialog.setMessage(getString(R.string.select_from));

        alertDialog.setPositiveButton(getString(R.string.gallery), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                dialog.dismiss();
                openGalleryForVideo();
            }
        });

        alertDialog.setNegativeButton(getString(R.string.camera), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                recordVideo();
            }
        });

        alertDialog.show();


    }

    /**
     * The whole body is inside the API 23 check. When storage access is missing it requests it
     * with STORAGE_PERMISSION_CODE, and onRequestPermissionsResult calls this method again once
     * the permission is granted.
     */
    private void openGallery() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] storagePermission = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(getApplicationContext(), storagePermission)) {
                Intent gallaryIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
                gallaryIntent.setType("image/*");
                gallaryIntent.putExtra("return_data", true);
                // Handled by the GALLERY_REQUEST branch of onActivityResult.
                startActivityForResult(gallaryIntent, GALLERY_REQUEST);

            } else {
                EasyPermissions.requestPermissions(activity, getResources().getString(R.string.storage_permission_needed), STORAGE_PERMISSION_CODE, storagePermission);
            }
        }
    }

    /**
     * Uses ACTION_PICK with a video type. A missing permission is requested under
     * STORAGE_PERMISSION_FOR_VIDEO_CODE so that the grant reopens this picker and not the image
     * one.
     */
    private void openGalleryForVideo() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] storagePermission = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(getApplicationContext(), storagePermission)) {
                Intent videoPick = new Intent(Intent.ACTION_PICK, null);
                videoPick.setType("video/*");
                videoPick.putExtra("return_data", true);
                startActivityForResult(videoPick, GALLERY_FOR_VIDEO_REQUEST);

            } else {
                EasyPermissions.requestPermissions(activity, getResources().getString(R.string.storage_permission_needed), STORAGE_PERMISSION_FOR_VIDEO_CODE, storagePermission);
            }
        }
    }

    /**
     * On API 23 and above it creates an empty MediaStore image row and passes its URI as
     * EXTRA_OUTPUT, so the camera writes the full-size picture there. The CAMERA_REQUEST branch
     * then reads it back through imageUri. Below API 23 the capture intent is launched without an
     * output URI.
     */
    private void takeImage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] cameraPermission = {Manifest.permission.CAMERA};
            if (EasyPermissions.hasPermissions(getApplicationContext(), cameraPermission)) {

                ContentValues cv = new ContentValues();
                cv.put(MediaStore.Images.Media.TITLE, "NPF Picture");
                cv.put(MediaStore.Images.Media.DESCRIPTION, "From Camera");
                imageUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
                Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(cameraIntent, CAMERA_REQUEST);

            } else {
                EasyPermissions.requestPermissions(activity, getResources().getString(R.string.camera_permission), CAMERA_PERMISSION_CODE, cameraPermission);
            }
        } else {
            Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(cameraIntent, CAMERA_REQUEST);
        }
    }
    /**
     * Waits 10 seconds and then, if a token exists and permissions are held, asks the server for
     * the unread count. A 401 logs the user out. A successful 200 stores the share-media status
     * and helpline numbers and updates the badge. Example: count 0 hides the badge, 7 shows "7",
     * 12 shows "9+".
     */
    private void updateNotificationCount(final String auth_token, final JsonObject object) {
        if (HelperClass.getNetworkInfo(this)) {
            try {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Checked again inside the Runnable because the token or permission state
                        // can change during the 10-second delay.
                        if (!HelperClass.getAuthToken(UserHomeScreen.this).isEmpty() && have_required_permission) {
                            ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
                            Call<GetNotificationCountModel> call = apiInterface.getNotificationCountModel(auth_token, object);
                            call.enqueue(new Callback<GetNotificationCountModel>() {
                                // Response codes other than 401 and 200 are ignored. For a 200,
                                // the fields are read only when getSuccess is true.
                                @Override
                                public void onResponse(Call<GetNotificationCountModel> call, Response<GetNotificationCountModel> response) {
                                    if (response.code() == 401) {
                                        HelperClass.emergencyLogOut(activity);
                                    } else if (response.code() == 200) {
                                        if (response.body().getSuccess()) {
                                            HelperClass.setshareMediaStatus(response.body().getResult().getStatus(), activity);
                                            HelperClass.setHelplineNumbers(response.body().getResult().getHelpline_numbers(), activity);

                                            unseen_count = response.body().getResult().getCount();
                                            if (unseen_count > 0) {
                                                total_unseen_notifications.setVisibility(View.VISIBLE);
                                                if (unseen_count <= 9) {
                                                    total_unseen_notifications.setText(String.valueOf(unseen_count));
                                                } else {
                                                    total_unseen_notifications.setText("9+");
                                                }

                                            } else {
                                                total_unseen_notifications.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                }

                                // A failed request only prints the stack trace, so the badge keeps
                                // its previous value.
                                @Override
                                public void onFailure(Call<GetNotificationCountModel> call, Throwable t) {

                                    t.printStackTrace();
                                }
                            });
                        }
                    }
                }, 10000);
            } catch (Exception e) {

                e.printStackTrace();
            }
        } else {
            HelperClass.snackbar(activity, main_layout, getString(R.string.check_internet_connection));
        }
    }

    /**
     * view_pager is assigned in init, so this only works after init has run.
     */
    public void setViewPagerPosition(int position){
        view_pager.setCurrentItem(position);
    }
    /**
     * Posts one multipart request with the unique code, the file part named image_name, and a type
     * text of "Image" or "Video". The loader is shown before enqueue and hidden in both callbacks.
     */
    private void sendImage(String auth_toke, RequestBody unique_code, MultipartBody.Part image_name, RequestBody type) {
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity);
            ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
            Call<ShareMediaModel> call = apiInterface.sendImageVideo(auth_toke, unique_code, image_name, type);
            call.enqueue(new Callback<ShareMediaModel>() {
                // A success shows an OK dialog and a failure flag shows the server's message. Any
                // exception while reading the body, such as a missing body, falls into the catch
                // and shows the try-again snackbar.
                @Override
                public void onResponse(Call<ShareMediaModel> call, Response<ShareMediaModel> response) {
                    try {
                        HelperClass.hideLoader();
                        if (response.body().getSuccess()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                            builder.setMessage("File has been submitted successfully.");
                            builder.setCancelable(true);

                            builder.setPositiveButton(
                                    "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();

                                        }
                                    });


                            AlertDialog alert = builder.create();
                            alert.show();


                        } else {
                            HelperClass.snackbar(activity, main_layout, response.body().getMessage());
                        }
                    } catch (Exception e) {
                        HelperClass.snackbar(activity, main_layout, getString(R.string.try_again));
                        e.printStackTrace();
                    }
                }

                // Network or conversion failures reach here. The loader is hidden so the screen is
                // not left blocked.
                @Override
                public void onFailure(Call<ShareMediaModel> call, Throwable t) {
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
     * Routes each request code to its handler. Code 128 comes from the location settings screen
     * opened by enableGPSLocation and is checked before resultCode, so returning from settings
     * re-runs checkLocationService whatever that screen reports. Media branches run only on
     * RESULT_OK. An error result from the Places autocomplete screen is logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 128) {
            checkLocationService();
        } else if (resultCode == RESULT_OK) {
            // Camera video: the returned URI is resolved to a file path through the DATA column.
            // HelperClass.isVideoFile gates the upload. No duration check is needed here because
            // recordVideo already limits recording to VIDEO_LENGTH seconds.
            if (requestCode == OPEN_CAMERA_FOR_VIDEO) {


                Uri selectedVideo = data.getData();
                String[] videofilePathColumn = {MediaStore.Images.Media.DATA};
                Cursor video_cursor = activity.getContentResolver().query(selectedVideo, videofilePathColumn, null, null, null);
                video_cursor.moveToFirst();
                int videocolumnIndex = video_cursor.getColumnIndex(videofilePathColumn[0]);
                String videofilePath = video_cursor.getString(videocolumnIndex);
                video_cursor.close();

                if (HelperClass.isVideoFile(videofilePath)) {
                    File videofile = new File(videofilePath);

                    RequestBody videorequestBody = RequestBody.create(MediaType.parse("video/mp4"), videofile);
                     // The form field is named image_name for videos too. The server tells the two
                     // apart by the separate "Video" type part.
                     image_registerbody = MultipartBody.Part.createFormData("image_name", videofile.getName(), videorequestBody);
                    RequestBody Video = RequestBody.create(MediaType.parse("text/plain"), "Video");
                    RequestBody unique_codes = RequestBody.create(MediaType.parse("text/plain"), HelperClass.getUniqueCode(activity));
                    sendImage("Bearer " + HelperClass.getAuthToken(activity), unique_codes, image_registerbody, Video);

                }

            } else if (requestCode == CAMERA_REQUEST) {
                Bitmap bitmap = null;
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), imageUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Uri selectedImage = getImageUri(activity, bitmap);

                // Queries the DATA column of the re-saved image to get an on-disk path that File
                // can open.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                //Cursor
                Cursor cursor = activity.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                //Move to first row
                cursor.moveToFirst();
                //Column index
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                //Getting image file path
                String filePath = cursor.getString(columnIndex);

                File file = new File(filePath);
                // Size in whole kilobytes, rounded down. Example: 150,000 bytes / 1024 = 146,
                // which is above 40, so the compression helper is called. A 30,000-byte file gives
                // 29 and skips it.
                int file_size = Integer.parseInt(String.valueOf(file.length() / 1024));
                if (file_size > 40) {
                    ImageUtils.getInstant().getComperessedImagePath(filePath, activity);
                }

                cursor.close();

                // create RequestBody instance from file
                RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
                // OkHttp reads the file when the request body is written, not when it is created.
                image_registerbody = MultipartBody.Part.createFormData("image_name", file.getName(), requestBody);

                RequestBody unique_code = RequestBody.create(MediaType.parse("text/plain"), HelperClass.getUniqueCode(activity));
                RequestBody Image = RequestBody.create(MediaType.parse("text/plain"), "Image");
                sendImage("Bearer " + HelperClass.getAuthToken(activity), unique_code, image_registerbody, Image);

            } else if (requestCode == GALLERY_FOR_VIDEO_REQUEST) {

                Uri selectedVideo = data.getData();
                String[] videofilePathColumn = {MediaStore.Images.Media.DATA};
                Cursor video_cursor = activity.getContentResolver().query(selectedVideo, videofilePathColumn, null, null, null);
                video_cursor.moveToFirst();
                int videocolumnIndex = video_cursor.getColumnIndex(videofilePathColumn[0]);
                final String videofilePath = video_cursor.getString(videocolumnIndex);
                File videofile = new File(videofilePath);
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                // The duration is read from the content URI itself, not from the DATA path.
                retriever.setDataSource(activity, selectedVideo);
                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                long timeInMillisec = Long.parseLong(time );
                try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
                // The cursor is closed only after the path has been read and the retriever
                // released.
                video_cursor.close();
                if (timeInMillisec < 20000) {
                    RequestBody videorequestBody = RequestBody.create(MediaType.parse("video/mp4"), videofile);
                    image_registerbody = MultipartBody.Part.createFormData("image_name", videofile.getName(), videorequestBody);
                    RequestBody Video = RequestBody.create(MediaType.parse("text/plain"), "Video");
                    RequestBody unique_codes = RequestBody.create(MediaType.parse("text/plain"), HelperClass.getUniqueCode(activity));
                    sendImage("Bearer " + HelperClass.getAuthToken(activity), unique_codes, image_registerbody, Video);
                }else {
                    HelperClass.snackbar(activity, main_layout, "Please select video less than 20 sec!");
                }




            } else if (requestCode == GALLERY_REQUEST) {
                if (data != null) {
                     // This local variable shadows the imageUri field, so the URI saved for a
                     // pending camera capture is left unchanged.
                     Uri imageUri = data.getData();


                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    try {

                        final InputStream imageStream = getContentResolver().openInputStream(imageUri);
                        BitmapFactory.decodeStream(imageStream, null, options);
                        options.inSampleSize = ChatScreen.calculateInSampleSize(options, 1000, 1000);
                        options.inJustDecodeBounds = false;
                        final InputStream sampledImageStream = getContentResolver().openInputStream(imageUri);
                        Bitmap sampledImage = BitmapFactory.decodeStream(sampledImageStream,null,options);
                        // The reduced bitmap is saved as a new MediaStore image, so the upload
                        // sends the sampled copy and not the original file.
                        imageUri = getImageUri(activity, sampledImage);
                        imagePath = getRealPathFromUri(imageUri);
                        EvidenceLocalMediaModel current_media = new EvidenceLocalMediaModel();
                        current_media.setFile_path(imagePath);
                        current_media.setFile_type("IMAGE");
                        // Recorded at the front of evidence_path as type IMAGE before the upload
                        // starts, whether or not the upload later succeeds.
                        evidence_path.add(0,current_media);
                        File imageFile = new File(getRealPathFromUri(imageUri));
                        File finalFile = new File(imageFile.getPath());
                        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), finalFile);
                        image_registerbody = MultipartBody.Part.createFormData("image_name", finalFile.getName(), requestBody);

                        RequestBody unique_code = RequestBody.create(MediaType.parse("text/plain"), HelperClass.getUniqueCode(activity));
                        RequestBody Image = RequestBody.create(MediaType.parse("text/plain"), "Image");
                        sendImage("Bearer " + HelperClass.getAuthToken(activity), unique_code, image_registerbody, Image);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A RESULT_OK with no Intent data is treated as a cancelled pick.
                    HelperClass.snackbar(activity, main_layout, getString(R.string.canceled));
                }
            }


        } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
            Status status = Autocomplete.getStatusFromIntent(data);
            Log.i("TAG", status.getStatusMessage());
        }
    }

    /**
     * askedLocation is set on any permission result, so later checkLocationService calls show the
     * Settings reminder instead of the system prompt. Each media request code re-runs its action
     * when the permission is now held and shows a snackbar otherwise.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        askedLocation = true;
        if (requestCode == RC_LOCATION_APP_PERM) {
            // Checked directly with EasyPermissions instead of reading grantResults, so a grant
            // given in any other way also counts.
            if (EasyPermissions.hasPermissions(this, location_perms)) {
                checkLocationService();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setMessage(getString(R.string.this_app_not_work_without_location));
                builder.setCancelable(true);

                // "Give Permission" calls checkLocationService. Because askedLocation is already
                // true, that call leads to the Settings reminder, not another system prompt.
                builder.setPositiveButton(
                        "Give Permission",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();

                                checkLocationService();
                            }
                        });


                // "Ignore" runs init without the permissions. have_required_permission stays
                // false, so the next onResume calls checkLocationService again.
                builder.setNegativeButton("Ignore", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        init();
                    }
                });




                AlertDialog alert = builder.create();
                alert.show();

            }
        } else if (requestCode == STORAGE_PERMISSION_CODE) {
            String[] storagePermission = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if( EasyPermissions.hasPermissions(getApplicationContext(),storagePermission))
            {
                openGallery();
            }
            else
            {
                HelperClass.snackbar(activity, main_layout, getString(R.string.storage_permission_needed));
            }
        } else if (requestCode == STORAGE_PERMISSION_FOR_VIDEO_CODE) {
            String[] storagePermission = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(getApplicationContext(), storagePermission)) {
                openGalleryForVideo();
            } else {
                HelperClass.snackbar(activity, main_layout, getString(R.string.storage_permission_needed));
            }
        } else if (requestCode == CAMERA_PERMISSION_CODE) {
            String[] cameraPermission = {Manifest.permission.CAMERA};
            if( EasyPermissions.hasPermissions(getApplicationContext(),cameraPermission))
            {
                takeImage();
            }
            else
            {
                HelperClass.snackbar(activity, main_layout, getString(R.string.camera_permission_denied));
            }
        }
        else if (requestCode == RC_CAMERA_APP_PERM_FOR_VIDEO) {
            String[] cameraPermission = {Manifest.permission.CAMERA};
            if( EasyPermissions.hasPermissions(getApplicationContext(),cameraPermission))
            {
                recordVideo();
            }
            else
            {
                HelperClass.snackbar(activity, main_layout, getString(R.string.camera_permission_denied));
            }
        }
    }

    /**
     * Intentionally empty. Granted results are acted on in onRequestPermissionsResult.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    /**
     * A location denial sends the user to the home screen with a CATEGORY_HOME intent. This
     * activity is not finished.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if ( requestCode == RC_LOCATION_APP_PERM){
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }

    }

    /**
     * The capture intent is built before the permission check so both API branches launch the same
     * one. EXTRA_DURATION_LIMIT takes seconds (VIDEO_LENGTH, 20), and EXTRA_VIDEO_QUALITY 0
     * requests low quality.
     */
    private void recordVideo(){
        Intent video = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        video.putExtra(MediaStore.EXTRA_DURATION_LIMIT, VIDEO_LENGTH);
        video.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (EasyPermissions.hasPermissions(activity, Manifest.permission.CAMERA)) {

                startActivityForResult(video, OPEN_CAMERA_FOR_VIDEO);
            } else {
                requestPermissions(new String[]{
                        Manifest.permission.CAMERA
                }, RC_CAMERA_APP_PERM_FOR_VIDEO);
            }
        } else {
            startActivityForResult(video, OPEN_CAMERA_FOR_VIDEO);
        }
    }
    /**
     * Continues to the address lookup only when the location mode is high accuracy. Otherwise it
     * shows a non-cancelable dialog whose "Close App" button ends the process and whose "Choose"
     * button opens location settings. If the setting cannot be read, it continues as if the mode
     * were high accuracy.
     */
    private void updateCurrentLocation() {
        try {
            if (Settings.Secure.getInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(getString(R.string.location_in_high_accuracy))
                        .setCancelable(false)
                        .setNegativeButton("Close App", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int i) {
                                dialog.dismiss();
                                chooseAccuracyDialogVisible = false;
                                System.exit(0);
                            }
                        })
                        .setPositiveButton("Choose", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.dismiss();
                                chooseAccuracyDialogVisible = false;
                                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        });
                // The builder is always created, but the dialog is shown only when none is already
                // up. This matters because onResume can call this method again while the dialog is
                // still showing.
                if (!chooseAccuracyDialogVisible) {
                    final AlertDialog alert = builder.create();
                    alert.show();
                    chooseAccuracyDialogVisible = true;
                }
            } else {
                updateCurrentLocationNow();
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            updateCurrentLocationNow();
        }
    }

    /**
     * Reverse-geocodes the latitude and longitude strings saved by currentLatLnBbroadcastReceiver,
     * asking for at most one result. It stores the first address line, admin area and country,
     * then starts the service-status check unless one is already running.
     */
    private void updateCurrentLocationNow() {
        Geocoder gcd = new Geocoder(activity, Locale.getDefault());
        List<Address> addresses = null;
        try {
            // When getFromLocation throws, addresses stays null. The size() call then throws a
            // NullPointerException that the second try catches, so nothing is stored and no status
            // check starts.
            addresses = gcd.getFromLocation(Double.parseDouble(HelperClass.getCurrentLatitude(activity)), Double.parseDouble(HelperClass.getCurrentLongitude(activity)), 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (addresses.size() > 0) {
                HelperClass.setCurrentAddress(addresses.get(0).getAddressLine(0), activity);

                Log.d(TAG, "Current Address: " + addresses.get(0).getAddressLine(0));
                HelperClass.setCurrentState(addresses.get(0).getAdminArea(), activity);
                HelperClass.setCurrentCountry(addresses.get(0).getCountryName(), activity);
                if (!checkingServiceStatus) {
                    checkServiceStatus();
                }
            }
        } catch (NullPointerException e) {

            e.printStackTrace();
            Log.d(TAG, "Exception while getting lat lng: @UserHomeScreen line 1025" + e.toString());
        }
    }

    /**
     * checkingServiceStatus is set before the request and cleared in onResponse, onFailure and the
     * catch, so one finished or failed call always allows the next. A 401 logs out. A 200 whose
     * success flag is false shows the server's message in a dialog whose OK ends the process.
     * Other codes are only logged.
     */
    private void checkServiceStatus() {
        if (HelperClass.getNetworkInfo(this)) {
            try {
                checkingServiceStatus = true;
                ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
                String state = HelperClass.getCurrentState(activity);
                // Compared case-insensitively. For example, "ABUJA" or "Abuja" is sent as "Federal
                // Capital Territory". A null state throws here and lands in the outer catch, which
                // clears the flag.
                if (state.toLowerCase().equals("abuja")) {
                    state = "Federal Capital Territory";
                }
                Call<CheckServiceStatusModel> call = apiInterface.getServiceStatus("Bearer " + HelperClass.getAuthToken(activity), state, HelperClass.getUserId(activity), HelperClass.getCurrentLatitude(activity), HelperClass.getCurrentLongitude(activity));
                call.enqueue(new Callback<CheckServiceStatusModel>() {
                    @Override
                    public void onResponse(Call<CheckServiceStatusModel> call, Response<CheckServiceStatusModel> response) {

                        checkingServiceStatus = false;
                        if (response.code() == 401) {
                            HelperClass.emergencyLogOut(activity);
                        } else if (response.code() == 200) {
                            try {
                                if (!response.body().getSuccess()) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    builder.setMessage(response.body().getMessage())
                                            .setCancelable(false)
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(final DialogInterface dialog, final int id) {
                                                    System.exit(0);

                                                }
                                            });

                                    final AlertDialog alert = builder.create();
                                    alert.show();
                                }
                            } catch (NullPointerException e) {

                                e.printStackTrace();
                            }
                        } else {
                            Log.d(TAG, "Response code: " + response.code());
                        }
                    }

                    @Override
                    public void onFailure(Call<CheckServiceStatusModel> call, Throwable t) {
                        checkingServiceStatus = false;

                        t.printStackTrace();
                    }
                });
            } catch (Exception e) {
                checkingServiceStatus = false;

                e.printStackTrace();
            }
        } else {
            HelperClass.snackbar(activity, main_layout, getString(R.string.check_internet_connection));
        }
    }


    /**
     * Posts the current coordinates. A 401 logs out. A successful 200 with emergency status 2 or 3
     * stops LocationService, clears its running flag and resets the stored alert id to 0, so the
     * next init starts the service through the notify_interval branch. Failures are ignored.
     */
    private void updateLatLngToServer(final String auth_token, final JsonObject object) {
        if (HelperClass.getNetworkInfo(this)) {
            try {
                ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
                Call<UpdateUserLatLngModel> call = apiInterface.updateUserLatLng(auth_token, object);
                call.enqueue(new Callback<UpdateUserLatLngModel>() {
                    @Override
                    public void onResponse(Call<UpdateUserLatLngModel> call, Response<UpdateUserLatLngModel> response) {


                        if (response.code() == 401) {
                            HelperClass.emergencyLogOut(activity);
                        } else if (response.code() == 200) {
                            try {
                                if (response.body().getsuccess()) {
                                    if (response.body().getEmergency_status() == 2 ||
                                            response.body().getEmergency_status() == 3) {
                                        stopService(get_current_location_service);


                                        update_latlng_service_running = false;
                                        HelperClass.setCurrentAlterId(0, activity);
                                    }
                                }
                            } catch (NullPointerException e) {

                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<UpdateUserLatLngModel> call, Throwable t) {


                    }
                });
            } catch (Exception e) {

                e.printStackTrace();
            }
        } else {
            HelperClass.snackbar(activity, main_layout, getString(R.string.check_internet_connection));
        }
    }


    /**
     * Non-cancelable. OK opens location settings under request code 128, which brings control back
     * to checkLocationService in onActivityResult. Ignore finishes the activity. The flag set at
     * the end stops onResume from checking GPS again.
     */
    private void enableGPSLocation() {
// 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(getString(R.string.please_enable_location_services));
        builder.setCancelable(false);

        builder.setPositiveButton(
                getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 128);
                        dialog.dismiss();
                    }
                });


        builder.setNegativeButton(getString(R.string.ignore), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                finish();
            }
        });


        AlertDialog alert = builder.create();
        alert.show();

        show_location_permission_dialog = true;
    }

    /**
     * Each new-notification broadcast schedules another delayed count refresh. Two broadcasts
     * close together give two requests about 10 seconds later.
     */
    private BroadcastReceiver notificationArrived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            updateNotificationCount("Bearer " + HelperClass.getAuthToken(activity), user_id_json_object);
            Log.d("tj", "onResponse: newNotification Arrived");
        }
    };

    /**
     * Shows the broadcast message through HelperClass as soon as the broadcast arrives, without
     * the visited check used in onResume.
     */
    private BroadcastReceiver broadcastMessageArrived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            HelperClass.showBroadcastMessage(activity);
        }
    };

    private BroadcastReceiver vehicleBroadcastMessageArrived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            HelperClass.showVehicleBroadcastMessage(activity);
        }
    };
    /**
     * With permissions held it rebuilds the user id body, refreshes the badge when a token exists,
     * rechecks GPS and accuracy unless the GPS dialog has ever been shown, and shows pending
     * broadcast messages. Without permissions it re-runs checkLocationService. On a first launch
     * with permissions, onCreate's check sets the flag first, so this runs updateCurrentLocation a
     * second time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (have_required_permission) {
            user_id_json_object = new JsonObject();
            user_id_json_object.addProperty("user_id", String.valueOf(HelperClass.getUserId(this)));
            if (!HelperClass.getAuthToken(this).isEmpty()) {
                updateNotificationCount("Bearer " + HelperClass.getAuthToken(this), user_id_json_object);
            }

            if (!show_location_permission_dialog) {
                if (HelperClass.isGPSEnabled(getApplicationContext())) {
                    updateCurrentLocation();
                } else {
                    enableGPSLocation();
                }
            }

            // When a new broadcast is pending but its image has already been visited, only the
            // visited flag is cleared and nothing is shown. The next resume then shows it if it is
            // still marked new.
            if (HelperClass.IsNewBroadcastMessageAvailable(this)) {
                if (HelperClass.isVisitedBroadcastImage(activity)) {
                    HelperClass.visitBroadcastImage(false,activity);
                } else {
                    HelperClass.showBroadcastMessage(activity);
                }
            }
            if (HelperClass.IsNewVehicleBroadcastMessageAvailable(this)) {
                HelperClass.showVehicleBroadcastMessage(activity);
            }
        } else {
            checkLocationService();
        }
    }
    /**
     * MediaStore.Images.Media.insertImage saves the bitmap as a new gallery image titled "Title"
     * and returns its content URI as a string, which is parsed here. The JPEG written to bytes is
     * not used afterwards.
     */
    private Uri getImageUri(Activity inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Resolves a MediaStore content URI to its DATA file path. getColumnIndexOrThrow throws
     * IllegalArgumentException when that column is absent. The finally block closes the cursor on
     * both success and exception.
     */
    private String getRealPathFromUri(Uri tempUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = getContentResolver().query(tempUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * A running UserHomeFragment timer takes priority over leaving. Otherwise the first press
     * shows a snackbar and arms the flag for 2 seconds, and a second press within that time opens
     * the home screen without finishing this activity. Each press posts its own reset, so the flag
     * clears 2 seconds after the latest press.
     */
    @Override
    public void onBackPressed() {
        if (UserHomeFragment.timer_running) {
            UserHomeFragment.stopOnBackPressed(this);
        } else {
            if (doubleBackToExitPressedOnce) {
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
            doubleBackToExitPressedOnce = true;
            HelperClass.snackbar(activity, main_layout, getString(R.string.press_again));
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }


    /**
     * Stores the latitude and longitude strings sent by LocationService, which
     * updateCurrentLocationNow later geocodes. It then fills the shared request object with the
     * current alert id and the parsed coordinates and bearing, and posts it. The extra keys are
     * read exactly as LocationService writes them.
     */
    private BroadcastReceiver currentLatLnBbroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Alert Id: " + HelperClass.getCurrentAlertId(activity));
            Log.d(TAG, "Latitude received: " + intent.getStringExtra("latutide"));
            Log.d(TAG, "Longitude received: " + intent.getStringExtra("longitude"));
            HelperClass.setCurrentLatitude(intent.getStringExtra("latutide"), activity);
            HelperClass.setCurrentLongitude(intent.getStringExtra("longitude"), activity);
            update_latlng_credentials.addProperty("alert_id", HelperClass.getCurrentAlertId(activity));
            // Double.parseDouble throws on a null or non-numeric extra, and nothing here catches
            // it.
            update_latlng_credentials.addProperty("latitude", Double.parseDouble(intent.getStringExtra("latutide")));
            update_latlng_credentials.addProperty("longitude", Double.parseDouble(intent.getStringExtra("longitude")));
            update_latlng_credentials.addProperty("bearing", Double.parseDouble(intent.getStringExtra("bearing")));
            updateLatLngToServer("Bearer " + HelperClass.getAuthToken(activity), update_latlng_credentials);
        }
    };

    /**
     * Unregisters the three receivers registered in init, stops LocationService if this activity
     * started it, and stops phone-state updates. The catch covers only NullPointerException.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            activity.unregisterReceiver(notificationArrived);
            activity.unregisterReceiver(broadcastMessageArrived);
            activity.unregisterReceiver(vehicleBroadcastMessageArrived);
        } catch (NullPointerException e) {

            e.printStackTrace();
        }
        if (update_latlng_service_running) {
            stopService(get_current_location_service);
        }
        if (tManager != null) {
            tManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }


    /**
     * Supplies the four tab fragments in the same order as the tab icons and onClick's page
     * numbers.
     */
    public class PagerFragmentAdapter extends FragmentPagerAdapter {
        /**
         * The four pages are indexes 0 to 3, and onPageScrolled and onClick rely on that order.
         */
        final int PAGE_COUNT = 4;
        private Context context;
        public PagerFragmentAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        /**
         * Changing this count requires matching changes to getItem, onPageScrolled, onClick and
         * the offscreen limit.
         */
        @Override
        public int getCount() {
            return PAGE_COUNT;
        }


        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when no fragment exists yet for a position.
            // The first argument joins the position with a digit, for example 0 gives "01", 1
            // gives "12", 2 gives "23" and 3 gives "34". The default case returns null, which
            // cannot happen while the count is 4.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment= UserHomeFragment.newInstance(position + "1", "");
                    break;
                case 1:
                    fragment= AllMessagesFragment.newInstance(position + "2", "");
                    break;
                case 2:
                    fragment=IceContactFragment.newInstance(position + "3", "");
                    break;

                case 3:
                    fragment=ProfileFragment.newInstance(position + "4", "");
                    break;
                default:
                    break;

            }
            return fragment;

        }

    }


}
