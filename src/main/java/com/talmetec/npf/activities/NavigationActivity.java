/*
 * Loads the police officers near the user's stored location from the server and shows them in a
 * vertical list; from there an officer can be called after a confirmation dialog. init runs from
 * onCreate once the layout is set, because it looks up views and then starts the request. Network
 * callbacks refill the shared lists and the adapter. The number chosen in the confirmation dialog
 * is kept in officer_number, so a call delayed by the CALL_PHONE permission request can be retried
 * from the permission callback. Other methods place police-car markers on googleMap and move them
 * by interpolating positions in Handler posts every 16 ms.
 */
package com.talmetec.npf.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmetec.npf.R;
import com.talmetec.npf.adapters.NearByOfficersAdapter;
import com.talmetec.npf.classes.ApiServices;
import com.talmetec.npf.classes.AppBaseActivity;
import com.talmetec.npf.classes.HelperClass;
import com.talmetec.npf.interfaces.ApiInterface;
import com.talmetec.npf.model.get_nearby_police_officers_list.GetNearbyOfficersList;
import com.talmetec.npf.model.get_nearby_police_officers_list.Result;
import com.talmetec.npf.model.nearby_user_list_model.NearbyUserListModel;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonObject;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NavigationActivity extends AppBaseActivity implements View.OnClickListener {

    private String TAG = "NavigationActivityTj";
    private Activity activity;
    private GoogleMap googleMap;
    /**
     * Filled from the nearby-user response; each entry's index becomes its marker's position and
     * tag.
     */
    private List<com.talmetec.npf.model.nearby_user_list_model.Result> nearby_user;
    /**
     * Recreated on every officer request and handed to the adapter, so a response shows only its
     * own results.
     */
    private ArrayList<Result> nearby_police;
    private RecyclerView recyclerNearbyOfficers;
    private ViewGroup back_icon, main_layout;
    /**
     * Request code that onRequestPermissionsResult matches to know a result belongs to the
     * call-permission request.
     */
    protected static final int RC_CALL_USER_APP_PERM = 8;
    private Intent callIntent;
    /**
     * Kept so call can be retried with the same number after the asynchronous permission result
     * arrives.
     */
    private String officer_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        // Must follow setContentView, because init's findViewById lookups need the inflated
        // layout.
        init();
    }

    private void init() {
        activity = this;
        back_icon = (ViewGroup) findViewById(R.id.back_icon);
        main_layout = (ViewGroup) findViewById(R.id.main_layout);
        back_icon.setOnClickListener(this);
        recyclerNearbyOfficers = (RecyclerView) findViewById(R.id.recyclerNearbyOfficers);
        recyclerNearbyOfficers.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // Stops the list from scrolling on its own, so it scrolls together with an enclosing
        // scrolling parent.
        recyclerNearbyOfficers.setNestedScrollingEnabled(false);

        JsonObject jsonObject = new JsonObject();
        Log.d(TAG, "" + HelperClass.getUserId(activity));
        Log.d(TAG, HelperClass.getCurrentLatitude(activity));
        Log.d(TAG, HelperClass.getCurrentLongitude(activity));
        // The coordinates go into the request as strings, exactly as HelperClass stored them; the
        // Log.d calls above already require String values.
        jsonObject.addProperty("latitude", HelperClass.getCurrentLatitude(activity));
        jsonObject.addProperty("longitude", HelperClass.getCurrentLongitude(activity));

        // The stored token is sent in the HTTP bearer form, e.g. token "abc" becomes "Bearer abc".
        getNearbyPolceOfficersList("Bearer " + HelperClass.getAuthToken(activity), jsonObject);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only back_icon registers this listener. The home screen is started explicitly and this
        // activity finished, so it does not stay on the back stack.
        if (id == back_icon.getId()) {
            startActivity(new Intent(activity, UserHomeScreen.class));
            finish();
        }
    }

    private Marker marker = null;

    /**
     * Does nothing, with no loader or message, when HelperClass reports no network. Otherwise the
     * request is enqueued, and Retrofit delivers the callbacks on the main thread, where the map
     * and views are touched.
     */
    private void getNearbyUserList(String auth_token, JsonObject jsonObject) {
        if (HelperClass.getNetworkInfo(activity)) {
            // Reset before each request so users from an earlier response are not added twice.
            nearby_user = new ArrayList<>();
            HelperClass.showLoader(activity);
            ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
            Call<NearbyUserListModel> call = apiInterface.nearbyUserList(auth_token, jsonObject);
            call.enqueue(new Callback<NearbyUserListModel>() {
                @Override
                public void onResponse(Call<NearbyUserListModel> call, Response<NearbyUserListModel> response) {
                    // A 401 means the server rejected the token, so the user is logged out instead
                    // of the body being read.
                    if (response.code() == 401) {
                        HelperClass.emergencyLogOut(activity);
                    } else {
                        // For other non-2xx codes Retrofit's body() is null. getSuccess then
                        // throws, the catch prints the trace and no markers are added; the loader
                        // has already been hidden.
                        try {
                            HelperClass.hideLoader();
                            if (response.body().getSuccess()) {
                                nearby_user.addAll(response.body().getResult());
                                // One marker per user, with index i passed as position, so only
                                // the first user (i == 0) gets the short delay and the movement
                                // animation. An empty picture value is replaced by the
                                // "anonymous_image" string.
                                for (int i = 0; i < nearby_user.size(); i++) {
                                    LatLng latLng = new LatLng(nearby_user.get(i).getLatitude(), nearby_user.get(i).getLongitude());
                                    if (!nearby_user.get(i).getProfile_pic().isEmpty()) {
                                        getMarkerBitmapFromView(nearby_user.get(i).getProfile_pic(), nearby_user.get(i).getName(), nearby_user.get(i).getLatitude(), nearby_user.get(i).getLongitude(), nearby_user.get(i).getUser_id(), nearby_user.get(i).getMobile_number(), i);
                                    } else {
                                        getMarkerBitmapFromView("anonymous_image", nearby_user.get(i).getName(), nearby_user.get(i).getLatitude(), nearby_user.get(i).getLongitude(), nearby_user.get(i).getUser_id(), nearby_user.get(i).getMobile_number(), i);
                                    }
                                }
                                Log.d(TAG, nearby_user.size() + "");

                            } else {
                                // A response with success false shows a blocking alert rather than
                                // a snackbar.
                                HelperClass.showSimpleAlertDialog(activity, "We are sorry! \n\n Nearby officers are offline");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<NearbyUserListModel> call, Throwable t) {
                    // Failures (no connection, timeout, unparsable body) hide the loader and show
                    // the retry message.
                    HelperClass.hideLoader();
                    HelperClass.snackbar(activity, main_layout, getString(R.string.try_again));
                }
            });
        }
    }

    /**
     * Same request pattern as getNearbyUserList, but the result fills the RecyclerView instead of
     * the map.
     */
    private void getNearbyPolceOfficersList(String auth_token, JsonObject jsonObject) {
        if (HelperClass.getNetworkInfo(activity)) {
            nearby_police = new ArrayList<>();
            HelperClass.showLoader(activity);
            ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
            Call<GetNearbyOfficersList> call = apiInterface.nearbyPoliceOfficers(auth_token, jsonObject);
            call.enqueue(new Callback<GetNearbyOfficersList>() {
                @Override
                public void onResponse(Call<GetNearbyOfficersList> call, Response<GetNearbyOfficersList> response) {
                    if (response.code() == 401) {
                        HelperClass.emergencyLogOut(activity);
                    } else {
                        try {
                            HelperClass.hideLoader();
                            if (response.body().getSuccess()) {
                                nearby_police.addAll(response.body().getResult());
                                // A new adapter is set for each successful response, built over
                                // the freshly filled nearby_police list.
                                recyclerNearbyOfficers.setAdapter(new NearByOfficersAdapter(activity, nearby_police));
                                Log.d(TAG, nearby_police.size() + "");
                            } else {
                                // Here an unsuccessful result gives a snackbar, not a dialog.
                                HelperClass.snackbar(activity, main_layout, "We are unable to found an officer online nearby you.");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<GetNearbyOfficersList> call, Throwable t) {
                    HelperClass.hideLoader();
                    HelperClass.snackbar(activity, main_layout, getString(R.string.try_again));
                }
            });
        }
    }

    /**
     * Posts a delayed task that adds a flat police-car marker titled with the name at the given
     * coordinates. The delay is 100 ms for position 0 and 1000 ms for every other position.
     */
    private void getMarkerBitmapFromView(String imageUrl, String fullname, Double latitude, Double longitude, final int user_id, final String mobile_number, final int position) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customMarkerView = layoutInflater.inflate(R.layout.custom_marker_technician, null);
        CircleImageView profile_image = customMarkerView.findViewById(R.id.profile_image);
        int delayMillis;
        if (position == 0) {
            delayMillis = 100;
        } else {
            delayMillis = 1000;
        }

        // new Handler() binds to the calling thread's looper. Called from the main-thread response
        // callback, the marker is therefore added on the UI thread.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                BitmapDescriptor markerPic = BitmapDescriptorFactory.fromResource(R.drawable.police_car_icon);
                // The 0.5/0.5 anchor centres the icon on the point. flat(true) keeps the icon
                // lying on the map, so setRotation turns it relative to the map rather than the
                // screen.
                final Marker mker = googleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(latitude, longitude))
                        .anchor(0.5f, 0.5f)
                        .flat(true)
                        .draggable(false)
                        .icon(markerPic)
                        .title(fullname));
                // The list index is stored on the marker so it can be read back from the Marker
                // object.
                mker.setTag(position);

                // Only the first marker moves. Example at (10, 20): it turns to 45° and glides to
                // (10, 20.01) over 5000 ms. At 6000 ms, one second after arriving, it turns to
                // -30° and glides from there to (10.01, 20).
                if (position == 0) {
                    mker.setRotation(45f);
                    animateMarker(mker, new LatLng(latitude, longitude + 0.01), false);

                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mker.setRotation(-30f);
                            animateMarker(mker, new LatLng(latitude + 0.01, longitude), false);
                        }
                    }, 6000);
                }
            }
        }, delayMillis);
    }


    /**
     * Drop-in bounce: the start point is taken 100 px above the marker on screen and converted
     * back to a LatLng. The marker then falls to its original position over 900 ms, eased by
     * BounceInterpolator.
     */
    private void animateMarker(Marker marker) {
        final Handler handler = new Handler();
        final long startTime = SystemClock.uptimeMillis();
        final Projection proj = googleMap.getProjection();
        final LatLng markerLatLng = marker.getPosition();
        Point startPoint = proj.toScreenLocation(markerLatLng);
        // Negative y moves the point up on screen, so the marker begins above its resting place.
        startPoint.offset(0, -100); // 100 px vertical offset from marker
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);

        final long duration = 900; // animation duration in ms
        final Interpolator interpolator = new BounceInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - startTime;
                float t = interpolator.getInterpolation((float) elapsed / duration);

                // Linear blend of the two points: t = 0 gives the start point above the marker, t
                // = 1 the marker's own position.
                double lng = t * markerLatLng.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * markerLatLng.latitude + (1 - t) * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));


                // Re-posts itself about every 16 ms, roughly one frame, until the interpolated
                // value reaches 1.
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                }
            }
        });
    }


    /**
     * Moves the marker in a straight line to toPosition over 5000 ms. The start is the marker's
     * position converted to a screen pixel and back. Example: at 2500 ms, t = 0.5 puts the marker
     * halfway. At the end, hideMarker decides visibility.
     */
    public void animateMarker(final Marker marker, final LatLng toPosition,
                              final boolean hideMarker) {

        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = googleMap.getProjection();
        Point startPoint = proj.toScreenLocation(marker.getPosition());
        // The round trip through screen coordinates snaps the start to the current map projection;
        // the projection is read once, at the start.
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 5000;

        final Interpolator interpolator = new LinearInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation((float) elapsed
                        / duration);
                double lng = t * toPosition.longitude + (1 - t)
                        * startLatLng.longitude;
                double lat = t * toPosition.latitude + (1 - t)
                        * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));

                // Frames continue while t is below 1. The first frame with t at or above 1 stops
                // the loop and applies the final visibility.
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    if (hideMarker) {
                        marker.setVisible(false);
                    } else {
                        marker.setVisible(true);
                    }
                }
            }
        });
    }

    /**
     * Stores the number before showing the dialog, because both the OK path and the later
     * permission retry read officer_number rather than a parameter.
     */
    public void confirmBeforeCall(String number) {
        this.officer_number = number;
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back or an outside touch cannot close it; the user must press No or
        // OK.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_confirm_to_call);
        // A transparent window background lets the dialog layout's own shape show without the
        // default frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        FrameLayout mDialogNo = (FrameLayout) dialog.findViewById(R.id.frmNo);
        mDialogNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Declining only closes the dialog and reports the cancellation; no call is
                // attempted.
                HelperClass.snackbar(activity, main_layout, getString(R.string.canceled));
            }
        });

        FrameLayout mDialogOk = (FrameLayout) dialog.findViewById(R.id.frmOk);
        mDialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                call(officer_number);
            }
        });
        dialog.show();
    }

    /**
     * Builds an ACTION_CALL intent for the number. Without CALL_PHONE it asks EasyPermissions for
     * the permission and returns; the retry then happens in onRequestPermissionsResult. With the
     * permission it dials at once.
     */
    private void call(String mobileNumber) {
        callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + mobileNumber));
        if (ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            String[] perms = {Manifest.permission.CALL_PHONE};
            // The rationale string is shown by EasyPermissions when Android says an explanation is
            // needed before asking again.
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_call_app),
                    RC_CALL_USER_APP_PERM, perms);
            return;
        } else {
            activity.startActivity(callIntent);
        }
    }

//-----------------------------------------Contact Officer Dialog-------------------------------------------

    private void contactOfficer(final String second_person_name, final int second_person_id, final String second_person_mobile, final String second_person_image) {
        // Cancelable dialog showing the officer's name with call and chat buttons. Each button
        // dismisses the dialog before starting its activity.
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.activity_contact_officer);
        // Applies the slide-from-bottom style as the dialog's enter and exit animation.
        dialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimation_slide_bottom;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        TextView officer_name = (TextView) dialog.findViewById(R.id.officer_name);
        officer_name.setText(second_person_name);
        ImageView call_btn = dialog.findViewById(R.id.call_btn);
        ImageView chat_btn = dialog.findViewById(R.id.chat_btn);
        call_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Dials the given mobile number directly, without going through the confirmation
                // dialog or the permission check in call.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + second_person_mobile));
                startActivity(intent);
            }
        });

        chat_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Opens ChatScreen with the other person's id, name, number and image under the
                // extras keys below.
                Intent intent = new Intent(activity, ChatScreen.class);
                intent.putExtra("second_person_id", second_person_id);
                intent.putExtra("second_person_name", second_person_name);
                intent.putExtra("second_person_number", second_person_mobile);
                intent.putExtra("second_person_image", second_person_image);
                activity.startActivity(intent);
            }
        });
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The super call lets the base activity handle results for request codes other than the
        // call permission.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RC_CALL_USER_APP_PERM) {

            // Rechecks the live permission state instead of reading grantResults, then retries
            // with the number stored by confirmBeforeCall.
            if (ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                call(officer_number);
            } else {
                // A denial only shows a message; the pending call is dropped.
                HelperClass.snackbar(activity, main_layout, getString(R.string.call_permission_denied));
            }
        }
    }
}
