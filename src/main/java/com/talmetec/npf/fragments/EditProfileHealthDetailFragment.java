/*
 * Lets the user edit the health part of their profile: hospital name, blood group, NHIS number,
 * allergies, medicines and vital info. init fills these fields from values returned by HelperClass
 * and routes the save button and the blood group picker through onClick. On save, validateData
 * stores the six values through HelperClass setters. It then rebuilds every profile field from
 * HelperClass getters as text/plain parts and passes them, with the image part held by
 * EditProfilePersonalDetailsFragment, to registerUser. A successful reply stores the returned
 * country code, picture and registered flag, then starts EditProfileScreen and finishes the
 * current activity.
 */
package com.talmetec.npf.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.talmetec.npf.activities.EditProfileScreen;
import com.talmetec.npf.classes.ApiServices;
import com.talmetec.npf.classes.HelperClass;
import com.talmetec.npf.interfaces.ApiInterface;
import com.talmetec.npf.model.register_user_model.RegisterUserModel;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditProfileHealthDetailFragment extends Fragment implements View.OnClickListener{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private Activity activity;
    private String mParam1;
    private String mParam2;
    /**
     * Editable health fields; blood_group is a plain TextView filled only from the picker dialog.
     */
    private EditText hospital_name, nhis_no, allergies, medicine, vital_info;
    /**
     * View the snackbars are attached to.
     */
    private LinearLayout main_layout;
    private TextView blood_group;
    private Button save_btn;
    private RelativeLayout blood_group_layout;
    /**
     * Choices shown by the picker; the position the dialog reports indexes straight into this
     * array.
     */
    private String bloodgroup[] = {"O+","O-","A+","A-","B+","B-","AB+","AB-"};

    public static EditProfileHealthDetailFragment newInstance(String param1, String param2) {
        EditProfileHealthDetailFragment fragment = new EditProfileHealthDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public EditProfileHealthDetailFragment() {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_profile_health_detail, container, false);
        init(view);
        return  view;
    }

    private void init(View view) {
        activity = getActivity();
        main_layout = view.findViewById(R.id.health_detail_layout);
        hospital_name = view.findViewById(R.id.hospital_name_Edittxt);
        blood_group = view.findViewById(R.id.blood_group_edittxt);
        nhis_no = view.findViewById(R.id.nhis_no_edittxt);
        allergies = view.findViewById(R.id.allergies_edittxt);
        medicine = view.findViewById(R.id.medicine_edittxt);
        vital_info = view.findViewById(R.id.vital_info_edittxt);

        blood_group_layout = view.findViewById(R.id.blood_group_select_icon);

        // Prefilled with the values HelperClass currently returns, so an untouched field is sent
        // back unchanged.
        hospital_name.setText(HelperClass.getHospitalName(activity));
        blood_group.setText(HelperClass.getBloodGroup(activity));
        nhis_no.setText(HelperClass.getNHISNumber(activity));
        allergies.setText(HelperClass.getImportantAllergies(activity));
        medicine.setText(HelperClass.getImportantMedicines(activity));
        vital_info.setText(HelperClass.getVitalInfo(activity));

        save_btn = view.findViewById(R.id.save_btn);
        save_btn.setOnClickListener(this);
        // Both views share this fragment as listener, and onClick tells them apart by view id.
        blood_group_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == save_btn.getId()) {
            validateData();
        } else if (id == blood_group_layout.getId()) {
            // Closes any keyboard left open by an edit field before the list dialog appears.
            HelperClass.hideKeyboard(activity);
            showBloodGroup();
        }
    }

    /**
     * Each tap fills only the first empty field (after trimming) with "-", checking in the order
     * hospital, blood group, NHIS, allergies, medicine, vital info, and saves nothing. With three
     * empty fields, the user must tap save four times before the request is sent.
     */
    private void validateData() {
        if (hospital_name.getText().toString().trim().isEmpty()) {
            hospital_name.setText("-");
        } else if (blood_group.getText().toString().trim().isEmpty()) {
            blood_group.setText("-");
        } else if (nhis_no.getText().toString().trim().isEmpty()) {
            nhis_no.setText("-");
        } else if (allergies.getText().toString().trim().isEmpty()) {
            allergies.setText("-");
        } else if (medicine.getText().toString().trim().isEmpty()) {
            medicine.setText("-");
        } else if (vital_info.getText().toString().trim().isEmpty()) {
            vital_info.setText("-");
        } else {
            // The edited values are stored first so the getters below read them back into the
            // request.
            HelperClass.setHospitalName(hospital_name.getText().toString(),activity);
            HelperClass.setBloodGroup(blood_group.getText().toString(),activity);
            HelperClass.setNHISNumber(nhis_no.getText().toString(),activity);
            HelperClass.setImportantAllergies(allergies.getText().toString(),activity);
            HelperClass.setImportantMedicines(medicine.getText().toString(),activity);
            HelperClass.setVitalInfo(vital_info.getText().toString(),activity);

            // Every part is read from HelperClass, so the request carries the whole stored profile
            // and not only the health fields.
            RequestBody name_rb = RequestBody.create(MediaType.parse("text/plain"), HelperClass.getName(activity));
            RequestBody surname_rb = RequestBody.create(MediaType.parse("text/plain"), HelperClass.getSurname(activity));
            RequestBody userid_rb = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(HelperClass.getUserId(activity)));
            RequestBody email_rb = RequestBody.create(MediaType.parse("text/plain"), HelperClass.getEmail(activity));
            RequestBody countrycode_rb = RequestBody.create(MediaType.parse("text/plain"), HelperClass.getCountryDialCode(activity));
            RequestBody mobilenumber_rb = RequestBody.create(MediaType.parse("text/plain"), HelperClass.getMobileNumber(activity));
            RequestBody dob_rb = RequestBody.create(MediaType.parse("text/plain"), HelperClass.getBirthDate(activity));
            RequestBody address_rb = RequestBody.create(MediaType.parse("text/plain"), HelperClass.getAddress(activity));
            RequestBody state_rb = RequestBody.create(MediaType.parse("text/plain"), HelperClass.getState(activity));
            RequestBody occupation_rb = RequestBody.create(MediaType.parse("text/plain"), HelperClass.getOccupation(activity));
            RequestBody officeaddress_rb = RequestBody.create(MediaType.parse("text/plain"), HelperClass.getOfficeAddress(activity));
            RequestBody currentaddress_rb = RequestBody.create(MediaType.parse("text/plain"), HelperClass.getCurrentLocation(activity));
            RequestBody gender_rb = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(HelperClass.getGender(activity)));
            RequestBody hospitalname_rb = RequestBody.create(MediaType.parse("text/plain"), HelperClass.getHospitalName(activity));
            RequestBody bloodgroup_rb = RequestBody.create(MediaType.parse("text/plain"), HelperClass.getBloodGroup(activity));
            RequestBody nhisno_rb = RequestBody.create(MediaType.parse("text/plain"), HelperClass.getNHISNumber(activity));
            RequestBody allergy_rb = RequestBody.create(MediaType.parse("text/plain"),HelperClass.getImportantAllergies(activity));
            RequestBody medicine_rb = RequestBody.create(MediaType.parse("text/plain"),HelperClass.getImportantMedicines(activity));
            RequestBody vitalinfo_rb = RequestBody.create(MediaType.parse("text/plain"),HelperClass.getVitalInfo(activity));
            RequestBody lat_rb = RequestBody.create(MediaType.parse("text/plain"), HelperClass.getLatitude(activity));
            RequestBody lng_rb = RequestBody.create(MediaType.parse("text/plain"), HelperClass.getLongitude(activity));
            // The device type is the fixed text "android"; the device token comes from
            // HelperClass.getToken.
            RequestBody devicetype_rb = RequestBody.create(MediaType.parse("text/plain"), "android");
            RequestBody devicetoken_rb = RequestBody.create(MediaType.parse("text/plain"), HelperClass.getToken(activity));
            RequestBody userType_rb = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(HelperClass.getUserType(activity)));

            // The image part is read from the static field of EditProfilePersonalDetailsFragment
            // at the moment of saving; this fragment never sets it.
            registerUser("Bearer "+HelperClass.getAuthToken(activity),name_rb,surname_rb,userid_rb,EditProfilePersonalDetailsFragment.image_register,email_rb,countrycode_rb,mobilenumber_rb,dob_rb,address_rb,state_rb,occupation_rb,officeaddress_rb,currentaddress_rb,gender_rb,hospitalname_rb,bloodgroup_rb,nhisno_rb,allergy_rb,medicine_rb,vitalinfo_rb,lat_rb,lng_rb,devicetype_rb,devicetoken_rb,userType_rb);
        }
    }

    /**
     * Sends the multipart profile update with the bearer token. When offline, it shows a snackbar
     * and sends nothing.
     */
    private void registerUser(String auth_token, RequestBody name_rb, RequestBody surname_rb, RequestBody userid_rb, MultipartBody.Part image_register, RequestBody email_rb, RequestBody countrycode_rb, RequestBody mobilenumber_rb, RequestBody dob_rb, RequestBody address_rb, RequestBody state_rb, RequestBody occupation_rb, RequestBody office_address_rb, RequestBody current_location_rb, RequestBody gender_rb, RequestBody hospitalname_rb, RequestBody bloodgroup_rb, RequestBody nhis_no_rb, RequestBody allergy_rb, RequestBody medicine_rb, RequestBody vitalinfo_rb, RequestBody lat_rb, RequestBody lng_rb, RequestBody devicetype_rb, RequestBody devicetoken_rb, RequestBody userType_rb) {
        if (HelperClass.getNetworkInfo(activity)){
            // The loader is hidden again at the start of both onResponse and onFailure.
            HelperClass.showLoader(activity);
            ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
            Call<RegisterUserModel> call = apiInterface.registerUser(auth_token,name_rb,surname_rb,userid_rb,image_register,email_rb,countrycode_rb,mobilenumber_rb,dob_rb,address_rb,state_rb,occupation_rb,office_address_rb,current_location_rb,gender_rb,hospitalname_rb,bloodgroup_rb,nhis_no_rb,allergy_rb,medicine_rb,vitalinfo_rb,lat_rb,lng_rb,devicetype_rb,devicetoken_rb,userType_rb);
            call.enqueue(new Callback<RegisterUserModel>() {
                @Override
                public void onResponse(Call<RegisterUserModel> call, Response<RegisterUserModel> response) {
                    HelperClass.hideLoader();
                    // A 401 ends the session through emergencyLogOut and shows no snackbar.
                    if (response.code()==401) {
                        HelperClass.emergencyLogOut(activity);
                    } else {
                        try {
                            // For a non-2xx reply, body() is null, and the exception lands in the
                            // catch below, which shows the try-again snackbar.
                            if (response.body().getSuccess()) {
                                // Only these three values from the reply are stored; the fields
                                // saved in validateData were stored before the request.
                                HelperClass.setCountryCode(response.body().getResult().getCountry_code(),activity);
                                HelperClass.setUserImage(response.body().getResult().getProfile_pic(),activity);
                                HelperClass.setRegistered(response.body().getResult().getRegistered(),activity);
                                // Opens EditProfileScreen as a new activity and finishes the one
                                // that hosts this fragment.
                                startActivity(new Intent(activity, EditProfileScreen.class));
                                activity.finish();
                            } else {
                                // success false shows the server's own message.
                                HelperClass.snackbar(activity, main_layout, response.body().getMessage());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            HelperClass.snackbar(activity, main_layout, getString(R.string.try_again));
                        }
                    }
                }

                @Override
                public void onFailure(Call<RegisterUserModel> call, Throwable t) {
                    HelperClass.hideLoader();
                    HelperClass.snackbar(activity,main_layout,getString(R.string.try_again));
                    t.printStackTrace();
                }
            });
        } else {
            // No loader was shown on this path, so there is none to hide.
            HelperClass.snackbar(activity,main_layout,getString(R.string.check_internet_connection));
        }
    }


    /**
     * Shows the blood group choices as a list dialog. The chosen label is only written into the
     * TextView; it is stored and sent when save passes validateData.
     */
    private void showBloodGroup() {
        AlertDialog.Builder build = new AlertDialog.Builder(activity);
        build.setTitle(getString(R.string.select_blood_group));
        build.setItems(bloodgroup, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int position) {
                blood_group.setText(bloodgroup[position]);
            }
        });
        build.show();
    }
}
