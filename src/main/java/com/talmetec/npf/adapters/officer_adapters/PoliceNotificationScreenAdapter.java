/*
 * Binds a list of officer notifications into rows that show the sender picture, the message text,
 * a relative time and a seen or unseen background, and routes each tap by message type. A tap
 * first queues a mark-seen request through updateNotificationCount, and then opens either a dialog
 * on PoliceNotificationScreen or a detail activity. When that request succeeds, the row's status
 * becomes 1 and the row is rebound. A long press opens a dialog that calls deleteNotifications for
 * one row or for all rows; on success the host PoliceNotificationScreen's list is trimmed or
 * cleared and the adapter is notified. Both network calls treat a 401 status as a forced logout
 * through HelperClass.emergencyLogOut.
 */
package com.talmetec.npf.adapters.officer_adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmetec.npf.R;
import com.talmetec.npf.activities.EmergencyDetailForSecondaryOfficer;
import com.talmetec.npf.activities.NotificationDetailScreen;
import com.talmetec.npf.activities.officer_screens.PoliceNotificationScreen;
import com.talmetec.npf.classes.ApiServices;
import com.talmetec.npf.classes.Constants;
import com.talmetec.npf.classes.HelperClass;
import com.talmetec.npf.classes.TimeConversionClass;
import com.talmetec.npf.interfaces.ApiInterface;
import com.talmetec.npf.model.delete_notifications_model.DeleteNotificationModel;
import com.talmetec.npf.model.notification_count_model.GetNotificationCountModel;
import com.talmetec.npf.model.notification_model.Result;
import com.google.gson.JsonObject;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PoliceNotificationScreenAdapter extends RecyclerView.Adapter<PoliceNotificationScreenAdapter.ViewHolder> {

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Held by reference and not copied; the row count and every bind read it, so any change the
     * host makes must be followed by a notify call.
     */
    private List<Result> notification_list;
    /**
     * Rebuilt on every row tap and handed straight to updateNotificationCount, so it only ever
     * holds the payload of the most recent tap.
     */
    private JsonObject mark_seen_credentials;

    public PoliceNotificationScreenAdapter(Activity activity, List<Result> notification_list) {
        this.activity=activity;
        this.notification_list=notification_list;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_police_notification_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        try {
            final Result current = notification_list.get(position);
            // Only plain broadcast_message rows show the broadcast icon. The visibility is set in
            // both branches because a recycled holder keeps whatever the previous row set.
            if (current.getMessage_type().equals("broadcast_message")) {
                holder.broadcast_type_message.setVisibility(View.VISIBLE);
            } else {
                holder.broadcast_type_message.setVisibility(View.GONE);
            }
            HelperClass.setImage(current.getProfile_pic(), holder.image, activity, 150, 150);
            // For vehicle broadcasts the message field holds a JSON object, and its message
            // property is shown, with a fixed fallback text when that property is empty. If
            // parsing fails, the stack trace is printed and the text view keeps its previous text.
            if (current.getMessage_type().equals("vehicle_broadcast_message")) {
                try {
                    JSONObject jsonObject = new JSONObject(current.getMessage());
                    if (jsonObject.getString("message").isEmpty()) {
                        holder.notification.setText("Vehicle broadcast message");
                    } else {
                        holder.notification.setText(jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                holder.notification.setText(current.getMessage());
            }
            // The server timestamp goes through convertDateIntoMills first, because getTimeAgo
            // takes the millisecond value together with the activity and returns the label text.
            String time = TimeConversionClass.getTimeAgo(HelperClass.convertDateIntoMills(current.getCreated_at()), activity);
            holder.notification_time.setText(time);
            // Status 0 marks an unseen notification. Any other value, including the 1 set after a
            // successful mark-seen call, gets the seen background.
            if (current.getStatus() == 0) {
                holder.item_layout.setBackground(activity.getResources().getDrawable(R.drawable.unseen_notification_background));
            } else {
                holder.item_layout.setBackground(activity.getResources().getDrawable(R.drawable.seen_notification_background));
            }
            holder.item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The mark-seen request is sent on every tap, even for rows already seen. It
                    // is queued asynchronously, so it runs alongside the navigation below rather
                    // than before it.
                    mark_seen_credentials = new JsonObject();
                    mark_seen_credentials.addProperty("user_id", String.valueOf(HelperClass.getUserIdUserTable(activity)));
                    mark_seen_credentials.addProperty("notification_id", current.getNotification_id());
                    // The position is read at click time, so it reflects removals made since this
                    // holder was bound.
                    updateNotificationCount("Bearer " + HelperClass.getAuthToken(activity), mark_seen_credentials, holder.getAdapterPosition());
                    // Broadcast types are only shown when the host is PoliceNotificationScreen,
                    // whose own dialog methods display them; with any other host such a tap only
                    // marks the row seen.
                    if (current.getMessage_type().equals("broadcast_message")) {
                        if (activity instanceof PoliceNotificationScreen) {
                            Log.d("mediaArray", "Medaia=> " + current.getNotification_media());
                            ((PoliceNotificationScreen) activity).showBroadcastMessage(current.getMessage(), current.getNotification_media());
                        }
                    } else if (current.getMessage_type().equals("vehicle_broadcast_message")) {
                        if (activity instanceof PoliceNotificationScreen) {
                            Log.d("mediaArray", "Medaia=> " + current.getNotification_media());
                            ((PoliceNotificationScreen) activity).showVehicleBroadcastMessage(current.getMessage());
                        }
                    } else if (current.getMessage_type().equals("secondary_officer_request")) {
                        // Secondary officer requests open EmergencyDetailForSecondaryOfficer, and
                        // every other type falls through to NotificationDetailScreen. Both receive
                        // the NOTIFICATION origin tag and the alert id as a string.
                        Intent intent = new Intent(activity, EmergencyDetailForSecondaryOfficer.class);
                        intent.putExtra("from", Constants.NOTIFICATION);
                        intent.putExtra("emergency_alert_id", String.valueOf(current.getEmergency_alert_id()));
                        activity.startActivity(intent);
                    } else {
                        Intent intent = new Intent(activity, NotificationDetailScreen.class);
                        intent.putExtra("from", Constants.NOTIFICATION);
                        intent.putExtra("emergency_alert_id", String.valueOf(current.getEmergency_alert_id()));
                        activity.startActivity(intent);
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return notification_list.size();
    }

    /**
     * Caches the row's views once per inflated layout and wires the long press. The long press
     * reads the adapter position at press time, so removals made since binding are taken into
     * account.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private ViewGroup item_layout;
        private CircleImageView image;
        private TextView notification;
        private TextView notification_time;
        private ImageView broadcast_type_message;

        public ViewHolder(View itemView) {
            super(itemView);
            item_layout = (ViewGroup) itemView.findViewById(R.id.item_layout);
            image = (CircleImageView) itemView.findViewById(R.id.image);
            notification = (TextView) itemView.findViewById(R.id.notification);
            notification_time = (TextView) itemView.findViewById(R.id.notification_time);
            broadcast_type_message = (ImageView) itemView.findViewById(R.id.broadcast_type_message);

            // Returning true consumes the long press, so the same touch is not also delivered as a
            // normal click on this view.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    askToDeleteWhichNotification(getAdapterPosition());
                    return true;
                }
            });
        }
    }

    /**
     * Builds a two-button dialog for the pressed row. The negative button deletes only that
     * notification by its id; the positive button sends just the user id and takes the clear-all
     * path in deleteNotifications. The position is captured when the dialog opens and reused when
     * either button is pressed.
     */
    private void askToDeleteWhichNotification(final int position) {
        Log.d("policeIdTj", "Police Id: " + HelperClass.getUserId(activity));
        Log.d("policeIdTj", "Police Id: user table " + HelperClass.getUserIdUserTable(activity));
        Log.d("policeIdTj", "notification id: " + notification_list.get(position).getNotification_id());
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.delete_with_question_mark));
        builder.setMessage(activity.getString(R.string.do_you_want_to_delete_notification));
        builder.setCancelable(true);
        builder.setNegativeButton(
                "Delete",
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                        JsonObject delete_credentials = new JsonObject();
                        delete_credentials.addProperty("user_id", String.valueOf(HelperClass.getUserIdUserTable(activity)));
                        // The notification id is read from the list when the button is pressed, so
                        // whichever entry sits at that position at that moment is the one deleted.
                        delete_credentials.addProperty("notification_id", notification_list.get(position).getNotification_id());
                        deleteNotifications("Bearer " + HelperClass.getAuthToken(activity), delete_credentials, position, false);
                    }
                });

        builder.setPositiveButton(
                "Delete All",
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.dismiss();
                        JsonObject delete_credentials = new JsonObject();
                        delete_credentials.addProperty("user_id", String.valueOf(HelperClass.getUserIdUserTable(activity)));
                        // No notification_id is added and allCleared is true, so a successful
                        // response clears the whole host list instead of removing one row.
                        deleteNotifications("Bearer " + HelperClass.getAuthToken(activity), delete_credentials, position, true);
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows a loader, enqueues the delete request and hides the loader on a response, on a
     * failure, or on an exception while building the call. With no network nothing is sent and
     * only hideLoader runs. On a successful body, allCleared decides between clearing the host's
     * list with a full refresh and removing one row with notifyItemRemoved.
     */
    private void deleteNotifications(String auth_token, JsonObject delete_credentials, final int position, final boolean allCleared) {
        if (HelperClass.getNetworkInfo(activity)) {
            try {
                HelperClass.showLoader(activity);
                ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
                Call<DeleteNotificationModel> call = apiInterface.deleteNotification(auth_token, delete_credentials);
                call.enqueue(new Callback<DeleteNotificationModel>() {
                    @Override
                    public void onResponse(Call<DeleteNotificationModel> call, Response<DeleteNotificationModel> response) {
                        HelperClass.hideLoader();
                        // A null body or a body without success leaves the list untouched.
                        if (response.code() == 401) {
                            HelperClass.emergencyLogOut(activity);
                        } else if (response.body() != null && response.body().getSuccess()) {
                            if (allCleared) {
                                // The list edited here is the one held by
                                // PoliceNotificationScreen, so the local change only happens when
                                // that activity is the host.
                                if (activity instanceof PoliceNotificationScreen) {
                                    ((PoliceNotificationScreen) activity).notification_list.clear();
                                    notifyDataSetChanged();
                                    ((PoliceNotificationScreen) activity).no_data_found.setVisibility(View.VISIBLE);
                                    ((PoliceNotificationScreen) activity).recycler_current_emergency.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (activity instanceof PoliceNotificationScreen) {
                                    ((PoliceNotificationScreen) activity).notification_list.remove(position);
                                    // notifyItemRemoved must get the same index that was removed.
                                    // For example, removing index 2 of 5 leaves 4 rows, and the
                                    // old rows 3 and 4 move up to 2 and 3.
                                    notifyItemRemoved(position);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DeleteNotificationModel> call, Throwable t) {
                        HelperClass.hideLoader();
                        t.printStackTrace();
                    }
                });
            } catch (Exception e) {
                HelperClass.hideLoader();
                e.printStackTrace();
            }
        } else {
            HelperClass.hideLoader();
        }
    }

    /**
     * Posts the mark-seen request without a loader and does nothing at all when offline. On
     * success it sends the NEW_NOTIFICATION_ARRIVED_POLICE broadcast, sets the row's status to 1
     * and rebinds just that row, which switches it to the seen background. A body without success
     * only logs its message.
     */
    private void updateNotificationCount(String auth_token, JsonObject mark_seen_credentials, final int position) {
        if (HelperClass.getNetworkInfo(activity)) {
            try {
                ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
                Call<GetNotificationCountModel> call = apiInterface.getNotificationCountModel(auth_token, mark_seen_credentials);
                call.enqueue(new Callback<GetNotificationCountModel>() {
                    @Override
                    public void onResponse(Call<GetNotificationCountModel> call, Response<GetNotificationCountModel> response) {
                        if (response.code() == 401) {
                            HelperClass.emergencyLogOut(activity);
                        } else if (response.body() != null && response.body().getSuccess()) {
                            Intent notificationArrived = new Intent("NEW_NOTIFICATION_ARRIVED_POLICE");
                            activity.sendBroadcast(notificationArrived);
                            notification_list.get(position).setStatus(1);
                            notifyItemChanged(position);
                        } else if (response.body() != null) {
                            Log.d("tj", "onResponse: " + response.body().getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Call<GetNotificationCountModel> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
