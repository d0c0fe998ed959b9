package com.talmetec.npf.adapters.officer_adapters;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talmetec.npf.R;
import com.talmetec.npf.activities.NotificationDetailScreen;
import com.talmetec.npf.activities.officer_screens.PoliceHomeScreen;
import com.talmetec.npf.classes.ApiServices;
import com.talmetec.npf.classes.Constants;
import com.talmetec.npf.classes.HelperClass;
import com.talmetec.npf.fragments.officer_fragment.TodoFragment;
import com.talmetec.npf.interfaces.ApiInterface;
import com.talmetec.npf.model.confirm_rescue.ConfirmRescueModel;
import com.talmetec.npf.model.get_todo_list_model.Result;
import com.google.gson.JsonObject;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TodoFragmentAdapter extends RecyclerView.Adapter<TodoFragmentAdapter.ViewHolder> {

    private Activity activity;
    private LayoutInflater inflater;
    private List<Result> todo_list;
    /**
     * Set once in the constructor. While it is true, every bind of position 0 replays the blink,
     * including rebinds after scrolling back to the top.
     */
    private boolean animate;
    private String TAG="TFATAG";
    /**
     * Used only for its main_layout, which anchors every snackbar that confirmRescue shows.
     */
    private TodoFragment todoFragment;

    public TodoFragmentAdapter(Activity activity, List<Result> todo_list, TodoFragment todoFragment, boolean animate) {
        this.activity=activity;
        this.todo_list=todo_list;
        this.todoFragment=todoFragment;
        this.animate=animate;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_todo_fragment_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            final Result current = todo_list.get(position);

            // Only position 0 blinks, so it is the first list entry that gets highlighted.
            // PoliceHomeScreen.from is cleared here too, each time that row binds while
            // PoliceHomeScreen is the host.
            if (animate){
                if (position == 0) {
                    manageBlinkEffect(holder.itemView);
                    if (activity instanceof PoliceHomeScreen){
                        ((PoliceHomeScreen) activity).from="";
                    }
                }
            }
            holder.name_text.setText(current.getName()+" "+current.getSurname());
            HelperClass.setImage(current.getProfile_pic(),
                    holder.user_image,
                    activity,
                    150,
                    150);
            holder.happen_text.setText(current.getTypes_of_problem());
            holder.case_id.setText(current.getUnique_code());
            holder.location_text.setText(current.getCurrent_address());
            // A null emergency_time becomes an empty string so the split below has something to
            // work on. Splitting an empty string yields one empty element, so the date is empty,
            // and since there is no space the time is empty too.
            String emergency_time = current.getEmergency_time() == null ? "" : current.getEmergency_time();
            Log.d(TAG, emergency_time);
            // emergency_time is split on spaces: index 0 goes to the date and index 1 to the time.
            // If there is no space, the time is left empty.
            holder.date.setText(emergency_time.split(" ")[0]);
            holder.time.setText(emergency_time.contains(" ") ? emergency_time.split(" ")[1] : "");

            holder.item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, NotificationDetailScreen.class);
                    intent.putExtra("emergency_alert_id",String.valueOf(current.getId()));
                    intent.putExtra("from", Constants.TODO);
                    activity.startActivity(intent);
                }
            });

            holder.confirm_rescue_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The body carries the alert id, plus the officer id from
                    // HelperClass.getUserId wrapped with Integer.valueOf, so that property is
                    // added as a number.
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("emergency_alert_id", current.getId());
                    jsonObject.addProperty("police_officer_id", Integer.valueOf(HelperClass.getUserId(activity)));
                    confirmRescue("Bearer " + HelperClass.getAuthToken(activity), jsonObject);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return todo_list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ViewGroup item_layout;
        private CircleImageView user_image;
        private TextView name_text;
        private TextView happen_text;
        private TextView case_id;
        private TextView location_text;
        private Button confirm_rescue_button;
        private TextView date;
        private TextView time;

        public ViewHolder(View itemView) {
            super(itemView);
            item_layout=(ViewGroup) itemView.findViewById(R.id.item_layout);
            user_image = (CircleImageView) itemView.findViewById(R.id.user_image);
            name_text = (TextView) itemView.findViewById(R.id.name_text);
            happen_text = (TextView) itemView.findViewById(R.id.happen_text);
            case_id = (TextView) itemView.findViewById(R.id.case_id);
            location_text = (TextView) itemView.findViewById(R.id.location_text);
            confirm_rescue_button = (Button) itemView.findViewById(R.id.confirm_rescue_button);
            date = (TextView) itemView.findViewById(R.id.date);
            time = (TextView) itemView.findViewById(R.id.time);
        }
    }

    /**
     * Confirms a rescue on the server. On success it broadcasts CONFIRM_RESCUE, which reloads the
     * to-do and in-progress lists, and moves the pager to page 1. Otherwise it shows the server
     * message in a snackbar.
     */
    private void confirmRescue(String auth_token, JsonObject jsonObject) {
        if (HelperClass.getNetworkInfo(activity)) {
            // The loader is shown before the call is queued and is hidden in the response and
            // failure handlers.
            HelperClass.showLoader(activity);
            ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
            Call<ConfirmRescueModel> call = apiInterface.getConfirmRescue(auth_token, jsonObject);
            call.enqueue(new Callback<ConfirmRescueModel>() {
                @Override
                public void onResponse(Call<ConfirmRescueModel> call, Response<ConfirmRescueModel> response) {
                    if (response.code() == 401) {
                        HelperClass.emergencyLogOut(activity);
                    } else {
                        HelperClass.hideLoader();
                        try {
                            // This is wrapped in try because body() is read here, null on an error
                            // status; a failure is printed and the user asked to try again.
                            if (response.body().getSuccess()) {
                            Intent intent=new Intent("CONFIRM_RESCUE");
                            activity.sendBroadcast(intent);
                            // view_pager is read statically from PoliceHomeScreen rather than
                            // through the activity reference, and index 1 selects the pager's
                            // second page.
                            PoliceHomeScreen.view_pager.setCurrentItem(1);
                            } else {
                                HelperClass.snackbar(activity,todoFragment.main_layout, response.body().getMessage());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            HelperClass.snackbar(activity,todoFragment.main_layout, activity.getString(R.string.try_again));
                        }
                    }
                }

                @Override
                public void onFailure(Call<ConfirmRescueModel> call, Throwable t) {
                    // A transport failure only prints the error and hides the loader; the user
                    // gets no snackbar in this case.
                    t.printStackTrace();
                    HelperClass.hideLoader();
                }
            });
        } else {
            HelperClass.snackbar(activity,todoFragment.main_layout, activity.getString(R.string.check_internet_connection));
        }
    }

    /**
     * Blink effect for emergency request
     */
    private void manageBlinkEffect(View view) {
        // Animates the row's backgroundColor from transparent to red and back. ArgbEvaluator is
        // set so the colours blend channel by channel instead of as raw integers. A duration of
        // 1500 ms with a repeat count of 2 plays the cycle three times, about 4500 ms in all,
        // ending transparent.
        ObjectAnimator anim = ObjectAnimator.ofInt(view, "backgroundColor", Color.TRANSPARENT, Color.RED, Color.TRANSPARENT);
        anim.setDuration(1500);
        anim.setEvaluator(new ArgbEvaluator());
        anim.setRepeatCount(2);
        anim.start();
    }
}
