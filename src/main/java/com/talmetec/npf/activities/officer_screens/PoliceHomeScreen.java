/*
 * Runs the officer home screen, but only builds it once location permission is granted and GPS is
 * on, or once the user skips the permission after a denial. checkLocationService is the gate: it
 * either requests the permission, shows a GPS dialog, or calls init. init wires the views, a
 * four-page pager with a matching tab strip, and the broadcast receivers. Location fixes arrive by
 * broadcast, are stored through HelperClass and posted to the server, and the notification badge
 * is refreshed on resume and on notification broadcasts. The have_required_permission flag decides
 * which receiver actions, resume steps and onDestroy cleanup actually run.
 */
package com.talmetec.npf.activities.officer_screens;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmetec.npf.R;
import com.talmetec.npf.classes.ApiServices;
import com.talmetec.npf.classes.HelperClass;
import com.talmetec.npf.classes.firebase_services.MyFirebaseMessagingServices;
import com.talmetec.npf.fragments.officer_fragment.CompleteFragment;
import com.talmetec.npf.fragments.officer_fragment.IncompleteFragment;
import com.talmetec.npf.fragments.officer_fragment.InprogressFragment;
import com.talmetec.npf.fragments.officer_fragment.TodoFragment;
import com.talmetec.npf.interfaces.ApiInterface;
import com.talmetec.npf.model.notification_count_model.GetNotificationCountModel;
import com.talmetec.npf.model.update_lat_lng_model.UpdateLatLngModel;
import com.talmetec.npf.services.LocationService;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.gson.JsonObject;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PoliceHomeScreen extends AppCompatActivity implements View.OnClickListener
{
    //defining the views
    public static DrawerLayout drawer;
    /**
     * main_layout is the anchor view for every snackbar this screen shows; bell_icon opens the
     * notification screen.
     */
    public ViewGroup main_layout,bell_icon;
    private Activity activity;
    private ViewGroup menu_icon, search_icon;
    public static ViewPager view_pager;
    public static SmoothProgressBar load_more_progress;
    private TextView total_unseen_notifications, police_home_screen_fragment_title;
    /**
     * Last unseen-notification count from the server; it only drives the badge text and
     * visibility.
     */
    private int unseen_count = 0;
    /**
     * Request body holding "user_id" for the notification count call. It is rebuilt on every
     * onResume and reused by the notificationArrived receiver.
     */
    private JsonObject user_id_json_object;
    /**
     * In this class it is only written, set to false in onDestroy.
     */
    public boolean update_latlng_service_running = false;
    /**
     * Built in init to point at LocationService, and passed to stopService in onDestroy.
     */
    public Intent get_current_location_service;
    /**
     * One JsonObject reused for every location post. addProperty replaces an existing key, so each
     * fix overwrites the previous user_id, latitude, longitude and bearing.
     */
    private JsonObject update_latlng_credentials;

    private ViewGroup todo_layout,assigned_layout,incompleted_layout,completed_layout;
    private ImageView todo_icon,assigned_icon,incompleted_icon,completed_icon;
    private TextView todo_text,assigned_text,incompleted_text,completed_text;
    /**
     * Set from the launching intent's "from" extra when any extras exist. If extras exist without
     * that key, getStringExtra yields null rather than "".
     */
    public String from = "";
    /**
     * Becomes true only when checkLocationService finds both the permission and GPS, right after
     * init. It guards the three message receivers, the notification and broadcast steps in
     * onResume, and receiver and service cleanup in onDestroy.
     */
    private boolean have_required_permission = false;
    private PlacesClient placesClient;
    private String TAG = "PoliceHomeScreenTj";
    /**
     * Set true once the GPS dialog has been shown and never reset here. After that, onResume no
     * longer repeats its own GPS check or reverse geocoding.
     */
    private boolean show_location_permission_dialog = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before checkLocationService, because init looks up every view by
        // id in it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_police_home_screen);
        checkLocationService();
    }

    /**
     * Has three outcomes. If permission is missing, it asks for it and the answer comes back in
     * onRequestPermissionsResult. If permission is present but GPS is off, it shows the settings
     * dialog and onActivityResult calls back here. If both are present, it builds the screen. It
     * may therefore run several times before init does.
     */
    private void checkLocationService() {
        if (EasyPermissions.hasPermissions(this, location_perms)) {
            //if not gps enabled base alert dialog
            if (!HelperClass.isGPSEnabled(getApplicationContext())) {
                have_required_permission = false;
                enableGPSLocation();
            } else {
                // init runs before the flag turns true. updateCurrentLocation then reverse
                // geocodes the last coordinates stored through HelperClass, not a fresh fix.
                init();
                have_required_permission = true;
                updateCurrentLocation();
            }
        } else {
            // The request code RC_LOCATION_APP_PERM is what onRequestPermissionsResult matches on
            // to handle this answer.
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_record_app_location), RC_LOCATION_APP_PERM, location_perms);
            have_required_permission = false;
        }
    }

    /**
     * Binds views and listeners and registers the receivers. It must run after setContentView, and
     * before any click, back press or receiver can use these fields, since they are null until
     * then.
     */
    private void init() {
        //defining the activity with present activity
        activity = this;
        update_latlng_credentials = new JsonObject();
        get_current_location_service = new Intent(getApplicationContext(), LocationService.class);
        main_layout = findViewById(R.id.main_layout);
        drawer = findViewById(R.id.drawer);
        menu_icon = findViewById(R.id.menu_icon);
        search_icon = findViewById(R.id.search_icon);
        view_pager = findViewById(R.id.view_pager);
        bell_icon = findViewById(R.id.bell_icon);
        load_more_progress = findViewById(R.id.load_more_progress);
        total_unseen_notifications = findViewById(R.id.total_unseen_notifications);
        // A limit of 4 pages on each side is more than the three other pages, so all four
        // fragments stay alive once created.
        view_pager.setOffscreenPageLimit(4);
        police_home_screen_fragment_title = findViewById(R.id.police_home_screen_fragment_title);

        todo_layout = findViewById(R.id.todo_layout);
        todo_icon = findViewById(R.id.todo_icon);
        todo_text = findViewById(R.id.todo_text);
        assigned_layout = findViewById(R.id.assigned_layout);
        assigned_icon = findViewById(R.id.assigned_icon);
        assigned_text = findViewById(R.id.assigned_text);
        incompleted_layout = findViewById(R.id.incompleted_layout);
        incompleted_icon = findViewById(R.id.incompleted_icon);
        incompleted_text = findViewById(R.id.incompleted_text);
        completed_layout = findViewById(R.id.completed_layout);
        completed_icon = findViewById(R.id.completed_icon);
        completed_text = findViewById(R.id.completed_text);

        // The action strings here must match those used by the senders. Two of them come from
        // LocationService constants so both sides share one value.
        activity.registerReceiver(notificationArrived, new IntentFilter("NEW_NOTIFICATION_ARRIVED_POLICE"));
        activity.registerReceiver(broadcastMessageArrived, new IntentFilter("NEW_BROADCAST_MESSAGE_ARRIVED"));
        activity.registerReceiver(vehicleBroadcastMessageArrived, new IntentFilter("NEW_VEHICLE_BROADCAST_MESSAGE_ARRIVED"));
        activity.registerReceiver(currentLatLnBbroadcastReceiver, new IntentFilter(LocationService.str_receiver));
        activity.registerReceiver(updateLocationUpdateTimerInterval, new IntentFilter(LocationService.str_interval));

        if (getIntent().getExtras() != null) {
            from = getIntent().getStringExtra("from");
        }
        // Logs the stored user id under the tag "token123" when the screen is built.
        Log.d("token123", "onResponse: "+ HelperClass.getUserId(activity));

        // Separate listener from the shared onClick; it only starts PoliceNotificationScreen.
        bell_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == bell_icon.getId()) {
                    startActivity(new Intent(activity, PoliceNotificationScreen.class));
                }
            }
        });

        // The pager starts at item 0, so the tab strip and title are set to the first page by hand
        // here, before any scroll callback fires.
        view_pager.setAdapter(new PagerFragmentAdapter(getSupportFragmentManager(), PoliceHomeScreen.this));
        police_home_screen_fragment_title.setText(getString(R.string.to_do));
        setSelected(todo_layout,todo_text,todo_icon);
        setUnselected(assigned_layout,assigned_text,assigned_icon);
        setUnselected(incompleted_layout,incompleted_text,incompleted_icon);
        setUnselected(completed_layout,completed_text,completed_icon);

        // Tabs and title are restyled in onPageScrolled, not onPageSelected, and they follow the
        // left-most visible page. Swiping from page 1 back to 0 reports position 0 at once.
        // Swiping from 1 to 2 keeps reporting 1 until the move settles. The callback fires on
        // every scroll frame, so the styling is reapplied many times per swipe.
        view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // Any scroll that leaves a page other than the first in front stops the emergency
                // sound through MyFirebaseMessagingServices.
                if (position != 0)
                {
                    MyFirebaseMessagingServices.stopEmergencySound();
                }

                // Each branch highlights exactly one tab and clears the other three; keep that
                // pairing if tabs are added or reordered.
                if (position == 0)
                {
                    setSelected(todo_layout,todo_text,todo_icon);
                    setUnselected(assigned_layout,assigned_text,assigned_icon);
                    setUnselected(incompleted_layout,incompleted_text,incompleted_icon);
                    setUnselected(completed_layout,completed_text,completed_icon);
                    police_home_screen_fragment_title.setText(getString(R.string.to_do));
                }

                else if (position == 1)
                {
                    setUnselected(todo_layout,todo_text,todo_icon);
                    setSelected(assigned_layout,assigned_text,assigned_icon);
                    setUnselected(incompleted_layout,incompleted_text,incompleted_icon);
                    setUnselected(completed_layout,completed_text,completed_icon);
                    police_home_screen_fragment_title.setText(getString(R.string.inprogress));
                }

                else if (position == 2)
                {
                    setUnselected(todo_layout,todo_text,todo_icon);
                    setUnselected(assigned_layout,assigned_text,assigned_icon);
                    setSelected(incompleted_layout,incompleted_text,incompleted_icon);
                    setUnselected(completed_layout,completed_text,completed_icon);
                    police_home_screen_fragment_title.setText(getString(R.string.incomplete));
                }

                else if (position == 3)
                {
                    setUnselected(todo_layout,todo_text,todo_icon);
                    setUnselected(assigned_layout,assigned_text,assigned_icon);
                    setUnselected(incompleted_layout,incompleted_text,incompleted_icon);
                    setSelected(completed_layout,completed_text,completed_icon);
                    police_home_screen_fragment_title.setText(getString(R.string.complete));
                }
            }
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //attaching the click listener on views
        menu_icon.setOnClickListener(this);
        todo_layout.setOnClickListener(this);
        assigned_layout.setOnClickListener(this);
        incompleted_layout.setOnClickListener(this);
        completed_layout.setOnClickListener(this);
        search_icon.setOnClickListener(this);
    }

    //onclick method of OnClickListener Interface
    @Override
    public void onClick(View v)
    {
        // Shared handler for the menu, search and four tab views, matched by view id. The tabs
        // only move the pager; the scroll listener then restyles the strip and sets the title.
        int id = v.getId();
        if (id == menu_icon.getId())
        {
            openCloseDrawer();
        }
        else if (id == search_icon.getId())
        {
            startActivity(new Intent(activity, SearchCaseScreen.class));
        }
        else if (id == todo_layout.getId())
        {
            view_pager.setCurrentItem(0);
        }

        else if (id == assigned_layout.getId())
        {
            view_pager.setCurrentItem(1);
        }

        else if (id == incompleted_layout.getId())
        {
            view_pager.setCurrentItem(2);
        }

        else if (id == completed_layout.getId())
        {
            view_pager.setCurrentItem(3);
        }
    }

    /**
     * Selected style: yellow background with black text and icon tint. setUnselected uses the
     * inverse colours.
     */
    private void setSelected(ViewGroup current, TextView txt, ImageView img)
    {
        current.setBackgroundColor(getResources().getColor(R.color.yellow));
        txt.setTextColor(getResources().getColor(R.color.black));
        img.setColorFilter(getResources().getColor(R.color.black));
    }

    private void setUnselected(ViewGroup current, TextView txt, ImageView img)
    {
        current.setBackgroundColor(getResources().getColor(R.color.black));
        txt.setTextColor(getResources().getColor(R.color.yellow));
        img.setColorFilter(getResources().getColor(R.color.yellow));
    }

    /**
     * Supplies the four pages. FragmentPagerAdapter keeps created fragments in the fragment
     * manager, so getItem is reached only when a page has no existing fragment.
     */
    public class PagerFragmentAdapter extends FragmentPagerAdapter
    {
        /**
         * Must stay equal to the number of cases in getItem and the four tabs handled in the
         * scroll listener and onClick.
         */
        final int PAGE_COUNT = 4;
        private Context context;

        public PagerFragmentAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public Fragment getItem(int position)
        {
            // Positions outside 0 to 3 would return null, but getCount keeps the pager from asking
            // for them.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    // position + "1" is string concatenation, not addition. Position 0 passes "01"
                    // and position 3 passes "31" as the first argument.
                    fragment = TodoFragment.newInstance(position + "1", "");
                    break;

                case 1:
                    fragment = InprogressFragment.newInstance(position + "1", "");
                    break;

                case 2:
                    fragment = IncompleteFragment.newInstance(position + "1", "");
                    break;

                case 3:
                    fragment = CompleteFragment.newInstance(position + "1", "");
                    break;
            }

            return fragment;
        }
    }

    /**
     * Static so other classes can toggle the drawer. It relies on the static drawer field set in
     * init, and flips the start-side drawer between open and closed.
     */
    public static void openCloseDrawer() {
        if (drawer.isDrawerOpen(Gravity.START))
            drawer.closeDrawer(Gravity.START);
        else drawer.openDrawer(Gravity.START);
    }

    /**
     * Checks the network first and shows a snackbar when offline. Otherwise it waits 2000 ms
     * before calling the API. A 401 forces emergencyLogOut; on success the badge shows the count,
     * capped as text. A failure only prints the stack trace and leaves the badge as it was.
     */
    private void updateNotificationCount(final String auth_token,final  JsonObject notification_count_credentials) {
        if (HelperClass.getNetworkInfo(this)) {
            try {
                // The Handler binds to the calling thread's looper, which is the main thread for
                // every caller here. The try covers only posting the runnable; the request itself
                // runs 2000 ms later.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ApiInterface api = ApiServices.apiService(activity).create(ApiInterface.class);
                        Call<GetNotificationCountModel> call = api.getNotificationCountModel(auth_token,notification_count_credentials);
                        call.enqueue(new Callback<GetNotificationCountModel>()
                        {
                            @Override
                            public void onResponse(Call<GetNotificationCountModel>call, Response<GetNotificationCountModel>response) {
                                if (response.code() == 401)
                                {
                                    HelperClass.emergencyLogOut(activity);
                                }
                                else if (response.body() != null && response.body().getSuccess()) {
                                    // Badge rule, worked: 0 hides the badge, 7 shows "7", 9 shows
                                    // "9", and 12 shows "9+".
                                    unseen_count = response.body().getResult().getCount();
                                    if (unseen_count > 0)
                                    {
                                        total_unseen_notifications.setVisibility(View.VISIBLE);
                                        if (unseen_count <= 9) {
                                            total_unseen_notifications.setText(String.valueOf(unseen_count));
                                        } else {
                                            total_unseen_notifications.setText("9+");
                                        }
                                    }
                                    else
                                    {
                                        total_unseen_notifications.setVisibility(View.GONE);
                                    }
                                } else {
                                    // A non-401 reply without a successful body hides the badge as
                                    // well.
                                    total_unseen_notifications.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onFailure(Call<GetNotificationCountModel> call, Throwable t) {
                                t.printStackTrace();
                            }
                        });
                    }
                }, 2000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            HelperClass.snackbar(activity, main_layout, getString(R.string.check_internet_connection));
        }
    }

    /**
     * The parameter shares its name with the field, and the only caller passes that field in.
     * Unlike the count call, it posts at once with no delay. A 401 logs out and success only logs;
     * other replies are ignored.
     */
    private void updateLatLngToServer(final String auth_token, JsonObject update_latlng_credentials) {
        if (HelperClass.getNetworkInfo(this)) {
            try {
                ApiInterface api = ApiServices.apiService(activity).create(ApiInterface.class);
                Call<UpdateLatLngModel> call = api.updatePoliceLatLng(auth_token, update_latlng_credentials);
                call.enqueue(new Callback<UpdateLatLngModel>() {
                    @Override
                    public void onResponse(Call<UpdateLatLngModel> call, Response<UpdateLatLngModel> response) {
                        if (response.code() == 401)
                        {
                            Log.d("tj", "onResponse: updateNotificationCount ");
                            HelperClass.emergencyLogOut(activity);
                        }
                            else if (response.body() != null && response.body().getSuccess()) {
                            Log.d("tj", "onResponse: lat lng updated to server successfully");
                        }
                    }

                    @Override
                    public void onFailure(Call<UpdateLatLngModel> call, Throwable t) {
                        t.printStackTrace();
                        Log.d("tj", "onFailure: " + t.toString());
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
     * Refreshes the badge when a notification broadcast arrives, but only once the screen is fully
     * set up.
     */
    private BroadcastReceiver notificationArrived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
             if (have_required_permission) {
                 updateNotificationCount("Bearer " + HelperClass.getAuthToken(activity), user_id_json_object);
            }
        }
    };

    /**
     * Shows the general broadcast message dialog through HelperClass, again only when
     * have_required_permission is true.
     */
    private BroadcastReceiver broadcastMessageArrived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (have_required_permission) {
                HelperClass.showBroadcastMessage(activity);
            }
        }
    };

    private BroadcastReceiver vehicleBroadcastMessageArrived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (have_required_permission) {
                HelperClass.showVehicleBroadcastMessage(activity);
            }
        }
    };

    /**
     * The request code ties the EasyPermissions request in checkLocationService to
     * onRequestPermissionsResult. hasPermissions is true only when both coarse and fine location
     * are granted.
     */
    private static final int RC_LOCATION_APP_PERM = 127;
    private String[] location_perms = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Handles each fix from LocationService, whose extras are all strings. The extra key
     * "latutide" must match the sender's key exactly. Double.parseDouble throws on a missing or
     * non-numeric value, and nothing here catches that. For example, "6.45" becomes the JSON
     * number 6.45. The raw strings are also stored so that updateCurrentLocation can geocode them
     * later.
     */
    private BroadcastReceiver currentLatLnBbroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // This receiver is not guarded by have_required_permission, so it posts every fix once
            // registered.
            update_latlng_credentials.addProperty("user_id", HelperClass.getUserId(activity));
            update_latlng_credentials.addProperty("latitude", Double.parseDouble(intent.getStringExtra("latutide")));
            update_latlng_credentials.addProperty("longitude", Double.parseDouble(intent.getStringExtra("longitude")));
            update_latlng_credentials.addProperty("bearing", Double.parseDouble(intent.getStringExtra("bearing")));

            HelperClass.setCurrentLatitude(intent.getStringExtra("latutide"), activity);
            HelperClass.setCurrentLongitude(intent.getStringExtra("longitude"), activity);
            Log.d(TAG, intent.getStringExtra("latutide"));
            Log.d(TAG, intent.getStringExtra("longitude"));
            Log.d(TAG, intent.getStringExtra("bearing"));

            updateLatLngToServer("Bearer " + HelperClass.getAuthToken(activity), update_latlng_credentials);
        }
    };

    /**
     * Reads the new interval as a long from the extra keyed by LocationService.str_interval and
     * writes it into LocationService's static notify_interval. The location receiver is
     * unregistered before the change and registered again after it, with the same filter as in
     * init.
     */
    private BroadcastReceiver updateLocationUpdateTimerInterval = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            unregisterReceiver(currentLatLnBbroadcastReceiver);
            LocationService.notify_interval = Long.parseLong(intent.getStringExtra(LocationService.str_interval));
            registerReceiver(currentLatLnBbroadcastReceiver, new IntentFilter(LocationService.str_receiver));
        }
    };


    /**
     * Turns the stored coordinates into an address and stores its first line and admin area. An
     * unparsable stored value or a geocoder IOException is caught, leaves addresses null, and
     * nothing is stored. At most one result is requested, and only index 0 is read.
     */
    private void updateCurrentLocation() {
        Geocoder gcd = new Geocoder(this, Locale.getDefault());
        List<Address> addresses = null;
        try {
            addresses = gcd.getFromLocation(Double.parseDouble(HelperClass.getCurrentLatitude(this)), Double.parseDouble(HelperClass.getCurrentLongitude(this)), 1);
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        }
        if (addresses != null && addresses.size() > 0)
        {
            try {
                HelperClass.setCurrentAddress(addresses.get(0).getAddressLine(0),getApplicationContext());
                HelperClass.setCurrentState(addresses.get(0).getAdminArea(),this);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Non-cancelable dialog with two ways out. OK opens the system location settings with request
     * code 128, which onActivityResult answers by calling checkLocationService again. Ignore
     * closes this activity.
     */
    private void enableGPSLocation() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.please_enable_location_services));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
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
        builder.show();
        // Set once the dialog is shown, so onResume will not show it a second time.
        show_location_permission_dialog = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 128 must match the code used in enableGPSLocation. The settings screen's result code is
        // ignored, and the GPS state is simply checked again.
        if (requestCode == 128) {
            checkLocationService();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RC_LOCATION_APP_PERM) {
            if (EasyPermissions.hasPermissions(this, location_perms)) {
                checkLocationService();
            } else {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.this_app_not_work_without_location));
                builder.setCancelable(true);
                builder.setPositiveButton(
                        "Give Permission",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                checkLocationService();
                            }
                        });

                builder.setNegativeButton(
                        "Ignore",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                init();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    /**
     * True during the 2000 ms after a first back press.
     */
    public Boolean doubleBackToExitPressedOnce = false;

    /**
     * Back closes an open drawer first. Otherwise the first press arms the flag and shows a hint.
     * A second press within 2000 ms sends a HOME intent, which moves the user to the launcher
     * without finishing this activity. The flag is re-armed and the timer restarted even on that
     * second press.
     */
    public void onBackPressed() {
        if (drawer.isDrawerOpen(Gravity.START))
        {
            openCloseDrawer();
        }
        else
        {
            if (doubleBackToExitPressedOnce) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            this.doubleBackToExitPressedOnce = true;
            HelperClass.snackbar(activity,main_layout,getString(R.string.press_again));
            new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
            }, 2000);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The user id comes from getUserIdUserTable and is sent as a string. The location body, by
        // contrast, uses getUserId.
        user_id_json_object = new JsonObject();
        user_id_json_object.addProperty("user_id", String.valueOf(HelperClass.getUserIdUserTable(this)));
        // Skipped for good once the GPS dialog has been shown. Otherwise, on each resume, it
        // either shows the dialog or refreshes the stored address.
        if(!show_location_permission_dialog)
        {
            //if not gps enabled base alert dialog
            if (!HelperClass.isGPSEnabled(getApplicationContext())) {
                enableGPSLocation();
            } else {
                updateCurrentLocation();
            }
        }
        if (have_required_permission)
        {
            updateNotificationCount("Bearer "+HelperClass.getAuthToken(this),user_id_json_object);
            // When a new broadcast message exists and its image was visited, the visited mark is
            // cleared instead of showing the message. The message itself is shown only when the
            // image had not been visited.
            if (HelperClass.IsNewBroadcastMessageAvailable(this))
            {
                if (HelperClass.isVisitedBroadcastImage(activity))
                {
                    HelperClass.visitBroadcastImage(false, activity);
                }
                else
                {
                    HelperClass.showBroadcastMessage(activity);
                }
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        // Cleanup runs only when the flag is true. The try absorbs the exception
        // unregisterReceiver throws for a receiver that is not registered. The interval receiver
        // is not in this list.
        if (have_required_permission) {
            try {
                activity.unregisterReceiver(notificationArrived);
                activity.unregisterReceiver(broadcastMessageArrived);
                activity.unregisterReceiver(vehicleBroadcastMessageArrived);
                activity.unregisterReceiver(currentLatLnBbroadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            stopService(get_current_location_service);
        }

        update_latlng_service_running = false;
        super.onDestroy();
    }
}
