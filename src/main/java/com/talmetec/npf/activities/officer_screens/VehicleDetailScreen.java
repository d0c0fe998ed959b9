/*
 * Looks up one vehicle on the server and shows the result on three swipeable pages: vehicle data,
 * owner data and images. Starting the screen opens the search dialog at once with an empty id, and
 * the pager stays hidden until getVehicleDetail gets a response whose status is true. A success
 * fills three lists and two image URLs, then installs a new PagerFragmentAdapter whose getItem
 * hands those fields to the page fragments. A false status or an unreadable response reopens the
 * dialog, while a failed call only shows a retry message. The page listener and the tab clicks
 * keep exactly one underline visible, matching the selected page.
 */
package com.talmetec.npf.activities.officer_screens;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmetec.npf.R;
import com.talmetec.npf.classes.ApiServices;
import com.talmetec.npf.classes.AppBaseActivity;
import com.talmetec.npf.classes.HelperClass;
import com.talmetec.npf.dialog.SearchVehicleDialog;
import com.talmetec.npf.fragments.officer_fragment.UserDetailFragment;
import com.talmetec.npf.fragments.officer_fragment.VehicleDetailFragment;
import com.talmetec.npf.fragments.officer_fragment.VehicleImagesFragment;
import com.talmetec.npf.interfaces.ApiInterface;
import com.talmetec.npf.model.vehicle_detail_model.Result;
import com.talmetec.npf.model.vehicle_detail_model.VehicleDetailModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VehicleDetailScreen extends AppBaseActivity implements View.OnClickListener {

    private Activity activity;

    private ViewGroup back_icon;
    private ViewPager view_pager;
    private TextView no_data_found;
    private ViewGroup main_layout;

    private ViewGroup vehicle_details_layout;
    private View vehicle_details_layout_bottom_line;
    private ViewGroup user_details_layout;
    private View user_details_layout_bottom_line;
    private ViewGroup images_layout;
    private View images_layout_bottom_line;

    /**
     * These three lists are filled in a fixed order by getVehicleDetail and passed to the page
     * fragments by getItem; each is cleared before a refill so a second lookup does not append to
     * the first.
     */
    private ArrayList<String> vehicleDetailsList;
    private ArrayList<String> userData;
    private ArrayList<String> imagesList;
    /**
     * Passed as the second argument to UserDetailFragment and VehicleImagesFragment; both stay
     * null until the first successful lookup and are overwritten by each later one.
     */
    private String userImageUrl;
    private String documentImageUrl;
    /**
     * Count of successful lookups, starting at 0 and only ever incremented; getItemId multiplies
     * it by the page count so each new adapter uses ids no earlier adapter used.
     */
    private int lookups;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_detail_screen);

        init();
    }

    private void init(){
        activity = this;
        // The dialog is shown before any view is looked up; an empty id is passed here, while the
        // retry paths in getVehicleDetail pass the id that was just searched.
        openSearchvehicleDialog(activity,"");

        back_icon = findViewById(R.id.back_icon);
        view_pager = findViewById(R.id.view_pager);
        vehicleDetailsList = new ArrayList<>();
        userData = new ArrayList<>();
        imagesList = new ArrayList<>();
        main_layout = findViewById(R.id.main_layout);

        vehicle_details_layout = findViewById(R.id.vehicle_details_layout);
        vehicle_details_layout_bottom_line = findViewById(R.id.vehicle_details_layout_bottom_line);
        user_details_layout = findViewById(R.id.user_details_layout);
        user_details_layout_bottom_line = findViewById(R.id.user_details_layout_bottom_line);
        images_layout = findViewById(R.id.images_layout);
        images_layout_bottom_line = findViewById(R.id.images_layout_bottom_line);
        no_data_found = findViewById(R.id.no_data_found);

        // Until a lookup succeeds neither the pager nor the no-data message is visible, and the
        // first tab is underlined to match page 0.
        view_pager.setVisibility(View.GONE);
        no_data_found.setVisibility(View.GONE);
        vehicle_details_layout_bottom_line.setVisibility(View.VISIBLE);
        user_details_layout_bottom_line.setVisibility(View.GONE);
        images_layout_bottom_line.setVisibility(View.GONE);

        view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each page shows its own underline and hides the other two; positions outside
                // 0..2 would change nothing, and getCount never allows them.
                switch (position){
                    case 0 :
                        vehicle_details_layout_bottom_line.setVisibility(View.VISIBLE);
                        user_details_layout_bottom_line.setVisibility(View.GONE);
                        images_layout_bottom_line.setVisibility(View.GONE);
                        break;
                    case 1 :
                        vehicle_details_layout_bottom_line.setVisibility(View.GONE);
                        user_details_layout_bottom_line.setVisibility(View.VISIBLE);
                        images_layout_bottom_line.setVisibility(View.GONE);
                        break;
                    case 2 : 
                        vehicle_details_layout_bottom_line.setVisibility(View.GONE);
                        user_details_layout_bottom_line.setVisibility(View.GONE);
                        images_layout_bottom_line.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // One listener serves all four views, which onClick tells apart by view id.
        back_icon.setOnClickListener(this);
        vehicle_details_layout.setOnClickListener(this);
        user_details_layout.setOnClickListener(this);
        images_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if(id == back_icon.getId()){
            onBackPressed();
        }
        else if(id == vehicle_details_layout.getId()){
            // Tab clicks are ignored while the pager is hidden, before the first success or after
            // a false status; setCurrentItem fires onPageSelected, which moves the underline.
            if(view_pager.getVisibility() == View.VISIBLE)
            view_pager.setCurrentItem(0);
        }
        else if(id == user_details_layout.getId()){
            if(view_pager.getVisibility() == View.VISIBLE)
            view_pager.setCurrentItem(1);
        }
        else if(id == images_layout.getId()){
            if(view_pager.getVisibility() == View.VISIBLE)
            view_pager.setCurrentItem(2);
        }
    }

    /**
     * Runs one lookup; note that the API call below takes the registration number before the
     * chassis number, the reverse of this method's parameters. With no network it returns without
     * a loader, request or message. Retrofit delivers the callback on the main thread on Android,
     * so views are changed directly.
     */
    public void getVehicleDetail(String unique_id,String chassis_number,String registration_number){
        if(HelperClass.getNetworkInfo(activity)){
            HelperClass.showLoader(activity);
            ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
            Call<VehicleDetailModel> call = apiInterface.getVehicleDetail("Bearer " + HelperClass.getAuthToken(activity),unique_id,registration_number,chassis_number);
            call.enqueue(new Callback<VehicleDetailModel>() {
                @Override
                public void onResponse(Call<VehicleDetailModel> call, Response<VehicleDetailModel> response) {
                    try{
                        // The loader is hidden before the body is read, so it is still dismissed
                        // when a null body (non-success HTTP) throws. That exception is caught
                        // below, which shows the retry message and reopens the search.
                        HelperClass.hideLoader();
                        if(response.body().getStatus()){
                            vehicleDetailsList.clear();
                            userData.clear();
                            imagesList.clear();

                            com.talmetec.npf.model.vehicle_detail_model.Result result = response.body().getResult();

                            // Fourteen vehicle fields are added in this order, so entry 0 is the
                            // vehicle type and entry 13 the reason for a colour change; a null
                            // getter adds a null entry instead of being skipped, which keeps every
                            // position fixed.
                            vehicleDetailsList.add(result.getVehicleType());
                            vehicleDetailsList.add(result.getBrandName());
                            vehicleDetailsList.add(result.getVehicleModel());
                            vehicleDetailsList.add(result.getChassisNumber());
                            vehicleDetailsList.add(result.getEngineNumber());
                            vehicleDetailsList.add(result.getEngineChanged());
                            vehicleDetailsList.add(result.getEngineReasonChange());
                            vehicleDetailsList.add(result.getYearOfManufacturer());
                            vehicleDetailsList.add(result.getRegistrationNumber());
                            vehicleDetailsList.add(result.getRegistrationNumberChanged());
                            vehicleDetailsList.add(result.getOldRegistrationNumber());
                            vehicleDetailsList.add(result.getVehicleColor());
                            vehicleDetailsList.add(result.getVehicleColorChanged());
                            vehicleDetailsList.add(result.getReasonChangeColor());

                            userImageUrl = result.getProfilePic();
                            // Twelve owner fields follow, entry 0 the owner type and entry 11 the
                            // country name; the profile picture travels separately in
                            // userImageUrl.
                            userData.add(result.getOwnerType());
                            userData.add(result.getName());
                            userData.add(result.getSurName());
                            userData.add(result.getNickName());
                            userData.add(result.getEmail());
                            userData.add(result.getAltEmail());
                            userData.add(result.getAddress());
                            userData.add(result.getMobileNumber());
                            userData.add(result.getResidenceAddress());
                            userData.add(result.getOfficeAddress());
                            userData.add(result.getStateOfResidence());
                            userData.add(result.getCountryName());

                            documentImageUrl = result.getDocumentProof();
                            // Three photos in front, side, back order; the document proof travels
                            // separately in documentImageUrl.
                            imagesList.add(result.getFrontPic());
                            imagesList.add(result.getSidePhoto());
                            imagesList.add(result.getBackPhoto());

                            // A fresh adapter is set on every successful lookup, and getItem reads
                            // the fields as they are at that moment. Its item ids are new, so no
                            // fragment of an earlier lookup is reused, and the first page is
                            // selected before, so its tab is underlined.
                            lookups++;
                            view_pager.setCurrentItem(0, false);
                            view_pager.setAdapter(new PagerFragmentAdapter(getSupportFragmentManager(), activity));
                            showViewPager(true);
                        }
                        else{
                            // A false status hides the pager, shows the no-data message and
                            // reopens the search with the id just tried.
                            showViewPager(false);
                            openSearchvehicleDialog(activity,unique_id);
                        }
                    }
                    catch (Exception e){
                        // Any exception from reading the body or its result lands here; the
                        // pager's visibility is left as it was, and the search reopens with the
                        // same id.
                        e.printStackTrace();
                        HelperClass.snackbar(activity,main_layout,getString(R.string.try_again));
                        openSearchvehicleDialog(activity,unique_id);
                    }
                }

                @Override
                public void onFailure(Call<VehicleDetailModel> call, Throwable t) {
                    // A failed call hides the loader and shows the retry message but, unlike the
                    // two paths above, does not reopen the search dialog.
                    HelperClass.hideLoader();
                    t.printStackTrace();
                    HelperClass.snackbar(activity,main_layout,getString(R.string.try_again));
                }
            });
        }
    }


    /**
     * A new dialog is built on every call, so each retry shows a fresh one; the slide animation
     * and transparent background are set on its window before show().
     */
    private void openSearchvehicleDialog(Activity activity,String unique_id){
        SearchVehicleDialog dialog = new SearchVehicleDialog(activity,unique_id);
        dialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimation_slide_bottom;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }


    /**
     * Keeps exactly one of the pager and the no-data message visible.
     */
    private void showViewPager(boolean status){
        if(status){
            view_pager.setVisibility(View.VISIBLE);
            no_data_found.setVisibility(View.GONE);
        }
        else{
            view_pager.setVisibility(View.GONE);
            no_data_found.setVisibility(View.VISIBLE);
        }
    }


    /**
     * An inner class, so getItem and getItemId read the activity's lists, URLs and lookup count as
     * they are at the moment each is called.
     */
    public class PagerFragmentAdapter extends FragmentPagerAdapter {

        final int PAGE_COUNT = 3;
        private Context context;

        public PagerFragmentAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public long getItemId(int position) {
            // Example: after the first success lookups is 1, giving ids 3, 4 and 5; after the
            // second it is 2, giving 6, 7 and 8, so the fragment manager holds no fragment saved
            // under the new ids.
            return lookups * PAGE_COUNT + position;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch(position){
                case 0 :
                    // The first argument is the position followed by "1", so pages 0, 1 and 2 pass
                    // "01", "11" and "21".
                    fragment = VehicleDetailFragment.newInstance(position + "1","",vehicleDetailsList);
                    break;

                case 1 :
                    fragment = UserDetailFragment.newInstance(position + "1",userImageUrl,userData);
                    break;

                case 2 :
                    fragment = VehicleImagesFragment.newInstance(position + "1",documentImageUrl,imagesList);
                    break;
            }
            // Any other position would return null, but getCount limits positions to 0..2.
            return fragment;
        }
    }


    /**
     * Public route to the same close path the back icon uses.
     */
    public void backButtonPressed(){
        onBackPressed();
    }


    @Override
    public void onBackPressed() {
        // finish() follows the default back handling, so the back icon, backButtonPressed and the
        // system back key all end this activity the same way.
        super.onBackPressed();
        finish();
    }
}
