/*
 * Shows a vehicle's images as an optional document photo plus a vertical list of image strings
 * handed to an adapter. The factory puts its three values in the argument bundle, onCreate reads
 * them back into fields, and onCreateView inflates the layout and then calls init, so the fields
 * are set before any view is wired. Tapping the document photo opens a full-screen viewer with the
 * same string.
 */
package com.talmetec.npf.fragments.officer_fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talmetec.npf.R;
import com.talmetec.npf.activities.FullScreenImageViewer;
import com.talmetec.npf.adapters.officer_adapters.VehicleImagesAdapter;
import com.talmetec.npf.classes.HelperClass;

import java.util.ArrayList;

public class VehicleImagesFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    private String TAG = "VehicleImagesFragmentTj";

    private Activity activity;
    private ArrayList<String> imagesList;
    private String mParam1;
    private String mParam2;
    private ImageView document_image;
    private ViewGroup document_layout;
    private RecyclerView recycler_view;

    public VehicleImagesFragment() {

    }

    /**
     * Keeps the values in the argument bundle rather than in fields, so the platform can recreate
     * the fragment with them; onCreate reads them back under the same three keys.
     */
    public static VehicleImagesFragment newInstance(String param1, String param2, ArrayList<String> imagesList) {
        VehicleImagesFragment fragment = new VehicleImagesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putStringArrayList(ARG_PARAM3, imagesList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            imagesList = getArguments().getStringArrayList(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_vehicle_images, container, false);

        init(view);

        return view;
    }

    private void init(View view) {
        activity = getActivity();

        document_image = (ImageView) view.findViewById(R.id.document_image);
        document_layout = (ViewGroup) view.findViewById(R.id.document_layout);

        // An empty second argument hides the whole document section, leaving only the list.
        if (mParam2.isEmpty()) {
            document_layout.setVisibility(View.GONE);
        } else {
            document_layout.setVisibility(View.VISIBLE);
            HelperClass.setImage(mParam2, document_image, R.drawable.photo_placeholder, activity);

            // The listener reads mParam2 when tapped, so the viewer gets the same string that was
            // loaded into the photo above.
            document_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, FullScreenImageViewer.class);
                    intent.putExtra("IMAGE", mParam2);
                    intent.putExtra("from", "server");
                    activity.startActivity(intent);
                }
            });
        }

        recycler_view = view.findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recycler_view.setNestedScrollingEnabled(true);

        // The adapter receives the list restored in onCreate as it is.
        recycler_view.setAdapter(new VehicleImagesAdapter(activity, imagesList));

        Log.d(TAG, "Images: " + imagesList);
    }
}
