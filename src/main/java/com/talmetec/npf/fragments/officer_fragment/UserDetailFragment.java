/*
 * Shows one person's photo and twelve text details handed in through the fragment arguments.
 * newInstance packs two strings and a string list into the arguments, and onCreate reads them
 * back. init loads the photo from mParam2 and opens it full screen on tap when that string is
 * non-empty. It then writes each list entry into the text view with the same index, showing "-"
 * for empty entries.
 */
package com.talmetec.npf.fragments.officer_fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmetec.npf.R;
import com.talmetec.npf.activities.FullScreenImageViewer;
import com.talmetec.npf.classes.HelperClass;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class UserDetailFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    private String mParam1;
    private String mParam2;

    private CircleImageView user_image;
    private TextView owner_type, owner_name, owner_surname, owner_nikname,
            email, alternate_email, address, mobile_number, residence_address,
            office_address, state_of_residence, country_of_residence;

    private Activity activity;
    /**
     * Text views kept in the same order as userData entries; the shared index pairs each value
     * with its field.
     */
    private ArrayList<TextView> allTextFields;

    /**
     * Must hold at least twelve entries, one per field in init's order, or the fill loop throws
     * IndexOutOfBoundsException; entries must not be null.
     */
    private ArrayList<String> userData;

    public UserDetailFragment() {
    }

    /**
     * param2 is the image location used for the photo, and userData's order must match the field
     * order built in init.
     */
    public static UserDetailFragment newInstance(String param1, String param2, ArrayList<String> userData) {
        UserDetailFragment fragment = new UserDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putStringArrayList(ARG_PARAM3, userData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            userData = getArguments().getStringArrayList(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_vehicle_owner_detail, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        activity = getActivity();

        allTextFields = new ArrayList<>();

        user_image = view.findViewById(R.id.user_image);
        // The photo is loaded from the same string that the tap handler passes to the full-screen
        // viewer.
        HelperClass.setImage(mParam2, user_image, activity);
        user_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty image string makes the tap do nothing; otherwise the viewer gets the
                // string under "IMAGE" with "from" set to "server".
                if (!mParam2.isEmpty()) {
                    Intent intent = new Intent(activity, FullScreenImageViewer.class);
                    intent.putExtra("IMAGE", mParam2);
                    intent.putExtra("from", "server");
                    startActivity(intent);
                }
            }
        });

        owner_type = view.findViewById(R.id.owner_type);
        owner_name = view.findViewById(R.id.owner_name);
        owner_surname = view.findViewById(R.id.owner_surname);
        owner_nikname = view.findViewById(R.id.owner_nikname);
        email = view.findViewById(R.id.email);
        alternate_email = view.findViewById(R.id.alternate_email);
        address = view.findViewById(R.id.address);
        mobile_number = view.findViewById(R.id.mobile_number);
        residence_address = view.findViewById(R.id.residence_address);
        office_address = view.findViewById(R.id.office_address);
        state_of_residence = view.findViewById(R.id.state_of_residence);
        country_of_residence = view.findViewById(R.id.country_of_residence);

        // This order fixes which userData index fills each view: index 0 goes to owner_type, 4 to
        // email, 11 to country_of_residence.
        allTextFields.add(owner_type);
        allTextFields.add(owner_name);
        allTextFields.add(owner_surname);
        allTextFields.add(owner_nikname);
        allTextFields.add(email);
        allTextFields.add(alternate_email);
        allTextFields.add(address);
        allTextFields.add(mobile_number);
        allTextFields.add(residence_address);
        allTextFields.add(office_address);
        allTextFields.add(state_of_residence);
        allTextFields.add(country_of_residence);

        // Example: an empty entry at index 4 shows "-" in email, while a non-empty entry is shown
        // as given.
        for(int i = 0; i < allTextFields.size(); i++) {
            if (userData.get(i).isEmpty()) allTextFields.get(i).setText("-");
            else allTextFields.get(i).setText(userData.get(i));
        }
    }
}
