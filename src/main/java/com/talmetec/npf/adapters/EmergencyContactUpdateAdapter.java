package com.talmetec.npf.adapters;

import android.app.Activity;
import android.app.Dialog;

import com.talmetec.npf.dialog.UpdateEmergencyContactDialog;
import com.talmetec.npf.fragments.IceContactFragment;
import com.talmetec.npf.model.EmergencyContactListModel.Result;

import java.util.ArrayList;

/**
 * The ICE tab's contact list: the same rows, opening the contact in UpdateEmergencyContactDialog.
 */
public class EmergencyContactUpdateAdapter extends EmergencyContactAdapter {
    private IceContactFragment iceContactFragment;

    public EmergencyContactUpdateAdapter(Activity activity, ArrayList<Result> emergency_contact_list, IceContactFragment iceContactFragment) {
        super(activity, emergency_contact_list, null);
        this.iceContactFragment = iceContactFragment;
    }

    @Override
    protected Dialog createContactDialog(Result current) {
        // The dialog's update calls isEmpty on the path, so no picture is passed as "".
        String contact_pic = current.getContact_pic() == null ? "" : current.getContact_pic();
        return new UpdateEmergencyContactDialog(activity, current.getName(), current.getMobile_number(), current.getEmail(), current.getRelation(), current.getAddress(), contact_pic, current.getId(), iceContactFragment, "EC_Adapter");
    }
}
