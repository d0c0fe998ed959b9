/*
 * Collects a crime report on one screen and posts it as a single multipart request. On creation
 * the screen loads the list of states from the server. Picking a state fetches its local
 * government areas, and picking a place from the Places autocomplete fills the location and its
 * coordinates. Media chosen from the gallery comes back through onActivityResult and is put at the
 * front of evidence_path, which the horizontal evidence list displays. On submit the fields are
 * checked in a fixed order, the evidence is turned into upload parts, and the call is sent through
 * the overridable reportaCrime hook.
 */
package com.talmetec.npf.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.talmetec.npf.R;
import com.talmetec.npf.adapters.EvidenceAdapter;
import com.talmetec.npf.classes.ApiServices;
import com.talmetec.npf.classes.AppBaseActivity;
import com.talmetec.npf.classes.HelperClass;
import com.talmetec.npf.interfaces.ApiInterface;
import com.talmetec.npf.model.evidence_local_media_model.EvidenceLocalMediaModel;
import com.talmetec.npf.model.get_nigeria_states.GetNigeriaStatesModel;
import com.talmetec.npf.model.lga_list_model.LgaListModel;
import com.talmetec.npf.model.lga_list_model.Result;
import com.talmetec.npf.model.report_a_crime_model.ReportACrimeModel;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles taps on every tappable field itself through onClick. It also passes itself to each
 * EvidenceAdapter it creates.
 */
public class ReportACrimeScreen extends AppBaseActivity implements View.OnClickListener {
    private Activity activity;
    private ViewGroup back_icon;
    private TextView nature_of_crime;
    private TextView location;
    private ViewGroup main_layout;
    private ViewGroup nature_of_crime_layout;
    private TextView state;
    private ViewGroup state_layout;
    private TextView lga;
    private ViewGroup lga_layout;
    private EditText crime_area_type;
    private EditText report;
    private RadioButton connected_yes;
    private RadioButton connected_no;
    private CheckBox chat_me;
    private CheckBox call_me;
    private CheckBox email_me;
    private ViewGroup chat_call_layout;
    private RecyclerView evidence_recycler;
    private Button submit_crime_report;
    /**
     * Picked media sits at index 0 onward, because each pick inserts at 0. The three SAMPLE_
     * placeholders added in init therefore stay at the tail. The adapter gets this same list, and
     * reportCrime reads it to build the upload parts.
     */
    public ArrayList<EvidenceLocalMediaModel> evidence_path;

    /**
     * These three codes are only matched in onRequestPermissionsResult, each one reopening the
     * picker that asked for the permission.
     */
    private static final int RC_GALLERY_APP_PERM = 522;
    private static final int RC_GALLERY_AUDIO_APP_PERM = 532;
    private static final int RC_GALLERY_Video_APP_PERM = 533;
    /**
     * These three codes are matched in onActivityResult to tell which picker returned.
     */
    protected static final int GALLERY_REQUEST = 52;
    protected static final int AUDIO_REQUEST = 53;
    protected static final int VIDEO_REQUEST = 54;

    /**
     * Filesystem path of the most recent image, found by saving the scaled bitmap to MediaStore
     * and reading back its DATA column.
     */
    private String imagePath = "";
    /**
     * Only the autocomplete result sets this field and the two coordinate fields below.
     * reportCrime sends them as text parts, so they go as empty strings if no place was chosen.
     */
    private String crime_location = "";
    private String crime_lat = "";
    private String crime_lng = "";
    private static final String TAG = "ReportCrimeTj";
    private String TEMP_DIR_PATH = "";
    private TextView other_reason;
    private ArrayList<EvidenceLocalMediaModel> evidence_image_path;
    private ArrayList<EvidenceLocalMediaModel> evidence_audio_path;
    /**
     * Order matters: showNatureOfCrime treats index 8, the last entry, as the "other" choice that
     * needs a typed reason.
     */
    protected String[] natures_of_crime;
    private String[] states;
    /**
     * Full state records from the server. states holds only their names in the same order, because
     * the picker dialog needs a String array.
     */
    private ArrayList<com.talmetec.npf.model.get_nigeria_states.Result> nigeria_states;
    /**
     * LGA records for the currently chosen state. lga_nigeria holds their names in matching order
     * and stays null until the first successful LGA fetch.
     */
    private ArrayList<Result> nigeria_lga;

    private static final int PLACE_PICKER_REQUEST = 542;
    private PlacesClient placesClient;

    private static final int AUTOCOMPLETE_REQUEST_CODE = 552;
    private String natureOfCrime;
    private String[] lga_nigeria = null;
    /**
     * Size of the last picked video in kilobytes, found by integer division by 1024. For example,
     * 5,000,000 bytes gives 4882.
     */
    private Long selectedLenght;
    private FFmpeg ffmpeg;
    /**
     * When this is non-empty, the file it names is deleted after a successful submit.
     * execFFmpegBinary also reads it as the compressed output.
     */
    private String outputCompressedVideo = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before init runs, because init looks up every view with
        // findViewById.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_acrime_screen);
        init();
    }

    /**
     * Binds the views, builds the crime-type list, starts the states request, seeds the evidence
     * list and wires all listeners. It runs once from onCreate.
     */
    private void init() {
        activity = this;
        main_layout = findViewById(R.id.main_layout);
        nature_of_crime_layout = findViewById(R.id.nature_of_crime_layout);
        other_reason = findViewById(R.id.other_reason);
        state_layout = findViewById(R.id.state_layout);
        back_icon = findViewById(R.id.back_icon);
        nature_of_crime = findViewById(R.id.nature_of_crime);
        state = findViewById(R.id.state);
        lga = findViewById(R.id.lga);
        lga_layout = findViewById(R.id.lga_layout);
        location = findViewById(R.id.location);
        crime_area_type = findViewById(R.id.crime_area_type);
        report = findViewById(R.id.report);
        connected_yes = findViewById(R.id.connected_yes);
        connected_no = findViewById(R.id.connected_no);
        chat_me = findViewById(R.id.chat_me);
        call_me = findViewById(R.id.call_me);
        email_me = findViewById(R.id.email_me);
        chat_call_layout = findViewById(R.id.chat_call_layout);
        submit_crime_report = findViewById(R.id.submit_crime_report);
        // Index 8 must remain the "other" string. Both showNatureOfCrime (by index) and the submit
        // checks (by text) rely on it.
        natures_of_crime = new String[]{getString(R.string.homicide),
                getString(R.string.killing_spree),
                getString(R.string.rape),
                getString(R.string.assault_robbery),
                getString(R.string.kidnapping),
                getString(R.string.domestic_treat),
                getString(R.string.burglary),
                getString(R.string.violence),
                getString(R.string.other)};

        nigeria_lga = new ArrayList<>();
        // The SDK is initialised before creating the client. openNewPlacePiceker checks
        // isInitialized again before building its intent.
        Places.initialize(activity, getString(R.string.GOOGLE_PLACE_PICKER_KEY));
        placesClient = Places.createClient(this);
        evidence_path = new ArrayList<>();
        evidence_image_path = new ArrayList<>();
        evidence_audio_path = new ArrayList<>();
        // This request runs asynchronously, so states stays null until it succeeds. Opening the
        // state dialog before then passes a null item array.
        getNigeriaStates();
        // Adds the three placeholders in the order image, audio, video. Because real picks are
        // inserted at index 0, these entries remain the last three.
        for (int i = 0; i < 3; i++) {
            EvidenceLocalMediaModel current_media = new EvidenceLocalMediaModel();
            if (i == 0) {
                current_media.setFile_type("SAMPLE_IMAGE");
                current_media.setFile_path("");
                evidence_path.add(current_media);
            }
            else if(i == 1){
                current_media.setFile_type("SAMPLE_AUDIO");
                current_media.setFile_path("");
                evidence_path.add(current_media);
            }
            else if(i == 2){
                current_media.setFile_type("SAMPLE_VIDEO");
                current_media.setFile_path("");
                evidence_path.add(current_media);
            }
        }
        // A fixed external directory whose path is kept in TEMP_DIR_PATH. mkdirs is tried a second
        // time if the first call returns false.
        File audeioDir = new File("/sdcard/NPFAUDIO");
        if (!audeioDir.exists()) {
            if (!audeioDir.mkdirs()) {
                audeioDir.mkdirs();
            }
        }
        TEMP_DIR_PATH = audeioDir.getPath();
        evidence_recycler = findViewById(R.id.evidence_recycler);
        evidence_recycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        evidence_recycler.setNestedScrollingEnabled(false);
        // The adapter shares the evidence_path list. Later picks replace the adapter with a new
        // one instead of notifying it.
        evidence_recycler.setAdapter(new EvidenceAdapter(activity, evidence_path, this));

        // "No" starts checked, so the report sends stay-connected "0" unless the user switches.
        // Toggling "yes" shows or hides the chat, call and email options. INVISIBLE keeps their
        // space in the layout.
        connected_no.setChecked(true);
        connected_yes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    chat_call_layout.setVisibility(View.VISIBLE);
                } else {
                    chat_call_layout.setVisibility(View.INVISIBLE);
                }

            }
        });

        // The Done key on the report box only hides the keyboard, and returning true consumes the
        // action.
        report.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    HelperClass.hideKeyboard(activity);
                    return true;
                }
                return false;
            }
        });

        // Each text view and its surrounding layout both get this listener. The text views forward
        // to their layout, so one branch handles both.
        submit_crime_report.setOnClickListener(this);
        location.setOnClickListener(this);
        nature_of_crime_layout.setOnClickListener(this);
        nature_of_crime.setOnClickListener(this);
        state_layout.setOnClickListener(this);
        state.setOnClickListener(this);
        lga.setOnClickListener(this);
        lga_layout.setOnClickListener(this);
        back_icon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Submit runs the checks in the order nature, other reason, state, LGA, location, area
        // type, report. The first empty one shows its snackbar and stops, and reportCrime runs
        // only when all of them pass.
        int id = v.getId();
        if (id == submit_crime_report.getId()) {
            if (nature_of_crime.getText().toString().trim().isEmpty()) {
                HelperClass.snackbar(activity, main_layout, getString(R.string.select_nature_of_crime));
            }
            else if((nature_of_crime.getText().toString().equals(getString(R.string.other))) && (other_reason.getText().toString().isEmpty())){
                HelperClass.snackbar(activity, main_layout, getString(R.string.enter_nature_of_crime));
                nature_of_crime.requestFocus();
            }
            else if (state.getText().toString().trim().isEmpty()) {
                HelperClass.snackbar(activity, main_layout, getString(R.string.select_state));
            }
            else if (lga.getText().toString().trim().isEmpty()) {
                HelperClass.snackbar(activity, main_layout, getString(R.string.enter_lga));
                lga.requestFocus();
            }
            else if (location.getText().toString().trim().isEmpty()) {
                HelperClass.snackbar(activity, main_layout, getString(R.string.enter_your_location));
            }
            else if (crime_area_type.getText().toString().trim().isEmpty()) {
                HelperClass.snackbar(activity, main_layout, getString(R.string.enter_area_type));
                crime_area_type.requestFocus();
            }
            else if (report.getText().toString().trim().isEmpty()) {
                HelperClass.snackbar(activity, main_layout, getString(R.string.enter_your_report));
                report.requestFocus();
            }
            else
            {
                reportCrime();
            }
        } else if (id == back_icon.getId()) {
            // Goes through the overridden onBackPressed, which also hides the keyboard.
            onBackPressed();
        } else if (id == location.getId()) {
            openNewPlacePiceker();
        } else if (id == nature_of_crime_layout.getId()) {
            showNatureOfCrime();
        } else if (id == state_layout.getId()) {
            showstates();
        } else if (id == nature_of_crime.getId()) {
            // Forwarding with performClick lets a tap on the label or on its layout open the same
            // dialog.
            nature_of_crime_layout.performClick();
        } else if (id == state.getId()) {
            state_layout.performClick();
        } else if (id == lga_layout.getId()) {
            showLga();
        } else if (id == lga.getId()) {
            lga_layout.performClick();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code follows the same pattern: build an EvidenceLocalMediaModel, insert it
        // at index 0 and attach a fresh adapter.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GALLERY_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {

                if (data != null) {

                    Uri uri = data.getData();
                    // First pass: with inJustDecodeBounds set, only the width and height are read,
                    // so no bitmap memory is allocated.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    try {
                        InputStream boundsStream = activity.getContentResolver().openInputStream(uri);
                        BitmapFactory.decodeStream(boundsStream,
                                null,
                                options);
                        boundsStream.close();

                        // Targets about 1000x1000. For example, a 4000x3000 photo gets a sample
                        // size of 2 and decodes at 2000x1500.
                        options.inSampleSize = calculateInSampleSize(options, 1000, 1000);
                        options.inJustDecodeBounds = false;

                        // The stream is opened a second time because the bounds pass has already
                        // read the first one.
                        InputStream imageStream = activity.getContentResolver().openInputStream(uri);
                        Bitmap scaledImage = BitmapFactory.decodeStream(imageStream,
                                null, options);
                        imageStream.close();

                        // The scaled bitmap is saved into MediaStore so it has a file path. That
                        // path, not the picked URI, is what reportCrime uploads.
                        uri = getImageUri(activity, scaledImage);
                        imagePath = getRealPathFromUri(uri);
                        EvidenceLocalMediaModel current_media = new EvidenceLocalMediaModel();
                        current_media.setFile_path(imagePath);
                        current_media.setFile_type("IMAGE");
                        evidence_path.add(0, current_media);
                        evidence_recycler.setAdapter(new EvidenceAdapter(activity, evidence_path,this));

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    // Reached when the picker reports OK but returns no intent.
                    Toast.makeText(activity.getApplicationContext(),
                            "Cancelled", Toast.LENGTH_SHORT).show();
                }

            } else if (resultCode == Activity.RESULT_CANCELED) {
                HelperClass.snackbar(activity, main_layout, "Cancelled");
            }
        } else if (requestCode == AUDIO_REQUEST) {
            if (resultCode == RESULT_OK) {
                // Audio keeps its content URI, not a path. reportCrime turns it into a path at
                // submit time with getRealPathFromAudioUri.
                Uri uri = data.getData();
                EvidenceLocalMediaModel current_media = new EvidenceLocalMediaModel();
                current_media.setUri(uri);
                current_media.setFile_type("AUDIO");
                evidence_path.add(0, current_media);
                evidence_recycler.setAdapter(new EvidenceAdapter(activity, evidence_path,this));
            }
        }
        else if (requestCode == VIDEO_REQUEST) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();

                // The duration is in milliseconds and is only used for the 30-second check below.
                MediaPlayer mp = MediaPlayer.create(activity, uri);
                int duration = mp.getDuration();
                mp.release();

                // Resolves the video path through the image DATA column query, on the same URI.
                final File file = new File(getRealPathFromUri(uri));
                // Get length of file in bytes
                selectedLenght = file.length();
                // Convert the bytes to Kilobytes (1 KB = 1024 Bytes)
                selectedLenght = selectedLenght / 1024;

                // toSeconds truncates, so a 30,999 ms clip counts as 30 and is accepted, while
                // 31,000 ms counts as 31 and is refused with a dialog.
                if (TimeUnit.MILLISECONDS.toSeconds(duration) <= 30) {
                    EvidenceLocalMediaModel current_media = new EvidenceLocalMediaModel();
                    current_media.setUri(Uri.fromFile(file));
                    current_media.setFile_type("VIDEO");
                    evidence_path.add(0, current_media);
                    evidence_recycler.setAdapter(new EvidenceAdapter(activity, evidence_path,this));
                }
                else
                {
                    HelperClass.showSimpleAlertDialog(activity, getString(R.string.larger_video));
                }

            }
        }

        else if (requestCode == AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The place holds the ID, name, coordinates and address, because
                // openNewPlacePiceker asked for those four fields.
                Place place = Autocomplete.getPlaceFromIntent(data);
                Log.i("TAG", "Place: " + place.getName() + ", " + place.getId());
                // The coordinates are kept as strings, because reportCrime sends them as
                // text/plain parts.
                crime_lat = String.valueOf(place.getLatLng().latitude);
                crime_lng = String.valueOf(place.getLatLng().longitude);
                crime_location = place.getAddress();
                location.setText(crime_location);

            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(data);
                Log.i("TAG", status.getStatusMessage());

            } else if (resultCode == Activity.RESULT_CANCELED) {

                // The user canceled the operation.
                HelperClass.hideKeyboard(activity);
            }

        }
    }

    /**
     * Turns the form into text parts and the evidence into file parts, then passes everything to
     * the overload that performs the call.
     */
    private void reportCrime() {
        RequestBody userid_rb = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(HelperClass.getUserId(activity)));
        // For example, choosing "other" with the reason "Fraud" sends "Other- Fraud".
        if ((nature_of_crime.getText().toString().equals(getString(R.string.other)))) {
            natureOfCrime = "Other- " + other_reason.getText().toString();
        } else {
            natureOfCrime = nature_of_crime.getText().toString();
        }
        RequestBody natureofcrime_rb = RequestBody.create(MediaType.parse("text/plain"), natureOfCrime);

        RequestBody state_rb = RequestBody.create(MediaType.parse("text/plain"), state.getText().toString());
        RequestBody lga_rb = RequestBody.create(MediaType.parse("text/plain"), lga.getText().toString());
        RequestBody crimelocation_rb = RequestBody.create(MediaType.parse("text/plain"), crime_location);
        RequestBody crimelat_rb = RequestBody.create(MediaType.parse("text/plain"), crime_lat);
        RequestBody crimelng_rb = RequestBody.create(MediaType.parse("text/plain"), crime_lng);
        RequestBody crimeareatype_rb = RequestBody.create(MediaType.parse("text/plain"), crime_area_type.getText().toString());
        RequestBody report_rb = RequestBody.create(MediaType.parse("text/plain"), report.getText().toString());

        // Both parts default to "0". Without the yes branch below, the report goes out as not
        // staying connected with contact type "0".
        RequestBody stayconnected_rb = RequestBody.create(MediaType.parse("text/plain"), "0");
        RequestBody contacttype_rb = RequestBody.create(MediaType.parse("text/plain"), "0");

        // Each later check overwrites the earlier ones. A single choice gives chat 1, call 0 or
        // email 2. Pairs give call+chat 3, call+email 4 and email+chat 5, and all three give 6.
        // With nothing checked the type stays "0", the same as call only.
        if (connected_yes.isChecked()) {
            stayconnected_rb = RequestBody.create(MediaType.parse("text/plain"), "1");
            if (chat_me.isChecked()) {
                contacttype_rb = RequestBody.create(MediaType.parse("text/plain"), "1");
            }
            if (call_me.isChecked()) {
                contacttype_rb = RequestBody.create(MediaType.parse("text/plain"), "0");
            }
            if (email_me.isChecked()) {
                contacttype_rb = RequestBody.create(MediaType.parse("text/plain"), "2");
            }
            if (call_me.isChecked() && chat_me.isChecked()) {
                contacttype_rb = RequestBody.create(MediaType.parse("text/plain"), "3");
            }
            if (call_me.isChecked() && email_me.isChecked()) {
                contacttype_rb = RequestBody.create(MediaType.parse("text/plain"), "4");
            }
            if (email_me.isChecked() && chat_me.isChecked()) {
                contacttype_rb = RequestBody.create(MediaType.parse("text/plain"), "5");
            }
            if(call_me.isChecked() && email_me.isChecked() && chat_me.isChecked())
            {
                contacttype_rb = RequestBody.create(MediaType.parse("text/plain"), "6");
            }
        } else if (connected_no.isChecked()) {
            stayconnected_rb = RequestBody.create(MediaType.parse("text/plain"), "0");
        }

        // Only one audio part and one video part are sent. The loop walks from index 0, the newest
        // pick, and each later match overwrites the part, so the oldest matching pick is the one
        // uploaded.
        MultipartBody.Part audio = null;
        MultipartBody.Part video = null;
        // Rebuilt on every submit so a retry does not upload the same images twice
        evidence_image_path.clear();
        for (int i = 0; i < evidence_path.size(); i++) {
            try {
                // Placeholder entries have SAMPLE_ types, so none of these branches match them and
                // they are skipped.
                if ((evidence_path.get(i).getFile_type().equals("IMAGE"))) {
                    evidence_image_path.add(evidence_path.get(i));
                } else if ((evidence_path.get(i).getFile_type().equals("AUDIO"))) {
                    evidence_audio_path.add(evidence_path.get(i));
                    try {
                        // If the audio path lookup or part building throws, the exception is
                        // caught here and audio keeps its earlier value, possibly null.
                        File finalAudioFile = new File(getRealPathFromAudioUri(evidence_path.get(i).getUri()));
                        RequestBody requestBody = RequestBody.create(MediaType.parse("audio/*"), finalAudioFile);
                        audio = MultipartBody.Part.createFormData("audio", finalAudioFile.getName(), requestBody);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ((evidence_path.get(i).getFile_type().equals("VIDEO"))) {
                    File finalVideoFile = new File(evidence_path.get(i).getUri().getPath());
                    RequestBody requestBody = RequestBody.create(MediaType.parse("video/*"), finalVideoFile);
                    video = MultipartBody.Part.createFormData("video", finalVideoFile.getName(), requestBody);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The array is sized to the number of images found. Each part uses the form field
        // "image[]", so several images go under one name.
        MultipartBody.Part image[] = new MultipartBody.Part[evidence_image_path.size()];
        for (int i = 0; i < evidence_image_path.size(); i++) {
            File finalFile = new File(evidence_image_path.get(i).getFile_path());
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), finalFile);
            image[i] = MultipartBody.Part.createFormData("image[]", finalFile.getName(), requestBody);
        }
        // The stored auth token gets the "Bearer " prefix here. The overload sends it as-is.
        reportCrime("Bearer " + HelperClass.getAuthToken(activity), userid_rb, natureofcrime_rb, state_rb, lga_rb, crimelocation_rb,
                crimelat_rb, crimelng_rb, crimeareatype_rb, report_rb, stayconnected_rb, contacttype_rb, audio, video, image);
    }

    /**
     * Sends the report when a network is available, showing the loader until either callback runs.
     */
    private void reportCrime(String auth_token, RequestBody user_id, RequestBody nature_of_crime, RequestBody state, RequestBody lga,
                             RequestBody location, RequestBody lat, RequestBody lng, RequestBody crime_area_type, RequestBody report,
                             RequestBody staty_contacted_for__more_info, RequestBody contact_type, MultipartBody.Part audio, MultipartBody.Part video, MultipartBody.Part[] image) {
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity);
            // The three numbers are passed to ApiServices.apiService. Their meaning is set there,
            // and they differ from the default used by the list fetches.
            ApiInterface apiInterface = ApiServices.apiService(activity, 10, 10, 10).create(ApiInterface.class);
            // Building the call through reportaCrime lets a subclass send the same parts to
            // another endpoint.
            Call<ReportACrimeModel> call = reportaCrime(apiInterface, auth_token, user_id, nature_of_crime, state, lga, location, lat, lng, crime_area_type, report, staty_contacted_for__more_info, contact_type,
                    audio, video, image);
            call.enqueue(new Callback<ReportACrimeModel>() {
                @Override
                public void onResponse(Call<ReportACrimeModel> call, Response<ReportACrimeModel> response) {
                    try {
                        HelperClass.hideLoader();
                        // Any exception here, including the missing body of an error status, is
                        // logged and told as a failure. The loader has already been hidden before
                        // this point.
                        if (response.body().getSuccess()) {

                            // Removes the compressed video file named by outputCompressedVideo
                            // once the server accepts the report.
                            if(!outputCompressedVideo.isEmpty()) {
                                File file = new File(outputCompressedVideo);
                                file.delete();
                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setMessage("Thankyou for your submission. A dedicated agent will contact you soon.");
                            builder.setCancelable(true);

                            // Tapping OK closes the dialog and finishes the screen, returning to
                            // the previous activity.
                            builder.setPositiveButton(
                                    "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            dialog.dismiss();
                                            finish();
                                        }
                                    });

                            AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            // On a false success flag, the server's message is shown and the
                            // screen stays open for another try.
                            HelperClass.snackbar(activity, main_layout, response.body().getMessage());
                        }
                    } catch (Exception e) {
                        Log.d(TAG, e.toString());
                        HelperClass.snackbar(activity, main_layout, getString(R.string.try_again));
                    }
                }

                @Override
                public void onFailure(Call<ReportACrimeModel> call, Throwable t) {
                    // A network or parsing failure hides the loader and lets the user resubmit.
                    // The form and evidence are left as they were.
                    HelperClass.hideLoader();
                    HelperClass.snackbar(activity, main_layout, getString(R.string.try_again));
                    t.printStackTrace();
                }
            });
        } else {
            HelperClass.snackbar(activity, main_layout, getString(R.string.check_internet_connection));
        }
    }

    /**
     * ReportAPoliceOfficerScreen sends the same parts with reportaPoliceOfficer.
     */
    protected Call<ReportACrimeModel> reportaCrime(ApiInterface apiInterface, String auth_token, RequestBody user_id, RequestBody nature_of_crime, RequestBody state, RequestBody lga,
                                                   RequestBody location, RequestBody lat, RequestBody lng, RequestBody crime_area_type, RequestBody report,
                                                   RequestBody staty_contacted_for__more_info, RequestBody contact_type, MultipartBody.Part audio, MultipartBody.Part video, MultipartBody.Part[] image) {
        return apiInterface.reportaCrime(auth_token, user_id, nature_of_crime, state, lga, location, lat, lng, crime_area_type, report, staty_contacted_for__more_info, contact_type,
                audio, video, image);
    }


    /**
     * EasyPermissions delivers the grant result here. Both storage permissions are checked again,
     * and only if both are held is the picker that asked reopened.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RC_GALLERY_APP_PERM) {
            String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(activity, perms)) {
                openGallery();
            } else {
                HelperClass.snackbar(activity, main_layout, getString(R.string.gallery_permission_denied));
            }
        } else if (requestCode == RC_GALLERY_AUDIO_APP_PERM) {
            String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(activity, perms)) {
                openAudioFile();
            } else {
                HelperClass.snackbar(activity, main_layout, getString(R.string.gallery_permission_denied));
            }
        } else if (requestCode == RC_GALLERY_Video_APP_PERM) {
            String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(activity, perms)) {
                openVideoFile();
            } else {
                HelperClass.snackbar(activity, main_layout, getString(R.string.gallery_permission_denied));
            }
        }
    }

    /**
     * Fetches the state list once, from init. On success it fills nigeria_states and rebuilds
     * states in the same order for the dialog.
     */
    private void getNigeriaStates() {
        if (HelperClass.getNetworkInfo(activity)) {
            nigeria_states = new ArrayList<>();
            ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
            Call<GetNigeriaStatesModel> call = apiInterface.getNigeriaStates("Bearer " + HelperClass.getAuthToken(activity));
            call.enqueue(new Callback<GetNigeriaStatesModel>() {
                @Override
                public void onResponse(Call<GetNigeriaStatesModel> call, Response<GetNigeriaStatesModel> response) {
                    // A 401 status logs the user out through HelperClass instead of showing an
                    // error.
                    if (response.code() == 401) {
                        HelperClass.emergencyLogOut(activity);
                    } else {
                        try {
                            if (response.body().getSuccess()) {
                                // addAll appends, so the list holds one copy only because this
                                // method runs once per screen.
                                nigeria_states.addAll(response.body().getResult());

                                states = new String[nigeria_states.size()];
                                for (int i = 0; i < nigeria_states.size(); i++) {
                                    states[i] = nigeria_states.get(i).getState();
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
                public void onFailure(Call<GetNigeriaStatesModel> call, Throwable t) {
                    t.printStackTrace();
                    HelperClass.snackbar(activity, main_layout, getString(R.string.try_again));
                }
            });
        } else {
            HelperClass.snackbar(activity, main_layout, getString(R.string.check_internet_connection));
        }
    }

    /**
     * Fetches the LGAs for the given state name. It is called each time a state is picked in
     * showstates.
     */
    private void getNigeriaLga(String state) {
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity);
            // Cleared before the request so the new results are not appended to the previous
            // state's list.
            nigeria_lga.clear();
            ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
            Call<LgaListModel> call = apiInterface.getStateLga("Bearer " + HelperClass.getAuthToken(activity), state);
            call.enqueue(new Callback<LgaListModel>() {
                @Override
                public void onResponse(Call<LgaListModel> call, Response<LgaListModel> response) {
                    if (response.code() == 401) {
                        // A 401 logs the user out. The loader shown above is hidden only in the
                        // other branch and in onFailure.
                        HelperClass.emergencyLogOut(activity);
                    } else {
                        try {
                            HelperClass.hideLoader();
                            if (response.body().getSuccess()) {
                                nigeria_lga.addAll(response.body().getResult());
                                // The array is rebuilt from the cleared list, so it holds only
                                // this state's LGA names, in server order.
                                lga_nigeria = new String[nigeria_lga.size()];
                                for (int i = 0; i < nigeria_lga.size(); i++) {
                                    lga_nigeria[i] = nigeria_lga.get(i).getLocalGovernment();
                                }

                            } else {
                                HelperClass.snackbar(activity, main_layout, response.body().getMessage());
                            }
                        } catch (Exception e) {
                            // Parse errors are only logged here. Unlike the states fetch, no
                            // snackbar is shown.
                            e.printStackTrace();
                        }
                    }
                }


                @Override
                public void onFailure(Call<LgaListModel> call, Throwable t) {
                    HelperClass.hideLoader();
                    t.printStackTrace();
                }
            });
        } else {
            HelperClass.snackbar(activity, main_layout, getString(R.string.check_internet_connection));
        }
    }

    /**
     * Opens the full-screen Places autocomplete. The chosen place comes back to onActivityResult
     * under AUTOCOMPLETE_REQUEST_CODE.
     */
    private void openNewPlacePiceker() {

        // Initialize the SDK
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), getString(R.string.GOOGLE_PLACE_PICKER_KEY));
        }

// Set the fields to specify which types of place data to
// return after the user has made a selection.
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS);

// Start the autocomplete intent.
        Intent intent = new Autocomplete.IntentBuilder(
                AutocompleteActivityMode.FULLSCREEN, fields).build(this);
        startActivityForResult(intent, AUTOCOMPLETE_REQUEST_CODE);
    }

    /**
     * Public, so callers outside this class can open the picker. From API 23 it needs both storage
     * permissions. If they are missing it asks for them, and onRequestPermissionsResult calls this
     * method again once they are granted.
     */
    public void openGallery() {
        Intent openGalleryintent;
        openGalleryintent = new Intent(Intent.ACTION_GET_CONTENT, null);
        openGalleryintent.setType("image/*");
        openGalleryintent.putExtra("return_data", true);
        if (Build.VERSION.SDK_INT >= 23) {
            String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(activity, perms)) {
                startActivityForResult(openGalleryintent, GALLERY_REQUEST);
            } else {
                EasyPermissions.requestPermissions(this, getString(R.string.gallery_permission), RC_GALLERY_APP_PERM, perms);
            }
        } else {
            startActivityForResult(openGalleryintent, GALLERY_REQUEST);
        }
    }

    public void openAudioFile() {
        Intent audio_intent;
        audio_intent = new Intent();
        audio_intent.setType("audio/*");
        audio_intent.setAction(Intent.ACTION_GET_CONTENT);
        Intent audioPickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        if (Build.VERSION.SDK_INT >= 23) {
            String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(activity, perms)) {
                startActivityForResult(Intent.createChooser(audioPickIntent, "Select Audio"), AUDIO_REQUEST);
            } else {
                EasyPermissions.requestPermissions(this, getString(R.string.gallery_permission), RC_GALLERY_AUDIO_APP_PERM, perms);
            }
        } else {
            startActivityForResult(audio_intent, AUDIO_REQUEST);
        }
    }

    /**
     * Mirrors openAudioFile for video. The result goes through the 30-second check in
     * onActivityResult.
     */
    public void openVideoFile() {
        Intent video_intent;
        video_intent = new Intent();
        video_intent.setType("video/*");
        video_intent.setAction(Intent.ACTION_GET_CONTENT);
        Intent videoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        if (Build.VERSION.SDK_INT >= 23) {
            String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(activity, perms)) {
                startActivityForResult(Intent.createChooser(videoIntent, "Select Video"), VIDEO_REQUEST);
            } else {
                EasyPermissions.requestPermissions(this, getString(R.string.gallery_permission), RC_GALLERY_Video_APP_PERM, perms);
            }
        } else {
            startActivityForResult(video_intent, VIDEO_REQUEST);
        }
    }

    /**
     * Looks up the DATA column for the URI and returns the first row's value. The finally block
     * closes the cursor even when the lookup throws.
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
     * Same lookup as getRealPathFromUri, but using the audio DATA column. reportCrime calls it
     * inside a try, so a failure only drops the audio part.
     */
    private String getRealPathFromAudioUri(Uri tempUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Audio.Media.DATA};
            cursor = activity.getContentResolver().query(tempUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(proj[0]);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * MediaStore.insertImage writes the bitmap into the shared image store with the title "Title"
     * and returns the new content URI as a string. That URI is then parsed.
     */
    private Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 20, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    @Override
    public void onBackPressed() {
        HelperClass.hideKeyboard(activity);
        super.onBackPressed();
        finish();
    }

    /**
     * Shows the crime types in a list dialog. Index 8, the last entry, reveals the reason box and
     * focuses it, and any other choice hides the box again.
     */
    private void showNatureOfCrime() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.slect_nature_of_crime));
        builder.setItems(natures_of_crime, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item
                if(which == 8)
                {
                    other_reason.setVisibility(View.VISIBLE);
                    other_reason.requestFocus();
                    nature_of_crime.setText(natures_of_crime[which]);
                }
                else
                {
                    nature_of_crime.setText(natures_of_crime[which]);
                    Log.d("vdvdvdvdfv", "onClick: " + which);
                    other_reason.setVisibility(View.GONE);
                }

            }
        });
        builder.show();
    }

    /**
     * Lists the state names loaded by getNigeriaStates. Choosing one sets the state text and
     * starts the LGA fetch for that name.
     */
    private void showstates() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.select_state));
        builder.setItems(states, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item
                state.setText(states[which]);
                // Choosing a state immediately fetches its LGAs and clears the LGA of the
                // earlier state.
                lga.setText("");
                getNigeriaLga(states[which]);
            }
        });
        builder.show();
    }

    /**
     * Opens the LGA list only after a fetch has filled lga_nigeria. A null or empty array means no
     * state's LGAs are loaded yet, so the user is asked to pick a state.
     */
    private void showLga() {
        if (lga_nigeria != null) {
            if (lga_nigeria.length > 0) {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
                builder.setTitle(getString(R.string.select_lga));
                builder.setItems(lga_nigeria, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        lga.setText(lga_nigeria[which]);
                    }
                });
                builder.show();
            } else {
                HelperClass.snackbar(activity, main_layout, getString(R.string.please_select_state));
            }
        } else {
            HelperClass.snackbar(activity, main_layout, getString(R.string.please_select_state));
        }
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions above the targets. For
     * example, 3000x3000 against 1000x1000 gives halves of 1500: 1500/1 is above 1000 so the size
     * becomes 2, and 1500/2=750 ends the loop, giving 2.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image already within the targets keeps a sample size of 1, meaning no downscaling.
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
     * Creates the FFmpeg instance if needed and loads its binary. Failures and the not-supported
     * case are swallowed or only logged.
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
        } catch (Exception e) {
            Log.d("ffmpeg", "EXception not supported : " + e);
        }
    }

    /**
     * Runs the given FFmpeg command with the loader shown from onStart to onFinish. On success it
     * adds the output file named by outputCompressedVideo to the front of the evidence list as a
     * VIDEO entry.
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

                    // The output size is only computed for the log line that compares it with
                    // selectedLenght.
                    final File file = new File(outputCompressedVideo);
                    // Get length of file in bytes
                    long fileSizeInBytes = file.length();
                    // Convert the bytes to Kilobytes (1 KB = 1024 Bytes)
                    long fileSizeInKB = fileSizeInBytes / 1024;

                    EvidenceLocalMediaModel current_media = new EvidenceLocalMediaModel();
                    current_media.setUri(Uri.fromFile(file));
                    current_media.setFile_type("VIDEO");
                    evidence_path.add(0, current_media);
                    // The activity is passed as ReportACrimeScreen.this, because inside this
                    // handler plain "this" is the anonymous response handler.
                    evidence_recycler.setAdapter(new EvidenceAdapter(activity, evidence_path,ReportACrimeScreen.this));

                    Log.d("ffmpeg", "Video compressed from " +String.valueOf(selectedLenght)+" kb to: " + fileSizeInKB + " kb. \n" + Uri.fromFile(file).toString());
                }

                @Override
                public void onProgress(String s) {
                    Log.d("ffmpeg","progress : " + s);
                }

                @Override
                public void onStart() {
                    HelperClass.showLoader(activity);
                    Log.d("ffmpeg", "Started command :ffmpeg" + command);
                }

                @Override
                public void onFinish() {
                    Log.d("ffmpeg","Finished command :ffmpeg "+ command);
                    HelperClass.hideLoader();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
