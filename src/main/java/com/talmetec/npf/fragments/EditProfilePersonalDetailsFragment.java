/*
 * Reuses the personal-details form to edit an existing profile. It builds the parent's view and
 * then fills every field, the country code, the photo and the gender toggles from the profile
 * values that HelperClass has stored. The photo is required only when no photo is stored, and the
 * next step moves the EditPersonalDetails pager to the health page instead of the registration
 * flow.
 */
package com.talmetec.npf.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talmetec.npf.R;
import com.talmetec.npf.activities.EditPersonalDetails;
import com.talmetec.npf.classes.Constants;
import com.talmetec.npf.classes.HelperClass;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The personal-details page of EditPersonalDetails: PersonalDetailsFragment prefilled with the
 * stored profile. image_register is the inherited static, set only when a new photo is picked.
 */
public class EditProfilePersonalDetailsFragment extends PersonalDetailsFragment {

    public static EditProfilePersonalDetailsFragment newInstance(String param1, String param2) {
        EditProfilePersonalDetailsFragment fragment = new EditProfilePersonalDetailsFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent inflates the layout and wires it; the prefill calls below depend on those
        // views already existing.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Activity activity = getActivity();
        // The photo on the server stays unless a new one is picked here.
        image_register = null;
        HelperClass.setImage(HelperClass.getUserImage(activity), (CircleImageView) view.findViewById(R.id.get_image), activity);
        prefill(view, R.id.edit_name_txt, HelperClass.getName(activity));
        prefill(view, R.id.edit_surname_txt, HelperClass.getSurname(activity));
        prefill(view, R.id.edit_mobile_no_txt, HelperClass.getMobileNumber(activity));
        prefill(view, R.id.country_iso_code, HelperClass.getCountryCode(activity));
        // Along with showing the stored code in the field, the same code is handed back to
        // HelperClass as the dial country code.
        HelperClass.setDialCountryCode(HelperClass.getCountryCode(activity), activity);
        prefill(view, R.id.edit_birth_date_txt, HelperClass.getBirthDate(activity));
        prefill(view, R.id.edit_address_txt, HelperClass.getAddress(activity));
        prefill(view, R.id.state, HelperClass.getState(activity));
        prefill(view, R.id.occupation, HelperClass.getOccupation(activity));
        prefill(view, R.id.edit_office_address_txt, HelperClass.getOfficeAddress(activity));
        prefill(view, R.id.edit_current_location_txt, HelperClass.getCurrentLocation(activity));
        // Each toggle is checked only when the stored value equals its constant, so a value
        // matching none of the three leaves all three unchecked.
        int gender = HelperClass.getGender(activity);
        ((ToggleButton) view.findViewById(R.id.select_male)).setChecked(gender == Constants.MALE);
        ((ToggleButton) view.findViewById(R.id.select_female)).setChecked(gender == Constants.FEMALE);
        ((ToggleButton) view.findViewById(R.id.select_other)).setChecked(gender == Constants.Other);
        return view;
    }

    /**
     * Each id must resolve to a TextView, or one of its subclasses such as EditText, in the
     * inflated layout; any other view type fails the cast.
     */
    private void prefill(View view, int id, String value) {
        ((TextView) view.findViewById(id)).setText(value);
    }

    @Override
    protected boolean isImageRequired() {
        // A null or empty stored image path counts as having no photo, so the form then asks for a
        // new one as registration does.
        return TextUtils.isEmpty(HelperClass.getUserImage(getActivity()));
    }

    @Override
    protected void showNextPage() {
        // Uses the static pager of EditPersonalDetails, so this fragment must be shown inside that
        // activity once its pager has been set.
        EditPersonalDetails.edit_view_pager_prsnl_details.setCurrentItem(Constants.EditHealthDetailsFragmentPos);
    }
}
