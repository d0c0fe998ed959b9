/*
 * Binds a list of case Result objects to item_case_adapter rows. Each row shows the reporter's
 * name and picture, the problem type, the unique code, the address, and the emergency date and
 * time. A tap starts NotificationDetailScreen with the case id and the from tag. The public
 * constructor fixes the tag to Constants.COMPLETED, while the protected one lets a subclass pass
 * its own list and tag. The list is held by reference and read on every bind and every count.
 */
package com.talmetec.npf.adapters.officer_adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmetec.npf.R;
import com.talmetec.npf.activities.NotificationDetailScreen;
import com.talmetec.npf.classes.Constants;
import com.talmetec.npf.classes.HelperClass;
import com.talmetec.npf.model.get_todo_list_model.Result;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Lists the officer's completed cases in rows like the in-progress ones, without their buttons. A
 * tap opens the case details; IncompleteFragmentAdapter reuses the rows for the incomplete cases.
 */
public class CompleteFragmentAdapter extends RecyclerView.Adapter<CompleteFragmentAdapter.ViewHolder> {
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Any list whose elements are a Result subtype; only getters of get_todo_list_model.Result are
     * called on them.
     */
    private List<? extends Result> cases_list;
    /**
     * The "from" extra that tells the detail screen which list opened it.
     */
    private String from;

    /**
     * This call compiles only because complete_cases_list_model.Result is a subtype of
     * get_todo_list_model.Result, which the wildcard list accepts.
     */
    public CompleteFragmentAdapter(Activity activity, List<com.talmetec.npf.model.complete_cases_list_model.Result> complete_cases_list) {
        this(activity, complete_cases_list, Constants.COMPLETED);
    }

    protected CompleteFragmentAdapter(Activity activity, List<? extends Result> cases_list, String from) {
        this.activity = activity;
        this.cases_list = cases_list;
        this.from = from;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, RecyclerView adds the row itself, while parent still supplies
        // the layout params.
        return new ViewHolder(inflater.inflate(R.layout.item_case_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            final Result current = cases_list.get(position);
            // The listener is set again on every bind because rows are recycled; it captures
            // current, so a tap opens the case bound last to this row.
            holder.item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, NotificationDetailScreen.class);
                    // getId() goes through String.valueOf, so the extra is always a String
                    // whatever the id's type.
                    intent.putExtra("emergency_alert_id", String.valueOf(current.getId()));
                    intent.putExtra("from", from);
                    activity.startActivity(intent);
                }
            });
            holder.name_text.setText(current.getName() + " " + current.getSurname());
            HelperClass.setImage(current.getProfile_pic(), holder.case_image, activity, 150, 150);
            holder.happen_text.setText(current.getTypes_of_problem());
            holder.case_id.setText(current.getUnique_code());
            holder.location_text.setText(current.getCurrent_address());
            // Emergency time is "date time", split on the space.
            holder.date.setText(current.getEmergency_time().split(" ")[0]);
            // A value without a space makes index 1 throw after the date is already set; a null
            // value throws before either is set. Both land in the catch below.
            holder.time.setText(current.getEmergency_time().split(" ")[1]);
        } catch (Exception e) {
            // A failure stops binding at that step, so views not yet set keep what the recycled
            // row showed before.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return cases_list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup item_layout;
        private CircleImageView case_image;
        private TextView name_text, happen_text, case_id, location_text, date, time;

        public ViewHolder(View itemView) {
            super(itemView);
            item_layout = itemView.findViewById(R.id.item_layout);
            case_image = itemView.findViewById(R.id.case_image);
            name_text = itemView.findViewById(R.id.name_text);
            happen_text = itemView.findViewById(R.id.happen_text);
            case_id = itemView.findViewById(R.id.case_id);
            location_text = itemView.findViewById(R.id.location_text);
            date = itemView.findViewById(R.id.date);
            time = itemView.findViewById(R.id.time);
        }
    }
}
