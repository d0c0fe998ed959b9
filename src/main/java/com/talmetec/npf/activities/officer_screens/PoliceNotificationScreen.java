/*
 * Loads the signed-in user's notification list and can open dialogs for broadcast and vehicle
 * broadcast messages. On every resume, onResume builds a request with the user id and a
 * notification type picked from the user type. notification() sends that request through Retrofit
 * with a bearer token. Its callback fills notification_list, switches between the list and the
 * no-data label, and sets a fresh PoliceNotificationScreenAdapter while keeping the list's scroll
 * position. The two public dialog methods fill a dialog layout from their string arguments: a
 * comma-separated media list for one, and a JSON object for the vehicle one.
 */
package com.talmetec.npf.activities.officer_screens;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmetec.npf.R;
import com.talmetec.npf.adapters.BroadcastImagesAdapter;
import com.talmetec.npf.adapters.officer_adapters.PoliceNotificationScreenAdapter;
import com.talmetec.npf.classes.ApiServices;
import com.talmetec.npf.classes.Constants;
import com.talmetec.npf.classes.HelperClass;
import com.talmetec.npf.interfaces.ApiInterface;
import com.talmetec.npf.model.notification_model.NotificationModel;
import com.talmetec.npf.model.notification_model.Result;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PoliceNotificationScreen extends AppCompatActivity implements View.OnClickListener {

    private Activity activity;
    private String TAG = "PoliceNSTag";
    private TextView people_in_emergency, previous_emergencies;
    public TextView no_data_found;
    public RecyclerView recycler_current_emergency;
    private ViewGroup back_icon, main_layout;
    /**
     * Request body for notification(), rebuilt from scratch on every onResume rather than reused
     * between resumes.
     */
    private JsonObject notification_credentials;
    /**
     * Layout-manager snapshot taken just before each request and applied again when the result
     * arrives, so a reload on resume does not jump the list back to the top.
     */
    private Parcelable recyclerViewState;
    /**
     * Replaced by a new empty list at the start of every request, so a reload never appends to the
     * rows of an earlier load; each new adapter gets the new list.
     */
    public List<Result> notification_list;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_police_notification_screen);
        init();
    }

    /**
     * Runs from onCreate, which the activity lifecycle calls before onResume, so the layout
     * manager exists by the time notification() saves its state.
     */
    private void init() {
        activity = this;
        back_icon = findViewById(R.id.back_icon);
        main_layout = findViewById(R.id.main_layout);
        no_data_found = findViewById(R.id.no_data_found);
        recycler_current_emergency = findViewById(R.id.recycler_current_emergency);
        recycler_current_emergency.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        recycler_current_emergency.setNestedScrollingEnabled(true);

        back_icon.setOnClickListener(this);
        Log.d(TAG, "userId: " + HelperClass.getUserIdUserTable(activity));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Only the back icon is registered with this listener, so every other id is ignored.
        if (id == back_icon.getId()) {
            onBackPressed();
        }
    }

    /**
     * When HelperClass.getNetworkInfo reports no connection, nothing happens at all: no loader, no
     * message, and the list keeps what it showed before.
     */
    private void notification(String auth_token, JsonObject jsonObject) {
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity);
            // The scroll position is saved here, before the list and adapter are replaced.
            recyclerViewState = recycler_current_emergency.getLayoutManager().onSaveInstanceState();
            notification_list = new ArrayList<>();

            ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
            Call<NotificationModel> call = apiInterface.notificationList(auth_token, jsonObject);
            call.enqueue(new Callback<NotificationModel>() {
                @Override
                public void onResponse(Call<NotificationModel> call, Response<NotificationModel> response) {
                    // A 401 is treated as an ended session and handed to
                    // HelperClass.emergencyLogOut; nothing is rendered for it.
                    if (response.code() == 401) {
                        HelperClass.emergencyLogOut(activity);
                    } else {
                        try {
                            // body() is null for error codes other than 401. The resulting
                            // exception is caught below, which hides the loader and shows the
                            // retry message.
                            if (response.body().getSuccess()) {
                                HelperClass.hideLoader();

                                // Results go into the list created at the start of this call, so
                                // it holds exactly this response's items.
                                notification_list.addAll(response.body().getResult());
                                recycler_current_emergency.setVisibility(View.VISIBLE);
                                no_data_found.setVisibility(View.GONE);

                                // The saved state is restored before setAdapter so the layout pass
                                // that the new adapter triggers starts from the saved position
                                // instead of the top.
                                recycler_current_emergency.getLayoutManager().onRestoreInstanceState(recyclerViewState);
                                recycler_current_emergency.setAdapter(new PoliceNotificationScreenAdapter(activity, notification_list));
                            } else {
                                // getSuccess() false hides the list and shows the no-data label,
                                // so stale rows from an earlier load are not left on screen.
                                HelperClass.hideLoader();
                                no_data_found.setVisibility(View.VISIBLE);
                                recycler_current_emergency.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            HelperClass.hideLoader();
                            HelperClass.snackbar(activity, main_layout, getString(R.string.try_again));
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<NotificationModel> call, Throwable t) {
                    // A transport failure only hides the loader; no message is shown, and the
                    // previous list or label stays as it was.
                    HelperClass.hideLoader();
                }
            });
        }
    }

    //Show broadcast message dialog
    public void showBroadcastMessage(String broadcastMessage, String media) {
        // A new dialog is built on every call. media is a comma-separated list of image
        // references, and an empty string hides the image strip.
        final Dialog broadcast_message_dialog = new Dialog(activity);
        broadcast_message_dialog.setContentView(R.layout.dialog_broadcast_message);
        broadcast_message_dialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimation_slide_bottom;
        broadcast_message_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // The dialog is not cancelable, so the back key and touches outside it do nothing; only
        // the two buttons close it.
        broadcast_message_dialog.setCancelable(false);

        TextView message = broadcast_message_dialog.findViewById(R.id.message);
        TextView dismiss = broadcast_message_dialog.findViewById(R.id.dismiss);
        TextView show_later = broadcast_message_dialog.findViewById(R.id.show_later);
        RelativeLayout imagesLayout = broadcast_message_dialog.findViewById(R.id.imagesLayout);
        RecyclerView recyclerImages = broadcast_message_dialog.findViewById(R.id.recyclerImages);

        // For example, media "a.jpg,b.jpg" splits into two entries, which BroadcastImagesAdapter
        // shows as two horizontal pages.
        if (!media.isEmpty()) {
            imagesLayout.setVisibility(View.VISIBLE);
            recyclerImages.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
            recyclerImages.setNestedScrollingEnabled(false);

            // PagerSnapHelper makes the horizontal image list settle on one whole image per swipe,
            // like a pager.
            SnapHelper snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(recyclerImages);

            recyclerImages.setAdapter(new BroadcastImagesAdapter(activity, media.split(",")));
        } else {
            imagesLayout.setVisibility(View.GONE);
        }

        message.setText(broadcastMessage);

        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                broadcast_message_dialog.dismiss();
            }
        });

        // show_later behaves the same as dismiss here: it only closes the dialog and stores
        // nothing for later.
        show_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                broadcast_message_dialog.dismiss();
            }
        });

        broadcast_message_dialog.show();
    }

    //Show vehicle broadcast message dialog
    public void showVehicleBroadcastMessage(String vehiclebroadcastMessage) {
        // vehiclebroadcastMessage must be a JSON object string. It is parsed twice, once for the
        // images and once for the text, so a failure in one step does not stop the other.
        final Dialog broadcast_message_dialog = new Dialog(activity);
        broadcast_message_dialog.setContentView(R.layout.dialog_vehicle_broadcast_message);
        broadcast_message_dialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimation_slide_bottom;
        broadcast_message_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        broadcast_message_dialog.setCancelable(false);

        TextView message = broadcast_message_dialog.findViewById(R.id.message);
        TextView dismiss = broadcast_message_dialog.findViewById(R.id.dismiss);
        TextView show_later = broadcast_message_dialog.findViewById(R.id.show_later);
        RelativeLayout imagesLayout = broadcast_message_dialog.findViewById(R.id.imagesLayout);
        RecyclerView recyclerImages = broadcast_message_dialog.findViewById(R.id.recyclerImages);
        View divider = broadcast_message_dialog.findViewById(R.id.divider);

        // The vehicle dialog keeps only the dismiss button, so show_later and the divider beside
        // it are hidden.
        show_later.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);

        // images stays empty if parsing fails or any of the three image keys is missing, because
        // the assignment below never completes; the image strip is then hidden.
        String images = "";
        try {
            JSONObject data = new JSONObject(vehiclebroadcastMessage);
            // For example, "a.jpg", "b.jpg" and "c.jpg" give "a.jpg,b.jpg,c.jpg" and three pages.
            // String.split drops trailing empty strings, so "a.jpg" followed by two empty values
            // gives "a.jpg,," and one page.
            images = data.getString("image_one") + "," + data.getString("image_two") + "," + data.getString("image_three");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!images.isEmpty()) {
            imagesLayout.setVisibility(View.VISIBLE);
            recyclerImages.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
            recyclerImages.setNestedScrollingEnabled(false);

            SnapHelper snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(recyclerImages);

            recyclerImages.setAdapter(new BroadcastImagesAdapter(activity, images.split(",")));
        } else {
            imagesLayout.setVisibility(View.GONE);
        }

        // Html.fromHtml shows each label in bold, with a <br /> between lines. getString throws on
        // any missing key, so one absent field leaves the whole message at the layout's default
        // text.
        try {
            JSONObject data = new JSONObject(vehiclebroadcastMessage);
            message.setText(Html.fromHtml("<font><b>Message: </b></font>" + data.getString("message")
                            + "<br /><font><b>Name: </b></font>" + data.getString("name") + " " + data.getString("sur_name")
                            + "<br /><font><b>Nick name: </b></font>" + data.getString("nick_name")
                            + "<br /><font><b>Vehicle color: </b></font>" + data.getString("vehicle_color")
                            + "<br /><font><b>Country of residence: </b></font>" + data.getString("country_of_residence")
                            + "<br /><font><b>Registration number: </b></font>" + data.getString("registration_number")
                            + "<br /><font><b>Reason of change color: </b></font>" + data.getString("reason_change_color")
                            + "<br /><font><b>Vehicle model: </b></font>" + data.getString("vehicle_model")
                            + "<br /><font><b>Chassis number: </b></font>" + data.getString("chassis_number")
                            + "<br /><font><b>Description: </b></font>" + data.getString("description")
                            + "<br /><font><b>Engine changed: </b></font>" + data.getString("engine_changed")
                            + "<br /><font><b>Reason engine change: </b></font>" + data.getString("engine_reason_change")
                            + "<br /><font><b>Engine number: </b></font>" + data.getString("engine_number")
                            + "<br /><font><b>Email: </b></font>" + data.getString("email")
                            + "<br /><font><b>Alternate email: </b></font>" + data.getString("alt_email")
                            + "<br /><font><b>Vehicle color changed: </b></font>" + data.getString("vehicle_color_changed")
                            + "<br /><font><b>State of residence: </b></font>" + data.getString("state_of_residence")
                            + "<br /><font><b>Address: </b></font>" + data.getString("address")
                            + "<br /><font><b>Stolen description: </b></font>" + data.getString("stolen_description")
                            + "<br /><font><b>Vehicle type: </b></font>" + data.getString("vehicle_type")
                            + "<br /><font><b>Brand name: </b></font>" + data.getString("brand_name")
                            + "<br /><font><b>Residence address: </b></font>" + data.getString("residence_address")
                            + "<br /><font><b>Office address: </b></font>" + data.getString("office_address")
                            + "<br /><font><b>Old registration number: </b></font>" + data.getString("old_registration_number")
                            + "<br /><font><b>Year of manufacturer: </b></font>" + data.getString("year_of_manufacturer")
                            + "<br /><font><b>Registration number changed: </b></font>" + data.getString("registration_number_changed")
                            + "<br /><font><b>Mobile number: </b></font>" + data.getString("mobile_number")
                            + "<br /><font><b>Owner type: </b></font>" + data.getString("owner_type")
                    )
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This is the only way to close the vehicle dialog, because it is not cancelable and
        // show_later is hidden.
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                broadcast_message_dialog.dismiss();
            }
        });

        broadcast_message_dialog.show();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume, both on first display and when returning from another screen,
        // so the list is reloaded each time with the current user id and type.
        notification_credentials = new JsonObject();
        notification_credentials.addProperty("user_id", String.valueOf(HelperClass.getUserIdUserTable(activity)));

        // notification_type is "0" for Constants.NORMAL_USER_TYPE and "1" for any other user type.
        if (HelperClass.getUserType(activity) == Constants.NORMAL_USER_TYPE) {
            notification_credentials.addProperty("notification_type", String.valueOf(0));
        } else {
            notification_credentials.addProperty("notification_type", String.valueOf(1));
        }
        notification("Bearer " + HelperClass.getAuthToken(activity), notification_credentials);
    }

    @Override
    public void onBackPressed() {
        // The back icon also ends up here through onClick.
        super.onBackPressed();
        finish();
    }
}
