/*
 * Renders the evidence entries of a report screen, each tagged by a file type string, and wires
 * each row to an action. Placeholder entries (SAMPLE_IMAGE, SAMPLE_AUDIO, SAMPLE_VIDEO) call back
 * into whichever of the two report screens built the adapter to open a picker. Before opening a
 * picker they check the list size and, for audio and video, that no chosen file of that kind is
 * already present. Chosen IMAGE entries are decoded from their file path and open a full-screen
 * viewer on tap. IMAGE, AUDIO and VIDEO entries all offer deletion on long press, which removes
 * the entry from the owning screen's evidence_path list and notifies the adapter.
 */
package com.talmetec.npf.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmetec.npf.R;
import com.talmetec.npf.activities.FullScreenImageViewer;
import com.talmetec.npf.activities.ReportACrimeScreen;
import com.talmetec.npf.activities.ReportAPoliceOfficerScreen;
import com.talmetec.npf.classes.HelperClass;
import com.talmetec.npf.model.evidence_local_media_model.EvidenceLocalMediaModel;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * Exactly one of the two screen fields is set, depending on which constructor was used; every
 * callback tries the crime screen first, then the police officer screen.
 */
public class EvidenceAdapter extends RecyclerView.Adapter<EvidenceAdapter.ViewHolder> {
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Holds the caller's list reference, so entries the owning screen adds or removes are what
     * getItemCount and the size limits below count.
     */
    private ArrayList<EvidenceLocalMediaModel> evidence_path;


    /**
     * Set only by the first constructor; stays null otherwise.
     */
    private ReportACrimeScreen reportACrimeScreen = null;
    /**
     * Set only by the second constructor; stays null otherwise.
     */
    private ReportAPoliceOfficerScreen reportAPoliceOfficerScreen = null;

    /**
     * Builds the adapter for the crime report screen; the inflater is made from the activity once
     * and reused for every row.
     */
    public EvidenceAdapter(Activity activity, ArrayList<EvidenceLocalMediaModel> evidence_path, ReportACrimeScreen reportACrimeScreen) {
        this.activity = activity;
        this.evidence_path = evidence_path;
        this.reportACrimeScreen = reportACrimeScreen;
        inflater = LayoutInflater.from(this.activity);
    }

    /**
     * Same as the other constructor, but the picker and delete callbacks go to the police officer
     * report screen.
     */
    public EvidenceAdapter(Activity activity, ArrayList<EvidenceLocalMediaModel> evidence_path, ReportAPoliceOfficerScreen reportAPoliceOfficerScreen) {
        this.activity = activity;
        this.evidence_path = evidence_path;
        this.reportAPoliceOfficerScreen = reportAPoliceOfficerScreen;
        inflater = LayoutInflater.from(this.activity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the row's layout params apply, while attachToRoot is false
        // because RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.item_evidence_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            final EvidenceLocalMediaModel current = evidence_path.get(position);
            // The string tags here must match exactly what the screens put into the list. A
            // recycled view drops the actions of the entry it showed before.
            holder.item_layout.setOnClickListener(null);
            holder.item_layout.setOnLongClickListener(null);
            // An entry whose type matches no branch gets no new image, so the recycled view keeps
            // the picture it last showed, with both listeners already cleared.
            if (current.getFile_type().equals("SAMPLE_IMAGE")) {
                // Placeholder tile: a fixed drawable that, on tap, asks the owning screen to open
                // its gallery picker.
                Picasso.with(activity).load(R.drawable.img).into(holder.image);
                holder.item_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The limit counts every entry in the list, placeholders included; with 11
                        // entries the picker opens, with 12 the alert is shown instead.
                        if (evidence_path.size() < 12) {

                            if (reportACrimeScreen != null) {
                                reportACrimeScreen.openGallery();
                            } else if (reportAPoliceOfficerScreen != null) {
                                reportAPoliceOfficerScreen.openGallery();
                            }

                        } else {
                            HelperClass.showSimpleAlertDialog(activity, "Max 9 Evidence can attach");
                        }
                    }
                });
            } else if (current.getFile_type().equals("SAMPLE_AUDIO")) {
                Picasso.with(activity).load(R.drawable.audio).into(holder.image);
                holder.item_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Scans the whole list without stopping early; the flag only records
                        // whether at least one chosen AUDIO entry exists.
                        boolean have_audio_file_selected = false;
                        for (int i = 0; i < evidence_path.size(); i++) {
                            if (evidence_path.get(i).getFile_type().equals("AUDIO")) {
                                have_audio_file_selected = true;
                            }
                        }

                        // The size check comes first, so a full list shows the size alert even
                        // when an audio file is already attached.
                        if (evidence_path.size() < 12) {
                            // At most one audio file may be attached: once an AUDIO entry is in
                            // the list, tapping this tile shows the string-resource alert instead
                            // of opening the picker.
                            if (!have_audio_file_selected) {
                                if (reportACrimeScreen != null) {
                                    reportACrimeScreen.openAudioFile();
                                } else if (reportAPoliceOfficerScreen != null) {
                                    reportAPoliceOfficerScreen.openAudioFile();
                                }
                            } else {
                                HelperClass.showSimpleAlertDialog(activity, activity.getString(R.string.max_one_audio_file));
                            }
                        } else {
                            HelperClass.showSimpleAlertDialog(activity, "Max 9 Evidence can attach");
                        }
                    }
                });
            } else if (current.getFile_type().equals("SAMPLE_VIDEO")) {
                Picasso.with(activity).load(R.drawable.video).into(holder.image);
                holder.item_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same one-per-kind rule as the audio tile, applied to VIDEO entries.
                        boolean have_video_file_selected = false;
                        for (int i = 0; i < evidence_path.size(); i++) {
                            if (evidence_path.get(i).getFile_type().equals("VIDEO")) {
                                have_video_file_selected = true;
                            }
                        }

                        if (evidence_path.size() < 12) {
                            if (!have_video_file_selected) {
                                if (reportACrimeScreen != null) {
                                    reportACrimeScreen.openVideoFile();
                                } else if (reportAPoliceOfficerScreen != null) {
                                    reportAPoliceOfficerScreen.openVideoFile();
                                }
                            } else {
                                HelperClass.showSimpleAlertDialog(activity, activity.getString(R.string.max_one_video_file));
                            }
                        } else {
                            HelperClass.showSimpleAlertDialog(activity, "Max 9 Evidence can attach");
                        }
                    }
                });
            } else if (current.getFile_type().equals("IMAGE")) {

                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // Decodes the file at full resolution with default options, synchronously, each
                // time the row is bound; if decoding fails BitmapFactory returns null and
                // setImageBitmap clears the image.
                Bitmap bitmap = BitmapFactory.decodeFile(new File(current.getFile_path()).getAbsolutePath(), bmOptions);
                holder.image.setImageBitmap(bitmap);

                holder.item_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The viewer gets the local path under the key IMAGE and the marker
                        // from=local as intent extras.
                        Intent intent = new Intent(activity, FullScreenImageViewer.class);
                        intent.putExtra("IMAGE", current.getFile_path());
                        intent.putExtra("from", "local");
                        activity.startActivity(intent);
                    }
                });

                // Returning true from the long-click listener consumes the event, so the tap
                // action above does not also run.
                holder.item_layout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // The confirm dialog is cancelable, so back or an outside touch closes it
                        // without deleting anything.
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(activity.getString(R.string.delete_attachment));
                        builder.setCancelable(true);
                        builder.setPositiveButton(
                                activity.getString(R.string.delete),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();

                                        if (reportACrimeScreen != null) {
                                            // Removes from the owning screen's evidence_path, not
                                            // from this adapter's own field; the position is read
                                            // from the holder when the user confirms, not when the
                                            // row was bound.
                                            reportACrimeScreen.evidence_path.remove(holder.getAdapterPosition());
                                        } else if (reportAPoliceOfficerScreen != null) {
                                            reportAPoliceOfficerScreen.evidence_path.remove(holder.getAdapterPosition());
                                        }
                                        // Lets the RecyclerView animate just this row out instead
                                        // of rebinding every row.
                                        notifyItemRemoved(holder.getAdapterPosition());

                                    }
                                });
                        // The negative button only closes the dialog; the entry stays in the list.
                        builder.setNegativeButton(
                                activity.getString(R.string.no),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                        return true;
                    }
                });


            } else if (current.getFile_type().equals("AUDIO")) {
                // Chosen audio file: a fixed icon with no tap action, only the long-press delete,
                // which follows the same steps as for images.
                Picasso.with(activity).load(R.drawable.selected_audio).into(holder.image);
                holder.item_layout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(activity.getString(R.string.delete_attachment));
                        builder.setCancelable(true);
                        builder.setPositiveButton(
                                activity.getString(R.string.delete),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();

                                        if (reportACrimeScreen != null) {
                                            reportACrimeScreen.evidence_path.remove(holder.getAdapterPosition());
                                        } else if (reportAPoliceOfficerScreen != null) {
                                            reportAPoliceOfficerScreen.evidence_path.remove(holder.getAdapterPosition());
                                        }
                                        notifyItemRemoved(holder.getAdapterPosition());

                                    }
                                });
                        builder.setNegativeButton(
                                activity.getString(R.string.no),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                        return true;
                    }
                });
            } else if (current.getFile_type().equals("VIDEO")) {
                // Chosen video file: a fixed icon with no tap action, only the long-press delete,
                // as for audio.
                Picasso.with(activity).load(R.drawable.selected_video).into(holder.image);
                holder.item_layout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(activity.getString(R.string.delete_attachment));
                        builder.setCancelable(true);
                        builder.setPositiveButton(
                                activity.getString(R.string.delete),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();

                                        if (reportACrimeScreen != null) {
                                            reportACrimeScreen.evidence_path.remove(holder.getAdapterPosition());
                                        } else if (reportAPoliceOfficerScreen != null) {
                                            reportAPoliceOfficerScreen.evidence_path.remove(holder.getAdapterPosition());
                                        }
                                        notifyItemRemoved(holder.getAdapterPosition());

                                    }
                                });
                        builder.setNegativeButton(
                                activity.getString(R.string.no),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                        return true;
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        // Counts every entry, placeholders as well as chosen files.
        return evidence_path.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The base class returns 0 for every position, so all rows share one view type and one
        // layout.
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        // The base class returns NO_ID, so rows have no stable ids.
        return super.getItemId(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Circular image showing either a fixed drawable or the decoded picture.
         */
        private CircleImageView image;
        /**
         * Row container that carries the click and long-click listeners; each bind replaces them.
         */
        private ViewGroup item_layout;

        public ViewHolder(View itemView) {
            super(itemView);
            item_layout = (ViewGroup) itemView.findViewById(R.id.item_layout);
            image = (CircleImageView) itemView.findViewById(R.id.image);
        }
    }

}
