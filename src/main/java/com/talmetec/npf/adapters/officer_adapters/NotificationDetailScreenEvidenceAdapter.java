/*
 * Shows each evidence entry of an alert as a round thumbnail. Entries whose type equals
 * Constants.AUDIO get a fixed audio icon and a spoken label, and every other entry loads its file
 * through HelperClass.setImage. Taps on audio rows call playRecording on the host activity, found
 * by its type. Taps on other rows start FullScreenImageViewer with the file and a From marker of
 * Server. The adapter keeps only the activity and the list it was given.
 */
package com.talmetec.npf.adapters.officer_adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmetec.npf.R;
import com.talmetec.npf.activities.EmergencyDetailForSecondaryOfficer;
import com.talmetec.npf.activities.FullScreenImageViewer;
import com.talmetec.npf.activities.NotificationDetailScreen;
import com.talmetec.npf.activities.UserNotificationDetailsScreen;
import com.talmetec.npf.classes.Constants;
import com.talmetec.npf.classes.HelperClass;
import com.talmetec.npf.model.emergency_evidence_from_server.EmergencyEvidenceFromServer;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * The evidence strip of an alert's detail screen. An IMAGE entry opens full screen; the AUDIO
 * entry toggles the screen's recording.
 */
public class NotificationDetailScreenEvidenceAdapter extends RecyclerView.Adapter<NotificationDetailScreenEvidenceAdapter.ViewHolder> {
    private Activity activity;
    private LayoutInflater inflater;
    private List<EmergencyEvidenceFromServer> evidence_list;

    public NotificationDetailScreenEvidenceAdapter(Activity activity, List<EmergencyEvidenceFromServer> evidence_list) {
        this.activity = activity;
        this.evidence_list = evidence_list;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_evidence_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            final EmergencyEvidenceFromServer current = evidence_list.get(position);
            // A null type throws here, and the catch leaves the row as it was.
            if (current.getType().equals(Constants.AUDIO)) {
                holder.image.setImageResource(R.drawable.selected_audio);
                // The audio icon gets its label from the evidence_recording string, for screen
                // readers.
                holder.image.setContentDescription(activity.getString(R.string.evidence_recording));
                holder.item_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Goes through the cast below; if the host is none of the three listed
                        // screens, the tap does nothing.
                        playRecording();
                    }
                });
            } else {
                // Captures current, so the viewer gets the file of the entry bound last to this
                // row.
                holder.item_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, FullScreenImageViewer.class);
                        intent.putExtra(Constants.IMAGE, current.getFile());
                        intent.putExtra(Constants.From, Constants.Server);
                        activity.startActivity(intent);
                    }
                });
                // Rows are recycled, so any audio label a reused row may carry is cleared here;
                // the image itself is replaced by setImage.
                holder.image.setContentDescription(null);
                HelperClass.setImage(current.getFile(), holder.image, activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Casts to whichever of the three screens hosts the adapter and calls its playRecording; any
     * other host is ignored.
     */
    private void playRecording() {
        if (activity instanceof NotificationDetailScreen) {
            ((NotificationDetailScreen) activity).playRecording();
        } else if (activity instanceof UserNotificationDetailsScreen) {
            ((UserNotificationDetailsScreen) activity).playRecording();
        } else if (activity instanceof EmergencyDetailForSecondaryOfficer) {
            ((EmergencyDetailForSecondaryOfficer) activity).playRecording();
        }
    }

    @Override
    public int getItemCount() {
        return evidence_list.size();
    }

    /**
     * Holds the row container, which takes the taps, and the round image view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView image;
        private ViewGroup item_layout;

        public ViewHolder(View itemView) {
            super(itemView);
            item_layout = itemView.findViewById(R.id.item_layout);
            image = itemView.findViewById(R.id.image);
        }
    }
}
