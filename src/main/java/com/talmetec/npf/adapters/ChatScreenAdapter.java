/*
 * Shows a chat conversation as a RecyclerView list, turning each message Result into a row that is
 * either a right-hand "my side" bubble or a left-hand "second person" bubble. It chooses one of
 * five content kinds (text, image, video, contact, location) from the row's type string.
 * onBindViewHolder works on a single inflated layout that holds every kind of bubble for both
 * sides, and shows only the one that matches, hiding the rest. Thumbnails and map previews load
 * through Picasso into the holder's views. Tapping image, video, contact or location content opens
 * another Activity with the message's data passed as extras.
 */
package com.talmetec.npf.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talmetec.npf.R;
import com.talmetec.npf.activities.FullScreenImageViewer;
import com.talmetec.npf.activities.SaveContactScreen;
import com.talmetec.npf.activities.VideoViewerScreen;
import com.talmetec.npf.classes.HelperClass;
import com.talmetec.npf.model.get_all_chat_model.Result;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Adapter over a caller-owned list of chat messages; every row uses the same layout, and binding
 * decides what is visible instead of using separate view types.
 */
public class ChatScreenAdapter extends RecyclerView
                                             .Adapter<ChatScreenAdapter.ViewHolder> {
    /**
     * Created once in the constructor and reused for every onCreateViewHolder call.
     */
    private LayoutInflater inflater;
    /**
     * Held by reference, so getItemCount and binding always reflect the caller's current list; the
     * caller must notify the adapter after changing it.
     */
    private ArrayList<Result> allChatting;
    /**
     * Used as the Context for inflation, Picasso, HelperClass calls and as the launcher for every
     * Activity started from a row tap.
     */
    private Activity activity;

    /**
     * The list is not copied, so the adapter and the caller share the same ArrayList instance.
     */
    public ChatScreenAdapter(Activity activity, ArrayList<Result> allChatting) {
        this.activity = activity;
        this.allChatting = allChatting;

        // Built from the activity so inflated rows pick up the activity's theme.
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the layout params from item_chat_screen apply.
        View view = inflater.inflate(R.layout.item_chat_screen, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The whole bind is wrapped so a malformed message, such as a contact without a '%'
        // separator, is logged and does not crash the list; the row then keeps whatever state the
        // recycled holder already had.
        try {

            // Declared final so the click listeners created below can capture the message for this
            // position.
            final Result current = allChatting.get(position);

            // A row is drawn on the user's own side only when its sender id equals the id returned
            // by HelperClass.getUserIdUserTable; any other sender goes to the else branch below.
            if (current.getUser_id() == HelperClass.getUserIdUserTable(activity)) {

                // Both side containers are set on every bind because holders are recycled and may
                // last have shown the other side.
                holder.my_side.setVisibility(View.VISIBLE);
                holder.second_person_side.setVisibility(View.GONE);

                // Each type branch shows its own views and hides the sibling layouts, since a
                // reused holder may still show views from a different message type.
                if (current.getType().equals("text")) {
                    holder.sent_message_time.setText(current.getCreated_at());
                    holder.sent_message_time.setVisibility(View.VISIBLE);

                    holder.sent_message.setVisibility(View.VISIBLE);
                    holder.sent_image_layout.setVisibility(View.GONE);
                    holder.sent_contact_layout.setVisibility(View.GONE);
                    holder.sent_location_layout.setVisibility(View.GONE);
                    holder.sent_video_layout.setVisibility(View.GONE);
                    holder.sent_message.setText(current.getMessage());

                } else if (current.getType().equals("image")) {
                    // Image, video and location rows show their own time view and hide
                    // sent_message_time, while text and contact rows use sent_message_time.
                    holder.sent_image_time.setVisibility(View.VISIBLE);
                    holder.sent_image_time.setText(current.getCreated_at());
                    holder.sent_message_time.setVisibility(View.GONE);
                    holder.sent_image_layout.setVisibility(View.VISIBLE);
                    holder.sent_image.setVisibility(View.VISIBLE);
                    // The progress bar is shown before the load starts, and the Picasso callbacks
                    // below hide it when the load finishes either way.
                    holder.sent_image_loader.setVisibility(View.VISIBLE);
                    holder.sent_message.setVisibility(View.GONE);

                    holder.sent_contact_layout.setVisibility(View.GONE);
                    holder.sent_location_layout.setVisibility(View.GONE);
                    holder.sent_video_layout.setVisibility(View.GONE);
                    // The list loads the thumbnail URL; the full image URL is kept for the
                    // full-screen viewer opened on tap.
                    Picasso.with(activity).load(current.getThumb_image()).into(holder.sent_image, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.sent_image_loader.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            // On failure the loader is hidden and the bundled photo placeholder
                            // drawable replaces the thumbnail.
                            holder.sent_image_loader.setVisibility(View.GONE);
                            Picasso.with(activity).load(R.drawable.photo_placeholder).into(holder.sent_image);
                        }
                    });

                    // On the sent side the tap target is the whole image layout, while the
                    // received side attaches its listener to the ImageView itself.
                    holder.sent_image_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity,FullScreenImageViewer.class);
                            // Passes the full image from getImage, not the thumbnail shown in the
                            // row, plus a "from" extra of "server".
                            intent.putExtra("IMAGE", current.getImage());
                            intent.putExtra("from","server");
                            activity.startActivity(intent);
                        }
                    });
                } else if (current.getType().equals("video")) {

                    // Video rows follow the image pattern: their own time view, a loader over the
                    // thumbnail, and every other layout hidden.
                    holder.sent_video_time.setVisibility(View.VISIBLE);
                    holder.sent_video_time.setText(current.getCreated_at());
                    holder.sent_message_time.setVisibility(View.GONE);
                    holder.sent_video_layout.setVisibility(View.VISIBLE);
                    holder.sent_video.setVisibility(View.VISIBLE);
                    holder.sent_video_loader.setVisibility(View.VISIBLE);
                    holder.sent_message.setVisibility(View.GONE);
                    holder.sent_image_layout.setVisibility(View.GONE);

                    holder.sent_contact_layout.setVisibility(View.GONE);
                    holder.sent_location_layout.setVisibility(View.GONE);
                    // The row shows the thumbnail only; the video itself is opened from the link
                    // in getImage when tapped.
                    Picasso.with(activity).load(current.getThumb_image()).into(holder.sent_video, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.sent_video_loader.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            holder.sent_video_loader.setVisibility(View.GONE);
                            Picasso.with(activity).load(R.drawable.photo_placeholder).into(holder.sent_video);
                        }
                    });

                    holder.sent_video_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The link is passed inside a Bundle under the "VIDEO_LINK" key, so
                            // the viewer must read it from the intent extras under that key.
                            Intent intent = new Intent(activity, VideoViewerScreen.class);
                            Bundle mBundle = new Bundle();
                            // getImage holds the video's address for video messages, the same
                            // field that image messages use for the full picture.
                            mBundle.putString("VIDEO_LINK", current.getImage());
                            intent.putExtras(mBundle);
                            activity.startActivity(intent);
                        }
                    });

                } else if (current.getType().equals("contact")) {
                    // Contact rows reuse sent_message_time as their timestamp instead of having a
                    // time view of their own.
                    holder.sent_message_time.setText(current.getCreated_at());
                    holder.sent_message_time.setVisibility(View.VISIBLE);
                    holder.sent_contact_layout.setVisibility(View.VISIBLE);

                    holder.sent_message.setVisibility(View.GONE);
                    holder.sent_image_layout.setVisibility(View.GONE);
                    holder.sent_location_layout.setVisibility(View.GONE);
                    holder.sent_video_layout.setVisibility(View.GONE);
                    // message holds "name%number"
                    String[] tempNameandNumber = current.getMessage().split("%");
                    // For a message "Ann%555" the split gives ["Ann", "555"], so index 0 is the
                    // name and index 1 the number; a message with no '%' throws at index 1 and is
                    // caught by the surrounding try.
                    holder.sent_contact_name.setText(tempNameandNumber[0]);
                    holder.sent_contact_number.setText(tempNameandNumber[1]);
                    // The first character of the name fills the round initial badge, so "Ann"
                    // shows "A"; an empty name throws from charAt(0).
                    holder.sent_contact_first_letter.setText(String.valueOf(tempNameandNumber[0].charAt(0)));
                } else if (current.getType().equals("location")) {
                    holder.sent_location_time.setVisibility(View.VISIBLE);
                    holder.sent_location_time.setText(current.getCreated_at());
                    holder.sent_message_time.setVisibility(View.GONE);
                    holder.sent_location_layout.setVisibility(View.VISIBLE);
                    holder.sent_message.setVisibility(View.GONE);
                    holder.sent_image_layout.setVisibility(View.GONE);
                    holder.sent_contact_layout.setVisibility(View.GONE);
                    holder.sent_video_layout.setVisibility(View.GONE);
                    // The message of a location row already holds a map image URL with a query
                    // string, so the key is appended with "&" rather than "?".
                    Picasso.with(activity).load(current.getMessage() + "&key=" + "YOUR_GOOGLE_MAPS_API_KEY").into(holder.sent_location_image, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        // Only a failed load changes the view, swapping in the bundled map
                        // placeholder; success needs no extra step because there is no loader
                        // here.
                        @Override
                        public void onError() {
                            Picasso.with(activity).load(R.drawable.map_placeholder).into(holder.sent_location_image);
                        }
                    });

                    // Nothing happens on tap unless HelperClass reports Google Maps as installed.
                    holder.sent_location_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (HelperClass.isGoogleMapsInstalled(activity)) {
                                // For location messages getImage holds "lat,lng", for example
                                // "12.5,77.6" giving "12.5" and "77.6"; a value without a comma
                                // throws here, inside the click handler, outside the try in
                                // onBindViewHolder.
                                String[] latlng = current.getImage().split(",");
                                HelperClass.openGoogleMap(latlng[0], latlng[1], "", activity);
                            }
                        }
                    });
                }
            } else {
                // Messages from anyone else show the left-hand container and the sender's avatar.
                holder.second_person_side.setVisibility(View.VISIBLE);
                holder.my_side.setVisibility(View.GONE);
                // Loads the sender's profile picture into the round avatar through HelperClass,
                // with 150 and 150 as the two numeric arguments; this is done for every received
                // row regardless of type.
                HelperClass.setImage(current.getUser_profile_pic(), holder.sender_image, activity, 150, 150);

                // The received branches mirror the sent ones view for view, using the received_*
                // fields.
                if (current.getType().equals("text")) {
                    holder.received_message_time.setText(current.getCreated_at());
                    holder.received_message_time.setVisibility(View.VISIBLE);

                    holder.received_message.setVisibility(View.VISIBLE);
                    holder.received_image_layout.setVisibility(View.GONE);
                    holder.received_contact_layout.setVisibility(View.GONE);
                    holder.received_location_layout.setVisibility(View.GONE);
                    holder.received_video_layout.setVisibility(View.GONE);
                    holder.received_message.setText(current.getMessage());

                } else if (current.getType().equals("image")) {
                    holder.received_image_time.setVisibility(View.VISIBLE);
                    holder.received_image_time.setText(current.getCreated_at());
                    holder.received_message_time.setVisibility(View.GONE);
                    holder.received_image_layout.setVisibility(View.VISIBLE);
                    holder.received_image.setVisibility(View.VISIBLE);
                    holder.received_image_loader.setVisibility(View.VISIBLE);
                    holder.received_message.setVisibility(View.GONE);
                    holder.received_contact_layout.setVisibility(View.GONE);
                    holder.received_location_layout.setVisibility(View.GONE);
                    holder.received_video_layout.setVisibility(View.GONE);

                    // Same thumbnail, loader and placeholder handling as on the sent side, applied
                    // to the received image views.
                    Picasso.with(activity).load(current.getThumb_image()).into(holder.received_image, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.received_image_loader.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            holder.received_image_loader.setVisibility(View.GONE);
                            Picasso.with(activity).load(R.drawable.photo_placeholder).into(holder.received_image);
                        }
                    });
                    // Opens the full-size image from getImage with the same "IMAGE" and "from"
                    // extras used on the sent side.
                    holder.received_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity,FullScreenImageViewer.class);
                            intent.putExtra("IMAGE", current.getImage());
                            intent.putExtra("from","server");
                            activity.startActivity(intent);
                        }
                    });
                } else if (current.getType().equals("video")) {

                    holder.received_video_time.setVisibility(View.VISIBLE);
                    holder.received_video_time.setText(current.getCreated_at());
                    holder.received_message_time.setVisibility(View.GONE);
                    holder.received_video_layout.setVisibility(View.VISIBLE);
                    holder.received_video.setVisibility(View.VISIBLE);
                    holder.received_video_loader.setVisibility(View.VISIBLE);
                    holder.received_message.setVisibility(View.GONE);
                    holder.received_image_layout.setVisibility(View.GONE);
                    holder.received_contact_layout.setVisibility(View.GONE);
                    holder.received_location_layout.setVisibility(View.GONE);
                    // The loader is hidden on both success and error; on error the photo
                    // placeholder fills the video thumbnail.
                    Picasso.with(activity).load(current.getThumb_image()).into(holder.received_video, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.received_video_loader.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            holder.received_video_loader.setVisibility(View.GONE);
                            Picasso.with(activity).load(R.drawable.photo_placeholder).into(holder.received_video);
                        }
                    });

                    // Opens VideoViewerScreen with the link from getImage under "VIDEO_LINK", the
                    // same as a sent video.
                    holder.received_video.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, VideoViewerScreen.class);
                            Bundle mBundle = new Bundle();
                            mBundle.putString("VIDEO_LINK", current.getImage());
                            intent.putExtras(mBundle);
                            activity.startActivity(intent);
                        }
                    });

                } else if (current.getType().equals("contact")) {
                    holder.received_message_time.setText(current.getCreated_at());
                    holder.received_message_time.setVisibility(View.VISIBLE);
                    holder.received_contact_layout.setVisibility(View.VISIBLE);
                    holder.received_message.setVisibility(View.GONE);
                    holder.received_image_layout.setVisibility(View.GONE);
                    holder.received_location_layout.setVisibility(View.GONE);
                    holder.received_video_layout.setVisibility(View.GONE);

                    // Declared final because the click listener below reads both parts; "bob%123"
                    // splits into name "bob" and number "123".
                    final String[] tempNameandNumber = current.getMessage().split("%");
                    holder.received_contact_name.setText(tempNameandNumber[0]);
                    holder.received_contact_number.setText(tempNameandNumber[1]);
                    // The initial is upper-cased on this side, so "bob" shows "B".
                    holder.received_contact_first_letter.setText(String.valueOf(tempNameandNumber[0].charAt(0)).toUpperCase());
                    // Only received contacts can be tapped, and the tap hands the parsed name and
                    // number to SaveContactScreen as the "name" and "number" extras.
                    holder.received_contact_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent mIntent = new Intent(activity, SaveContactScreen.class);
                            mIntent.putExtra("name", tempNameandNumber[0]);
                            mIntent.putExtra("number", tempNameandNumber[1]);
                            activity.startActivity(mIntent);
                        }
                    });
                } else if (current.getType().equals("location")) {

                    // Received location rows use their own time view and hide
                    // received_message_time, like the sent version.
                    holder.received_location_time.setVisibility(View.VISIBLE);
                    holder.received_location_time.setText(current.getCreated_at());
                    holder.received_message_time.setVisibility(View.GONE);
                    holder.received_location_layout.setVisibility(View.VISIBLE);
                    holder.received_message.setVisibility(View.GONE);
                    holder.received_image_layout.setVisibility(View.GONE);
                    holder.received_contact_layout.setVisibility(View.GONE);
                    holder.received_video_layout.setVisibility(View.GONE);

                    // Builds the preview URL the same way as the sent side: the stored map URL
                    // from the message followed by "&key=" and the key text.
                    Picasso.with(activity).load(current.getMessage() + "&key=" + "YOUR_GOOGLE_MAPS_API_KEY").into(holder.received_location_image, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            Picasso.with(activity).load(R.drawable.map_placeholder).into(holder.received_location_image);
                        }
                    });

                    // Tapping the preview opens Google Maps at the "lat,lng" pair from getImage
                    // when the app is installed, and does nothing otherwise.
                    holder.received_location_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (HelperClass.isGoogleMapsInstalled(activity)) {
                                String[] latlng = current.getImage().split(",");
                                HelperClass.openGoogleMap(latlng[0], latlng[1], "", activity);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Only the stack trace is printed; the user sees no error and the row is left as it
            // was bound before the exception.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Reads the shared list live, so the count follows whatever the caller has placed in it.
        return allChatting.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The base class returns 0 for every position, so all rows share one view type and one
        // pool of holders, which is why binding must reset visibility each time.
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        // The base class returns RecyclerView.NO_ID, so rows have no stable ids.
        return super.getItemId(position);
    }

    /**
     * Caches every view of item_chat_screen for both sides and all five content kinds, so binding
     * never has to search the view tree.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * my_side and second_person_side are the two containers that onBindViewHolder swaps
         * between to place a message on the right side or the left side.
         */
        private ViewGroup item_layout, second_person_side, my_side;
        private CircleImageView sender_image;
        private TextView received_message;
        private ViewGroup received_contact_layout;
        private TextView received_contact_first_letter, received_contact_name, received_contact_number;
        private ViewGroup received_location_layout;
        private ImageView received_location_image;
        private TextView received_location_time;
        private ViewGroup received_image_layout;
        private ProgressBar received_image_loader;
        private ImageView received_image;
        private TextView received_image_time;
        private ViewGroup received_video_layout;
        private ProgressBar received_video_loader;
        private ImageView received_video;
        private TextView received_video_time;
        private TextView received_message_time;
        private TextView sent_message;
        private ViewGroup sent_contact_layout;
        private TextView sent_contact_first_letter, sent_contact_name, sent_contact_number;
        private ViewGroup sent_location_layout;
        private ImageView sent_location_image;
        private TextView sent_location_time;
        private ViewGroup sent_image_layout;
        private ProgressBar sent_image_loader;
        private ImageView sent_image;
        private TextView sent_image_time;
        private ViewGroup sent_video_layout;
        private ProgressBar sent_video_loader;
        private ImageView sent_video;
        private TextView sent_video_time;
        private TextView sent_message_time;


        /**
         * Each lookup runs once per holder; an id that is missing from the layout leaves its field
         * null, and the first use of that field during binding throws into the catch in
         * onBindViewHolder.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            item_layout = (ViewGroup) itemView.findViewById(R.id.item_layout);
            second_person_side = (ViewGroup) itemView.findViewById(R.id.second_person_side);
            my_side = (ViewGroup) itemView.findViewById(R.id.my_side);
            sender_image = (CircleImageView) itemView.findViewById(R.id.sender_image);
            received_message = (TextView) itemView.findViewById(R.id.received_message);
            received_contact_layout = (ViewGroup) itemView.findViewById(R.id.received_contact_layout);
            received_contact_first_letter = (TextView) itemView.findViewById(R.id.received_contact_first_letter);
            received_contact_name = (TextView) itemView.findViewById(R.id.received_contact_name);
            received_contact_number = (TextView) itemView.findViewById(R.id.received_contact_number);
            received_location_layout = (ViewGroup) itemView.findViewById(R.id.received_location_layout);
            received_location_image = (ImageView) itemView.findViewById(R.id.received_location_image);
            received_location_time = (TextView) itemView.findViewById(R.id.received_location_time);
            received_image_layout = (ViewGroup) itemView.findViewById(R.id.received_image_layout);
            received_image_loader = (ProgressBar) itemView.findViewById(R.id.received_image_loader);
            received_image = (ImageView) itemView.findViewById(R.id.received_image);
            received_image_time = (TextView) itemView.findViewById(R.id.received_image_time);
            received_video_layout = (ViewGroup) itemView.findViewById(R.id.received_video_layout);
            received_video_loader = (ProgressBar) itemView.findViewById(R.id.received_video_loader);
            received_video = (ImageView) itemView.findViewById(R.id.received_video);
            received_video_time = (TextView) itemView.findViewById(R.id.received_video_time);
            received_message_time = (TextView) itemView.findViewById(R.id.received_message_time);
            sent_message = (TextView) itemView.findViewById(R.id.sent_message);
            sent_contact_layout = (ViewGroup) itemView.findViewById(R.id.sent_contact_layout);
            sent_contact_first_letter = (TextView) itemView.findViewById(R.id.sent_contact_first_letter);
            sent_contact_name = (TextView) itemView.findViewById(R.id.sent_contact_name);
            sent_contact_number = (TextView) itemView.findViewById(R.id.sent_contact_number);
            sent_location_layout = (ViewGroup) itemView.findViewById(R.id.sent_location_layout);
            sent_location_image = (ImageView) itemView.findViewById(R.id.sent_location_image);
            sent_location_time = (TextView) itemView.findViewById(R.id.sent_location_time);
            sent_image_layout = (ViewGroup) itemView.findViewById(R.id.sent_image_layout);
            sent_image_loader = (ProgressBar) itemView.findViewById(R.id.sent_image_loader);
            sent_image = (ImageView) itemView.findViewById(R.id.sent_image);
            sent_image_time = (TextView) itemView.findViewById(R.id.sent_image_time);
            sent_video_layout = (ViewGroup) itemView.findViewById(R.id.sent_video_layout);
            sent_video_loader = (ProgressBar) itemView.findViewById(R.id.sent_video_loader);
            sent_video = (ImageView) itemView.findViewById(R.id.sent_video);
            sent_video_time = (TextView) itemView.findViewById(R.id.sent_video_time);
            sent_message_time = (TextView) itemView.findViewById(R.id.sent_message_time);

        }
    }
}
