/*
 * Shows the emergency contacts of the user whose id HelperClass.getUserId returns, fetched from
 * the server into a RecyclerView, and lets the user add, update and delete them, with a picture
 * from the camera or gallery. Adding and editing go through UpdateEmergencyContactDialog. Five
 * receivers turn app broadcasts into a phonebook pick, an image-source chooser, or a save built
 * from the first entry of the static localEmergencyContact list. Picker results arrive in
 * onActivityResult, which rebuilds the dialog from the static current_ec_* fields plus imagePath.
 * Each successful add, update or delete reloads the list from the server instead of patching it
 * locally, and runtime-permission checks resume their launcher from onRequestPermissionsResult.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmetec.npf.R;
import com.talmetec.npf.adapters.EmergencyContactUpdateAdapter;
import com.talmetec.npf.classes.ApiServices;
import com.talmetec.npf.classes.HelperClass;
import com.talmetec.npf.dialog.UpdateEmergencyContactDialog;
import com.talmetec.npf.interfaces.ApiInterface;
import com.talmetec.npf.model.EmergencyContactListModel.EmergencyContactListModel;
import com.talmetec.npf.model.EmergencyContactListModel.Result;
import com.talmetec.npf.model.add_emergency_contact_model.AddEmergencyContactModel;
import com.talmetec.npf.model.delete_emergency_contact_model.DeleteEmergencyContactModel;
import com.talmetec.npf.model.local_emergency_contact_model.LocalEmergencyContactModel;
import com.talmetec.npf.model.update_ice_contact_update_model.UpdateIceContactModel;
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

public class IceContactFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Public and static. This class never adds to it: init swaps in an empty list each time the
     * view is built, and the two save receivers read only element 0, so an entry must be present
     * before EMERGENCY_CONTACT_ADDED or EMERGENCY_CONTACT_ADDED_AND_ADD_MORE is broadcast.
     */
    public static ArrayList<LocalEmergencyContactModel> localEmergencyContact;
    /**
     * Picking from Contacts.CONTENT_URI returns the URI of a single contact row, which
     * onActivityResult queries under CONTACT_REQUEST.
     */
    private final Intent intentPickContact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
    /**
     * Holds only user_id. It is built once in init and reused as the body of every list reload,
     * including the reloads that follow saves, updates and deletes.
     */
    public JsonObject userid_json_object;
    /**
     * Anchor view for every snackbar this fragment shows.
     */
    private ViewGroup main_layout;
    private String mParam1;
    private String mParam2;
    /**
     * Set at the start of init. Every helper call, content query and receiver registration goes
     * through it, so the methods here assume onCreateView has already run.
     */
    private Activity activity;
    private RecyclerView emergency_contact_recycler;
    /**
     * Replaced with a fresh list at the start of each reload, so refetched results replace the
     * earlier ones rather than being appended to them.
     */
    private ArrayList<Result> emergency_contact_list;
    private TextView no_data_found;
    private ImageView add_contact;
    private Button done_btn;
    /**
     * File path of the latest picture saved by a camera or gallery result, handed to the rebuilt
     * dialog. The save receivers later build a File from such a path, which is why a content URI
     * is not enough.
     */
    private String imagePath;
    /**
     * Assigned for each contact sent: its picture when the stored image path is non-empty,
     * otherwise null.
     */
    private MultipartBody.Part image_register = null;
    /**
     * Request code for the phonebook pick that selectContact launches; onActivityResult checks it
     * first.
     */
    protected static final int CONTACT_REQUEST = 535;
    /**
     * On SELECT_EMERGENCY_CONTACT it hands off to selectContact, which checks READ_CONTACTS before
     * opening the phonebook.
     */
    private BroadcastReceiver select_emergency_contact = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            selectContact();
        }
    };
    /**
     * Saves the first pending contact on EMERGENCY_CONTACT_ADDED. A null image path selects the
     * JSON endpoint, while any non-null path, even an empty one, selects the multipart endpoint.
     * The trailing false means no new add dialog follows a successful save.
     */
    private BroadcastReceiver emergency_contact_added = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (localEmergencyContact.get(0).getImage_path() == null) {
                JsonObject jsonObject = new JsonObject();
                // Keys are the fields the JSON add endpoint is sent: user_id, name, mobile_number,
                // email, relation and address.
                jsonObject.addProperty("user_id", HelperClass.getUserId(activity));
                jsonObject.addProperty("name", localEmergencyContact.get(0).getName());
                jsonObject.addProperty("mobile_number", localEmergencyContact.get(0).getNumber());
                jsonObject.addProperty("email", localEmergencyContact.get(0).getEmail());
                jsonObject.addProperty("relation", localEmergencyContact.get(0).getRelation());
                jsonObject.addProperty("address", localEmergencyContact.get(0).getAddress());
                saveEemergencyContact("Bearer " + HelperClass.getAuthToken(activity), jsonObject, false);
            } else {
                // An empty path builds no file part, so the multipart call sends no picture.
                image_register = null;
                if (!localEmergencyContact.get(0).getImage_path().isEmpty()) {
                    File finalFile = new File(localEmergencyContact.get(0).getImage_path());
                    // The part is named contact_pic and keeps the file's own name; OkHttp reads
                    // the file when the request body is written, not here.
                    RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), finalFile);
                    image_register = MultipartBody.Part.createFormData("contact_pic", finalFile.getName(), requestBody);
                }
                // Each text field becomes its own text/plain part. String.valueOf turns whatever
                // getUserId returns into text, because RequestBody.create takes a String.
                RequestBody userid_rb = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(HelperClass.getUserId(activity)));
                RequestBody name_rb = RequestBody.create(MediaType.parse("text/plain"), localEmergencyContact.get(0).getName());
                RequestBody number_rb = RequestBody.create(MediaType.parse("text/plain"), localEmergencyContact.get(0).getNumber());
                RequestBody email_rb = RequestBody.create(MediaType.parse("text/plain"), localEmergencyContact.get(0).getEmail());
                RequestBody relation_rb = RequestBody.create(MediaType.parse("text/plain"), localEmergencyContact.get(0).getRelation());
                RequestBody address_rb = RequestBody.create(MediaType.parse("text/plain"), localEmergencyContact.get(0).getAddress());
                saveEemergencyContact("Bearer " + HelperClass.getAuthToken(activity), userid_rb, name_rb, number_rb, email_rb, relation_rb, address_rb, image_register, false);
            }

        }
    };
    /**
     * Same as emergency_contact_added but passes true, so a successful save is followed by a
     * programmatic click on the add icon and a blank dialog for the next contact.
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
                // Reset before each send so a picture built for an earlier contact is not attached
                // to this one.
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
     * Opens the gallery-or-camera chooser whose results reopen the dialog in add mode.
     */
    private BroadcastReceiver select_emergency_contact_image = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            chooseImageDialogue();
        }
    };
    /**
     * Opens the same chooser wired to the update launchers, whose results reopen the dialog with
     * contac_id and the "UpdatedImage" marker.
     */
    private BroadcastReceiver update_emergency_contact_image = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateImageDialogue();
        }
    };
    /**
     * Permission request code for READ_CONTACTS; onRequestPermissionsResult retries selectContact
     * under it.
     */
    private static final int CONTACT_PERMISSION_CODE = 556;
    /**
     * Content row the camera writes its full-size photo into. It is set just before each capture
     * launch and read back in onActivityResult, so it holds the target of the most recent launch
     * only.
     */
    private Uri imageUri;

    /**
     * Each launcher and permission request has its own code, so the result handlers can tell
     * add-mode picture picks from update-mode ones and resume the launcher that asked.
     */
    protected static final int RC_CAMERA_APP_PERM = 550;
    protected static final int RC_GALLERY_APP_PERM = 552;
    protected static final int RC_GALLERY_APP_PERM_UPDATE_ICE = 563;
    protected static final int RC_CAMERA_APP_PERM_UPDATE_ICE = 564;
    protected static final int CAMERA_REQUEST = 551;
    protected static final int GALLERY_REQUEST = 532;
    protected static final int GALLERY_REQUESTFOR_UPDATE_ICE_IMAGE = 562;
    protected static final int CAMERA_REQUEST_FOR_UPDATE_ICE_IMAGE = 561;
    /**
     * Fields of the contact being edited, fed into the dialog rebuilt after a picture pick. This
     * class only reads them, and contac_id too, which the update-mode branches pass to the dialog.
     */
    public static String current_ec_name, current_ec_number, current_ec_email, current_ec_relation, current_ec_address;
    public static int contac_id;

    public IceContactFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both strings in the arguments bundle so they survive fragment recreation; onCreate
     * reads them back.
     */
    public static IceContactFragment newInstance(String param1, String param2) {
        IceContactFragment fragment = new IceContactFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Arguments are absent when the fragment is created through the empty constructor alone, hence
     * the null check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Inflates the layout and hands it to init, which wires the views and receivers and starts the
     * first list download.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ice_contacts, container, false);
        init(view);
        return view;
    }

    /**
     * Receivers are registered on the activity, not on the view, so they stay live until onDestroy
     * unregisters them.
     */
    private void init(View view) {
        activity = getActivity();
        localEmergencyContact = new ArrayList<>();
        main_layout = view.findViewById(R.id.main_layout);
        no_data_found = view.findViewById(R.id.no_data_found);
        add_contact = view.findViewById(R.id.add_contact);
        done_btn = view.findViewById(R.id.done_btn);
        add_contact.setOnClickListener(this);
        // Action strings must match those the broadcasting code uses exactly; a broadcast with any
        // other action never reaches these receivers.
        registerAppReceiver(select_emergency_contact, new IntentFilter("SELECT_EMERGENCY_CONTACT"));
        registerAppReceiver(emergency_contact_added, new IntentFilter("EMERGENCY_CONTACT_ADDED"));
        registerAppReceiver(emergency_contact_added_and_add_more, new IntentFilter("EMERGENCY_CONTACT_ADDED_AND_ADD_MORE"));
        registerAppReceiver(select_emergency_contact_image, new IntentFilter("SELECT_EMERGENCY_CONTACT_IMAGE"));
        registerAppReceiver(update_emergency_contact_image, new IntentFilter("UPDATE_EMERGENCY_CONTACT_IMAGE"));
        emergency_contact_recycler = view.findViewById(R.id.emergency_contact_recycler);
        emergency_contact_recycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        emergency_contact_recycler.setNestedScrollingEnabled(false);
        userid_json_object = new JsonObject();
        // The user id is read once here. Later reloads reuse this object instead of asking
        // HelperClass again.
        userid_json_object.addProperty("user_id", HelperClass.getUserId(activity));
        Log.d("tj", "init: "+HelperClass.getUserId(activity));
        // The request is asynchronous; the recycler has no adapter until the callback sets one.
        getEemergencyContactList("Bearer " + HelperClass.getAuthToken(activity), userid_json_object);
        add_contact.setOnClickListener(this);

    }

    /**
     * From API 33 (TIRAMISU) the three-argument form is used with RECEIVER_NOT_EXPORTED, so only
     * broadcasts from this app are delivered. Older versions have no such flag and register with
     * the filter alone.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }
    }

    /**
     * Only the add icon is handled, and its click opens a blank add dialog. saveEemergencyContact
     * also reaches this through performClick to chain another add.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == add_contact.getId()) {
            openAddEmergencyContactDialog();
        }
    }

    /**
     * Routes by request code. Add-mode results (contact pick, GALLERY_REQUEST, CAMERA_REQUEST)
     * open the dialog with id 0 and an empty marker, while update-mode results pass contac_id and
     * "UpdatedImage". Each result builds a new dialog rather than reusing one that is already
     * open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CONTACT_REQUEST) {
            if (resultCode == activity.RESULT_OK) {
                Uri uri = data.getData();
                // The picked contact row supplies the display name, the row id and the has-phone
                // flag, each read by column name.
                Cursor contactCursor = activity.getContentResolver().query(uri, null, null, null, null);
                String TempNumberHolder = null, TempNameHolder = null;
                if (contactCursor.moveToFirst()) {
                    TempNameHolder = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String TempContactID = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                    String IDresult = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));
                    // HAS_PHONE_NUMBER is "1" or "0". A contact without a number opens no dialog
                    // at all.
                    int IDresultHolder = Integer.valueOf(IDresult);
                    if (IDresultHolder == 1)
                    {
                        // The loop overwrites on every row, so a contact with numbers A then B
                        // yields B.
                        Cursor phoneCursor = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + TempContactID, null, null);
                        while (phoneCursor.moveToNext()) {
                            TempNumberHolder = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        }
                        // A phonebook pick fills only name, number and email. Relation and address
                        // start empty, and the current imagePath carries over any picture chosen
                        // since the add dialog opened.
                        UpdateEmergencyContactDialog dialog = new UpdateEmergencyContactDialog(activity, TempNameHolder, TempNumberHolder , getEmail(TempContactID), "", "", imagePath, 0, IceContactFragment.this,"");
                        dialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimation_slide_bottom;
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();
                    }
                }
            }
        }
        else if (requestCode == GALLERY_REQUEST) {
            // Two-pass decode. The first pass, with inJustDecodeBounds set, fills only outWidth
            // and outHeight, and the sample size is chosen from them. A second stream is then
            // opened because the first one was consumed, and the bitmap is decoded at the reduced
            // size.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Uri uri = data.getData();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    try {
                        BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(uri), null, options);
                        options.inSampleSize = calculateInSampleSize(options, 1000, 1000);
                        options.inJustDecodeBounds = false;
                        Bitmap image = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(uri), null, options);
                        // The scaled bitmap is copied into MediaStore and its file path looked up,
                        // since the save receivers build a File from a path.
                        Uri savedImageUri = getImageUri(activity, image);
                        imagePath = getRealPathFromUri(savedImageUri);
                        UpdateEmergencyContactDialog dialog = new UpdateEmergencyContactDialog(activity, current_ec_name, current_ec_number, current_ec_email, current_ec_relation, current_ec_address, imagePath, 0, IceContactFragment.this,"");
                        dialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimation_slide_bottom;
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    // RESULT_OK with a null intent is treated as a cancel.
                    Toast.makeText(activity.getApplicationContext(), "Cancelled", Toast.LENGTH_SHORT).show();
                }
            }
        }else if (requestCode == CAMERA_REQUEST) {
            // The photo is read back from imageUri, where openCamera told the camera to write it,
            // then copied through getImageUri like a gallery pick. No sampling is applied here,
            // unlike the gallery branches.
            if (resultCode == Activity.RESULT_OK) {
                Bitmap bitmap = null;
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), imageUri);
                    Uri uri = getImageUri(activity, bitmap);
                    imagePath = getRealPathFromUri(uri);
                    UpdateEmergencyContactDialog dialog = new UpdateEmergencyContactDialog(activity, current_ec_name, current_ec_number, current_ec_email, current_ec_relation, current_ec_address, imagePath, 0, IceContactFragment.this,"");
                    dialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimation_slide_bottom;
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Only an explicit cancel gives feedback; any other result code does nothing.
                HelperClass.snackbar(activity, main_layout, "Cancelled");
            }
        }
        else if (requestCode == CAMERA_REQUEST_FOR_UPDATE_ICE_IMAGE) {
            // Same as CAMERA_REQUEST, except the dialog reopens for the contact being edited, with
            // contac_id and the "UpdatedImage" marker.
            if (resultCode == Activity.RESULT_OK) {
                Bitmap bitmap = null;

                try {
                    bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), imageUri);
                    Uri uri = getImageUri(activity, bitmap);
                    imagePath = getRealPathFromUri(uri);
                    UpdateEmergencyContactDialog dialog = new UpdateEmergencyContactDialog(activity, current_ec_name, current_ec_number, current_ec_email, current_ec_relation, current_ec_address, imagePath, contac_id, IceContactFragment.this,"UpdatedImage");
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
        else if (requestCode == GALLERY_REQUESTFOR_UPDATE_ICE_IMAGE)
        {if (resultCode == Activity.RESULT_OK) {
            // Same as GALLERY_REQUEST, except the dialog reopens in update mode with contac_id and
            // "UpdatedImage".
            if (data != null) {
                Uri uri = data.getData();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                try {
                    BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(uri), null, options);
                    options.inSampleSize = calculateInSampleSize(options, 1000, 1000);
                    options.inJustDecodeBounds = false;
                    Bitmap image = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(uri), null, options);
                    Uri savedImageUri = getImageUri(activity, image);
                    imagePath = getRealPathFromUri(savedImageUri);
                    UpdateEmergencyContactDialog dialog = new UpdateEmergencyContactDialog(activity, current_ec_name, current_ec_number, current_ec_email, current_ec_relation, current_ec_address, imagePath, contac_id, IceContactFragment.this,"UpdatedImage");
                    dialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimation_slide_bottom;
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(activity.getApplicationContext(), "Cancelled", Toast.LENGTH_SHORT).show();
            }
        }
        }
    }

    /**
     * Every successful add, update and delete here calls this. On success a fresh list and a new
     * adapter are set; when the server reports no success, the recycler is hidden and
     * no_data_found shown. A 401 hands over to HelperClass.emergencyLogOut and skips the rest, and
     * without a network only a snackbar appears.
     */
    public void getEemergencyContactList(String auth_token, JsonObject user_id) {
        if (HelperClass.getNetworkInfo(activity)) {
            emergency_contact_list = new ArrayList<>();
            ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
            Call<EmergencyContactListModel> call = apiInterface.getEmergencyContactList(auth_token, user_id);
            call.enqueue(new Callback<EmergencyContactListModel>() {
                @Override
                public void onResponse(Call<EmergencyContactListModel> call, Response<EmergencyContactListModel> response) {
                    if(response.code()==401){
                        HelperClass.emergencyLogOut(activity);
                        Log.d("tj", "onResponse: getEmergencyContactList ");
                    }else {
                        try {
                            HelperClass.hideLoader();
                            // Retrofit gives a null body for a non-2xx response; the
                            // NullPointerException that follows lands in the catch and shows the
                            // retry snackbar.
                            if (response.body().getSuccess()) {
                                emergency_contact_recycler.setVisibility(View.VISIBLE);
                                no_data_found.setVisibility(View.INVISIBLE);
                                emergency_contact_list.addAll(response.body().getResult());
                                emergency_contact_recycler.setAdapter(new EmergencyContactUpdateAdapter(activity, emergency_contact_list, IceContactFragment.this));
                            } else {
                                emergency_contact_recycler.setVisibility(View.INVISIBLE);
                                no_data_found.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            HelperClass.snackbar(activity, main_layout, getString(R.string.try_again));
                        }
                    }
                }

                // On a network or parsing failure the loader is hidden and a retry message shown;
                // the list on screen stays as it was.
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
     * Multipart add, used when the pending contact has a non-null image path. On success the list
     * reloads; a server-side refusal shows the server's own message.
     */
    private void saveEemergencyContact(String auth_token, RequestBody user_id, RequestBody name, RequestBody number, RequestBody email, RequestBody relation, RequestBody address, MultipartBody.Part contact_pic, boolean addMoreContact) {
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity);
            ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
            Call<AddEmergencyContactModel> call = apiInterface.addEmergencyContact(auth_token, user_id, name, number, email, relation, address, contact_pic);
            call.enqueue(new Callback<AddEmergencyContactModel>() {
                @Override
                public void onResponse(Call<AddEmergencyContactModel> call, Response<AddEmergencyContactModel> response) {
                    try {
                        HelperClass.hideLoader();
                        if (response.body().getSuccess()) {
                            getEemergencyContactList(auth_token, userid_json_object);
                            // performClick runs onClick at once, so the blank add dialog opens
                            // while the list reload is still in flight.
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
     * JSON add, used when the pending contact's image path is null. It behaves like the multipart
     * overload, and a 401 leads to HelperClass.emergencyLogOut without touching the loader.
     */
    private void saveEemergencyContact(String auth_token, JsonObject jsonObject, boolean addMoreContact) {
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity);
            ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
            Call<AddEmergencyContactModel> call = apiInterface.addEmergencyContact(auth_token, jsonObject);
            call.enqueue(new Callback<AddEmergencyContactModel>() {
                @Override
                public void onResponse(Call<AddEmergencyContactModel> call, Response<AddEmergencyContactModel> response) {
                    if(response.code()==401){
                        HelperClass.emergencyLogOut(activity);
                        Log.d("tj", "onResponse: saveEmergencyContact ");
                    }else {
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
     * Sends the given JSON as the delete body unchanged, so the caller supplies its fields.
     * Success reloads the list; otherwise the server message or a retry snackbar is shown.
     */
    public void deleteEemergencyContact(String auth_token, JsonObject jsonObject_userid_contactid) {
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity);
            ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
            Call<DeleteEmergencyContactModel> call = apiInterface.deleteEmergencyContact(auth_token, jsonObject_userid_contactid);
            call.enqueue(new Callback<DeleteEmergencyContactModel>() {
                @Override
                public void onResponse(Call<DeleteEmergencyContactModel> call, Response<DeleteEmergencyContactModel> response) {
                    if(response.code()==401){
                        HelperClass.emergencyLogOut(activity);
                        Log.d("tj", "onResponse: deleteEmergencyContact");
                    }
                    try {
                        HelperClass.hideLoader();
                        if (response.body().getSuccess()) {
                            getEemergencyContactList(auth_token, userid_json_object);
                        } else {
                            HelperClass.snackbar(activity, main_layout, response.body().getMessage());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        HelperClass.snackbar(activity, main_layout, getString(R.string.try_again));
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
     * Multipart update carrying a new picture. The parameter order is id, name, mobile_number,
     * address, email, relation, so address comes before email, unlike the add calls. Success
     * reloads the list.
     */
    public void updateEmergencyContact(String auth_token, RequestBody id, RequestBody name, RequestBody mobile_number, RequestBody address, RequestBody email, RequestBody relation, MultipartBody.Part contact_pic) {
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity);
            ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
            Call<UpdateIceContactModel> call = apiInterface.updateIceContact(auth_token, id, name, mobile_number, address, email, relation, contact_pic);
            call.enqueue(new Callback<UpdateIceContactModel>() {
                @Override
                public void onResponse(Call<UpdateIceContactModel> call, Response<UpdateIceContactModel> response) {
                    try {
                        HelperClass.hideLoader();
                        if (response.body().getSuccess()) {
                            getEemergencyContactList(auth_token, userid_json_object);
                        } else {
                            HelperClass.snackbar(activity, main_layout, response.body().getMessage());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        HelperClass.snackbar(activity, main_layout, getString(R.string.try_again));
                    }
                }

                @Override
                public void onFailure(Call<UpdateIceContactModel> call, Throwable t) {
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
     * Text-only update, sent without a picture part. It uses the same field order as the multipart
     * overload, with address before email.
     */
    public void updateEmergencyContact(String auth_token, String id, String name, String mobile_number, String address, String email, String relation) {
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity);
            ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
            Call<UpdateIceContactModel> call = apiInterface.updateIceContact(auth_token, id, name, mobile_number, address, email, relation);
            call.enqueue(new Callback<UpdateIceContactModel>() {
                @Override
                public void onResponse(Call<UpdateIceContactModel> call, Response<UpdateIceContactModel> response) {
                    try {
                        HelperClass.hideLoader();
                        if (response.body().getSuccess()) {
                            getEemergencyContactList(auth_token, userid_json_object);
                        } else {
                            HelperClass.snackbar(activity, main_layout, response.body().getMessage());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        HelperClass.snackbar(activity, main_layout, getString(R.string.try_again));
                    }
                }

                @Override
                public void onFailure(Call<UpdateIceContactModel> call, Throwable t) {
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
     * Opens an empty dialog in add mode, with id 0 and an empty marker string.
     */
    private void openAddEmergencyContactDialog() {
        // A new contact starts with no picture; a phonebook pick takes the one chosen since.
        imagePath = "";
        UpdateEmergencyContactDialog dialog = new UpdateEmergencyContactDialog(activity, "", "", "", "", "", "", 0, this,"");
        dialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimation_slide_bottom;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Launches the phonebook only while READ_CONTACTS is held. Otherwise it asks for the
     * permission, and onRequestPermissionsResult calls this method again once it is granted.
     */
    public void selectContact()
    {
        String[] perms={Manifest.permission.READ_CONTACTS};
        if(EasyPermissions.hasPermissions(activity,perms)){
            startActivityForResult(intentPickContact, CONTACT_REQUEST);
        }else{
            requestPermissions(perms, CONTACT_PERMISSION_CODE);
        }
    }

    /**
     * Gathers every email row for the contact id and joins them with no separator, so two
     * addresses come back as one string; a contact with no rows gives an empty string.
     * managedQuery leaves the cursor's lifecycle to the activity, so it is not closed here.
     */
    public String getEmail(String contactId) {
        String emailStr = "";
        String[] projection = { ContactsContract.CommonDataKinds.Email.DATA, ContactsContract.CommonDataKinds.Email.DATA2 };
        Cursor emailq = activity.managedQuery(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                projection, ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", new String[] { contactId }, null);
        if (emailq.moveToFirst()) {
            int contactEmailColumnIndex = emailq.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
            while (!emailq.isAfterLast()) {
                emailStr += emailq.getString(contactEmailColumnIndex);
                emailq.moveToNext();
            }
        }
        return emailStr;
    }

    /**
     * Gallery is the positive button and camera the negative. Both lead to add-mode request codes,
     * so their results reopen the dialog with id 0.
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
     * On API 23 and later, CAMERA and both storage permissions must all be held; if any is
     * missing, all three are requested under RC_CAMERA_APP_PERM, and the result handler calls this
     * method again. Before launching, an empty MediaStore row is inserted and passed as
     * EXTRA_OUTPUT, so the camera writes the full-size image there instead of returning a
     * thumbnail.
     */
    private void openCamera() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (EasyPermissions.hasPermissions(activity, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ContentValues cv = new ContentValues();
                cv.put(MediaStore.Images.Media.TITLE, "My Picture");
                cv.put(MediaStore.Images.Media.DESCRIPTION, "From Camera");
                imageUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
                Intent takeImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takeImage.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(takeImage, CAMERA_REQUEST);
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, RC_CAMERA_APP_PERM);
            }
        } else {
            // Below API 23 no permission is asked; the camera writes to a new row as above.
            Intent takeImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            imageUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            takeImage.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(takeImage, CAMERA_REQUEST);
        }
    }

    /**
     * Picks any image type through ACTION_GET_CONTENT. On API 23 and later the storage pair is
     * checked first; when it is missing, EasyPermissions asks with the gallery_permission
     * rationale and the outcome returns under RC_GALLERY_APP_PERM.
     */
    private void openGallery()
    {
        Intent openGalleryintent = new Intent(Intent.ACTION_GET_CONTENT, null);
        openGalleryintent.setType("image/*");
        openGalleryintent.putExtra("return_data", true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(activity, perms))
            {
                startActivityForResult(openGalleryintent, GALLERY_REQUEST);
            }
            else {
                EasyPermissions.requestPermissions(this, getString(R.string.gallery_permission), RC_GALLERY_APP_PERM, perms);
            }
        } else {
            startActivityForResult(openGalleryintent, GALLERY_REQUEST);
        }
    }

    /**
     * Counterpart of chooseImageDialogue for editing an existing contact; only the launchers, and
     * so the request codes, differ.
     */
    private void updateImageDialogue() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(getString(R.string.upload_image));
        alertDialog.setMessage(getString(R.string.upload_from));
        alertDialog.setPositiveButton(getString(R.string.gallery), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                openGalleryToUpdateIceImage();
            }
        });
        alertDialog.setNegativeButton(getString(R.string.camera), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                openCameraToUpdateIceImage();
            }
        });
        alertDialog.show();
    }

    /**
     * Same steps as openCamera, but with CAMERA_REQUEST_FOR_UPDATE_ICE_IMAGE and
     * RC_CAMERA_APP_PERM_UPDATE_ICE, so the result reaches the update branch.
     */
    private void openCameraToUpdateIceImage() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (EasyPermissions.hasPermissions(activity, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ContentValues cv = new ContentValues();
                cv.put(MediaStore.Images.Media.TITLE, "My Picture");
                cv.put(MediaStore.Images.Media.DESCRIPTION, "From Camera");
                imageUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
                Intent takeImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takeImage.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(takeImage, CAMERA_REQUEST_FOR_UPDATE_ICE_IMAGE);
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        RC_CAMERA_APP_PERM_UPDATE_ICE);
            }
        } else {
            Intent takeImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            imageUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            takeImage.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(takeImage, CAMERA_REQUEST_FOR_UPDATE_ICE_IMAGE);
        }
    }

    /**
     * Same as openGallery, but routed through GALLERY_REQUESTFOR_UPDATE_ICE_IMAGE and
     * RC_GALLERY_APP_PERM_UPDATE_ICE.
     */
    private void openGalleryToUpdateIceImage()
    {
        Intent openGalleryintent = new Intent(Intent.ACTION_GET_CONTENT, null);
        openGalleryintent.setType("image/*");
        openGalleryintent.putExtra("return_data", true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(activity, perms))
            {
                startActivityForResult(openGalleryintent, GALLERY_REQUESTFOR_UPDATE_ICE_IMAGE);
            }
            else {
                EasyPermissions.requestPermissions(this, getString(R.string.gallery_permission), RC_GALLERY_APP_PERM_UPDATE_ICE, perms);
            }
        } else {
            startActivityForResult(openGalleryintent, GALLERY_REQUESTFOR_UPDATE_ICE_IMAGE);
        }
    }

    /**
     * Inserts the bitmap into MediaStore as a new image titled "Title" and returns the content URI
     * parsed from the string insertImage returns; getRealPathFromUri then maps that URI to a file
     * path.
     */
    private Uri getImageUri(Context context, Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 20, byteArrayOutputStream);
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Returns a power-of-two decode divisor for the bounds already read into options, doubling
     * while the halved image would still exceed the target on both sides.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image within 1000x1000 on both sides skips the loop and decodes at full size with 1.
        // An image such as 1500x800 enters, but half of 1500 is 750, which is not above 1000, so
        // the result is still 1.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;


            // Both halves must still exceed the target before another doubling. For 4000x3000,
            // 2000>1000 and 1500>1000 gives 2; then 1000>1000 fails, so 2 is returned and the
            // decode is 2000x1500.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Maps a MediaStore content URI to a file path through the DATA column; the cursor is closed
     * in finally even when the lookup throws.
     */
    private String getRealPathFromUri(Uri tempUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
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
     * Each branch rechecks with EasyPermissions.hasPermissions instead of reading grantResults, so
     * a partly granted set counts as denied, and a grant resumes the launcher that asked. The
     * contact check stands apart from the else-if chain, but the codes are distinct, so at most
     * one branch acts.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CONTACT_PERMISSION_CODE) {
            String[] perms = {Manifest.permission.READ_CONTACTS};
            if (EasyPermissions.hasPermissions(activity, perms))
            {
                selectContact();
            }else {
                HelperClass.snackbar(activity, main_layout, getString(R.string.contact_permission_denied));
            }
        }
        if (requestCode == RC_CAMERA_APP_PERM) {
            if (EasyPermissions.hasPermissions(activity, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                openCamera();
            } else {
                HelperClass.snackbar(activity, main_layout, getString(R.string.camera_permission_denied));
            }
        } else if (requestCode == RC_GALLERY_APP_PERM) {
            String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(activity, perms))
            {
                openGallery();
            }else {
                HelperClass.snackbar(activity, main_layout, getString(R.string.gallery_permission_denied));
            }
        }
        else if (requestCode == RC_GALLERY_APP_PERM_UPDATE_ICE) {
            String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(activity, perms))
            {
                openGalleryToUpdateIceImage();
            } else {
                HelperClass.snackbar(activity, main_layout, getString(R.string.gallery_permission_denied));
            }
        }
        else if (requestCode == RC_CAMERA_APP_PERM_UPDATE_ICE) {
            if (EasyPermissions.hasPermissions(activity, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                openCameraToUpdateIceImage();
            } else {
                HelperClass.snackbar(activity, main_layout, getString(R.string.camera_permission_denied));
            }
        }
    }

    /**
     * Unregisters the five receivers registered in init. They share one try, so an
     * IllegalArgumentException, which is thrown for a receiver that is not registered, is caught
     * and logged, and the unregister calls after it do not run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            activity.unregisterReceiver(select_emergency_contact);
            activity.unregisterReceiver(emergency_contact_added);
            activity.unregisterReceiver(select_emergency_contact_image);
            activity.unregisterReceiver(update_emergency_contact_image);
            activity.unregisterReceiver(emergency_contact_added_and_add_more);
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }
    }
}
