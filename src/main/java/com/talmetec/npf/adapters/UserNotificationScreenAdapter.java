/*
 * Shows a list of notification results as RecyclerView rows, with the sender's picture, the
 * message text, a relative time and a background that marks the row as seen or unseen. Tapping a
 * row sends a mark-seen request through updateNotificationCount. It then either hands broadcast
 * messages to the hosting UserNotificationScreen or opens UserNotificationDetailsScreen for the
 * emergency alert. A long press opens a dialog that calls deleteNotifications for one row or for
 * all rows. Both requests run asynchronously through Retrofit: a 401 response triggers an
 * emergency logout, and a successful body updates the list and notifies the adapter.
 */
package com.talmetec.npf.adapters;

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
import com.talmetec.npf.activities.UserNotificationDetailsScreen;
import com.talmetec.npf.activities.UserNotificationScreen;
import com.talmetec.npf.classes.ApiServices;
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

public class UserNotificationScreenAdapter extends RecyclerView.Adapter<UserNotificationScreenAdapter.ViewhHolder> {
    private Activity activity;
    /**
     * The rows are drawn from this list reference at every bind, so a change made to the same list
     * elsewhere appears after a notify call.
     */
    private List<Result> notification_list;
    private LayoutInflater inflater;
    /**
     * A new object is built on every row tap and passed to updateNotificationCount, so this field
     * only ever holds the body of the most recent tap.
     */
    private JsonObject mark_seen_credentials;

    public UserNotificationScreenAdapter(Activity activity, List<Result> notification_list) {
        this.activity = activity;
        this.notification_list = notification_list;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public ViewhHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_user_notification_adapter, parent, false);
        return new ViewhHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewhHolder holder, int position) {
        try {
            // The whole bind is inside a try/catch. If it throws, for example because
            // getMessage_type() returns null and equals is called on it, the row is left partly
            // bound. Views not yet set keep the values from the recycled holder's earlier row.
            final Result current = notification_list.get(position);
            HelperClass.setImage(current.getProfile_pic(), holder.image, activity, 150, 150);

            // The icon is set in both branches because holders are reused; setting only VISIBLE
            // would leave the icon showing on later rows that are not broadcasts.
            if (current.getMessage_type().equals("broadcast_message")) {
                holder.broadcast_type_message.setVisibility(View.VISIBLE);
            } else {
                holder.broadcast_type_message.setVisibility(View.GONE);
            }

            if (current.getMessage_type().equals("vehicle_broadcast_message")) {
                // Vehicle broadcasts carry a JSON payload with the text under "message"
                try {
                    JSONObject jsonObject = new JSONObject(current.getMessage());
                    // getString throws if the payload is not valid JSON or has no "message" key.
                    // The catch then leaves the text view with its earlier value. An empty
                    // "message" falls back to a fixed label.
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

            // created_at is turned into milliseconds by HelperClass and then into a relative time
            // string by TimeConversionClass.
            String time = TimeConversionClass.getTimeAgo(HelperClass.convertDateIntoMills(current.getCreated_at()), activity);
            holder.notification_time.setText(time);

            // Status 0 gets the unseen background. Any other value gets the seen background,
            // including the 1 set after a successful mark-seen.
            if (current.getStatus() == 0) {
                holder.item_layout.setBackground(activity.getResources().getDrawable(R.drawable.unseen_notification_background));
            } else {
                holder.item_layout.setBackground(activity.getResources().getDrawable(R.drawable.seen_notification_background));
            }

            holder.item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The mark-seen request goes out on every tap, whatever the row's status. The
                    // position is read at click time, so it reflects any moves since the row was
                    // bound.
                    mark_seen_credentials = new JsonObject();
                    mark_seen_credentials.addProperty("user_id", String.valueOf(HelperClass.getUserId(activity)));
                    mark_seen_credentials.addProperty("notification_id", current.getNotification_id());
                    updateNotificationCount("Bearer " + HelperClass.getAuthToken(activity), mark_seen_credentials, holder.getAdapterPosition());

                    // The two broadcast types are shown by the hosting screen only when the
                    // activity is a UserNotificationScreen, and nothing opens for them otherwise.
                    // Every other type opens the detail screen.
                    if (current.getMessage_type().equals("broadcast_message")) {
                        if (activity instanceof UserNotificationScreen) {
                            Log.d("mediaArray", "Medaia=> " + current.getNotification_media());
                            ((UserNotificationScreen) activity).showBroadcastMessage(current.getMessage(), current.getNotification_media());
                        }

                    } else if (current.getMessage_type().equals("vehicle_broadcast_message")) {
                        if (activity instanceof UserNotificationScreen) {
                            ((UserNotificationScreen) activity).showVehicleBroadcastMessage(current.getMessage());
                        }
                    } else {
                        Intent intent = new Intent(activity, UserNotificationDetailsScreen.class);
                        // The alert id is sent as a string extra under "emergency_alert_id".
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

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Each holder looks up its child views once. The long-press listener sits on the whole item
     * view and reads the adapter position when the press happens.
     */
    public class ViewhHolder extends RecyclerView.ViewHolder {
        private ViewGroup item_layout;
        private CircleImageView image;
        private ImageView broadcast_type_message;
        private TextView notification, notification_time;

        public ViewhHolder(View itemView) {
            super(itemView);
            item_layout = itemView.findViewById(R.id.item_layout);
            broadcast_type_message = itemView.findViewById(R.id.broadcast_type_message);
            image = itemView.findViewById(R.id.image);
            notification = itemView.findViewById(R.id.notification);
            notification_time = itemView.findViewById(R.id.notification_time);
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning true marks the long press as handled.
                    askToDeleteWhichNotification(getAdapterPosition());
                    return true;
                }
            });
        }
    }

    /**
     * Builds a cancelable dialog. The negative button deletes only the pressed notification and
     * the positive button deletes all of the user's notifications. Both read the position captured
     * when the dialog was built.
     */
    private void askToDeleteWhichNotification(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.delete_with_question_mark));
        builder.setMessage(activity.getString(R.string.do_you_want_to_delete_notification));
        builder.setCancelable(true);
        builder.setNegativeButton(
                "Delete",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        JsonObject delete_credentials = new JsonObject();
                        delete_credentials.addProperty("user_id", String.valueOf(HelperClass.getUserId(activity)));
                        // A single delete sends the notification id with the user id. The
                        // delete-all request below sends only user_id, and the boolean argument
                        // tells deleteNotifications how to update the list afterwards.
                        delete_credentials.addProperty("notification_id", notification_list.get(position).getNotification_id());
                        deleteNotifications("Bearer " + HelperClass.getAuthToken(activity), delete_credentials, position, false);
                    }
                });
        builder.setPositiveButton(
                "Delete All",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                        JsonObject delete_credentials = new JsonObject();
                        delete_credentials.addProperty("user_id", String.valueOf(HelperClass.getUserId(activity)));
                        deleteNotifications("Bearer " + HelperClass.getAuthToken(activity), delete_credentials, position, true);
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The request is posted only when HelperClass reports a network connection. With no connection
     * nothing is sent and the row keeps its current status.
     */
    private void updateNotificationCount(String auth_token, JsonObject mark_seen_credentials, final int position) {
        if (HelperClass.getNetworkInfo(activity)) {
            try {
                ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
                Call<GetNotificationCountModel> call = apiInterface.getNotificationCountModel(auth_token, mark_seen_credentials);
                call.enqueue(new Callback<GetNotificationCountModel>() {
                    @Override
                    public void onResponse(Call<GetNotificationCountModel> call, Response<GetNotificationCountModel> response) {
                        // A 401 logs the user out before the body is read. Any other code with a
                        // body goes on to read the body's success flag.
                        if (response.code() == 401) {
                            HelperClass.emergencyLogOut(activity);

                        } else if (response.body() != null && response.body().getSuccess()) {
                            // On success this broadcasts the NEW_NOTIFICATION_ARRIVED_USER action.
                            // It then sets the row's status to 1 and rebinds only that row, which
                            // switches it to the seen background.
                            Intent notificationArrived = new Intent("NEW_NOTIFICATION_ARRIVED_USER");
                            activity.sendBroadcast(notificationArrived);
                            notification_list.get(position).setStatus(1);
                            notifyItemChanged(position);
                        }
                    }

                    @Override
                    public void onFailure(Call<GetNotificationCountModel> call, Throwable t) {
                        // A failed request is only logged, and the row's status is left as it was.
                        t.printStackTrace();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A loader is shown while the request runs. The response callback, the failure callback and
     * the exception handler each hide it again.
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

                        if (response.code() == 401) {
                            HelperClass.emergencyLogOut(activity);

                        } else if (response.body() != null && response.body().getSuccess()) {
                            // Delete-all clears the screen's list, rebinds every row, and swaps
                            // the recycler out for the empty-state view. This happens only when
                            // the host activity is a UserNotificationScreen.
                            if (allCleared) {
                                if (activity instanceof UserNotificationScreen) {
                                    ((UserNotificationScreen) activity).notification_list.clear();
                                    notifyDataSetChanged();
                                    ((UserNotificationScreen) activity).no_data_found.setVisibility(View.VISIBLE);
                                    ((UserNotificationScreen) activity).recycler_current_emergency.setVisibility(View.GONE);
                                }

                            } else {
                                if (activity instanceof UserNotificationScreen) {
                                    ((UserNotificationScreen) activity).notification_list.remove(position);
                                    notifyItemRemoved(position);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DeleteNotificationModel> call, Throwable t) {
                        // The loader is hidden and the error is logged, and the list is left
                        // unchanged.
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

}
