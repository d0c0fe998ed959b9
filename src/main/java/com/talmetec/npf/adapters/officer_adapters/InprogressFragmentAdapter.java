/*
 * Shows in-progress case results as RecyclerView rows with the reporter's name and picture, the
 * problem type, the case code, the address, and the emergency date and time. Tapping a row opens
 * NotificationDetailScreen with the case id and the INPROGRESS origin constant. The completed and
 * incompleted buttons open SubmitReportDialog with a "CASE_COMPLETED" or "CASE_INCOMPLETED"
 * action, the case id and the owning InprogressFragment. The adapter holds the fragment only to
 * pass it on to that dialog.
 */
package com.talmetec.npf.adapters.officer_adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talmetec.npf.R;
import com.talmetec.npf.activities.NotificationDetailScreen;
import com.talmetec.npf.classes.Constants;
import com.talmetec.npf.classes.HelperClass;
import com.talmetec.npf.dialog.SubmitReportDialog;
import com.talmetec.npf.fragments.officer_fragment.InprogressFragment;
import com.talmetec.npf.model.inprogress_list_model.Result;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class InprogressFragmentAdapter extends RecyclerView.Adapter<InprogressFragmentAdapter.ViewHolder> {
    private String TAG = "IPFATAG";
    private Activity activity;
    private LayoutInflater inflater;
    private List<Result> inprogress_List;
    /**
     * This reference is handed to every SubmitReportDialog; the adapter calls nothing on it
     * itself.
     */
    private InprogressFragment inprogressFragment;

    public InprogressFragmentAdapter(Activity activity, List<Result> inprogress_List, InprogressFragment inprogressFragment) {
        this.activity = activity;
        this.inprogress_List = inprogress_List;
        this.inprogressFragment = inprogressFragment;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.inprogress_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        try {
            final Result current = inprogress_List.get(position);
            // The whole result is logged on every bind, so this runs once for each row scrolled
            // into view.
            Log.d(TAG, current.toString());
            // Name and surname are joined with one space; a null part prints as "null" through
            // string concatenation.
            holder.inprogress_name_text.setText(current.getName() + " " + current.getSurname());
            HelperClass.setImage(current.getProfile_pic(), holder.inprogress_fragment_image, activity, 150, 150);
            holder.inprogress_happen_text.setText(current.getTypes_of_problem());
            holder.case_id.setText(current.getUnique_code());
            holder.inprogress_location_text.setText(current.getCurrent_address());
            // Emergency time is "date time", split on the space
            String emergency_time = current.getEmergency_time() == null ? "" : current.getEmergency_time();
            // For a null time the empty string splits to one empty element, so both the date and
            // time labels end up blank.
            holder.date.setText(emergency_time.split(" ")[0]);
            // This takes the part after the first space, so "A B" shows "A" as the date and "B" as
            // the time. With no space, the time is left empty.
            holder.time.setText(emergency_time.contains(" ") ? emergency_time.split(" ")[1] : "");

            // These listeners are set again on every bind and capture this row's result. That
            // replaces any listeners left from the row the holder showed before.
            holder.item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, NotificationDetailScreen.class);
                    // The case id goes as a string extra, and the INPROGRESS constant goes under
                    // "from".
                    intent.putExtra("emergency_alert_id", String.valueOf(current.getId()));
                    intent.putExtra("from", Constants.INPROGRESS);
                    activity.startActivity(intent);
                }
            });

            holder.inprogress_completed_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openSubmitReportDialog(activity, "CASE_COMPLETED", current.getId(), inprogressFragment);
                }
            });

            holder.inprogress_incompleted_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openSubmitReportDialog(activity, "CASE_INCOMPLETED", current.getId(), inprogressFragment);
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return inprogress_List.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup item_layout;
        private CircleImageView inprogress_fragment_image;
        private TextView inprogress_name_text, inprogress_happen_text, case_id, inprogress_location_text, date, time;
        private Button inprogress_incompleted_button, inprogress_completed_button;

        public ViewHolder(View itemView) {
            super(itemView);
            item_layout = itemView.findViewById(R.id.item_layout);
            inprogress_fragment_image = itemView.findViewById(R.id.inprogress_fragment_image);
            inprogress_name_text = itemView.findViewById(R.id.inprogress_name_text);
            inprogress_happen_text = itemView.findViewById(R.id.inprogress_happen_text);
            case_id = itemView.findViewById(R.id.case_id);
            inprogress_location_text = itemView.findViewById(R.id.inprogress_location_text);
            inprogress_incompleted_button = itemView.findViewById(R.id.inprogress_incompleted_button);
            inprogress_completed_button = itemView.findViewById(R.id.inprogress_completed_button);
            date = itemView.findViewById(R.id.date);
            time = itemView.findViewById(R.id.time);
        }
    }

    /**
     * Creates the report dialog, gives its window a slide-from-bottom animation and a transparent
     * background, then shows it.
     */
    private void openSubmitReportDialog(Activity activity, String action, int emergency_alert_id, InprogressFragment inprogressFragment) {
        SubmitReportDialog dialog = new SubmitReportDialog(activity, action, emergency_alert_id, inprogressFragment);
        // The window attributes are set before show() so that the animation and background apply
        // when the dialog first appears.
        dialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimation_slide_bottom;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

}
