/*
 * Shows a list of vehicle images, each loaded into its ImageView with a placeholder, and opens
 * FullScreenImageViewer with the tapped entry passed as its IMAGE extra.
 */
package com.talmetec.npf.adapters.officer_adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talmetec.npf.R;
import com.talmetec.npf.activities.FullScreenImageViewer;
import com.talmetec.npf.classes.HelperClass;

import java.util.ArrayList;

public class VehicleImagesAdapter extends RecyclerView.Adapter<VehicleImagesAdapter.ViewHolder> {

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Held by reference; each entry goes to setImage for display and, unchanged, to the viewer as
     * its IMAGE extra.
     */
    private ArrayList<String> imagesList;

    public VehicleImagesAdapter(Activity activity, ArrayList<String> images) {
        this.activity=activity;
        inflater = LayoutInflater.from(activity);
        imagesList = images;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_vehicle_images_adapter, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        // A failure while binding one image is printed and leaves that cell as it was, without
        // stopping the rest of the list.
        try {
            final String currentImage = imagesList.get(position);

            HelperClass.setImage(currentImage, viewHolder.image_view, R.drawable.photo_placeholder, activity);
            viewHolder.image_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty entry still binds through setImage, but tapping it does nothing.
                    // Any other value opens the viewer with the from extra set to server.
                    if (!currentImage.isEmpty()) {
                        Intent intent = new Intent(activity, FullScreenImageViewer.class);
                        intent.putExtra("IMAGE",currentImage);
                        intent.putExtra("from", "server");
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
        return imagesList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView image_view;
        public ViewHolder(View itemView) {
            super(itemView);
            image_view = (ImageView) itemView.findViewById(R.id.image_view);

        }
    }
}
