/*
 * Binds a single search-case Result into one RecyclerView row. getItemCount always reports one
 * item, and onBindViewHolder fills that row from the same Result whatever the position. Tapping
 * the row opens NotificationDetailScreen for that case, tagged as coming from a case search.
 * SearchCaseScreen creates a new instance of this adapter for each successful search.
 */
package com.talmetec.npf.activities.officer_screens;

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
import com.talmetec.npf.model.search_case_model.Result;

import de.hdodenhof.circleimageview.CircleImageView;

public class SearchCaseActivity extends RecyclerView.Adapter<SearchCaseActivity.ViewHolder> {

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * The only item in the list; every bind reads from it.
     */
    private Result current;

    public SearchCaseActivity(Activity activity,Result current ) {
        this.activity = activity;
        this.current = current;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_search_case_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Any exception while binding is printed and swallowed, which can leave the row only
        // partly filled while the list itself keeps working.
        try {

            // Name and surname are joined exactly as returned, with nothing inserted between them.
            holder.name.setText(current.getName() + current.getSurname());
            HelperClass.setImage(current.getProfile_pic(), holder.image, activity);
            holder.what_happened.setText(current.getTypes_of_problem());
            holder.person_count.setText(current.getPerson_count());
            holder.location.setText(current.getCurrent_address());

            holder.item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, NotificationDetailScreen.class);
                    // The case id is passed as a string under "emergency_alert_id", and "from" is
                    // set to Constants.SEARCH_CASE for the detail screen.
                    intent.putExtra("emergency_alert_id", String.valueOf(current.getId()));
                    intent.putExtra("from", Constants.SEARCH_CASE);
                    activity.startActivity(intent);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // Fixed at one row, matching the single Result held by this adapter.
        return 1;
    }

    /**
     * Looks up the row's views once per holder so later binds do not search the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView name, what_happened, person_count, location;
        private CircleImageView image;
        private ViewGroup item_layout;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            what_happened = itemView.findViewById(R.id.what_happened);
            person_count = itemView.findViewById(R.id.person_count);
            location = itemView.findViewById(R.id.location);
            image = itemView.findViewById(R.id.image);
            item_layout = itemView.findViewById(R.id.item_layout);
        }

    }
}
