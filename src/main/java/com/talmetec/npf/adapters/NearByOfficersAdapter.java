/*
 * Lists nearby police officers with name, rank, department, photo and straight-line distance from
 * the user's stored current location. Tapping a row expands a contact panel for that officer,
 * tracked by selectedItem so at most one panel is open. The panel's call button asks the hosting
 * NavigationActivity to confirm a call, and its message button opens a chat screen for that
 * officer.
 */
package com.talmetec.npf.adapters;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmetec.npf.R;
import com.talmetec.npf.activities.ChatScreen;
import com.talmetec.npf.activities.NavigationActivity;
import com.talmetec.npf.classes.HelperClass;
import com.talmetec.npf.model.get_nearby_police_officers_list.Result;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class NearByOfficersAdapter extends RecyclerView.Adapter<NearByOfficersAdapter.ViewHolder> {

    private Activity activity;
    private ArrayList<Result> nearby_officers;
    /**
     * Position of the row whose contact panel is open, or -1 when none is.
     */
    private int selectedItem = -1;

    public NearByOfficersAdapter(Activity activity, ArrayList<Result> nearby_officers) {
        this.activity = activity;
        this.nearby_officers = nearby_officers;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.item_nearby_officers_adapter, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        try {
            final Result current = nearby_officers.get(position);
            viewHolder.officerName.setText(current.getName());
            viewHolder.officerRank.setText(current.getRank());
            viewHolder.officerDept.setText(current.getDept());

            HelperClass.setImage(current.getProfilePic(), viewHolder.officerImage, activity, 90, 90);

            Location locationA = new Location("locationA");
            // The user's coordinates are read as strings and parsed here; a value that does not
            // parse throws, and the catch below then skips the rest of this row's binding.
            locationA.setLatitude(Double.parseDouble(HelperClass.getCurrentLatitude(activity)));
            locationA.setLongitude(Double.parseDouble(HelperClass.getCurrentLongitude(activity)));

            Location locationB = new Location("locationA");
            locationB.setLatitude(current.getLatitude());
            locationB.setLongitude(current.getLongitude());

            // distanceTo returns the distance in metres between the two points.
            double distance = locationA.distanceTo(locationB);

            // Below one metre the label is "< 1 m"; otherwise at most two decimals are kept, e.g.
            // 1234.567 becomes "1234.57 m", always in metres.
            if (distance < 1.00) {
                viewHolder.distance.setText("< 1 m");
            } else {
                viewHolder.distance.setText(new DecimalFormat("##.##").format(distance) + " m");
            }

            // Each bind sets the panel from selectedItem, so a recycled view does not keep another
            // row's open panel.
            if (selectedItem == position) {
                viewHolder.contactOfficerLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.contactOfficerLayout.setVisibility(View.GONE);
            }

            viewHolder.item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is the value captured at bind time. Tapping the open row collapses
                    // it in place without a rebind; tapping another row records it and rebinds
                    // every row, so the old panel closes and this one opens.
                    if (selectedItem == position) {
                        viewHolder.contactOfficerLayout.setVisibility(View.GONE);
                        selectedItem = -1;
                    } else {
                        selectedItem = position;
                        notifyDataSetChanged();
                    }
                }
            });

            viewHolder.call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The call is only offered through NavigationActivity; under any other host
                    // activity the button does nothing.
                    if (activity instanceof NavigationActivity) {
                        ((NavigationActivity) activity).confirmBeforeCall(current.getMobileNumber());
                    }
                }
            });

            viewHolder.message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The chat screen gets the officer's user id, name, mobile number and picture
                    // under the second_person_* extras.
                    Intent intent = new Intent(activity, ChatScreen.class);
                    intent.putExtra("second_person_id", current.getUserId());
                    intent.putExtra("second_person_name", current.getName());
                    intent.putExtra("second_person_number", current.getMobileNumber());
                    intent.putExtra("second_person_image", current.getProfilePic());
                    activity.startActivity(intent);
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public int getItemCount() {
        return nearby_officers.size();
    }

    /**
     * Holds the row's views, looked up once when the row is inflated.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ViewGroup item_layout;
        CircleImageView officerImage;
        TextView officerName;
        TextView officerRank;
        TextView officerDept;
        TextView distance;
        ViewGroup contactOfficerLayout;
        ViewGroup call;
        ViewGroup message;

        public ViewHolder(View itemView) {
            super(itemView);
            item_layout = (ViewGroup) itemView.findViewById(R.id.item_layout);
            officerImage = (CircleImageView) itemView.findViewById(R.id.officerImage);
            officerName = (TextView) itemView.findViewById(R.id.officerName);
            officerRank = (TextView) itemView.findViewById(R.id.officerRank);
            officerDept = (TextView) itemView.findViewById(R.id.officerDept);
            distance = (TextView) itemView.findViewById(R.id.distance);
            contactOfficerLayout = (ViewGroup) itemView.findViewById(R.id.contactOfficerLayout);
            call = (ViewGroup) itemView.findViewById(R.id.call);
            message = (ViewGroup) itemView.findViewById(R.id.message);
        }
    }

}
