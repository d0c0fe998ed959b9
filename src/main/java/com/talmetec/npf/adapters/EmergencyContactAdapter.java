/*
 * Binds each contact's name, number and relation to a row, and on a tap opens the dialog returned
 * by createContactDialog, which a subclass can override to open a different dialog. The adapter
 * keeps the list it was given rather than a copy, so the item count always reads that list's
 * current size. The fragment reference is only handed on to the dialog.
 */
package com.talmetec.npf.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmetec.npf.R;
import com.talmetec.npf.classes.HelperClass;
import com.talmetec.npf.dialog.AddEmergencyContactDialog;
import com.talmetec.npf.fragments.EmergencyContactFragment;
import com.talmetec.npf.model.EmergencyContactListModel.Result;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Lists the saved emergency contacts. A tap shows the contact read-only ("EC_Adapter"), where it
 * can be deleted.
 */
public class EmergencyContactAdapter extends RecyclerView.Adapter<EmergencyContactAdapter.ViewHolder> {
    /**
     * Protected so subclasses can build their own dialogs with it.
     */
    protected Activity activity;
    private LayoutInflater inflater;
    private ArrayList<Result> emergency_contact_list;
    /**
     * Null when the update subclass supplies its own fragment. Here it is only passed to the
     * dialog.
     */
    private EmergencyContactFragment emergencyContactFragment;

    public EmergencyContactAdapter(Activity activity, ArrayList<Result> emergency_contact_list, EmergencyContactFragment emergencyContactFragment) {
        this.activity = activity;
        this.emergency_contact_list = emergency_contact_list;
        this.emergencyContactFragment = emergencyContactFragment;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_emergency_contact_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Any exception while binding is caught and logged, so one bad contact leaves its row
        // partly filled instead of stopping the list.
        try {
            // Final so the click listener can capture this row's contact. Each bind sets a new
            // listener, replacing the one left on a recycled row.
            final Result current = emergency_contact_list.get(position);
            holder.contact_name.setText(current.getName());
            holder.contact_number.setText(current.getMobile_number());
            holder.contact_relation.setText(current.getRelation());
            holder.item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Dialog dialog = createContactDialog(current);
                    // The slide animation and transparent background are set on the dialog's
                    // window before it is shown.
                    dialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimation_slide_bottom;
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                }
            });
            // The image comes last, so a contact without a picture still gets its tap.
            HelperClass.setImage(current.getContact_pic(), holder.contact_image, activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected Dialog createContactDialog(Result current) {
        // The last argument tags the caller as this adapter, and the contact's id and the fragment
        // go with the other fields.
        return new AddEmergencyContactDialog(activity, current.getName(), current.getMobile_number(), current.getEmail(), current.getRelation(), current.getAddress(), current.getContact_pic(), current.getId(), emergencyContactFragment, "EC_Adapter");
    }

    @Override
    public int getItemCount() {
        // The count comes from the list passed to the constructor.
        return emergency_contact_list.size();
    }

    /**
     * Looks up the row's views once per created view, so binding only sets their values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup item_layout;
        private CircleImageView contact_image;
        private TextView contact_name, contact_number, contact_relation;

        public ViewHolder(View itemView) {
            super(itemView);
            item_layout = itemView.findViewById(R.id.item_layout);
            contact_image = itemView.findViewById(R.id.contact_image);
            contact_name = itemView.findViewById(R.id.contact_name);
            contact_number = itemView.findViewById(R.id.contact_number);
            contact_relation = itemView.findViewById(R.id.contact_relation);
        }
    }
}
