/*
 * Runs the first page of a personal-details form: a cropped profile photo, name, email, mobile
 * number and dial code, birth date, address, state, occupation, office address, current location
 * and gender. init binds the views, routes their taps to onClick and starts the state-list
 * request, whose response fills the array the state dialog shows. Gallery, camera, cropper and
 * place-autocomplete screens report back through onActivityResult, and permission prompts through
 * onRequestPermissionsResult. The camera path needs imageUri set before launch, and the crop path
 * builds the static image_register that validateData requires. validateData checks the fields in a
 * fixed order and stores them through HelperClass before showNextPage moves the pager.
 */
package com.talmetec.npf.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.talmetec.npf.R;
import com.talmetec.npf.activities.PersonalDetails;
import com.talmetec.npf.classes.ApiServices;
import com.talmetec.npf.classes.Constants;
import com.talmetec.npf.classes.HelperClass;
import com.talmetec.npf.interfaces.ApiInterface;
import com.talmetec.npf.model.get_nigeria_states.GetNigeriaStatesModel;
import com.talmetec.npf.model.get_nigeria_states.Result;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.mukesh.countrypicker.fragments.CountryPicker;
import com.mukesh.countrypicker.interfaces.CountryPickerListener;
import com.theartofdev.edmodo.cropper.CropImage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PersonalDetailsFragment extends Fragment implements View.OnClickListener,CountryPickerListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Request codes that onActivityResult and onRequestPermissionsResult use to tell results
     * apart, so each value must stay distinct from the others and from
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    protected static final int CAMERA_REQUEST = 21;
    protected static final int GALLERY_REQUEST = 22;
    protected static final int PLACE_PICKER_REQUEST = 18;
    private static final int RC_CAMERA_APP_PERM = 121;
    private static final int RC_GALLERY_APP_PERM = 122;

    private Activity activity;
    private CountryPicker countryPicker;
    private EditText edit_birth_date,edit_mobile_no;
    private TextView edit_email,occupation;
    private EditText edit_name,edit_surname;
    private EditText edit_address;
    private TextView state;
    private EditText edit_office_add;
    private TextView edit_location;
    private TextView country_dial_code;
    private ViewGroup state_layout,occupation_layout,location_layout;
    private Button nxt_btn;
    private ToggleButton male_select,female_select,other_select;
    private EditText other_occupation;
    private ViewGroup layout_prsnl_details;
    /**
     * Row URI created in openCamera before the camera starts; the camera writes the full-size
     * photo there, and the CAMERA_REQUEST branch reads it back, so it must be set before that
     * result arrives.
     */
    private Uri imageUri;
    private String imagePath="";
    /**
     * Upload part built after a successful crop. Because it is static, one value is shared by
     * every instance of this class and outlives the fragment; validateData treats null as "no
     * photo chosen".
     */
    public static MultipartBody.Part image_register=null;
    private CircleImageView select_image;
    /**
     * Filled by getNigeriaStates; states holds the name of each entry in the same order and stays
     * unset until a successful response arrives.
     */
    private ArrayList<Result> nigeria_states;
    private String[] states;
    /**
     * The "Other" entry is matched case-insensitively in showOccupations and validateData, so
     * renaming it changes whether the free-text field appears.
     */
    private String[] occupations = {"Student", "Civil Servant", "Businessman", "public servants", "Businesswoman", "Engineer", "Other"};
    private PlacesClient placesClient;
    /**
     * Defaults before any country is picked; onSelectCountry overwrites both.
     */
    private String country_iso_code_value = "NG";
    private String country_dial_code_value = "+234";
    private String mParam1;
    private String mParam2;
    /**
     * Today's date, taken each time the picker opens so the dialog starts on the current day.
     */
    private int mYear, mMonth, mDay;
    private String TAG="PersonalDetailsFragmentTj";

    public PersonalDetailsFragment() {
    }
    /**
     * Factory that places the two strings in the arguments Bundle, which onCreate reads back into
     * mParam1 and mParam2.
     */
    public static PersonalDetailsFragment newInstance(String param1, String param2) {
        PersonalDetailsFragment fragment = new PersonalDetailsFragment();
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
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view=inflater.inflate(R.layout.fragment_personal_details, container, false);
        init(view);
        return view;
    }

    private void init(View view)
    {
        // Cached once and used by every later callback for dialogs, toasts, preferences and the
        // content resolver.
        activity=getActivity();
        layout_prsnl_details=view.findViewById(R.id.personal_detail_layout);
        location_layout=view.findViewById(R.id.current_location);
        select_image=view.findViewById(R.id.get_image);
        edit_name=view.findViewById(R.id.edit_name_txt);
        edit_surname=view.findViewById(R.id.edit_surname_txt);
        edit_email=view.findViewById(R.id.edit_email_txt);
        edit_mobile_no=view.findViewById(R.id.edit_mobile_no_txt);
        country_dial_code=view.findViewById(R.id.country_iso_code);
        // Email starts with the value HelperClass already holds, so the user usually only confirms
        // it.
        edit_email.setText(HelperClass.getEmail(activity));
        edit_birth_date=view.findViewById(R.id.edit_birth_date_txt);
        edit_address=view.findViewById(R.id.edit_address_txt);
        state=view.findViewById(R.id.state);
        occupation=view.findViewById(R.id.occupation);
        edit_office_add=view.findViewById(R.id.edit_office_address_txt);
        edit_location=view.findViewById(R.id.edit_current_location_txt);
        state_layout=view.findViewById(R.id.state_layout);
        occupation_layout=view.findViewById(R.id.occupation_layout);
        other_occupation=view.findViewById(R.id.other_occupation);

        male_select=view.findViewById(R.id.select_male);
        female_select=view.findViewById(R.id.select_female);
        other_select=view.findViewById(R.id.select_other);

        nxt_btn=view.findViewById(R.id.next_btn_pesnldetail);
        select_image.setOnClickListener(this);
        edit_birth_date.setOnClickListener(this);
        nxt_btn.setOnClickListener(this);
        location_layout.setOnClickListener(this);
        state_layout.setOnClickListener(this);
        occupation_layout.setOnClickListener(this);
        occupation.setOnClickListener(this);
        // The dial-code label, and the state, occupation and location text views, all go through
        // the single onClick dispatcher; the last three just forward to their layouts.
        country_dial_code.setOnClickListener(this);
        state.setOnClickListener(this);
        edit_location.setOnClickListener(this);
        // Prefilled from the address HelperClass has stored; a place chosen later in the picker
        // replaces it.
        edit_location.setText(HelperClass.getCurrentAddress(activity));

        countryPicker = CountryPicker.newInstance(activity.getString(R.string.select_country));
        countryPicker.setListener(this);
        // Persists the label's initial text from the layout together with the default ISO code, so
        // HelperClass holds a country even if the user never opens the picker.
        HelperClass.setDialCountryCode(country_dial_code.getText().toString(),activity);
        HelperClass.setCountryISOCode(country_iso_code_value,activity);

        // Places must be initialized with the API key before createClient and before the
        // autocomplete intent in openPlacePicker is built.
        Places.initialize(activity, getString(R.string.GOOGLE_PLACE_PICKER_KEY));
        placesClient = Places.createClient(activity);

        // Started once per view creation; the state dialog can list names only after this request
        // has filled states.
        getNigeriaStates();

        // Shows the reminder only when the name field gains focus while still empty, so refocusing
        // a filled field stays silent.
        edit_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    if (edit_name.getText().toString().isEmpty()) {
                        HelperClass.showSimpleAlertDialog(activity, getString(R.string.make_sure_name_is_same_as_document), false);
                        HelperClass.showSimpleAlertDialog(activity,getString(R.string.make_sure_name_is_same_as_document),false);
                    }
                }
            }
        });
        edit_mobile_no.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // String.matches tests the whole text, so this fires only when the field holds
                // exactly "0", for example as the first digit typed; the field is cleared and a
                // toast asks for the number without the leading zero.
                if (edit_mobile_no.getText().toString().matches("^0")) {
                    edit_mobile_no.setText("");
                    Toast.makeText(activity, getString(R.string.enter_mobile_number_without_zero), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        edit_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int keycode, KeyEvent keyEvent) {
                // The keyboard's search action on the name field moves focus to the surname
                // instead of searching.
                if (keycode == EditorInfo.IME_ACTION_SEARCH)
                {
                    edit_surname.requestFocus();
                    return true;
                }
                return false;
            }
        });

        // These three listeners make the toggles act as a radio group: checking one unchecks the
        // other two. The unchecks call the other listeners with false, which do nothing, so no
        // loop arises, and at most one toggle stays checked.
        male_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                {
                    female_select.setChecked(false);
                    other_select.setChecked(false);
                }
            }
        });

        female_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                {
                    male_select.setChecked(false);
                    other_select.setChecked(false);
                }
            }
        });

        other_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                {
                    male_select.setChecked(false);
                    female_select.setChecked(false);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id. The state, occupation and location text views call performClick
        // on their layouts, so a tap on the label or on its container runs the same picker.
        if (view.getId()==select_image.getId())
        {
            chooseImageDialogue();
        }
        else  if (view.getId()==edit_birth_date.getId())
        {
            showDatePicker();
        }
        else if (view.getId()==nxt_btn.getId()) {
            validateData();
        }
        else if (view.getId()==location_layout.getId())
        {
            openPlacePicker();
        }
        else if (view.getId()==state_layout.getId()) {
            showstates();
        }
        else if (view.getId()==state.getId())
        {
            state_layout.performClick();
        }
        else if (view.getId()==occupation_layout.getId())
        {
            showOccupations();
        }
        else if (view.getId()==occupation.getId())
        {
            occupation_layout.performClick();
        }
        else if (view.getId()==edit_location.getId())
        {
            location_layout.performClick();
        }
        else if (view.getId()==country_dial_code.getId())
        {
            // Opens the country dialog; the choice comes back through onSelectCountry.
            countryPicker.show(getFragmentManager(), "COUNTRY_PICKER");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery pick: the chosen content URI goes straight to the cropper, whose result returns
        // here under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        if (requestCode==GALLERY_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Uri uri = data.getData();
                    CropImage.activity(uri)
                            .start(getContext(), this);
                }
                else {
                    Toast.makeText(activity.getApplicationContext(), "Cancelled",Toast.LENGTH_SHORT).show();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                HelperClass.snackbar(activity,layout_prsnl_details,"Cancelled");
            }
        }
        else if (requestCode==CAMERA_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // Reads the full-size photo the camera wrote to imageUri, stores it again
                    // through getImageUri, and sends that new URI to the cropper.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), imageUri);
                    Uri uri = getImageUri(activity, bitmap);
                    CropImage.activity(uri)
                            .start(getContext(), this);
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                HelperClass.snackbar(activity,layout_prsnl_details,"Cancelled");
            }
        }
        else if (requestCode== CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Crop result: nothing happens unless it is RESULT_OK. The image is then decoded in
            // two passes, first for its size only, then downsampled.
            CropImage.ActivityResult resultcrop = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = resultcrop.getUri();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds set, decodeStream fills only outWidth and outHeight and
                // allocates no pixels. The stream is opened again for the second pass because the
                // first pass has consumed it.
                options.inJustDecodeBounds = true;
                try {
                    //Hardcoded value of 1000 which helps to reduce the file size
                    BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(uri), null, options);
                    // For example, a 4000x3000 crop gives a sample size of 2, so the bitmap
                    // decodes at 2000x1500 (see calculateInSampleSize).
                    options.inSampleSize = calculateInSampleSize(options, 1000, 1000);
                    options.inJustDecodeBounds = false;
                    Bitmap new_bitmap = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(uri), null, options);
                    // The downsampled bitmap is written to the media store so that a file path can
                    // be resolved for the multipart upload.
                    uri = getImageUri(activity, new_bitmap);
                    File finalFile = new File(getRealPathFromUri(uri));
                    RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), finalFile);
                    image_register = MultipartBody.Part.createFormData("profile_pic", finalFile.getName(), requestBody);
                    imagePath = getRealPathFromUri(uri);
                    select_image.setImageBitmap(new_bitmap);
                }
                catch (FileNotFoundException fnfe) {
                    fnfe.printStackTrace();
                }
            }
        }
        // A separate if rather than part of the chain above, but the request codes differ, so at
        // most one branch runs.
        if (requestCode==PLACE_PICKER_REQUEST)
        {
            if (resultCode== Activity.RESULT_OK)
            {
                Place place = Autocomplete.getPlaceFromIntent(data);
                // Coordinates are stored as strings in HelperClass, while the field shows only the
                // address text.
                HelperClass.setLatitude(String.valueOf(place.getLatLng().latitude), activity);
                HelperClass.setLongitude(String.valueOf(place.getLatLng().longitude), activity);
                edit_location.setText(place.getAddress() + "");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RC_CAMERA_APP_PERM) {
            // Checks the current permission state instead of reading grantResults, and retries the
            // camera only when all three permissions are held.
            if (EasyPermissions.hasPermissions(activity, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                openCamera();
            }
            else {
                HelperClass.snackbar(activity,layout_prsnl_details,getString(R.string.camera_permission_denied));
            }
        }
        else if (requestCode== RC_GALLERY_APP_PERM)
        {
            // The gallery needs only the two storage permissions, and openGallery runs again once
            // both are held.
            String[] perms={Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(activity, perms)) {
                openGallery();
            }
            else {
                HelperClass.snackbar(activity,layout_prsnl_details,getString(R.string.gallery_permission_denied));
            }
        }
    }

    /**
     * The checks run top to bottom, and only the first failing one shows a snackbar and focuses
     * its field. Nothing is saved until every check passes; then each value goes to HelperClass,
     * followed by showNextPage.
     */
    private void validateData() {
        if (image_register==null && isImageRequired()) {
            HelperClass.snackbar(activity, layout_prsnl_details, getString(R.string.please_select_image));
        }
        else if (edit_name.getText().toString().trim().isEmpty()) {
            HelperClass.snackbar(activity, layout_prsnl_details, getString(R.string.enter_name_txt));
            edit_name.requestFocus();
        }
        else if (edit_surname.getText().toString().trim().isEmpty()) {
            HelperClass.snackbar(activity, layout_prsnl_details, getString(R.string.please_enter_surname));
            edit_surname.requestFocus();
        }
        else if (edit_email.getText().toString().trim().isEmpty()) {
            HelperClass.snackbar(activity, layout_prsnl_details, getString(R.string.edit_email_txt));
            edit_email.requestFocus();
        }
        else if (!HelperClass.emailValidator(edit_email.getText().toString().trim())) {
            HelperClass.snackbar(activity, layout_prsnl_details, getString(R.string.enter_valid_email));
            edit_email.requestFocus();
        }
        else if (edit_mobile_no.getText().toString().trim().isEmpty()) {
            HelperClass.snackbar(activity, layout_prsnl_details, getString(R.string.edit_mobile_no_txt));
            edit_mobile_no.requestFocus();
        }
        else if (!HelperClass.isValidMobile(edit_mobile_no.getText().toString().trim())) {
            HelperClass.snackbar(activity, layout_prsnl_details, getString(R.string.mobile_text));
            edit_mobile_no.requestFocus();
        }
        else if (edit_birth_date.getText().toString().trim().isEmpty()) {
            HelperClass.snackbar(activity, layout_prsnl_details, getString(R.string.edit_birth_date_txt));
            edit_birth_date.requestFocus();
        }
        else if (edit_address.getText().toString().trim().isEmpty()) {
            HelperClass.snackbar(activity, layout_prsnl_details, getString(R.string.edit_address_txt));
            edit_address.requestFocus();
        }
        else if (state.getText().toString().trim().isEmpty()) {
            HelperClass.snackbar(activity, layout_prsnl_details, getString(R.string.edit_state_txt));
            state.requestFocus();
        }
        else if (occupation.getText().toString().equalsIgnoreCase("other") && other_occupation.getText().toString().isEmpty()){
            HelperClass.snackbar(activity, layout_prsnl_details, getString(R.string.enter_occupation));
            occupation.requestFocus();
        }
        else if (edit_office_add.getText().toString().trim().isEmpty()) {
            HelperClass.snackbar(activity, layout_prsnl_details, getString(R.string.edit_office_address_txt));
            edit_office_add.requestFocus();
        }
        else if (edit_location.getText().toString().trim().isEmpty()) {
            HelperClass.snackbar(activity, layout_prsnl_details, getString(R.string.edit_current_location_txt));
            edit_location.requestFocus();
        }
        else if (!male_select.isChecked() && !female_select.isChecked() && !other_select.isChecked()) {
            HelperClass.snackbar(activity, layout_prsnl_details, getString(R.string.please_select_gender));
        }
        else {
            HelperClass.setName(edit_name.getText().toString(), activity);
            HelperClass.setSurname(edit_surname.getText().toString(),activity);
            HelperClass.setEmail(edit_email.getText().toString(), activity);
            HelperClass.setMobileNumber(edit_mobile_no.getText().toString(), activity);
            HelperClass.setBirthDate(edit_birth_date.getText().toString(), activity);
            HelperClass.setAddress(edit_address.getText().toString(), activity);
            HelperClass.setState(state.getText().toString(), activity);
            // The free-text field is visible only after "Other" was picked in showOccupations, so
            // the stored value becomes "Other- " followed by the typed text; otherwise the picked
            // label is stored.
            if (other_occupation.getVisibility()== View.VISIBLE)
            {
                HelperClass.setOccupation("Other- " + other_occupation.getText().toString(),activity);
            }
            else {
                HelperClass.setOccupation(""+occupation.getText().toString(),activity);
            }
            HelperClass.setOfficeAddress(edit_office_add.getText().toString(), activity);
            HelperClass.setCurrentLocation(edit_location.getText().toString(), activity);
            // Stored as a Constants value; the branch order male, female, other matters only if
            // more than one toggle were checked.
            if (male_select.isChecked()) {
                HelperClass.setGender(Constants.MALE, activity);
            }
            else if (female_select.isChecked()) {
                HelperClass.setGender(Constants.FEMALE, activity);
            }
            else if (other_select.isChecked()) {
                HelperClass.setGender(Constants.Other, activity);
            }
            showNextPage();
        }
    }

    /**
     * Protected hooks that a subclass can override to make the photo optional or to navigate
     * elsewhere after a valid submit.
     */
    protected boolean isImageRequired() {
        return true;
    }

    protected void showNextPage() {
        // Moves the activity's shared ViewPager to the page index Constants gives for health
        // details.
        PersonalDetails.view_pager_prsnl_details.setCurrentItem(Constants.HealthDetailsFragmentPos);
    }

    private void showDatePicker() {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(activity,new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,final int dayOfMonth) {
                // minAdultAge is now minus 18 years. If it falls before the picked date, the user
                // is under 18 and the date is rejected; a date exactly 18 years back is accepted.
                Calendar useAge = new GregorianCalendar(year, monthOfYear, dayOfMonth);
                Calendar minAdultAge = new GregorianCalendar();
                minAdultAge.add(Calendar.YEAR, -18);
                if (minAdultAge.before(useAge)) {
                    HelperClass.snackbar(activity, layout_prsnl_details, getString(R.string.min_age_required));
                }
                else {
                    // Calendar months are zero-based, so monthOfYear 0 is shown as 1; the stored
                    // text has the form day-month-year without padding.
                    edit_birth_date.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                }
            }
        }, mYear, mMonth, mDay);
        datePickerDialog.show();
        // Sets the maximum date after show, which still limits the picker to today and earlier.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
    }

    private void chooseImageDialogue()
    {
        // Positive button picks from the gallery and negative from the camera; each path checks
        // its own permissions.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(getString(R.string.upload_image));
        alertDialog.setMessage(getString(R.string.upload_from));
        alertDialog.setPositiveButton(getString(R.string.gallery), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                openGallery();
            }
        });

        alertDialog.setNegativeButton(getString(R.string.camera), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                openCamera();
            }
        });
        alertDialog.show();
    }

    private void openCamera()
    {
        // Runtime permissions exist only from API 23 (M). Below that, the intent is started
        // directly with a new EXTRA_OUTPUT row.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (EasyPermissions.hasPermissions(activity, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // A MediaStore row is inserted first so that its URI can be passed as
                // EXTRA_OUTPUT; the camera then writes the full-size image there and not just a
                // thumbnail.
                ContentValues cv = new ContentValues();
                cv.put(MediaStore.Images.Media.TITLE, "My Picture");
                cv.put(MediaStore.Images.Media.DESCRIPTION, "From Camera");
                imageUri = activity.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
                Intent takeImage = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                takeImage.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(takeImage, CAMERA_REQUEST);
            } else {
                // The request returns through onRequestPermissionsResult under RC_CAMERA_APP_PERM,
                // which calls openCamera again if all three are granted.
                requestPermissions(new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        RC_CAMERA_APP_PERM);
            }
        }
        else  {
            Intent takeImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            imageUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            takeImage.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(takeImage, CAMERA_REQUEST);
        }
    }

    private void openGallery()
    {
        // ACTION_GET_CONTENT limited to image types; the chosen item's URI arrives in the
        // GALLERY_REQUEST branch of onActivityResult.
        Intent openGalleryintent = new Intent(Intent.ACTION_GET_CONTENT,null);
        openGalleryintent.setType("image/*");
        openGalleryintent.putExtra("return_data", true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] perms={Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(activity, perms)){
                startActivityForResult(openGalleryintent, GALLERY_REQUEST);
            }
            else {
                // EasyPermissions may first show the gallery_permission rationale; the outcome
                // ends up under RC_GALLERY_APP_PERM in onRequestPermissionsResult.
                EasyPermissions.requestPermissions(this,getString(R.string.gallery_permission), RC_GALLERY_APP_PERM, perms);
            }
        } else {
            startActivityForResult(openGalleryintent, GALLERY_REQUEST);
        }
    }

    /**
     * The returned URI comes from MediaStore.Images.Media.insertImage, which adds the bitmap to
     * the shared image collection under the title "Title"; each call adds a new entry.
     */
    private Uri getImageUri(Context context, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 20, bytes);
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions above the target. For
     * 4000x3000 with a 1000 target, the halves are 2000 and 1500: at 1 both exceed 1000, so it
     * doubles to 2; at 2 the height half is 750, so the loop stops at 2. An image already within
     * 1000x1000 returns 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Looks up the DATA column (the file path) for a media-store URI and reads it from the first
     * row; the cursor is closed in finally even when the lookup throws.
     */
    private String getRealPathFromUri(Uri tempUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = activity.getContentResolver().query(tempUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Lists the names fetched by getNigeriaStates. A tap writes the chosen name into the state
     * field, which validateData then treats as filled; any exception becomes a toast.
     */
    private void showstates()
    {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(getString(R.string.select_state));
            // add a list
            builder.setItems(states, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    state.setText(states[which]);
                }
            });
            builder.show();
        }
        catch (Exception e) {
            e.printStackTrace();
            HelperClass.toast(activity, e.toString());
        }
    }

    private void showOccupations() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(getString(R.string.select_occupation));
            // Choosing "Other" shows and focuses the free-text field, and any other choice hides
            // it again. That visibility is what validateData uses to decide how the occupation is
            // stored.
            builder.setItems(occupations, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (occupations[which].equalsIgnoreCase("other")) {
                        other_occupation.setVisibility(View.VISIBLE);
                        other_occupation.requestFocus();
                        occupation.setText(occupations[which]);
                    }
                    else {
                        occupation.setText(occupations[which]);
                        other_occupation.setVisibility(View.GONE);
                    }
                }
            });
            builder.show();
        }
        catch (Exception e) {
            e.printStackTrace();
            HelperClass.toast(activity, e.toString());
        }
    }

    private void openPlacePicker() {
        // Initializes Places again if needed, so the picker works even when the init step has not
        // run in this process.
        if (!Places.isInitialized()) {
            Places.initialize(activity, getString(R.string.GOOGLE_PLACE_PICKER_KEY));
        }
        // Set the fields to specify which types of place data to return.
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS);
        // Start the autocomplete intent.
        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields).build(activity);
        // The chosen place returns in the PLACE_PICKER_REQUEST branch of onActivityResult, with
        // the ID, name, coordinates and address fields requested here.
        startActivityForResult(intent, PLACE_PICKER_REQUEST);
    }

    private void getNigeriaStates() {
        // Without a network connection, only a snackbar is shown and states stays unset.
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity);
            nigeria_states=new ArrayList<>();
            ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
            // Sends the stored auth token as a Bearer header. A 401 response logs the user out
            // through HelperClass.emergencyLogOut.
            Call<GetNigeriaStatesModel> call = apiInterface.getNigeriaStates("Bearer "+HelperClass.getAuthToken(activity));
            call.enqueue(new Callback<GetNigeriaStatesModel>() {
                @Override
                public void onResponse(Call<GetNigeriaStatesModel> call, Response<GetNigeriaStatesModel> response) {
                    if (response.code()==401)
                    {
                        HelperClass.emergencyLogOut(activity);
                    }
                    else {
                        try {
                            HelperClass.hideLoader();
                            // On success, the result list is appended and states is rebuilt with
                            // one name per entry in the same order; any exception while reading
                            // the body is caught and only printed.
                            if (response.body().getSuccess()) {
                                nigeria_states.addAll(response.body().getResult());
                                states=new String[nigeria_states.size()];
                                for (int i=0;i<nigeria_states.size();i++)
                                {
                                    states[i]=nigeria_states.get(i).getState();
                                }
                            } else {
                                HelperClass.snackbar(activity, layout_prsnl_details, response.body().getMessage());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<GetNigeriaStatesModel> call, Throwable t) {
                    // On a network failure, the loader is hidden and no state list is built.
                    HelperClass.hideLoader();
                    t.printStackTrace();
                }
            });
        } else {
            HelperClass.snackbar(activity, layout_prsnl_details, getString(R.string.check_internet_connection));
        }
    }

    /**
     * The picked dial code replaces the label text and is persisted from that text, with the
     * country's ISO code. The picker is then closed.
     */
    @Override
    public void onSelectCountry(String name, String code, String dialcode, int image) {
        this.country_iso_code_value = code;
        this.country_dial_code_value =dialcode;
        HelperClass.hideKeyboard(activity);
        country_dial_code.setText(dialcode);
        HelperClass.setDialCountryCode(country_dial_code.getText().toString(),activity);
        HelperClass.setCountryISOCode(country_iso_code_value,activity);
        countryPicker.dismiss();
    }
}
