/*
 * Collects a user's health details on one page of a registration pager and submits the whole
 * registration in one multipart request. Taps go through onClick: the blood group row opens a
 * picker dialog that writes into a text view, and the next button runs validateData. validateData
 * stores the six health values through HelperClass, reads them back along with the other stored
 * registration values, wraps each as a text/plain part and passes them all to registerUser.
 * registerUser sends the request asynchronously and, on success, saves parts of the returned
 * profile and moves the PersonalDetails pager to the emergency contacts page.
 */
package com.talmetec.npf.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmetec.npf.R;
import com.talmetec.npf.activities.PersonalDetails;
import com.talmetec.npf.classes.ApiServices;
import com.talmetec.npf.classes.Constants;
import com.talmetec.npf.classes.HelperClass;
import com.talmetec.npf.interfaces.ApiInterface;
import com.talmetec.npf.model.register_user_model.RegisterUserModel;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HealthDetailFragment extends Fragment implements  View.OnClickListener{

    /**
     * Host activity, captured in init; HelperClass calls, the dialog builder and the network
     * callbacks all use it, so it must be set before any click can arrive.
     */
    private Activity activity;
    /**
     * Choices shown by the blood group dialog, in display order; the dialog's item index selects
     * from this array directly.
     */
    private String[] bloodgroup = {"O+", "O-", "A+", "A-", "B+", "B-", "AB+", "AB-"};
    private EditText hospital_name,nhis_no,allergies,medicine,vital_info;
    private TextView blood_group;
    /**
     * Tapping this layout, not the blood_group text view itself, is what opens the picker.
     */
    private RelativeLayout blood_group_layout;
    private Button nxt_btn;
    /**
     * Anchor view for the snackbar messages shown by the network path.
     */
    private LinearLayout main_layout;

    /**
     * Bundle keys that newInstance writes and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;


    public HealthDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment HealthDetailFragment.
     */
    public static HealthDetailFragment newInstance(String param1, String param2) {
        HealthDetailFragment fragment = new HealthDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view  = inflater.inflate(R.layout.fragment_health_detail, container, false);
        // init runs before the view is returned, so every field and both click listeners are in
        // place before the user can interact.
        init(view);
        return view;
    }


    /**
     * Looks up the layout's views and registers this fragment as the click listener for the next
     * button and the blood group row; onClick compares ids against these two views, so both must
     * be found here.
     */
    private void init(View view) {
        activity = getActivity();
        main_layout = (LinearLayout)view.findViewById(R.id.health_detail_layout);
        hospital_name = (EditText)view.findViewById(R.id.hospital_name_Edittxt);
        blood_group = (TextView)view.findViewById(R.id.blood_group_edittxt);
        nhis_no = (EditText)view.findViewById(R.id.nhis_no_edittxt);
        allergies = (EditText)view.findViewById(R.id.allergies_edittxt);
        medicine = (EditText)view.findViewById(R.id.medicine_edittxt);
        vital_info = (EditText)view.findViewById(R.id.vital_info_edittxt);
        blood_group_layout = (RelativeLayout)view.findViewById(R.id.blood_group_select_icon);
        nxt_btn = (Button)view.findViewById(R.id.next_btn_healthdetail);
        nxt_btn.setOnClickListener(this);
        blood_group_layout.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Dispatch by view id; a click from any other view falls through both branches and does
        // nothing.
        int id = view.getId();
        if (id == nxt_btn.getId()){
            validateData();
        }else if (id == blood_group_layout.getId()){
            // The keyboard is hidden first so it does not stay open over the dialog.
            HelperClass.hideKeyboard(activity);
            showBloodGroup();
        }


    }

    /**
     * Each tap fills only the first empty field, in the order hospital, blood group, NHIS,
     * allergies, medicine, vital info, and then returns. With hospital and allergies empty, the
     * first tap sets hospital to "-", the second sets allergies to "-", and only the third, with
     * every field non-empty, reaches the submit branch. Input of only spaces counts as empty.
     */
    private void validateData() {
        // Empty fields are filled with "-" one at a time instead of being rejected
        if (hospital_name.getText().toString().trim().isEmpty()){
            hospital_name.setText("-");
        }
        else if (blood_group.getText().toString().trim().isEmpty()){
            blood_group.setText("-");
        }
        else if (nhis_no.getText().toString().trim().isEmpty()){
            nhis_no.setText("-");
        }
        else if (allergies.getText().toString().trim().isEmpty()){
            allergies.setText("-");
        }
        else if (medicine.getText().toString().trim().isEmpty()){
            medicine.setText("-");
        }
        else if (vital_info.getText().toString().trim().isEmpty()){
            vital_info.setText("-");
        }
        else{
            // The values are saved through HelperClass before any request body is built, because
            // the bodies below read the health fields back through the getters rather than from
            // the views; the saved text is not trimmed.
            HelperClass.setHospitalName(hospital_name.getText().toString(),activity);
            HelperClass.setBloodGroup(blood_group.getText().toString(),activity);
            HelperClass.setNHISNumber(nhis_no.getText().toString(),activity);
            HelperClass.setImportantAllergies(allergies.getText().toString(),activity);
            HelperClass.setImportantMedicines(medicine.getText().toString(),activity);
             HelperClass.setVitalInfo(vital_info.getText().toString(),activity);

            // Each value becomes a text/plain multipart part; apart from the six health values
            // just saved, every value is whatever HelperClass currently returns for it.
            RequestBody name_rb = RequestBody.create(MediaType.parse("text/plain"), HelperClass.getName(activity));
            RequestBody surname_rb = RequestBody.create(MediaType.parse("text/plain"), HelperClass.getSurname(activity));//getSurname
            // String.valueOf gives the text form of the user id; gender and user type are
            // converted the same way below.
            RequestBody userid_rb = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(HelperClass.getUserId(activity)));//getUser_id
            RequestBody email_rb = RequestBody.create(MediaType.parse("text/plain"), HelperClass.getEmail(activity));//getEmail
            RequestBody countrycode_rb = RequestBody.create(MediaType.parse("text/plain"), HelperClass.getCountryDialCode(activity));//getCountry Dial code
            RequestBody mobilenumber_rb = RequestBody.create(MediaType.parse("text/plain"), HelperClass.getMobileNumber(activity));//getMobileNumber
            RequestBody dob_rb = RequestBody.create(MediaType.parse("text/plain"), HelperClass.getBirthDate(activity));//get birth date
            RequestBody address_rb = RequestBody.create(MediaType.parse("text/plain"), HelperClass.getAddress(activity));//get address
            RequestBody state_rb = RequestBody.create(MediaType.parse("text/plain"), HelperClass.getState(activity));//get state
            RequestBody occupation_rb = RequestBody.create(MediaType.parse("text/plain"), HelperClass.getOccupation(activity));//get occupation
            RequestBody officeaddress_rb = RequestBody.create(MediaType.parse("text/plain"), HelperClass.getOfficeAddress(activity));//get office address
            RequestBody currentaddress_rb = RequestBody.create(MediaType.parse("text/plain"), HelperClass.getCurrentLocation(activity));//currentlocation as address
            RequestBody gender_rb = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(HelperClass.getGender(activity)));//get gender
            RequestBody hospitalname_rb = RequestBody.create(MediaType.parse("text/plain"), HelperClass.getHospitalName(activity));//get hospital name
            RequestBody bloodgroup_rb = RequestBody.create(MediaType.parse("text/plain"), HelperClass.getBloodGroup(activity));//get blood group
            RequestBody nhisno_rb = RequestBody.create(MediaType.parse("text/plain"), HelperClass.getNHISNumber(activity));//get NHIS number
            RequestBody allergy_rb = RequestBody.create(MediaType.parse("text/plain"), HelperClass.getImportantAllergies(activity));//get allergies
            RequestBody medicine_rb = RequestBody.create(MediaType.parse("text/plain"), HelperClass.getImportantMedicines(activity));//get medicines
            RequestBody vitalinfo_rb = RequestBody.create(MediaType.parse("text/plain"), HelperClass.getVitalInfo(activity));//get vital info
            RequestBody lat_rb = RequestBody.create(MediaType.parse("text/plain"),HelperClass.getLatitude(activity));//currentlat
            RequestBody lng_rb = RequestBody.create(MediaType.parse("text/plain"), HelperClass.getLongitude(activity));//currentlng
            // Device type is the fixed text "android" rather than a stored value.
            RequestBody devicetype_rb = RequestBody.create(MediaType.parse("text/plain"), "android");//devicetype
            RequestBody devicetoken_rb = RequestBody.create(MediaType.parse("text/plain"), HelperClass.getToken(activity));//devicetoken
            RequestBody userType_rb = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(HelperClass.getUserType(activity)));
            // The auth token is sent with the "Bearer " prefix, and the picture part is taken from
            // the static PersonalDetailsFragment.image_register as it stands at the moment of this
            // tap.
            registerUser("Bearer " + HelperClass.getAuthToken(activity), name_rb,
                    surname_rb, userid_rb,
                    PersonalDetailsFragment.image_register,
                    email_rb, countrycode_rb,
                    mobilenumber_rb, dob_rb, address_rb, state_rb, occupation_rb, officeaddress_rb,
                    currentaddress_rb, gender_rb, hospitalname_rb, bloodgroup_rb, nhisno_rb,
                    allergy_rb, medicine_rb, vitalinfo_rb, lat_rb, lng_rb,
                    devicetype_rb, devicetoken_rb, userType_rb);
        }
    }

    /**
     * Sends all parts in one call and handles the reply in the callback. With no network it only
     * shows a snackbar and sends nothing; otherwise the loader is shown before enqueueing and
     * hidden first thing in both onResponse and onFailure, so it does not stay up after the call
     * ends.
     */
    private void registerUser(String auth_token,
                              RequestBody name,
                              RequestBody surname,
                              RequestBody user_id,
                              MultipartBody.Part profile_pic,
                              RequestBody email,
                              RequestBody country_code,
                              RequestBody mobile_number,
                              RequestBody dob,
                              RequestBody address,
                              RequestBody state,
                              RequestBody occupation,
                              RequestBody office_address,
                              RequestBody current_address,
                              RequestBody gender,
                              RequestBody hospital_name,
                              RequestBody blood_group,
                              RequestBody nhis_no,
                              RequestBody allergy,
                              RequestBody medicine,
                              RequestBody vital_info,
                              RequestBody latitude,
                              RequestBody longitude,
                              RequestBody device_type,
                              RequestBody device_token,
                              RequestBody user_type) {
        if (HelperClass.getNetworkInfo(activity)){
            HelperClass.showLoader(activity);
            // The arguments are passed through to the API in the same order as this method's
            // parameters.
            ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
            Call<RegisterUserModel> call = apiInterface.registerUser(auth_token,
                    name,
                    surname,
                    user_id,
                    profile_pic,
                    email,
                    country_code,
                    mobile_number,
                    dob,
                    address,
                    state,
                    occupation,
                    office_address,
                    current_address,
                    gender,
                    hospital_name,
                    blood_group,
                    nhis_no,
                    allergy,
                    medicine,
                    vital_info,
                    latitude,
                    longitude,
                    device_type,
                    device_token,
                    user_type);
            // enqueue runs the request off the main thread, and Retrofit on Android delivers the
            // callbacks back on the main thread, which lets them touch views.
            call.enqueue(new Callback<RegisterUserModel>() {
                @Override
                public void onResponse(Call<RegisterUserModel> call, Response<RegisterUserModel> response) {
                    HelperClass.hideLoader();
                    // A 401 means the token was refused; emergencyLogOut is called and the body is
                    // not read.
                    if (response.code()==401){
                        HelperClass.emergencyLogOut(activity);
                    }else{
                        try{
                            // For any other code the body is read inside try: Retrofit gives an
                            // error response a null body, so that exception lands in the catch,
                            // which only prints the trace and leaves the user on this page with no
                            // message.
                            if (response.body().getSuccess()){
                                HelperClass.setCountryCode(response.body().getResult().getCountry_code(),activity);
                                HelperClass.setUserImage(response.body().getResult().getProfile_pic(),activity);
                                HelperClass.setRegistered(response.body().getResult().getRegistered(),activity);
                                HelperClass.setCountryCode(response.body().getResult().getCountry_code(),activity);
                                // Success moves the shared PersonalDetails pager to the emergency
                                // contacts page; the returned country code, picture and registered
                                // flag are saved before the page changes.
                                PersonalDetails.view_pager_prsnl_details.setCurrentItem(Constants.EmergencyContactsFragmentPos);

                            }else{
                                // When success is false, the server's message is shown in a
                                // snackbar and the page does not change.
                                HelperClass.snackbar(activity,main_layout,response.body().getMessage());
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onFailure(Call<RegisterUserModel> call, Throwable t) {
                    // On a transport failure the loader is hidden and the trace printed; nothing
                    // is shown to the user, and the form stays filled in for another tap.
                    HelperClass.hideLoader();
                    t.printStackTrace();
                }
            });
        }else{
            HelperClass.snackbar(activity,main_layout, getString(R.string.check_internet_connection));
        }


    }

    private void showBloodGroup() {
        // Builds a list dialog on the host activity; tapping an item closes it by default.
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
        mBuilder.setTitle(getString(R.string.select_blood_group));
        mBuilder.setItems(bloodgroup, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row's index into bloodgroup, e.g. 4 sets "B+"; apart from
                // validateData's "-", this is the only place the code here writes this field.
                blood_group.setText(bloodgroup[which]);
            }
        });
        mBuilder.show();


    }
}
