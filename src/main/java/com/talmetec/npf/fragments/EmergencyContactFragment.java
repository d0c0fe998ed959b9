/*
 * Runs the screen where a user builds a list of emergency contacts, each saved to and listed from
 * a remote API. The add button or a completed save opens an AddEmergencyContactDialog. The dialog
 * talks back to this fragment through four broadcast actions: one to pick from the phonebook, one
 * to pick a picture, and two to save, with or without reopening for another contact. Picture and
 * phonebook results arrive in onActivityResult, which reopens the dialog prefilled. Each save or
 * delete is followed by a fresh list fetch that replaces the RecyclerView adapter, while the
 * static fields carry the half-typed contact between dialog instances.
 */
package com.talmetec.npf.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.talmetec.npf.R;
import com.talmetec.npf.activities.UserHomeScreen;
import com.talmetec.npf.adapters.EmergencyContactAdapter;
import com.talmetec.npf.classes.ApiServices;
import com.talmetec.npf.classes.HelperClass;
import com.talmetec.npf.dialog.AddEmergencyContactDialog;
import com.talmetec.npf.interfaces.ApiInterface;
import com.talmetec.npf.model.EmergencyContactListModel.EmergencyContactListModel;
import com.talmetec.npf.model.EmergencyContactListModel.Result;
import com.talmetec.npf.model.add_emergency_contact_model.AddEmergencyContactModel;
import com.talmetec.npf.model.delete_emergency_contact_model.DeleteEmergencyContactModel;
import com.talmetec.npf.model.local_emergency_contact_model.LocalEmergencyContactModel;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.app.Activity.RESULT_OK;

/**
 * Clicks on its own add and done views are routed through onClick because the fragment registers
 * itself as their View.OnClickListener in init.
 */
public class EmergencyContactFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Each request code here must differ from the others, since onActivityResult and
     * onRequestPermissionsResult pick their branch by comparing against these values alone.
     */
    private static final int CONTACT_PERMISSION_CODE = 122;
    protected static final int CONTACT_REQUEST = 735;
    protected static final int CAMERA_REQUEST = 31;
    protected static final int GALLERY_REQUEST = 32;
    private static final int RC_CAMERA_APP_PERM = 131;
    private static final int RC_GALLERY_APP_PERM = 132;

    private String mParam1, mParam2, imagePath;
    private Activity activity;
    private ImageView add_contact;
    private RecyclerView emergency_contact_recycler;
    private ViewGroup main_layout;
    private ArrayList<Result> emergency_contact_list;
    /**
     * Built once in init with the signed-in user's id and reused for every list refresh after a
     * save or delete.
     */
    public JsonObject userid_json_object;
    private Button done_btn;
    /**
     * Reset to null before each multipart save and set only when the contact has a non-empty image
     * path, so a null part means the request carries no picture.
     */
    private MultipartBody.Part image_register = null;
    /**
     * Holds the MediaStore row created in openCamera until the camera returns, because
     * onActivityResult reads the captured image back from this same URI.
     */
    private Uri imageUri;
    /**
     * Picks from Contacts.CONTENT_URI, so the returned URI points at a contact row, which is why
     * the pick branch reads _ID and HAS_PHONE_NUMBER from it.
     */
    private Intent intentPickContact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
    /**
     * Read when the dialog is rebuilt after a gallery or camera pick, so the typed name, number,
     * email, relation and address come back; nothing in this class assigns them.
     */
    public static String current_ec_name, current_ec_number, current_ec_email, current_ec_relation, current_ec_address;
    /**
     * Emptied on every view creation and only read here at index 0, so the sender of either save
     * broadcast must have put the contact into it first.
     */
    public static ArrayList<LocalEmergencyContactModel> localEmergencyContact;

    public EmergencyContactFragment() {
    }

    /**
     * Packs both strings into the argument bundle so they survive the fragment being recreated;
     * onCreate reads them back.
     */
    public static EmergencyContactFragment newInstance(String param1, String param2) {
        EmergencyContactFragment fragment = new EmergencyContactFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was made with the bare constructor instead of
        // newInstance, so the reads are skipped.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_emergency_contact, container, false);
        init(view);
        return view;
    }

    /**
     * init registers the receivers on the activity each time the view is created, so they are
     * unregistered when the view goes.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        activity.unregisterReceiver(select_emergency_contact);
        activity.unregisterReceiver(emergency_contact_added);
        activity.unregisterReceiver(emergency_contact_added_and_add_more);
        activity.unregisterReceiver(select_emergency_contact_image);
    }

    private void init(View view) {
        activity = getActivity();
        // A new list each time the view is built, so a contact left from an earlier view cannot be
        // sent by a later save broadcast.
        localEmergencyContact = new ArrayList<>();
        main_layout = view.findViewById(R.id.main_layout);
        add_contact = view.findViewById(R.id.add_contact);
        done_btn = view.findViewById(R.id.done_btn);
        // The four receivers are registered on the activity, not the fragment, so they live until
        // onDestroyView unregisters them.
        activity.registerReceiver(select_emergency_contact, new IntentFilter("SELECT_EMERGENCY_CONTACT"));
        activity.registerReceiver(emergency_contact_added, new IntentFilter("EMERGENCY_CONTACT_ADDED"));
        activity.registerReceiver(emergency_contact_added_and_add_more, new IntentFilter("EMERGENCY_CONTACT_ADDED_AND_ADD_MORE"));
        activity.registerReceiver(select_emergency_contact_image, new IntentFilter("SELECT_EMERGENCY_CONTACT_IMAGE"));

        emergency_contact_recycler = view.findViewById(R.id.emergency_contact_recycler);
        emergency_contact_recycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        emergency_contact_recycler.setNestedScrollingEnabled(false);

        // Uses the key user_id, which the list endpoint receives as its body.
        userid_json_object = new JsonObject();
        userid_json_object.addProperty("user_id", HelperClass.getUserId(activity));

        add_contact.setOnClickListener(this);
        done_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Views are matched by id because this single listener serves both the add and done
        // controls.
        int id = view.getId();
        if (id == add_contact.getId()) {
            openAddEmergencyContactDialog();
        } else if (id == done_btn.getId()) {
            // Done leaves the flow for the home screen and finishes the host activity, so Back
            // does not return here.
            startActivity(new Intent(activity, UserHomeScreen.class));
            activity.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Three result kinds share this method: a phonebook contact, a gallery image and a camera
        // image, each ending by reopening the add dialog.
        super.onActivityResult(requestCode, resultCode, data);
        //------------pick contact------------------
        if (requestCode == CONTACT_REQUEST) {
            if (resultCode == RESULT_OK) {
                String TempNumberHolder = null;
                Uri uri = data.getData();
                // Queries the picked contact row itself; with a null projection every Contacts
                // column is returned, including the three read below.
                Cursor contactCursor = activity.getContentResolver().query(uri, null, null, null, null);
                if (contactCursor.moveToFirst()) {
                    String TempNameHolder = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String TempContactID = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts._ID));
                    String IDresult = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                    // HAS_PHONE_NUMBER is read as text and parsed; only the value 1 opens the
                    // dialog, so a contact with no phone number leaves the screen unchanged.
                    int IDresultHolder = Integer.valueOf(IDresult);
                    if (IDresultHolder == 1) {
                        Cursor phoneCursor = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{TempContactID}, null);
                        // Every phone row is visited but each overwrites the last, so a contact
                        // with three numbers fills the dialog with the third row returned.
                        while (phoneCursor.moveToNext()) {
                            TempNumberHolder = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        }
                        // Relation and address start empty, and imagePath carries whatever picture
                        // was chosen before the phonebook pick.
                        AddEmergencyContactDialog dialog = new AddEmergencyContactDialog(activity, TempNameHolder, TempNumberHolder, getEmail(TempContactID), "", "", imagePath, 0, EmergencyContactFragment.this, "");
                        dialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimation_slide_bottom;
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();
                    }
                }
            }
            //------------pick gallery image------------------
        } else if (requestCode == GALLERY_REQUEST) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Uri uri = data.getData();
                    // Two-pass decode: the first pass with inJustDecodeBounds only fills outWidth
                    // and outHeight, so the sample size can be chosen before any pixels are
                    // loaded.
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    try {
                        // The stream is opened again for the real decode below because this first
                        // decode has already read it.
                        BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(uri), null, options);
                        // Asks for at least 1000 by 1000; for example a 4000 by 3000 image gets a
                        // sample size of 2 and decodes at 2000 by 1500.
                        options.inSampleSize = calculateInSampleSize(options, 1000, 1000);
                        options.inJustDecodeBounds = false;
                        Bitmap image = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(uri), null, options);
                        // The decoded bitmap is written into MediaStore so that a filesystem path
                        // can be looked up for it, since the multipart save builds a File from
                        // that path.
                        Uri savedImageUri = getImageUri(activity, image);
                        imagePath = getRealPathFromUri(savedImageUri);
                        // Rebuilt from the static fields so the details typed before leaving for
                        // the gallery reappear alongside the new picture.
                        AddEmergencyContactDialog dialog = new AddEmergencyContactDialog(activity, current_ec_name, current_ec_number, current_ec_email, current_ec_relation, current_ec_address, imagePath, 0, EmergencyContactFragment.this, "");
                        dialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimation_slide_bottom;
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A successful result with no data intent is treated as a cancel.
                    Toast.makeText(activity.getApplicationContext(), "Cancelled", Toast.LENGTH_SHORT).show();
                }
            }
            //------------pick camera image------------------
        } else if (requestCode == CAMERA_REQUEST) {
            if (resultCode == RESULT_OK) {
                Bitmap bitmap = null;
                try {
                    // The camera wrote its full-size image into imageUri, the row made in
                    // openCamera, so the bitmap is read back from there.
                    bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), imageUri);
                    // The captured bitmap is copied into a second MediaStore entry, whose path
                    // becomes the contact's image path.
                    Uri uri = getImageUri(activity, bitmap);
                    imagePath = getRealPathFromUri(uri);

                    AddEmergencyContactDialog dialog = new AddEmergencyContactDialog(activity, current_ec_name, current_ec_number, current_ec_email, current_ec_relation, current_ec_address, imagePath, 0, EmergencyContactFragment.this, "");
                    dialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimation_slide_bottom;
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                HelperClass.snackbar(activity, main_layout, "Cancelled");
            }
        }
    }

    /**
     * Sent by the dialog to ask for a phonebook pick, which first passes through the READ_CONTACTS
     * check in selectContact.
     */
    private BroadcastReceiver select_emergency_contact = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            selectContact();
        }
    };

    /**
     * Saves the staged contact with no follow-up dialog; a null image path sends a JSON body, and
     * any other path sends a multipart form.
     */
    private BroadcastReceiver emergency_contact_added = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Null is the only case that takes the JSON route; an empty string still goes
            // multipart, but without a picture part.
            if (localEmergencyContact.get(0).getImage_path() == null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("user_id", HelperClass.getUserId(activity));
                jsonObject.addProperty("name", localEmergencyContact.get(0).getName());
                jsonObject.addProperty("mobile_number", localEmergencyContact.get(0).getNumber());
                jsonObject.addProperty("email", localEmergencyContact.get(0).getEmail());
                jsonObject.addProperty("relation", localEmergencyContact.get(0).getRelation());
                jsonObject.addProperty("address", localEmergencyContact.get(0).getAddress());

                saveEemergencyContact("Bearer " + HelperClass.getAuthToken(activity), jsonObject, false);
            } else {
                image_register = null;
                // An empty path leaves image_register null, so the multipart request is sent with
                // the text fields alone.
                if (!localEmergencyContact.get(0).getImage_path().isEmpty()) {
                    File finalFile = new File(localEmergencyContact.get(0).getImage_path());
                    RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), finalFile);
                    image_register = MultipartBody.Part.createFormData("contact_pic", finalFile.getName(), requestBody);
                }
                // Each field is sent as its own text/plain part, and the user id is turned into a
                // string first.
                RequestBody userid_rb = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(HelperClass.getUserId(activity)));
                RequestBody name_rb = RequestBody.create(MediaType.parse("text/plain"), localEmergencyContact.get(0).getName());
                RequestBody number_rb = RequestBody.create(MediaType.parse("text/plain"), localEmergencyContact.get(0).getNumber());
                RequestBody email_rb = RequestBody.create(MediaType.parse("text/plain"), localEmergencyContact.get(0).getEmail());
                RequestBody relation_rb = RequestBody.create(MediaType.parse("text/plain"), localEmergencyContact.get(0).getRelation());
                RequestBody address_rb = RequestBody.create(MediaType.parse("text/plain"), localEmergencyContact.get(0).getAddress());
                // The false flag means a successful save refreshes the list without reopening the
                // dialog.
                saveEemergencyContact("Bearer " + HelperClass.getAuthToken(activity), userid_rb, name_rb, number_rb, email_rb, relation_rb, address_rb, image_register, false);
            }
        }
    };

    /**
     * Same request building as emergency_contact_added, but passes true so the dialog reopens
     * empty after a successful save.
     */
    private BroadcastReceiver emergency_contact_added_and_add_more = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (localEmergencyContact.get(0).getImage_path() == null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("user_id", HelperClass.getUserId(activity));
                jsonObject.addProperty("name", localEmergencyContact.get(0).getName());
                jsonObject.addProperty("mobile_number", localEmergencyContact.get(0).getNumber());
                jsonObject.addProperty("email", localEmergencyContact.get(0).getEmail());
                jsonObject.addProperty("relation", localEmergencyContact.get(0).getRelation());
                jsonObject.addProperty("address", localEmergencyContact.get(0).getAddress());

                saveEemergencyContact("Bearer " + HelperClass.getAuthToken(activity), jsonObject, true);
            } else {
                image_register = null;
                if (!localEmergencyContact.get(0).getImage_path().isEmpty()) {
                    File finalFile = new File(localEmergencyContact.get(0).getImage_path());
                    RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), finalFile);
                    image_register = MultipartBody.Part.createFormData("contact_pic", finalFile.getName(), requestBody);
                }
                RequestBody userid_rb = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(HelperClass.getUserId(activity)));
                RequestBody name_rb = RequestBody.create(MediaType.parse("text/plain"), localEmergencyContact.get(0).getName());
                RequestBody number_rb = RequestBody.create(MediaType.parse("text/plain"), localEmergencyContact.get(0).getNumber());
                RequestBody email_rb = RequestBody.create(MediaType.parse("text/plain"), localEmergencyContact.get(0).getEmail());
                RequestBody relation_rb = RequestBody.create(MediaType.parse("text/plain"), localEmergencyContact.get(0).getRelation());
                RequestBody address_rb = RequestBody.create(MediaType.parse("text/plain"), localEmergencyContact.get(0).getAddress());
                saveEemergencyContact("Bearer " + HelperClass.getAuthToken(activity), userid_rb, name_rb, number_rb, email_rb, relation_rb, address_rb, image_register, true);
            }
        }
    };

    /**
     * Sent by the dialog to ask for a picture; the choice between gallery and camera is made in
     * chooseImageDialogue.
     */
    private BroadcastReceiver select_emergency_contact_image = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            chooseImageDialogue();
        }
    };

    /**
     * Multipart save used when a contact has an image path; the loader is shown before the call
     * and hidden first thing in both callbacks.
     */
    private void saveEemergencyContact(final String auth_token, RequestBody user_id, RequestBody name, RequestBody number, RequestBody email, RequestBody relation, RequestBody address, MultipartBody.Part contact_pic, final boolean addMoreContact) {
        // With no network the request is never made and only a snackbar is shown.
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity);
            ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
            Call<AddEmergencyContactModel> call = apiInterface.addEmergencyContact(auth_token, user_id, name, number, email, relation, address, contact_pic);
            call.enqueue(new Callback<AddEmergencyContactModel>() {
                @Override
                public void onResponse(Call<AddEmergencyContactModel> call, Response<AddEmergencyContactModel> response) {
                    try {
                        HelperClass.hideLoader();
                        // A null body throws inside the try, so a malformed reply ends in the
                        // generic try-again snackbar.
                        if (response.body().getSuccess()) {
                            getEemergencyContactList(auth_token, userid_json_object);
                            // performClick runs the add button's handler, which opens a fresh
                            // empty dialog for the next contact while the list refresh is still in
                            // flight.
                            if (addMoreContact) {
                                add_contact.performClick();
                            }
                        } else {
                            HelperClass.snackbar(activity, main_layout, response.body().getMessage());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        HelperClass.snackbar(activity, main_layout, getString(R.string.try_again));
                    }
                }

                @Override
                public void onFailure(Call<AddEmergencyContactModel> call, Throwable t) {
                    HelperClass.hideLoader();
                    t.printStackTrace();
                    HelperClass.snackbar(activity, main_layout, getString(R.string.try_again));
                }
            });
        } else {
            HelperClass.snackbar(activity, main_layout, getString(R.string.check_internet_connection));
        }
    }


    /**
     * JSON save used when the contact has no image path; a 401 reply logs the user out through
     * HelperClass instead of reading the body.
     */
    private void saveEemergencyContact(final String auth_token, JsonObject jsonObject, final boolean addMoreContact) {
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity);
            ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
            Call<AddEmergencyContactModel> call = apiInterface.addEmergencyContact(auth_token, jsonObject);
            call.enqueue(new Callback<AddEmergencyContactModel>() {
                @Override
                public void onResponse(Call<AddEmergencyContactModel> call, Response<AddEmergencyContactModel> response) {
                    // The 401 check comes before any body access because an unauthorised reply
                    // carries no success flag to read.
                    if (response.code() == 401) {
                        HelperClass.emergencyLogOut(activity);
                    }
                    else {
                        try {
                            HelperClass.hideLoader();
                            if (response.body().getSuccess()) {
                                getEemergencyContactList(auth_token, userid_json_object);
                                if (addMoreContact) {
                                    add_contact.performClick();
                                }
                            } else {
                                HelperClass.snackbar(activity, main_layout, response.body().getMessage());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            HelperClass.snackbar(activity, main_layout, getString(R.string.try_again));
                        }
                    }
                }

                @Override
                public void onFailure(Call<AddEmergencyContactModel> call, Throwable t) {
                    HelperClass.hideLoader();
                    t.printStackTrace();
                    HelperClass.snackbar(activity, main_layout, getString(R.string.try_again));
                }
            });
        } else {
            HelperClass.snackbar(activity, main_layout, getString(R.string.check_internet_connection));
        }
    }


    /**
     * Fetches the full list and rebuilds the adapter; it never shows the loader itself, but hides
     * it on every reply except a 401.
     */
    private void getEemergencyContactList(String auth_token, JsonObject user_id) {
        if (HelperClass.getNetworkInfo(activity)) {
            // Replaced on every call, so the adapter below always holds only the latest server
            // list, and never one appended to an earlier fetch.
            emergency_contact_list = new ArrayList<>();
            ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
            Call<EmergencyContactListModel> call = apiInterface.getEmergencyContactList(auth_token, user_id);
            call.enqueue(new Callback<EmergencyContactListModel>() {
                @Override
                public void onResponse(Call<EmergencyContactListModel> call, Response<EmergencyContactListModel> response) {
                    if (response.code() == 401) {
                        HelperClass.emergencyLogOut(activity);
                    }
                    else {
                        try {
                            HelperClass.hideLoader();
                            // The adapter is given this fragment so its rows can reach the public
                            // methods here.
                            if (response.body().getSuccess()) {
                                emergency_contact_recycler.setVisibility(View.VISIBLE);
                                emergency_contact_list.addAll(response.body().getResult());
                                emergency_contact_recycler.setAdapter(new EmergencyContactAdapter(activity, emergency_contact_list, EmergencyContactFragment.this));
                            } else {
                                // INVISIBLE hides the rows but keeps their layout space, so the
                                // screen does not shift when the list comes back empty or failed.
                                emergency_contact_recycler.setVisibility(View.INVISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            HelperClass.snackbar(activity, main_layout, getString(R.string.try_again));
                        }
                    }
                }

                @Override
                public void onFailure(Call<EmergencyContactListModel> call, Throwable t) {
                    HelperClass.hideLoader();
                    t.printStackTrace();
                    HelperClass.snackbar(activity, main_layout, getString(R.string.try_again));
                }
            });
        } else {
            HelperClass.snackbar(activity, main_layout, getString(R.string.check_internet_connection));
        }
    }

    /**
     * Public, and called with a body holding the user and contact ids; a successful delete
     * triggers a list refresh so the row disappears.
     */
    public void deleteEemergencyContact(final String auth_token, JsonObject jsonObject_userid_contactid) {
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity);
            ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
            Call<DeleteEmergencyContactModel> call = apiInterface.deleteEmergencyContact(auth_token, jsonObject_userid_contactid);
            call.enqueue(new Callback<DeleteEmergencyContactModel>() {
                @Override
                public void onResponse(Call<DeleteEmergencyContactModel> call, Response<DeleteEmergencyContactModel> response) {
                    if (response.code() == 401) {
                        HelperClass.emergencyLogOut(activity);
                    }
                    else {
                        try {
                            HelperClass.hideLoader();
                            if (response.body().getSuccess()) {
                                // The refresh reuses the stored user id object, not the delete
                                // body passed in.
                                getEemergencyContactList(auth_token, userid_json_object);
                            } else {
                                HelperClass.snackbar(activity, main_layout, response.body().getMessage());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            HelperClass.snackbar(activity, main_layout, getString(R.string.try_again));
                        }
                    }
                }

                @Override
                public void onFailure(Call<DeleteEmergencyContactModel> call, Throwable t) {
                    HelperClass.hideLoader();
                    t.printStackTrace();
                    HelperClass.snackbar(activity, main_layout, getString(R.string.try_again));
                }
            });
        } else {
            HelperClass.snackbar(activity, main_layout, getString(R.string.check_internet_connection));
        }
    }


    /**
     * Every field is blank and the mode argument is 0, the same value used when reopening after a
     * pick.
     */
    private void openAddEmergencyContactDialog() {
        // A new contact starts with no picture; a phonebook pick takes the one chosen since.
        imagePath = "";
        AddEmergencyContactDialog dialog = new AddEmergencyContactDialog(activity, "", "", "", "", "", "", 0, this, "");
        dialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimation_slide_bottom;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Launches the phonebook picker when READ_CONTACTS is held; otherwise it asks, and
     * onRequestPermissionsResult calls back here once granted.
     */
    public void selectContact() {
        String[] perms = {Manifest.permission.READ_CONTACTS};
        if (EasyPermissions.hasPermissions(activity, perms)) {
            startActivityForResult(intentPickContact, CONTACT_REQUEST);
        } else {
            // Uses the fragment's own requestPermissions, so the result is delivered to this
            // fragment's onRequestPermissionsResult.
            requestPermissions(perms, CONTACT_PERMISSION_CODE);
        }
    }

    /**
     * Concatenates the address of every email row for the contact; a contact with no email gives
     * an empty string, which the dialog receives as is.
     */
    public String getEmail(String contactId) {
        String emailStr = "";
        String[] projection = {ContactsContract.CommonDataKinds.Email.DATA, ContactsContract.CommonDataKinds.Email.TYPE};
        // managedQuery ties the cursor to the activity's lifecycle; the projection limits rows to
        // the address and its type.
        Cursor emailq = activity.managedQuery(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", new String[]{contactId}, null);
        if (emailq.moveToFirst()) {
            int contactEmailColumnIndex = emailq.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
            // Walks from the first row until past the last, appending each address in turn.
            while (!emailq.isAfterLast()) {
                emailStr += emailq.getString(contactEmailColumnIndex);
                emailq.moveToNext();
            }
        }
        return emailStr;
    }

    /**
     * The positive button opens the gallery and the negative button the camera; dismissing the
     * dialog starts neither.
     */
    private void chooseImageDialogue() {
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

    /**
     * On Marshmallow and later it needs camera plus both storage permissions before it creates the
     * output row; earlier versions go straight to capture.
     */
    private void openCamera() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (EasyPermissions.hasPermissions(activity, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ContentValues cv = new ContentValues();
                cv.put(MediaStore.Images.Media.TITLE, "My Picture");
                cv.put(MediaStore.Images.Media.DESCRIPTION, "From Camera");
                // Inserting an empty image row gives the camera a content URI to write into, so
                // the full-size image lands there instead of a thumbnail in the result.
                imageUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
                Intent takeImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // EXTRA_OUTPUT makes the camera save to imageUri, which is why the CAMERA_REQUEST
                // branch ignores the returned intent's data.
                takeImage.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(takeImage, CAMERA_REQUEST);
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, RC_CAMERA_APP_PERM);
            }
        } else {
            // Below Marshmallow permissions are granted at install, so no check is made before
            // inserting the row and capturing.
            Intent takeImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            imageUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            takeImage.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(takeImage, CAMERA_REQUEST);
        }
    }

    private void openGallery() {
        Intent openGalleryintent = new Intent(Intent.ACTION_GET_CONTENT, null);
        openGalleryintent.setType("image/*");
        openGalleryintent.putExtra("return_data", true);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(activity, perms)) {
                startActivityForResult(openGalleryintent, GALLERY_REQUEST);
            } else {
                // EasyPermissions shows the gallery rationale text and still reports back through
                // this fragment's onRequestPermissionsResult with RC_GALLERY_APP_PERM.
                EasyPermissions.requestPermissions(this, getString(R.string.gallery_permission), RC_GALLERY_APP_PERM, perms);
            }
        } else {
            startActivityForResult(openGalleryintent, GALLERY_REQUEST);
        }
    }

    /**
     * Stores the bitmap as a new MediaStore image titled Title and turns the returned string into
     * a Uri for the path lookup.
     */
    private Uri getImageUri(Context context, Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 20, bytes);
        // insertImage writes the bitmap itself into the store, so every pick or capture adds a new
        // image to the device gallery.
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Returns a power of two by which to shrink the image while both halves of its size still
     * exceed the request; inside the limits it returns 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // An image already within 1000 by 1000, such as 800 by 600, skips the loop and decodes at
        // full size.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Both halved sides must stay above the target to double again; for 4000 by 3000,
            // halves are 2000 and 1500, 1500/2 is 750, which is not above 1000, so it stops at 2.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Maps a MediaStore content URI to the file path held in its DATA column, read from the first
     * row.
     */
    private String getRealPathFromUri(Uri tempUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = activity.getContentResolver().query(tempUri, proj, null, null, null);
            // getColumnIndexOrThrow throws if the provider has no DATA column, and the finally
            // block still closes the cursor.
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
     * Each branch rechecks with hasPermissions rather than reading grantResults, then retries the
     * action that asked or shows a denial snackbar.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CONTACT_PERMISSION_CODE) {
            String[] perms = {Manifest.permission.READ_CONTACTS};
            // On success it calls selectContact again, which now finds the permission and opens
            // the picker.
            if (EasyPermissions.hasPermissions(activity, perms)) {
                selectContact();
            } else {
                HelperClass.snackbar(activity, main_layout, getString(R.string.contact_permission_denied));
            }
        } else if (requestCode == RC_CAMERA_APP_PERM) {
            // All three camera and storage permissions must be held, or the camera denial message
            // is shown.
            if (EasyPermissions.hasPermissions(activity, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                openCamera();
            } else {
                HelperClass.snackbar(activity, main_layout, getString(R.string.camera_permission_denied));
            }
        } else if (requestCode == RC_GALLERY_APP_PERM) {
            String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // Both storage permissions must be held before openGallery is retried.
            if (EasyPermissions.hasPermissions(activity, perms)) {
                openGallery();
            } else {
                HelperClass.snackbar(activity, main_layout, getString(R.string.gallery_permission_denied));
            }
        }
    }
}
