/*
 * Fetches the signed-in user's notifications from the server and shows them in a vertical list,
 * and offers two dialogs for broadcast messages. onCreate inflates the layout and calls init,
 * which binds the views, builds a JSON request body from the stored user id and user type, and
 * sends it through notification with a bearer token. The asynchronous Retrofit callback either
 * fills notification_list, restores the saved scroll state and attaches a new adapter, or shows
 * the empty-state text. The two public dialog methods build non-cancelable dialogs with a
 * transparent window background: one takes a plain message with a comma-separated media list, the
 * other a JSON string describing a vehicle.
 */
package com.talmetec.npf.activities;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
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
import com.talmetec.npf.adapters.UserNotificationScreenAdapter;
import com.talmetec.npf.classes.ApiServices;
import com.talmetec.npf.classes.AppBaseActivity;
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
import retrofit2.Response;

public class UserNotificationScreen extends AppBaseActivity implements View.OnClickListener {

    /**
     * Log tag for the debug lines that print the user id.
     */
    private String TAG = "UserNotificationScreenTj";
    //Declaration
    private Activity activity;
    /**
     * main_layout is the view that error snackbars are anchored to.
     */
    private ViewGroup back_icon, main_layout;
    public TextView no_data_found;
    public RecyclerView recycler_current_emergency;
    //variable
    public List<Result> notification_list;
    /**
     * Request body built once in init and passed to notification.
     */
    public JsonObject object;
    /**
     * Layout manager state captured just before each request and restored once results arrive.
     */
    private Parcelable recyclerViewState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_screen);
        init();
    }

    private void init() {
        activity = this;

        back_icon = (ViewGroup) findViewById(R.id.back_icon);
        main_layout = (ViewGroup) findViewById(R.id.main_layout);

        no_data_found = (TextView) findViewById(R.id.no_data_found);
        recycler_current_emergency = (RecyclerView) findViewById(R.id.recycler_current_emergency);
        // Vertical and not reversed, so the first result is shown at the top.
        recycler_current_emergency.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recycler_current_emergency.setNestedScrollingEnabled(false);

        object = new JsonObject();
        Log.d(TAG, "userId: " + HelperClass.getUserId(activity));

        // The user id is sent as a string, not as a number.
        object.addProperty("user_id", String.valueOf(HelperClass.getUserId(activity)));
        // A user type of 0 sends notification_type "0"; any other value, for example 2, sends "1".
        if (HelperClass.getUserType(activity) == 0) {
            object.addProperty("notification_type", String.valueOf(0));
        } else {
            object.addProperty("notification_type", String.valueOf(1));
        }
        Log.d(TAG, String.valueOf(HelperClass.getUserId(activity)));
        // The auth_token parameter is the full header value, so the "Bearer " prefix is added here
        // rather than inside notification.
        notification("Bearer " + HelperClass.getAuthToken(activity), object);

        back_icon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Views are matched by id, so a click on any view other than the back icon does nothing.
        if (id == back_icon.getId()) {
            onBackPressed();
        }
    }

    /*Notification API*/
    private void notification(String auth_token, JsonObject jsonObject) {
        // Without a network connection no request is made and no loader is shown, so the list and
        // the empty-state text keep their current visibility.
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity);
            // The state is saved before the list is replaced so the previous scroll position can
            // be applied to the new adapter.
            recyclerViewState = recycler_current_emergency.getLayoutManager().onSaveInstanceState();
            // A fresh list on each call keeps results from an earlier request from piling up
            // beside the new ones.
            notification_list = new ArrayList<>();
            ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
            Call<NotificationModel> call = apiInterface.notificationList(auth_token, jsonObject);
            call.enqueue(new retrofit2.Callback<NotificationModel>() {
                @Override
                public void onResponse(Call<NotificationModel> call, Response<NotificationModel> response) {
                    // The status code is checked before the success flag. A response carrying
                    // Constants.STATUS_CODE signs the user out, whatever else the body holds. An
                    // error status has no body and is told as a failure.
                    if (response.body() == null) {
                        HelperClass.hideLoader();
                        HelperClass.snackbar(activity, main_layout, "Something went wrong");
                    } else if (response.body().getStatus_code() == Constants.STATUS_CODE) {
                        HelperClass.emergencyLogOut(activity);
                    } else {
                        // Any exception raised while reading the body or updating the views is
                        // printed and otherwise ignored.
                        try {
                            if (response.body().getSuccess()) {
                                HelperClass.hideLoader();
                                // The whole result list is shown as returned, in server order.
                                notification_list.addAll(response.body().getResult());
                                no_data_found.setVisibility(View.GONE);
                                recycler_current_emergency.setVisibility(View.VISIBLE);
                                // The state is restored before setAdapter, so the layout manager
                                // holds it as pending and applies it when the new items are laid
                                // out.
                                recycler_current_emergency.getLayoutManager().onRestoreInstanceState(recyclerViewState);
                                recycler_current_emergency.setAdapter(new UserNotificationScreenAdapter(activity, notification_list));
                            } else {
                                // A response without the success flag is shown as "no data", not
                                // as an error.
                                HelperClass.hideLoader();
                                no_data_found.setVisibility(View.VISIBLE);
                                recycler_current_emergency.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onFailure(Call<NotificationModel> call, Throwable t) {
                    // A transport failure with no response at all gets the same message as a
                    // response with no body.
                    HelperClass.hideLoader();
                    HelperClass.snackbar(activity, main_layout, "Something went wrong");
                }
            });
        }
    }

    /**
     * Shows a text message with an optional horizontal image gallery. The dialog is not
     * cancelable, so back presses and outside taps do not close it; both buttons dismiss it. media
     * must not be null, since isEmpty is called on it, and an empty string hides the gallery.
     */
    public void showBroadcastMessage(String broadcastMessage, String media) {
        final Dialog broadcast_message_dialog = new Dialog(activity);
        broadcast_message_dialog.setContentView(R.layout.dialog_broadcast_message);
        broadcast_message_dialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimation_slide_bottom;
        broadcast_message_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        broadcast_message_dialog.setCancelable(false);
        TextView message = broadcast_message_dialog.findViewById(R.id.message);
        TextView dismiss = broadcast_message_dialog.findViewById(R.id.dismiss);
        TextView show_later = broadcast_message_dialog.findViewById(R.id.show_later);
        RelativeLayout imagesLayout = broadcast_message_dialog.findViewById(R.id.imagesLayout);
        RecyclerView recyclerImages = broadcast_message_dialog.findViewById(R.id.recyclerImages);

        // For example, media "a.jpg,b.jpg" splits into two entries, and PagerSnapHelper makes the
        // gallery settle on one image per swipe.
        if (!media.isEmpty()) {
            imagesLayout.setVisibility(View.VISIBLE);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            recyclerImages.setLayoutManager(linearLayoutManager);
            recyclerImages.setNestedScrollingEnabled(false);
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
        // "Show later" only dismisses the dialog; nothing is stored for a later display.
        show_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                broadcast_message_dialog.dismiss();
            }
        });
        broadcast_message_dialog.show();
    }

    /**
     * Shows a vehicle report parsed from a JSON object string, with up to three images. The "show
     * later" button and its divider are hidden, so dismiss is the only way to close this
     * non-cancelable dialog.
     */
    public void showVehicleBroadcastMessage(String vehiclebroadcastMessage) {
        final Dialog broadcast_message_dialog = new Dialog(activity);
        broadcast_message_dialog.setContentView(R.layout.dialog_vehicle_broadcast_message);
        broadcast_message_dialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimation_slide_bottom;
        broadcast_message_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        broadcast_message_dialog.setCancelable(false);

        TextView message = broadcast_message_dialog.findViewById(R.id.message);
        TextView dismiss = broadcast_message_dialog.findViewById(R.id.dismiss);
        TextView show_later = broadcast_message_dialog.findViewById(R.id.show_later);
        RelativeLayout imagesLayout = broadcast_message_dialog.findViewById(R.id.imagesLayout);
        RecyclerView recyclerImages = broadcast_message_dialog.findViewById(R.id.recyclerImages);
        View divider = broadcast_message_dialog.findViewById(R.id.divider);

        show_later.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        JSONObject data;
        String images = "";
        // All three image keys must be present: if any is missing, getString throws, images stays
        // "" and the gallery is hidden.
        try {
            data = new JSONObject(vehiclebroadcastMessage);
            // For example, the values "p1", "p2" and "p3" give "p1,p2,p3", which split(",") turns
            // into three gallery pages.
            images = data.getString("image_one") + "," + data.getString("image_two") + "," + data.getString("image_three");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!images.isEmpty()) {
            imagesLayout.setVisibility(View.VISIBLE);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            recyclerImages.setLayoutManager(linearLayoutManager);
            recyclerImages.setNestedScrollingEnabled(false);
            SnapHelper snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(recyclerImages);
            recyclerImages.setAdapter(new BroadcastImagesAdapter(activity, images.split(",")));
        } else {
            imagesLayout.setVisibility(View.GONE);
        }

        // The string is parsed a second time here. Every key read below is required, and one
        // missing key throws before setText, so the message view keeps its layout text.
        try {
            data = new JSONObject(vehiclebroadcastMessage);
            // Html.fromHtml renders each label in bold and each "<br />" as a line break; the
            // values are inserted as-is, so any markup they contain is interpreted too.
            message.setText(Html.fromHtml("<font><b>Message: </b></font>" + data.getString("message") + "<br />" +
                    "<font><b>Name: </b></font>" + data.getString("name") + data.getString("sur_name") + "<br />" +
                    "<font><b>Nick name: </b></font>" + data.getString("nick_name") + "<br />" +
                    "<font><b>Vehicle color: </b></font>" + data.getString("vehicle_color") + "<br />" +
                    "<font><b>Country of residence: </b></font>" + data.getString("country_of_residence") + "<br />" +
                    "<font><b>Registration number: </b></font>" + data.getString("registration_number") + "<br />" +
                    "<font><b>Reason of change color: </b></font>" + data.getString("reason_change_color") + "<br />" +
                    "<font><b>Vehicle model: </b></font>" + data.getString("vehicle_model") + "<br />" +
                    "<font><b>Chassis number: </b></font>" + data.getString("chassis_number") + "<br />" +
                    "<font><b>Description: </b></font>" + data.getString("description") + "<br />" +
                    "<font><b>Engine changed: </b></font>" + data.getString("engine_changed") + "<br />" +
                    "<font><b>Reason engine change: </b></font>" + data.getString("engine_reason_change") + "<br />" +
                    "<font><b>Engine number: </b></font>" + data.getString("engine_number") + "<br />" +
                    "<font><b>Email: </b></font>" + data.getString("email") + "<br />" +
                    "<font><b>Alternate email: </b></font>" + data.getString("alt_email") + "<br />" +
                    "<font><b>Vehicle color changed: </b></font>" + data.getString("vehicle_color_changed") + "<br />" +
                    "<font><b>State of residence: </b></font>" + data.getString("state_of_residence") + "<br />" +
                    "<font><b>Address: </b></font>" + data.getString("address") + "<br />" +
                    "<font><b>Stolen description: </b></font>" + data.getString("stolen_description") + "<br />" +
                    "<font><b>Vehicle type: </b></font>" + data.getString("vehicle_type") + "<br />" +
                    "<font><b>Brand name: </b></font>" + data.getString("brand_name") + "<br />" +
                    "<font><b>Residence address: </b></font>" + data.getString("residence_address") + "<br />" +
                    "<font><b>Office address: </b></font>" + data.getString("office_address") + "<br />" +
                    "<font><b>Old registration number: </b></font>" + data.getString("old_registration_number") + "<br />" +
                    "<font><b>Year of manufacturer: </b></font>" + data.getString("year_of_manufacturer") + "<br />" +
                    "<font><b>Registration number changed: </b></font>" + data.getString("registration_number_changed") + "<br />" +
                    "<font><b>Mobile number: </b></font>" + data.getString("mobile_number") + "<br />" +
                    "<font><b>Owner type: </b></font>" + data.getString("owner_type")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unlike showBroadcastMessage, only dismiss gets a listener, because show_later is hidden
        // above.
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                broadcast_message_dialog.dismiss();
            }
        });
        broadcast_message_dialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
