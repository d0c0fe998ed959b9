/*
 * Runs a one-to-one chat screen. It loads the conversation with the person named in the launching
 * Intent, shows it in a RecyclerView, and sends text, image, video, contact and location messages
 * over Retrofit. init reads the extras, builds the request parts and JSON bodies reused by later
 * sends, and starts the first getChatting load. That load installs the adapter over allChatting,
 * and every later send reply and every NEW_MESSAGE_ARRIVED broadcast appends to the same list.
 * Pickers and the camera are started for a result and finished in onActivityResult, each
 * permission request resumes its action in onRequestPermissionsResult, and an HTTP 401 reply
 * triggers an emergency logout.
 */
package com.talmetec.npf.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talmetec.npf.R;
import com.talmetec.npf.adapters.ChatScreenAdapter;
import com.talmetec.npf.classes.ApiServices;
import com.talmetec.npf.classes.AppBaseActivity;
import com.talmetec.npf.classes.HelperClass;
import com.talmetec.npf.classes.ImageUtils;
import com.talmetec.npf.interfaces.ApiInterface;
import com.talmetec.npf.model.check_new_message_model.CheckNewMessageModel;
import com.talmetec.npf.model.get_all_chat_model.GetAllChatModel;
import com.talmetec.npf.model.get_all_chat_model.Result;
import com.talmetec.npf.model.send_chat_message_model.SendMessageModel;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.gson.JsonObject;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for every tappable view bound in init, and onClick tells them apart
 * by view id.
 */
public class ChatScreen extends AppBaseActivity implements View.OnClickListener {
    /**
     * Request codes for startActivityForResult, each matched by one case of onActivityResult;
     * every constant from here to RC_CAMERA_APP_PERM_FOR_VIDEO holds a different number, so
     * results and permission callbacks cannot be confused.
     */
    protected static final int CAMERA_REQUEST = 2;
    protected static final int GALLERY_REQUEST = 3;
    protected static final int CONTACT_REQUEST = 5;
    protected static final int SHARE_LOCATION_REQUEST = 6;
    /**
     * Permission request codes, which onRequestPermissionsResult maps back to the flow that asked,
     * so granting a permission restarts that same flow.
     */
    protected static final int CONTACT_PERMISSION_CODE = 4;
    protected static final int STORAGE_PERMISSION_CODE = 1;
    protected static final int STORAGE_PERMISSION_FOR_VIDEO_CODE = 12;
    protected static final int CAMERA_PERMISSION_CODE = 7;
    protected static final int OPEN_CAMERA_FOR_VIDEO = 9;
    protected static final int GALLERY_FOR_VIDEO_REQUEST = 11;
    protected static final int RC_CALL_USER_APP_PERM = 8;
    protected static final int RC_CAMERA_APP_PERM_FOR_VIDEO = 10;
    /**
     * Recording limit in seconds, passed to the camera as EXTRA_DURATION_LIMIT; the gallery-video
     * branch enforces its own 20000 ms limit separately.
     */
    protected static final int VIDEO_LENGTH = 20;
    /**
     * Static, so the most recent ChatScreen decides its value: it is set from the chat_group_id
     * extra, 0 when absent, and replaced by the chat_group_id returned in a successful text-send
     * reply.
     */
    public static int group_chat_id;
    private String TAG = "ChatScreenTj";
    private ViewGroup back_icon;
    private ViewGroup main_layout;
    private CircleImageView second_person_image;
    private TextView second_person_name;
    private EditText message_et;
    private ViewGroup send_button;
    private ViewGroup share_attachment;
    private ImageView close_attachment_for_chat_bottom_sheet;
    private ViewGroup share_image;
    private ViewGroup share_video;
    private ViewGroup share_contact;
    private ViewGroup share_location;
    private ViewGroup call_icon;
    private ViewGroup attachment_sheet;
    private Activity activity;
    private RecyclerView chat_recycler;
    private String chat_Screen_header, second_person_number, second_person_image_url;
    private int second_person_id;
    /**
     * Content URI made by takeImage and given to the camera as EXTRA_OUTPUT; the CAMERA_REQUEST
     * branch reads the captured photo back from it, so it must still hold that URI when the camera
     * returns.
     */
    private Uri imageUri;
    /**
     * Static handle on the attachment sheet's behaviour, replaced on each init and toggled by
     * openCloseBottomSheet.
     */
    public static BottomSheetBehavior chatBottomSheet;
    private PlacesClient placesClient;
    private String imagePath = "";
    /**
     * Body for the full-history request: current user id, other person's id and country code.
     */
    private JsonObject all_chat_messages_list_credentials;
    /**
     * Backing list of the adapter installed in getChatting; send callbacks and checkNewMessage
     * append here and notify the adapter of the new last position, so replacing this list also
     * requires installing a new adapter, as getChatting does.
     */
    private ArrayList<Result> allChatting;
    /**
     * Set in init to the very same JsonObject as all_chat_messages_list_credentials, so the
     * new-message poll sends the same three fields.
     */
    private JsonObject check_new_chat_message_credentials;
    private JsonObject send_chat_message_credentials;
    /**
     * Text/plain multipart parts built once in init and passed unchanged to every sendImage and
     * sendVideo call.
     */
    private RequestBody userId_requestbody;
    private RequestBody second_person_id_requestbody;
    private RequestBody countryISOCode_requestbody;
    private RequestBody image_message_type;
    private RequestBody video_message_type;
    private JsonObject send_contact_credentials;
    /**
     * Contact picker Intent, reused both by selectContactToShare and by the permission callback
     * after READ_CONTACTS is granted.
     */
    private Intent intentPickContact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
    private TextView no_data_found;
    private ImageView send_message_icon;
    private ProgressBar send_message_loader;
    private ImageView share_attachment_icon;
    private Intent callIntent;
    /**
     * Shared slot for the multipart file part; each image or video branch overwrites it just
     * before calling sendImage or sendVideo.
     */
    private MultipartBody.Part image_registerbody = null;
    private FFmpeg ffmpeg = null;
    /**
     * Absolute path of the output file chosen by executeCutVideoCommand.
     */
    private String trimmedFilePath = "";
    private String outputFileAbsolutePath;
    /**
     * Handles the NEW_MESSAGE_ARRIVED broadcast registered in init by asking the server for new
     * messages in this conversation; the broadcast's extras are not read.
     */
    private BroadcastReceiver new_message_arrived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkNewMessage("Bearer " + HelperClass.getAuthToken(activity), check_new_chat_message_credentials);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_screen);
        // The layout must be inflated before init, since init looks up every view with
        // findViewById.
        init();
    }

    /**
     * Binds views, reads the chat partner from the launching Intent, prepares request payloads,
     * registers the new-message receiver, starts the history load and attaches click handlers.
     * Missing int extras become 0 and missing string extras stay null.
     */
    private void init() {
        activity = this;
        back_icon = findViewById(R.id.back_icon);
        main_layout = findViewById(R.id.main_layout);
        second_person_image = findViewById(R.id.second_person_image);
        second_person_name = findViewById(R.id.second_person_name);
        message_et = findViewById(R.id.message);
        send_button = findViewById(R.id.send_button);
        no_data_found = findViewById(R.id.no_data_found);
        send_message_icon = findViewById(R.id.send_message_icon);
        send_message_loader = findViewById(R.id.send_message_loader);
        share_attachment = findViewById(R.id.share_attachment);
        close_attachment_for_chat_bottom_sheet = findViewById(R.id.close_attachment_for_chat_bottom_sheet);
        share_image = findViewById(R.id.share_image);
        share_video = findViewById(R.id.share_video);
        share_contact = findViewById(R.id.share_contact);
        share_location = findViewById(R.id.share_location);
        share_attachment_icon = findViewById(R.id.share_attachment_icon);
        call_icon = findViewById(R.id.call_icon);
        attachment_sheet = findViewById(R.id.attachment_bottom_sheet);
        // BottomSheetBehavior.from throws unless attachment_sheet sits in a CoordinatorLayout with
        // a bottom-sheet behaviour, so this lookup must come after the view is found.
        chatBottomSheet = BottomSheetBehavior.from(attachment_sheet);
        // Places is initialised here with the key from resources; shareLocation re-initialises
        // only when this has not happened.
        Places.initialize(activity, getString(R.string.GOOGLE_PLACE_PICKER_KEY));
        placesClient = Places.createClient(this);
        Intent intent = getIntent();
        second_person_id = intent.getIntExtra("second_person_id", 0);
        chat_Screen_header = intent.getStringExtra("second_person_name");
        second_person_number = intent.getStringExtra("second_person_number");
        second_person_image_url = intent.getStringExtra("second_person_image");
        HelperClass.setImage(second_person_image_url, second_person_image, activity);
        group_chat_id = intent.getIntExtra("chat_group_id", 0);
        second_person_name.setText(chat_Screen_header);
        group_chat_id = intent.getIntExtra("chat_group_id", 0);
        // Paired with unregisterReceiver in onDestroy; from here on every NEW_MESSAGE_ARRIVED
        // broadcast calls checkNewMessage.
        activity.registerReceiver(new_message_arrived, new IntentFilter("NEW_MESSAGE_ARRIVED"));

        chat_recycler = findViewById(R.id.chat_recycler);
        chat_recycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        chat_recycler.setNestedScrollingEnabled(false);

        //Preparing parameters for sending to server
        userId_requestbody = okhttp3.RequestBody.create(okhttp3.MediaType.parse("text/plain"), String.valueOf(HelperClass.getUserIdUserTable(activity)));
        // Each value is sent as a text/plain form field next to the file part, so ids and country
        // code reach the server as text.
        second_person_id_requestbody = okhttp3.RequestBody.create(okhttp3.MediaType.parse("text/plain"), String.valueOf(second_person_id));
        image_message_type = okhttp3.RequestBody.create(okhttp3.MediaType.parse("text/plain"), "image");
        video_message_type = okhttp3.RequestBody.create(okhttp3.MediaType.parse("text/plain"), "video");

        countryISOCode_requestbody = okhttp3.RequestBody.create(okhttp3.MediaType.parse("text/plain"), HelperClass.getCountryISOCode(activity));

        all_chat_messages_list_credentials = new JsonObject();
        all_chat_messages_list_credentials.addProperty("user_1_id", HelperClass.getUserIdUserTable(activity));
        all_chat_messages_list_credentials.addProperty("user_2_id", second_person_id);
        all_chat_messages_list_credentials.addProperty("country_code", HelperClass.getCountryISOCode(activity));

        // Only the reference is copied: both fields name one JsonObject, so a property added to
        // either appears in both requests.
        check_new_chat_message_credentials = all_chat_messages_list_credentials;
        Log.d(TAG, "init: " + all_chat_messages_list_credentials);

        // The history request is only queued here; the adapter that later appends rely on is
        // installed when its reply arrives.
        getChatting("Bearer " + HelperClass.getAuthToken(activity), all_chat_messages_list_credentials);

        back_icon.setOnClickListener(this);
        send_button.setOnClickListener(this);
        share_attachment.setOnClickListener(this);
        close_attachment_for_chat_bottom_sheet.setOnClickListener(this);
        share_image.setOnClickListener(this);
        share_video.setOnClickListener(this);
        share_contact.setOnClickListener(this);
        share_location.setOnClickListener(this);
        share_attachment_icon.setOnClickListener(this);
        call_icon.setOnClickListener(this);
    }

    /**
     * Compares the clicked view's id with each bound view's id in turn; an id matching none of
     * them does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == back_icon.getId()) {
            onBackPressed();
        } else if (v.getId() == send_button.getId()) {
            // Text that is empty after trimming is not sent: three spaces, for example, flash the
            // field and show a snackbar.
            if (message_et.getText().toString().trim().isEmpty()) {
                YoYo.with(Techniques.Flash).duration(500).playOn(message_et);
                showBottomBar(getString(R.string.type_message));
            } else {
                // A new JsonObject is built for each send with type text and the trimmed text; the
                // field is cleared only once the server reports success.
                send_chat_message_credentials = new JsonObject();
                send_chat_message_credentials.addProperty("user_1_id", HelperClass.getUserIdUserTable(activity));
                send_chat_message_credentials.addProperty("user_2_id", second_person_id);
                send_chat_message_credentials.addProperty("country_code", HelperClass.getCountryISOCode(activity));
                send_chat_message_credentials.addProperty("type", "text");
                send_chat_message_credentials.addProperty("message", message_et.getText().toString().trim());
                sendMessage("Bearer " + HelperClass.getAuthToken(activity), send_chat_message_credentials);
                Log.d(TAG, String.valueOf(HelperClass.getUserIdUserTable(activity)));
                Log.d(TAG, String.valueOf(second_person_id));
                Log.d(TAG, String.valueOf(HelperClass.getCountryISOCode(activity)));
                Log.d(TAG, "text");
            }
        } else if (v.getId() == share_attachment.getId() || v.getId() == close_attachment_for_chat_bottom_sheet.getId()) {
            openCloseBottomSheet();
        } else if (v.getId() == share_attachment_icon.getId()) {
            // Forwards to share_attachment so the icon behaves exactly like its container.
            share_attachment.performClick();
        } else if (v.getId() == share_image.getId()) {
            // Each sharing option calls openCloseBottomSheet, which collapses the sheet when
            // expanded, hides the keyboard, then opens its dialog or picker.
            HelperClass.hideKeyboard(activity);
            openCloseBottomSheet();
            chooseImageDialogue();
        } else if (v.getId() == share_video.getId()) {
            HelperClass.hideKeyboard(activity);
            openCloseBottomSheet();
            chooseVideoDialogue();
        } else if (v.getId() == share_location.getId()) {
            openCloseBottomSheet();
            HelperClass.hideKeyboard(activity);
            shareLocation();
        } else if (v.getId() == share_contact.getId()) {
            openCloseBottomSheet();
            HelperClass.hideKeyboard(activity);
            selectContactToShare();
        } else if (v.getId() == call_icon.getId()) {
            // Calls go through a confirmation dialog first; the number dialled is the
            // second_person_number extra read in init.
            confirmBeforeCall(activity);
        }
    }

    /**
     * Opens the full-screen Places Autocomplete activity; the chosen place returns to
     * onActivityResult under SHARE_LOCATION_REQUEST, and an error result is only logged there.
     */
    private void shareLocation() {
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), getString(R.string.GOOGLE_PLACE_PICKER_KEY));
        }

        // Only these four place fields are requested; the result handler reads the name, id and
        // LatLng.
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS);

        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields)
                .build(this);
        startActivityForResult(intent, SHARE_LOCATION_REQUEST);
    }

    /**
     * Dials directly with ACTION_CALL. Without CALL_PHONE it asks through EasyPermissions instead,
     * and onRequestPermissionsResult calls this again with the same number once granted.
     */
    private void call(String mobileNumber) {
        callIntent = new Intent(Intent.ACTION_CALL);
        // String concatenation turns a null number into the text null after the tel: scheme.
        callIntent.setData(Uri.parse("tel:" + mobileNumber));
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            String[] perms = {Manifest.permission.CALL_PHONE};
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_call_app), RC_CALL_USER_APP_PERM, perms);
        } else {
            activity.startActivity(callIntent);
        }
    }

    /**
     * Finishes each picker or camera flow. Only RESULT_OK results are handled, apart from a Places
     * RESULT_ERROR, which is logged; a cancelled result for any request does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAMERA_REQUEST:
                    // Camera flow: the camera app wrote the photo to imageUri, so the data Intent
                    // is not read here.
                    Bitmap bitmap = null;

                    try {
                        // If loading fails the bitmap stays null and the exception is only
                        // printed.
                        bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), imageUri);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The bitmap is stored again as a new MediaStore image, and that entry's DATA
                    // column gives a real file path for the upload.
                    Uri selectedImage = getImageUri(activity, bitmap);
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = activity.getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String filePath = cursor.getString(columnIndex);
                    File file = new File(filePath);
                    // Size in whole kilobytes by integer division: a 51,300-byte file gives 50.
                    int file_size = Integer.parseInt(String.valueOf(file.length() / 1024));
                    if (file_size > 40) {
                        ImageUtils.getInstant().getComperessedImagePath(filePath, activity);
                    }

                    cursor.close();

                    // The part is named message and carries the file under its own name; sendImage
                    // posts it with the prebuilt id, type and country parts.
                    RequestBody imageBody = RequestBody.create(MediaType.parse("image/*"), file);
                    image_registerbody = MultipartBody.Part.createFormData("message", file.getName(), imageBody);
                    sendImage("Bearer " + HelperClass.getAuthToken(activity), userId_requestbody, second_person_id_requestbody, image_message_type, image_registerbody, countryISOCode_requestbody);

                    break;

                // Gallery flow: the picked image is downsampled before upload to bound its pixel
                // size.
                case GALLERY_REQUEST:

                    if (null != data) {
                        Uri uriData = data.getData();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // With inJustDecodeBounds set, this first decode fills only outWidth and
                        // outHeight and returns no bitmap.
                        options.inJustDecodeBounds = true;
                        try {
                            BitmapFactory.decodeStream(getContentResolver().openInputStream(uriData), null, options);
                            // For example a 4000x3000 picture gets a sample size of 2, so the
                            // second decode yields 2000x1500 pixels.
                            options.inSampleSize = calculateInSampleSize(options, 1000, 1000);
                            options.inJustDecodeBounds = false;
                            // A second stream is opened because the bounds-only decode already
                            // consumed the first.
                            Bitmap sampledImage = BitmapFactory.decodeStream(getContentResolver().openInputStream(uriData), null, options);
                            // Saving the downsampled bitmap to MediaStore gives a content URI
                            // whose DATA column resolves to a file on disk, which
                            // RequestBody.create needs.
                            uriData = getImageUri(activity, sampledImage);
                            File finalFile = new File(getRealPathFromUri(uriData));
                            RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), finalFile);
                            image_registerbody = MultipartBody.Part.createFormData("message", finalFile.getName(), requestBody);
                            imagePath = getRealPathFromUri(uriData);
                            sendImage("Bearer " + HelperClass.getAuthToken(activity), userId_requestbody, second_person_id_requestbody, image_message_type, image_registerbody, countryISOCode_requestbody);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else showBottomBar("Cancelled");
                    break;

                // Contact flow: reads the picked contact's name, id and phone flag, then queries
                // that contact's phone rows.
                case CONTACT_REQUEST:
                    String TempNameHolder = null;
                    String TempContactID = null;
                    String TempNumberHolder = null;
                    int hasPhoneNumber;
                    Cursor contactCursor, phoneCursor;
                    Uri uri = data.getData();
                    contactCursor = getContentResolver().query(uri, null, null, null, null);
                    if (contactCursor.moveToFirst()) {
                        TempNameHolder = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        TempContactID = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                        hasPhoneNumber = Integer.valueOf(contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER)));//On query result, 0 means cell number is equal null and 1 means it has a number.
                        // Only contacts with a number are shared; with a flag of 0 the branch ends
                        // without sending anything or showing a message.
                        if (hasPhoneNumber == 1) {
                            // Phone rows are matched on CONTACT_ID through a bound argument; with
                            // several numbers the loop leaves the last one in TempNumberHolder.
                            phoneCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{TempContactID}, null);
                            while (phoneCursor.moveToNext()) {
                                TempNumberHolder = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            }

                            send_contact_credentials = new JsonObject();
                            send_contact_credentials.addProperty("user_1_id", HelperClass.getUserIdUserTable(activity));
                            send_contact_credentials.addProperty("user_2_id", second_person_id);
                            send_contact_credentials.addProperty("country_code", HelperClass.getCountryISOCode(activity));
                            send_contact_credentials.addProperty("type", "contact");
                            // Name and number are joined with a percent sign, so name Plumber and
                            // number 5550100 give Plumber%5550100.
                            send_contact_credentials.addProperty("message", TempNameHolder.trim() + "%" + TempNumberHolder.trim());

                            sendContact("Bearer " + HelperClass.getAuthToken(activity), send_contact_credentials);
                        }
                    }
                    break;

                // Location flow: the picked coordinates are sent twice, inside a Google Static
                // Maps image URL as the message and as a plain lat,lng string.
                case SHARE_LOCATION_REQUEST:
                    Place place = Autocomplete.getPlaceFromIntent(data);
                    Log.i("TAG", "Place: " + place.getName() + ", " + place.getId());

                    double latitude = place.getLatLng().latitude;
                    double longitude = place.getLatLng().longitude;
                    String url = "https://maps.googleapis.com/maps/api/staticmap?";
                    url = url + "&zoom=13";
                    url = url + "&size=600x300";
                    url = url + "&maptype=roadmap";
                    // %7C is the URL-encoded vertical bar that separates the marker's colour,
                    // label and position; the marker sits at the picked coordinates.
                    url = url + "&markers=color:green%7Clabel:G%7C" + latitude + "," + longitude;

                    JsonObject send_location_credentials = new JsonObject();
                    send_location_credentials.addProperty("user_1_id", HelperClass.getUserIdUserTable(activity));
                    send_location_credentials.addProperty("user_2_id", second_person_id);
                    send_location_credentials.addProperty("type", "location");
                    send_location_credentials.addProperty("message", url);
                    send_location_credentials.addProperty("country_code", HelperClass.getCountryISOCode(activity));
                    // Raw coordinates joined by a comma, e.g. latitude 12.5 and longitude 77.25
                    // give 12.5,77.25.
                    send_location_credentials.addProperty("latlng", latitude + "," + longitude);
                    sendLocation("Bearer " + HelperClass.getAuthToken(activity), send_location_credentials);
                    break;

                // Recorded-video flow: the camera returns the clip's content URI in data and its
                // DATA column gives the file path; only paths that HelperClass.isVideoFile accepts
                // are uploaded, others are dropped silently.
                case OPEN_CAMERA_FOR_VIDEO:
                    Uri selectedVideo = data.getData();
                    // The DATA constant of the image table and of the video table both name the
                    // _data column, so this projection works on a video URI.
                    String[] videofilePathColumn = {MediaStore.Images.Media.DATA};

                    Cursor video_cursor = activity.getContentResolver().query(selectedVideo,
                            videofilePathColumn, null, null, null);
                    video_cursor.moveToFirst();

                    int videocolumnIndex = video_cursor.getColumnIndex(videofilePathColumn[0]);
                    String videofilePath = video_cursor.getString(videocolumnIndex);
                    video_cursor.close();

                    if (HelperClass.isVideoFile(videofilePath)) {
                        File videofile = new File(videofilePath);

                        RequestBody videorequestBody = okhttp3.RequestBody.create(okhttp3.MediaType.parse("video/mp4"), videofile);
                        image_registerbody = MultipartBody.Part.createFormData("message", videofile.getName(), videorequestBody);

                        sendVideo("Bearer " + HelperClass.getAuthToken(activity), userId_requestbody,
                                second_person_id_requestbody, video_message_type, image_registerbody, countryISOCode_requestbody);
                    }
                    break;

                // Gallery-video flow: reads the file path and the clip length in milliseconds;
                // only clips under 20000 ms are sent, so a 19,500 ms clip is uploaded while one of
                // exactly 20,000 ms shows the snackbar.
                case GALLERY_FOR_VIDEO_REQUEST:
                    Uri selectedGalleryVideo = data.getData();
                    String[] galleryvideofilePathColumn = {MediaStore.Images.Media.DATA};

                    Cursor gallery_video_cursor = activity.getContentResolver().query(selectedGalleryVideo,
                            galleryvideofilePathColumn, null, null, null);

                    gallery_video_cursor.moveToFirst();
                    int galleryVideoColumnIndex = gallery_video_cursor.getColumnIndex(galleryvideofilePathColumn[0]);
                    String galleryvideofilePath = gallery_video_cursor.getString(galleryVideoColumnIndex);
                    File videofile = new File(galleryvideofilePath);

                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(activity, selectedGalleryVideo);
                    String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                    // extractMetadata returns null when the duration key is absent, and
                    // Long.parseLong then throws NumberFormatException.
                    long timeInMillisec = Long.parseLong(time);
                    // Releasing frees the retriever's native resources; the length check below
                    // uses the value already copied out.
                    try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
                    gallery_video_cursor.close();
                    if (timeInMillisec < 20000) {
                        RequestBody videorequestBody = RequestBody.create(MediaType.parse("video/mp4"), videofile);
                        image_registerbody = MultipartBody.Part.createFormData("message", videofile.getName(), videorequestBody);
                        sendVideo("Bearer " + HelperClass.getAuthToken(activity), userId_requestbody,
                                second_person_id_requestbody, video_message_type, image_registerbody, countryISOCode_requestbody);
                    } else {
                        HelperClass.snackbar(activity, main_layout, "Please select video less than 20 sec!");
                    }
            }
        } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
            // Places Autocomplete reports failures with RESULT_ERROR and a Status in data; its
            // message is only logged.
            Status status = Autocomplete.getStatusFromIntent(data);
            Log.i("TAG", status.getStatusMessage());
        }
    }

    /**
     * Loads the whole conversation: starts a fresh allChatting list and shows the global loader;
     * on success it installs a new ChatScreenAdapter over the list and scrolls to its last row. A
     * false success flag shows the empty-state text but still installs an adapter over the empty
     * list, so later appends have one to notify. Without a network it only shows a snackbar.
     */
    private void getChatting(String auth_token, JsonObject all_chat_messages_list_credentials) {
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity);
            allChatting = new ArrayList<>();
            ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
            Call<GetAllChatModel> call = apiInterface.getAllChatting(auth_token, all_chat_messages_list_credentials);
            call.enqueue(new Callback<GetAllChatModel>() {
                @Override
                public void onResponse(Call<GetAllChatModel> call, Response<GetAllChatModel> response) {
                    // HTTP 401 Unauthorized hands control to HelperClass.emergencyLogOut and
                    // nothing else in this reply is processed.
                    if (response.code() == 401)
                        HelperClass.emergencyLogOut(activity);
                    else {
                        try {
                            HelperClass.hideLoader();
                            // A null body or any other exception in this block is caught and only
                            // logged.
                            if (response.body().getSuccess()) {
                                no_data_found.setVisibility(View.GONE);
                                chat_recycler.setVisibility(View.VISIBLE);
                                allChatting.addAll(response.body().getResult());
                                chat_recycler.setAdapter(new ChatScreenAdapter(activity, allChatting));
                                // Scrolling to size() - 1 puts the last row of the list in view
                                // when the chat opens.
                                chat_recycler.scrollToPosition(allChatting.size() - 1);
                            } else {
                                chat_recycler.setVisibility(View.GONE);
                                no_data_found.setVisibility(View.VISIBLE);
                                chat_recycler.setAdapter(new ChatScreenAdapter(activity, allChatting));
                            }
                        } catch (Exception e) {
                            Log.d(TAG, e.toString());
                        }
                    }
                }

                @Override
                public void onFailure(Call<GetAllChatModel> call, Throwable t) {
                    Log.d(TAG, t.toString());
                    // On a transport failure the loader is hidden and the screen is left as it
                    // was, with no message to the user.
                    HelperClass.hideLoader();
                }
            });
        } else showBottomBar(getString(R.string.check_internet_connection));
    }

    /**
     * Asks the server for new messages with the same body as the history load and appends each
     * returned item to allChatting. Items are copied field by field into the history model type
     * because the adapter list holds that type. It expects the adapter installed by getChatting;
     * any exception here is printed and swallowed, leaving items already appended in place.
     */
    private void checkNewMessage(String auth_token, JsonObject check_new_chat_message_credentials) {
        if (HelperClass.getNetworkInfo(activity)) {
            ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
            Call<CheckNewMessageModel> call = apiInterface.checkNewMessage(auth_token, check_new_chat_message_credentials);
            call.enqueue(new Callback<CheckNewMessageModel>() {
                @Override
                public void onResponse(Call<CheckNewMessageModel> call, Response<CheckNewMessageModel> response) {
                    if (response.code() == 401)
                        HelperClass.emergencyLogOut(activity);
                    else {
                        try {
                            if (response.body().getSuccess()) {
                                // When the empty-state text was showing, the first arriving
                                // message swaps it for the list.
                                if (chat_recycler.getVisibility() != View.VISIBLE) {
                                    no_data_found.setVisibility(View.GONE);
                                    chat_recycler.setVisibility(View.VISIBLE);
                                }

                                for (int i = 0; i < response.body().getResult().size(); i++) {
                                    com.talmetec.npf.model.check_new_message_model.Result check_new_message_model = response.body().getResult().get(i);
                                    Result all_chatting_model = new Result();
                                    all_chatting_model.setUser_id(check_new_message_model.getUser_id());
                                    all_chatting_model.setMessage(check_new_message_model.getMessage());
                                    all_chatting_model.setType(check_new_message_model.getType());
                                    all_chatting_model.setImage(check_new_message_model.getImage());
                                    all_chatting_model.setThumb_image(check_new_message_model.getThumb_image());
                                    all_chatting_model.setUpdated_at(check_new_message_model.getUpdated_at());
                                    all_chatting_model.setCreated_at(check_new_message_model.getCreated_at());
                                    all_chatting_model.setId(check_new_message_model.getId());
                                    all_chatting_model.setUser_profile_pic(check_new_message_model.getUser_profile_pic());
                                    all_chatting_model.setStatus(check_new_message_model.getStatus());
                                    all_chatting_model.setDate_new(check_new_message_model.getDate_new());
                                    allChatting.add(all_chatting_model);
                                    // Each item is announced at the index it was just added at:
                                    // with 10 rows already shown, the first new item is position
                                    // 10 and the next 11.
                                    chat_recycler.getAdapter().notifyItemInserted(allChatting.size() - 1);
                                    chat_recycler.scrollToPosition(allChatting.size() - 1);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<CheckNewMessageModel> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        } else showBottomBar(getString(R.string.check_internet_connection));
    }

    /**
     * Posts a text message, swapping the send icon for a spinner until a reply or failure. On
     * success it clears the input, stores the returned chat_group_id in the static group_chat_id,
     * and appends the message built from the first result item; a false flag shows the server's
     * message text.
     */
    private void sendMessage(String auth_token, JsonObject send_chat_message_credentials) {
        if (HelperClass.getNetworkInfo(activity)) {
            send_message_icon.setVisibility(View.GONE);
            send_message_loader.setVisibility(View.VISIBLE);

            ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
            Call<SendMessageModel> call = apiInterface.sendMessage(auth_token, send_chat_message_credentials);
            call.enqueue(new Callback<SendMessageModel>() {
                @Override
                public void onResponse(Call<SendMessageModel> call, Response<SendMessageModel> response) {
                    if (response.code() == 401)
                        HelperClass.emergencyLogOut(activity);
                    else {
                        try {
                            send_message_loader.setVisibility(View.GONE);
                            send_message_icon.setVisibility(View.VISIBLE);

                            if (response.body().getSuccess()) {
                                message_et.setText("");
                                group_chat_id = response.body().getResult().get(0).getChat_group_id();

                                com.talmetec.npf.model.send_chat_message_model.Result send_message_model = response.body().getResult().get(0);
                                Result all_chatting_model = new Result();
                                all_chatting_model.setUser_id(send_message_model.getUser_id());
                                all_chatting_model.setMessage(send_message_model.getMessage());
                                all_chatting_model.setType(send_message_model.getType());
                                all_chatting_model.setImage(send_message_model.getImage());
                                all_chatting_model.setThumb_image(send_message_model.getThumb_image());
                                all_chatting_model.setUpdated_at(send_message_model.getUpdated_at());
                                all_chatting_model.setCreated_at(send_message_model.getCreated_at());
                                all_chatting_model.setId(send_message_model.getId());
                                all_chatting_model.setUser_profile_pic(send_message_model.getUser_profile_pic());
                                // Status arrives as a String but the list model takes an int; a
                                // non-numeric status throws, the catch prints it and the message
                                // is not appended.
                                all_chatting_model.setStatus(Integer.parseInt(send_message_model.getStatus()));
                                all_chatting_model.setDate_new(send_message_model.getDate_new());
                                allChatting.add(all_chatting_model);

                                if (chat_recycler.getVisibility() != View.VISIBLE) {
                                    no_data_found.setVisibility(View.GONE);
                                    chat_recycler.setVisibility(View.VISIBLE);
                                }
                                chat_recycler.getAdapter().notifyItemInserted(allChatting.size() - 1);
                                chat_recycler.scrollToPosition(allChatting.size() - 1);
                            } else {
                                showBottomBar(response.body().getMessage());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<SendMessageModel> call, Throwable t) {
                    t.printStackTrace();
                    send_message_loader.setVisibility(View.GONE);
                    send_message_icon.setVisibility(View.VISIBLE);
                }
            });
        } else showBottomBar(getString(R.string.check_internet_connection));
    }

    /**
     * Posts a contact through the same sendMessage endpoint as text, with type contact in the JSON
     * body. Reply handling matches sendMessage except that group_chat_id is not updated.
     */
    private void sendContact(String auth_token, JsonObject send_contact_credentials) {

        if (HelperClass.getNetworkInfo(activity)) {
            send_message_icon.setVisibility(View.GONE);
            send_message_loader.setVisibility(View.VISIBLE);

            ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
            Call<SendMessageModel> call = apiInterface.sendMessage(auth_token, send_contact_credentials);
            call.enqueue(new Callback<SendMessageModel>() {
                @Override
                public void onResponse(Call<SendMessageModel> call, Response<SendMessageModel> response) {
                    if (response.code() == 401)
                        HelperClass.emergencyLogOut(activity);
                    else {
                        try {
                            send_message_loader.setVisibility(View.GONE);
                            send_message_icon.setVisibility(View.VISIBLE);

                            if (response.body().getSuccess()) {
                                message_et.setText("");
                                com.talmetec.npf.model.send_chat_message_model.Result send_message_model = response.body().getResult().get(0);
                                Result all_chatting_model = new Result();
                                all_chatting_model.setUser_id(send_message_model.getUser_id());
                                all_chatting_model.setMessage(send_message_model.getMessage());
                                all_chatting_model.setType(send_message_model.getType());
                                all_chatting_model.setImage(send_message_model.getImage());
                                all_chatting_model.setThumb_image(send_message_model.getThumb_image());
                                all_chatting_model.setUpdated_at(send_message_model.getUpdated_at());
                                all_chatting_model.setCreated_at(send_message_model.getCreated_at());
                                all_chatting_model.setId(send_message_model.getId());
                                all_chatting_model.setUser_profile_pic(send_message_model.getUser_profile_pic());
                                all_chatting_model.setStatus(Integer.parseInt(send_message_model.getStatus()));
                                all_chatting_model.setDate_new(send_message_model.getDate_new());
                                allChatting.add(all_chatting_model);

                                if (chat_recycler.getVisibility() != View.VISIBLE) {
                                    no_data_found.setVisibility(View.GONE);
                                    chat_recycler.setVisibility(View.VISIBLE);
                                }
                                chat_recycler.getAdapter().notifyItemInserted(allChatting.size() - 1);
                                chat_recycler.scrollToPosition(allChatting.size() - 1);
                            } else {
                                showBottomBar(response.body().getMessage());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<SendMessageModel> call, Throwable t) {
                    t.printStackTrace();
                    send_message_loader.setVisibility(View.GONE);
                    send_message_icon.setVisibility(View.VISIBLE);
                }
            });
        } else showBottomBar(getString(R.string.check_internet_connection));
    }

    /**
     * Uploads an image as multipart form data. Unlike the JSON senders, the spinner is restored
     * before the 401 check, so it resets on every reply. The returned image and thumbnail URLs are
     * stripped of backslashes before being stored in the list.
     */
    private void sendImage(String auth_toke, RequestBody my_id, RequestBody second_person_id, RequestBody message_type, MultipartBody.Part message, RequestBody country_iso_code) {

        if (HelperClass.getNetworkInfo(activity)) {

            send_message_icon.setVisibility(View.GONE);
            send_message_loader.setVisibility(View.VISIBLE);

            ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
            Call<SendMessageModel> call = apiInterface.sendImage(auth_toke, my_id, second_person_id, message_type, message, country_iso_code);
            call.enqueue(new Callback<SendMessageModel>() {
                @Override
                public void onResponse(Call<SendMessageModel> call, Response<SendMessageModel> response) {
                    try {
                        send_message_loader.setVisibility(View.GONE);
                        send_message_icon.setVisibility(View.VISIBLE);

                        if (response.code() == 401)
                            HelperClass.emergencyLogOut(activity);
                        else {
                            if (response.body().getSuccess()) {
                                message_et.setText("");
                                com.talmetec.npf.model.send_chat_message_model.Result send_message_model = response.body().getResult().get(0);
                                Result all_chatting_model = new Result();
                                all_chatting_model.setUser_id(send_message_model.getUser_id());
                                all_chatting_model.setMessage(send_message_model.getMessage());
                                all_chatting_model.setType(send_message_model.getType());

                                String image = send_message_model.getImage();
                                String thumb = send_message_model.getThumb_image();

                                // replaceAll takes a regex; the Java literal with four backslashes
                                // is the regex of two, which matches one literal backslash, and
                                // every one is removed, e.g. a\/b.jpg becomes a/b.jpg. A null
                                // image or thumbnail throws here and the catch drops the message
                                // from the list.
                                image = image.replaceAll("\\\\", "");
                                Log.d(TAG, image);
                                thumb = thumb.replaceAll("\\\\", "");
                                Log.d(TAG, thumb);

                                all_chatting_model.setImage(image);
                                all_chatting_model.setThumb_image(thumb);
                                all_chatting_model.setUpdated_at(send_message_model.getUpdated_at());
                                all_chatting_model.setCreated_at(send_message_model.getCreated_at());
                                all_chatting_model.setId(send_message_model.getId());
                                all_chatting_model.setUser_profile_pic(send_message_model.getUser_profile_pic());
                                all_chatting_model.setStatus(Integer.parseInt(send_message_model.getStatus()));
                                all_chatting_model.setDate_new(send_message_model.getDate_new());
                                allChatting.add(all_chatting_model);

                                if (chat_recycler.getVisibility() != View.VISIBLE) {
                                    no_data_found.setVisibility(View.GONE);
                                    chat_recycler.setVisibility(View.VISIBLE);
                                }
                                chat_recycler.getAdapter().notifyItemInserted(allChatting.size() - 1);
                                chat_recycler.scrollToPosition(allChatting.size() - 1);
                            } else {
                                showBottomBar(response.body().getMessage());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<SendMessageModel> call, Throwable t) {
                    t.printStackTrace();
                    send_message_loader.setVisibility(View.GONE);
                    send_message_icon.setVisibility(View.VISIBLE);
                }
            });
        } else showBottomBar(getString(R.string.check_internet_connection));
    }

    /**
     * Works like sendImage but posts to the video endpoint; the returned image and thumb strings
     * are stripped of backslashes the same way.
     */
    private void sendVideo(String auth_toke, RequestBody my_id, RequestBody second_person_id, RequestBody message_type, MultipartBody.Part message, RequestBody country_iso_code) {

        if (HelperClass.getNetworkInfo(activity)) {

            send_message_icon.setVisibility(View.GONE);
            send_message_loader.setVisibility(View.VISIBLE);

            ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
            Call<SendMessageModel> call = apiInterface.sendVideo(auth_toke, my_id, second_person_id, message_type, message, country_iso_code);
            call.enqueue(new Callback<SendMessageModel>() {
                @Override
                public void onResponse(Call<SendMessageModel> call, Response<SendMessageModel> response) {
                    try {
                        send_message_loader.setVisibility(View.GONE);
                        send_message_icon.setVisibility(View.VISIBLE);

                        if (response.code() == 401)
                            HelperClass.emergencyLogOut(activity);
                        else {
                            if (response.body().getSuccess()) {

                                message_et.setText("");
                                com.talmetec.npf.model.send_chat_message_model.Result send_message_model = response.body().getResult().get(0);
                                Result all_chatting_model = new Result();
                                all_chatting_model.setUser_id(send_message_model.getUser_id());
                                all_chatting_model.setMessage(send_message_model.getMessage());
                                all_chatting_model.setType(send_message_model.getType());

                                String image = send_message_model.getImage();
                                String thumb = send_message_model.getThumb_image();

                                image = image.replaceAll("\\\\", "");
                                Log.d(TAG, image);
                                thumb = thumb.replaceAll("\\\\", "");
                                Log.d(TAG, thumb);

                                all_chatting_model.setImage(image);
                                all_chatting_model.setThumb_image(thumb);
                                all_chatting_model.setUpdated_at(send_message_model.getUpdated_at());
                                all_chatting_model.setCreated_at(send_message_model.getCreated_at());
                                all_chatting_model.setId(send_message_model.getId());
                                all_chatting_model.setUser_profile_pic(send_message_model.getUser_profile_pic());
                                all_chatting_model.setStatus(Integer.parseInt(send_message_model.getStatus()));
                                all_chatting_model.setDate_new(send_message_model.getDate_new());
                                allChatting.add(all_chatting_model);

                                if (chat_recycler.getVisibility() != View.VISIBLE) {
                                    no_data_found.setVisibility(View.GONE);
                                    chat_recycler.setVisibility(View.VISIBLE);
                                }
                                chat_recycler.getAdapter().notifyItemInserted(allChatting.size() - 1);
                                chat_recycler.scrollToPosition(allChatting.size() - 1);
                            } else {
                                showBottomBar(response.body().getMessage());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<SendMessageModel> call, Throwable t) {
                    t.printStackTrace();
                    send_message_loader.setVisibility(View.GONE);
                    send_message_icon.setVisibility(View.VISIBLE);
                }
            });
        } else
            showBottomBar(getString(R.string.check_internet_connection));
    }

    /**
     * Posts the location body built in onActivityResult to the location endpoint and handles the
     * reply like sendMessage, without touching group_chat_id.
     */
    private void sendLocation(String auth_token, JsonObject send_location_credentials) {
        if (HelperClass.getNetworkInfo(activity)) {
            send_message_icon.setVisibility(View.GONE);
            send_message_loader.setVisibility(View.VISIBLE);

            ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
            Call<SendMessageModel> call = apiInterface.sendLocation(auth_token, send_location_credentials);
            call.enqueue(new Callback<SendMessageModel>() {
                @Override
                public void onResponse(Call<SendMessageModel> call, Response<SendMessageModel> response) {
                    if (response.code() == 401) {
                        HelperClass.emergencyLogOut(activity);
                    } else {
                        try {
                            send_message_loader.setVisibility(View.GONE);
                            send_message_icon.setVisibility(View.VISIBLE);

                            if (response.body().getSuccess()) {

                                message_et.setText("");
                                com.talmetec.npf.model.send_chat_message_model.Result send_message_model = response.body().getResult().get(0);
                                Result all_chatting_model = new Result();
                                all_chatting_model.setUser_id(send_message_model.getUser_id());
                                all_chatting_model.setMessage(send_message_model.getMessage());
                                all_chatting_model.setType(send_message_model.getType());
                                all_chatting_model.setImage(send_message_model.getImage());
                                all_chatting_model.setThumb_image(send_message_model.getThumb_image());
                                all_chatting_model.setUpdated_at(send_message_model.getUpdated_at());
                                all_chatting_model.setCreated_at(send_message_model.getCreated_at());
                                all_chatting_model.setId(send_message_model.getId());
                                all_chatting_model.setUser_profile_pic(send_message_model.getUser_profile_pic());
                                all_chatting_model.setStatus(Integer.parseInt(send_message_model.getStatus()));
                                all_chatting_model.setDate_new(send_message_model.getDate_new());
                                allChatting.add(all_chatting_model);

                                if (chat_recycler.getVisibility() != View.VISIBLE) {
                                    no_data_found.setVisibility(View.GONE);
                                    chat_recycler.setVisibility(View.VISIBLE);
                                }
                                chat_recycler.getAdapter().notifyItemInserted(allChatting.size() - 1);
                                chat_recycler.scrollToPosition(allChatting.size() - 1);
                            } else {
                                showBottomBar(response.body().getMessage());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<SendMessageModel> call, Throwable t) {
                    t.printStackTrace();
                    send_message_loader.setVisibility(View.GONE);
                    send_message_icon.setVisibility(View.VISIBLE);
                }
            });
        } else showBottomBar(getString(R.string.check_internet_connection));
    }

    /**
     * Starts video capture capped at VIDEO_LENGTH seconds with EXTRA_VIDEO_QUALITY 0, the
     * low-quality setting. From Android M on it needs CAMERA; if missing it calls
     * requestPermissions, and onRequestPermissionsResult calls this again under
     * RC_CAMERA_APP_PERM_FOR_VIDEO.
     */
    private void recordVideo() {
        Intent recordVideo = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        recordVideo.putExtra(MediaStore.EXTRA_DURATION_LIMIT, VIDEO_LENGTH);
        recordVideo.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (EasyPermissions.hasPermissions(activity, Manifest.permission.CAMERA)) {
                startActivityForResult(recordVideo, OPEN_CAMERA_FOR_VIDEO);
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, RC_CAMERA_APP_PERM_FOR_VIDEO);
            }
        } else {
            // Below M permissions are granted at install time, so the camera opens directly.
            startActivityForResult(recordVideo, OPEN_CAMERA_FOR_VIDEO);
        }
    }

    /**
     * Offers gallery on the positive button and camera on the negative; each button dismisses the
     * dialog before starting its flow.
     */
    private void chooseImageDialogue() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(getString(R.string.upload_image));
        alertDialog.setMessage(getString(R.string.upload_from));
        alertDialog.setPositiveButton(getString(R.string.gallery), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openGallery();
            }
        });

        alertDialog.setNegativeButton(getString(R.string.camera), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                takeImage();
            }
        });
        alertDialog.show();
    }

    /**
     * Same two-button choice for video: gallery goes to openGalleryForVideo, camera to
     * recordVideo.
     */
    private void chooseVideoDialogue() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(getString(R.string.send_video));
        alertDialog.setMessage(getString(R.string.select_from));
        alertDialog.setPositiveButton(getString(R.string.gallery), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openGalleryForVideo();
            }
        });

        alertDialog.setNegativeButton(getString(R.string.camera), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                recordVideo();
            }
        });
        alertDialog.show();
    }

    /**
     * Opens the system content picker for images. From M on it needs read and write storage; if
     * missing, EasyPermissions asks with a rationale and onRequestPermissionsResult calls this
     * again under STORAGE_PERMISSION_CODE.
     */
    private void openGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] storagePermission = {Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(getApplicationContext(), storagePermission)) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                intent.setType("image/*");
                intent.putExtra("return_data", true);
                startActivityForResult(intent, GALLERY_REQUEST);
            } else {
                EasyPermissions.requestPermissions(activity, getResources().getString(R.string.storage_permission_needed), STORAGE_PERMISSION_CODE, storagePermission);
            }
        } else {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT, null).setType("image/*").putExtra("return_data", true), GALLERY_REQUEST);
        }
    }

    private void openGalleryForVideo() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] storagePermission = {Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(getApplicationContext(), storagePermission)) {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setType("video/*");
                intent.putExtra("return_data", true);
                startActivityForResult(intent, GALLERY_FOR_VIDEO_REQUEST);
            } else {
                EasyPermissions.requestPermissions(activity, getResources().getString(R.string.storage_permission_needed), STORAGE_PERMISSION_FOR_VIDEO_CODE, storagePermission);
            }
        } else {
            startActivityForResult(new Intent(Intent.ACTION_PICK, null).setType("video/*").putExtra("return_data", true), GALLERY_FOR_VIDEO_REQUEST);
        }
    }

    /**
     * Creates an empty MediaStore image entry, keeps its URI in imageUri and tells the camera to
     * write the full-size photo there through EXTRA_OUTPUT. From M on it needs camera and both
     * storage permissions, resumed through CAMERA_PERMISSION_CODE; below M the entry is created
     * without a title or description.
     */
    private void takeImage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] cameraPermission = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(getApplicationContext(), cameraPermission)) {
                ContentValues cv = new ContentValues();
                cv.put(MediaStore.Images.Media.TITLE, "NPF Picture");
                cv.put(MediaStore.Images.Media.DESCRIPTION, "From Camera");
                imageUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
                Intent takeImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takeImage.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(takeImage, CAMERA_REQUEST);
            } else {
                EasyPermissions.requestPermissions(activity, getResources().getString(R.string.camera_permission), CAMERA_PERMISSION_CODE, cameraPermission);
            }
        } else {
            imageUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            Intent takeImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takeImage.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(takeImage, CAMERA_REQUEST);
        }
    }

    /**
     * Opens the contact picker when READ_CONTACTS is held, otherwise requests it; the grant path
     * in onRequestPermissionsResult starts the same picker.
     */
    private void selectContactToShare() {
        String[] perms = {Manifest.permission.READ_CONTACTS};
        if (EasyPermissions.hasPermissions(this, perms)) {
            startActivityForResult(intentPickContact, CONTACT_REQUEST);
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.read_contact_permission_needed), CONTACT_PERMISSION_CODE, perms);
        }
    }

    /**
     * Any state other than expanded, such as collapsed or hidden, expands the sheet; only an
     * expanded sheet is collapsed.
     */
    private void openCloseBottomSheet() {
        if (chatBottomSheet.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            chatBottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            chatBottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions above the requested size,
     * for use as inSampleSize; images within the limit keep 1. With 4000x3000 and 1000x1000 the
     * halves are 2000 and 1500: at 1 both exceed 1000, so it doubles to 2; at 2 the height gives
     * 750, the loop stops and 2 is returned. With 2500x900 the branch runs but 450 is not above
     * 1000, so 1 is returned.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Resolves a content URI to the path in its DATA column; the cursor is closed in finally even
     * when getColumnIndexOrThrow throws IllegalArgumentException for a missing column.
     */
    private String getRealPathFromUri(Uri tempUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = getContentResolver().query(tempUri, proj, null, null, null);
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
     * Stores the bitmap as a new MediaStore image titled Title and parses the content URI string
     * returned by insertImage; each call adds another entry to the device's image collection.
     */
    private Uri getImageUri(Activity activity, Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Shows a custom yes/no dialog that back presses and outside taps cannot dismiss, so one of
     * its buttons must be pressed. No dismisses it and shows a cancelled snackbar; Ok cancels it
     * and dials second_person_number.
     */
    public void confirmBeforeCall(final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_confirm_to_call);
        // A transparent window background lets the custom layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        FrameLayout mDialogNo = dialog.findViewById(R.id.frmNo);// layout id of no button

        // if decline button is clicked, close the custom dialog
        mDialogNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close dialog
                dialog.dismiss();
                HelperClass.snackbar(activity, main_layout, getString(R.string.canceled));
            }
        });
        FrameLayout mDialogOk = dialog.findViewById(R.id.frmOk);// layout id of ok button

        // if accept button is clicked, close the custom dialog and place the call
        mDialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                call(second_person_number);
            }
        });
        dialog.show();
    }

    /**
     * Shorthand for a snackbar anchored to main_layout.
     */
    private void showBottomBar(String message) {
        HelperClass.snackbar(activity, main_layout, message);
    }

    /**
     * Resumes the flow that asked for a permission. Each branch re-checks the permissions itself
     * instead of reading grantResults, then restarts its flow or shows a snackbar; an unknown
     * request code is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == CONTACT_PERMISSION_CODE) {
            String[] perms = {Manifest.permission.READ_CONTACTS};
            if (EasyPermissions.hasPermissions(this, perms)) {
                startActivityForResult(intentPickContact, CONTACT_REQUEST);
            } else {
                showBottomBar(getString(R.string.read_contact_permission_needed));
            }
        } else if (requestCode == STORAGE_PERMISSION_CODE) {
            String[] storagePermission = {Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(getApplicationContext(), storagePermission)) {
                openGallery();
            } else {
                showBottomBar(getString(R.string.storage_permission_needed));
            }
        } else if (requestCode == STORAGE_PERMISSION_FOR_VIDEO_CODE) {
            String[] storagePermission = {Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(getApplicationContext(), storagePermission)) {
                openGalleryForVideo();
            } else {
                showBottomBar(getString(R.string.storage_permission_needed));
            }
        } else if (requestCode == CAMERA_PERMISSION_CODE) {
            String[] cameraPermission = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(getApplicationContext(), cameraPermission)) {
                takeImage();
            } else {
                showBottomBar(getString(R.string.camera_permission_denied));
            }
        } else if (requestCode == RC_CAMERA_APP_PERM_FOR_VIDEO) {
            String[] cameraPermission = {Manifest.permission.CAMERA};
            if (EasyPermissions.hasPermissions(getApplicationContext(), cameraPermission)) {
                recordVideo();
            } else {
                showBottomBar(getString(R.string.camera_permission_denied));
            }
        } else if (requestCode == RC_CALL_USER_APP_PERM) {
            // The call branch checks CALL_PHONE alone, the same permission call requested.
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                call(second_person_number);
            } else {
                HelperClass.snackbar(activity, main_layout, getString(R.string.call_permission_denied));
            }
        }
    }

    /**
     * Creates the FFmpeg instance on first use and loads its binary. Success is only logged; a
     * failed load or an unsupported device is ignored with nothing shown to the user.
     */
    private void loadFFMpegBinary() {
        try {
            if (ffmpeg == null) {
                Log.d("ffmpeg", "ffmpeg : null");
                ffmpeg = FFmpeg.getInstance(activity);
            }
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {

                }

                @Override
                public void onSuccess() {
                    Log.d("ffmpeg", "ffmpeg : correct Loaded");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            // FFmpeg is not supported by this device; nothing to do
        } catch (Exception e) {
            Log.d("ffmpeg", "EXception not supported : " + e);
        }
    }

    /**
     * Runs an FFmpeg command asynchronously and needs ffmpeg to have been created by
     * loadFFMpegBinary first. onStart and onFinish bracket the run with the global loader, and
     * onSuccess takes the output string as a file path and uploads that file with sendVideo. If
     * another command is still running, the exception is printed and this command does not run.
     */
    private void execFFmpegBinary(final String[] command) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    Log.d("ffmpeg", "FAILED with output : " + s);
                }

                @Override
                public void onSuccess(String s) {
                    Log.d("ffmpeg", "SUCCESS with output : " + s);
                    File videoFile = new File(s);
                    okhttp3.RequestBody videorequestBody = okhttp3.RequestBody.create(okhttp3.MediaType.parse("video/mp4"), videoFile);
                    image_registerbody = MultipartBody.Part.createFormData("message", videoFile.getName(), videorequestBody);

                    sendVideo("Bearer " + HelperClass.getAuthToken(activity), userId_requestbody,
                            second_person_id_requestbody, video_message_type, image_registerbody, countryISOCode_requestbody);
                }

                @Override
                public void onProgress(String s) {
                    Log.d("ffmpeg", "progress : " + s);
                }

                @Override
                public void onStart() {
                    HelperClass.showLoader(activity);
                    Log.d("ffmpeg", "Started command :ffmpeg" + command);
                }

                @Override
                public void onFinish() {
                    Log.d("ffmpeg", "Finished command :ffmpeg " + command);
                    HelperClass.hideLoader();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an FFmpeg trim command for the clip at path between startMs and endMs and hands it to
     * execFFmpegBinary. Output goes into a fixed folder, created when absent; if creating it fails
     * the method returns without running anything.
     */
    private void executeCutVideoCommand(long startMs, long endMs, String path) {

        String destPath = "/storage/emulated/0/DCIM/test/";

        File externalStoragePublicDirectory = new File(destPath);
        if (!externalStoragePublicDirectory.exists()) {
            // mkdir creates only the last folder of the path, so it fails when a parent folder is
            // missing.
            boolean result = externalStoragePublicDirectory.mkdir();
            if (!result) {
                return;
            }
        }

        // The extension is taken from the last dot and includes it, so clip.v2.mkv gives .mkv; a
        // path with no dot makes substring(-1) throw StringIndexOutOfBoundsException.
        String fileExtension = path.substring(path.lastIndexOf("."));
        String destFileName = "cut_video";

        File dest;
        boolean isFastMode = false;
        // webm and mkv sources get an .mp4 output name; every other extension is kept.
        if (fileExtension.equals(".webm") || fileExtension.equals(".mkv")) {
            dest = new File(externalStoragePublicDirectory, destFileName + ".mp4");
        } else {
            dest = new File(externalStoragePublicDirectory, destFileName + fileExtension);
        }

        // Takes the first free name, cut_video.mp4 then cut_video1.mp4, cut_video2.mp4 and so on,
        // so an earlier trim is not overwritten even though -y is passed.
        int fileNo = 0;
        while (dest.exists()) {
            fileNo++;
            if (fileExtension.equals(".webm") || fileExtension.equals(".mkv")) {
                dest = new File(externalStoragePublicDirectory, destFileName + fileNo + ".mp4");
            } else {
                dest = new File(externalStoragePublicDirectory, destFileName + fileNo + fileExtension);
            }
        }

        Log.d("ffmpeg", "startTrim: src: " + path);
        Log.d("ffmpeg", "startTrim: dest: " + dest.getAbsolutePath());
        Log.d("ffmpeg", "startTrim: startMs: " + startMs);
        Log.d("ffmpeg", "startTrim: endMs: " + endMs);

        trimmedFilePath = dest.getAbsolutePath();
        // isFastMode is false, so one of the last two arrays is chosen: webm, mkv, m4v and mov are
        // re-encoded to mpeg4 with -ss before -i, and other formats are stream-copied with -c
        // copy. Times are whole seconds by integer division, so startMs 2500 and endMs 9900 give
        // -ss 2 and -t 7.
        String[] complexCommand = isFastMode
                ? fileExtension.equals(".webm") || fileExtension.equals(".mkv") || fileExtension.equals(".m4v") || fileExtension.equals(".mov")
                ? new String[]{"-ss", "" + startMs / 1000, "-y", "-i", path, "-preset", "ultrafast", "-t", "" + (endMs - startMs) / 1000, "-vcodec", "mpeg4", "-b:v", "2097152", "-b:a", "48000", "-ac", "2", "-ar", "22050", "-strict", "-2", trimmedFilePath}
                : new String[]{"-y", "-i", path, "-preset", "ultrafast", "-ss", "" + startMs / 1000, "-t", "" + (endMs - startMs) / 1000, "-c", "copy", trimmedFilePath}
                : fileExtension.equals(".webm") || fileExtension.equals(".mkv") || fileExtension.equals(".m4v") || fileExtension.equals(".mov")
                ? new String[]{"-ss", "" + startMs / 1000, "-y", "-i", path, "-t", "" + (endMs - startMs) / 1000, "-vcodec", "mpeg4", "-b:v", "2097152", "-b:a", "48000", "-ac", "2", "-ar", "22050", "-strict", "-2", trimmedFilePath}
                : new String[]{"-y", "-i", path, "-ss", "" + startMs / 1000, "-t", "" + (endMs - startMs) / 1000, "-c", "copy", trimmedFilePath};

        execFFmpegBinary(complexCommand);

    }


    /**
     * Resolves a video content URI to its DATA column path, or returns null when the query gives
     * no cursor.
     */
    public String getVideoPath(Uri uri) {
        String[] projection = {MediaStore.Video.Media.DATA};
        Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
        return null;
    }

    /**
     * Hides the keyboard and broadcasts UPDATE_ALL_MESSAGES_LIST so a receiver elsewhere can
     * refresh after this chat closes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        HelperClass.hideKeyboard(activity);
        Intent update_all_messages_list = new Intent("UPDATE_ALL_MESSAGES_LIST");
        sendBroadcast(update_all_messages_list);
        finish();
    }

    /**
     * Unregistering a receiver that was never registered throws IllegalArgumentException, so this
     * relies on init having registered it during onCreate.
     */
    @Override
    protected void onDestroy() {
        activity.unregisterReceiver(new_message_arrived);
        super.onDestroy();
    }
}
