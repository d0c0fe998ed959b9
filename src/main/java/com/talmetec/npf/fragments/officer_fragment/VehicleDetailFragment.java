/*
 * Shows fourteen vehicle details handed in as a string list through the fragment arguments.
 * newInstance packs two strings and the list, and onCreate reads them back. init finds each text
 * view, collects them in a fixed order, and writes the list entry with the same index into each
 * view, showing "-" where the entry is empty. Nothing is fetched or changed here; the list's order
 * alone decides which value lands in which field.
 */
package com.talmetec.npf.fragments.officer_fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmetec.npf.R;

import java.util.ArrayList;

public class VehicleDetailFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    private String mParam1;
    private String mParam2;

    private TextView vehicle_information, vehicle_brand_name, vehicle_model, vehicle_chassis_number,
            vehicle_engine_number, has_engine_changed, reason_for_change, year_of_manufacture,
            registration_number, has_registration_number_changed, old_registration_number, vehicle_color,
            has_vehicle_color_changed, reason_vehicle_color_changed;

    private Activity activity;
    /**
     * Text views in the order the details list is read; the index pairs each value with its field.
     */
    ArrayList<TextView> allTextFields;
    /**
     * Must hold at least fourteen non-null entries in init's field order, or the fill loop throws.
     */
    private ArrayList<String> vehicleDetailsList;

    public VehicleDetailFragment() {
    }

    /**
     * data's order must match the field order built in init, index 0 vehicle_information through
     * 13 reason_vehicle_color_changed.
     */
    public static VehicleDetailFragment newInstance(String param1, String param2, ArrayList<String> data) {
        VehicleDetailFragment fragment = new VehicleDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putStringArrayList(ARG_PARAM3, data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            vehicleDetailsList = getArguments().getStringArrayList(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_vehicle_detail, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        activity = getActivity();

        vehicle_information = view.findViewById(R.id.vehicle_information);
        vehicle_brand_name = view.findViewById(R.id.vehicle_brand_name);
        vehicle_model = view.findViewById(R.id.vehicle_model);
        vehicle_chassis_number = view.findViewById(R.id.vehicle_chassis_number);
        vehicle_engine_number = view.findViewById(R.id.vehicle_engine_number);
        has_engine_changed = view.findViewById(R.id.has_engine_changed);
        reason_for_change = view.findViewById(R.id.reason_for_change);
        year_of_manufacture = view.findViewById(R.id.year_of_manufacture);
        registration_number = view.findViewById(R.id.registration_number);
        has_registration_number_changed = view.findViewById(R.id.has_registration_number_changed);
        old_registration_number = view.findViewById(R.id.old_registration_number);
        vehicle_color = view.findViewById(R.id.vehicle_color);
        has_vehicle_color_changed = view.findViewById(R.id.has_vehicle_color_changed);
        reason_vehicle_color_changed = view.findViewById(R.id.reason_vehicle_color_changed);

        allTextFields = new ArrayList<>();
        // Adding order is the mapping: e.g. index 7 fills year_of_manufacture and index 10 fills
        // old_registration_number.
        allTextFields.add(vehicle_information);
        allTextFields.add(vehicle_brand_name);
        allTextFields.add(vehicle_model);
        allTextFields.add(vehicle_chassis_number);
        allTextFields.add(vehicle_engine_number);
        allTextFields.add(has_engine_changed);
        allTextFields.add(reason_for_change);
        allTextFields.add(year_of_manufacture);
        allTextFields.add(registration_number);
        allTextFields.add(has_registration_number_changed);
        allTextFields.add(old_registration_number);
        allTextFields.add(vehicle_color);
        allTextFields.add(has_vehicle_color_changed);
        allTextFields.add(reason_vehicle_color_changed);

        // Example: an empty entry at index 6 shows "-" in reason_for_change; any other entry is
        // shown exactly as given.
        for(int i = 0; i < allTextFields.size(); i++) {
            if (vehicleDetailsList.get(i).isEmpty()) allTextFields.get(i).setText("-");
            else allTextFields.get(i).setText(vehicleDetailsList.get(i));
        }
    }
}
