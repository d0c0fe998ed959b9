/*
 * Binds each chat summary to a list row showing the other person's picture and name, a preview of
 * the last message and how long ago it was sent. The preview depends on the message type: text and
 * image show the message itself, contact, location and video show a fixed phrase. Tapping a row
 * opens ChatScreen with that person's id, name, number, picture and the chat group id as extras.
 * The list is the caller's own object, held by reference.
 */
package com.talmetec.npf.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmetec.npf.R;
import com.talmetec.npf.activities.ChatScreen;
import com.talmetec.npf.classes.HelperClass;
import com.talmetec.npf.classes.TimeConversionClass;
import com.talmetec.npf.model.get_all_chat_list_model.Result;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class AllMessagesScreenAdapter extends RecyclerView.Adapter<AllMessagesScreenAdapter.ViewHolder> {

    private Activity activity;
    private ArrayList<Result> allMessageList;
    private LayoutInflater inflater;


    public AllMessagesScreenAdapter(Activity activity,ArrayList<Result> allMessageList) {
        this.activity = activity;
        this.allMessageList = allMessageList;
        inflater = LayoutInflater.from(activity) ;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_all_messages_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Any exception while binding is caught and printed, so a bad entry leaves its row partly
        // filled instead of stopping the list.
        try{
         final com.talmetec.npf.model.get_all_chat_list_model.Result current = allMessageList.get(position);

         // The profile picture is requested at 150 by 150 through HelperClass.
         HelperClass.setImage(current.getUser_profile_pic(),holder.image,activity,150,150);
         holder.user_name.setText(current.getUser_full_name());
            // A null or unrecognised type clears the message text, so a recycled row does not
            // show another chat's message.
            if("text".equals(current.getType())){
                // Text and image messages both show the stored message field unchanged.
                holder.message.setText(current.getMessage());
            }
            else if("image".equals(current.getType())){
                holder.message.setText(current.getMessage());
            }
            else if("contact".equals(current.getType())){
                // Contact, location and video rows show a fixed phrase instead of the message
                // field.
                holder.message.setText("has sent contact");
            }
            else if("location".equals(current.getType())){
                holder.message.setText("has sent location");
            }
            else if("video".equals(current.getType())){
                holder.message.setText("has sent video");
            }
            else{
                holder.message.setText("");
            }
         // created_at is converted to milliseconds by HelperClass, then turned into relative time
         // text by TimeConversionClass.
         holder.message_time.setText(TimeConversionClass.getTimeAgo(HelperClass.convertDateIntoMills(current.getCreated_at()),activity));

         // A new listener is set on every bind and captures this position's entry, so a recycled
         // row opens the chat of the entry it currently shows.
         holder.item_layout.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 Intent intent = new Intent(activity, ChatScreen.class);
                 intent.putExtra("second_person_id",current.getUser_id());
                 intent.putExtra("second_person_name",current.getUser_full_name());
                 intent.putExtra("second_person_number",current.getMobile_number());
                 intent.putExtra("second_person_image",current.getUser_profile_pic());
                 intent.putExtra("chat_group_id",current.getChat_group_id());
                 activity.startActivity(intent);
             }
         });
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return allMessageList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder{

        private CircleImageView image;
        private TextView user_name,message,message_time;
        private ViewGroup item_layout;

        /**
         * The row's views are looked up once here, when the holder is created, so each bind reuses
         * them.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            user_name = itemView.findViewById(R.id.user_name);
            message = itemView.findViewById(R.id.message);
            message_time = itemView.findViewById(R.id.message_time);
            item_layout = itemView.findViewById(R.id.item_layout);
        }
    }
}
