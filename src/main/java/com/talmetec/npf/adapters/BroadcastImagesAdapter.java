/*
 * Shows a broadcast's image URLs as rows, each with its picture and a counter such as 2/5. Tapping
 * a picture opens FullScreenImageViewer on that URL, marked as coming from the server, and then
 * records the visit through HelperClass.visitBroadcastImage.
 */
package com.talmetec.npf.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmetec.npf.R;
import com.talmetec.npf.activities.FullScreenImageViewer;
import com.talmetec.npf.classes.HelperClass;

public class BroadcastImagesAdapter extends RecyclerView.Adapter<BroadcastImagesAdapter.ViewHolder> {

    private LayoutInflater layoutInflater;
    private Activity activity;
    private String [] images;

    public BroadcastImagesAdapter(Activity activity,String [] images) {
        layoutInflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.images = images;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(layoutInflater.inflate(R.layout.item_broadcast_images,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        try{
            // The counter is one-based: position 0 in a four-image array shows "1/4".
            viewHolder.imageCount.setText((position+1)+"/"+images.length);
            HelperClass.setImage(images[position],viewHolder.image,R.drawable.photo_placeholder,activity);

            viewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, FullScreenImageViewer.class);
                    // The listener captures the position of this bind; a recycled holder is
                    // rebound with its new position, so the URL always matches the image shown.
                    intent.putExtra("IMAGE",images[position]);
                    intent.putExtra("from","server");
                    activity.startActivity(intent);
                    // The visit is recorded after the viewer starts, once for each tap.
                    HelperClass.visitBroadcastImage(true,activity);
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The row count is the array length; the array is assigned only in the constructor.
        return images.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView image;
        private TextView imageCount;
        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            imageCount = itemView.findViewById(R.id.imageCount);
        }
    }
}
