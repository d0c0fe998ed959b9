/*
 * Lets the user take a photo with the camera or pick an image from the gallery, copies it into the
 * app cache, and then sends it with a document type, number and name as one multipart request.
 * Permission requests and picker results come back through onRequestPermissionsResult and
 * onActivityResult and are matched by request code. A granted permission reruns the step that
 * asked for it. document_file is the shared state: it is set only after a successful copy and it
 * gates submission. On success the upload flag is stored and the screen closes behind an alert,
 * while a 401 forces a logout.
 */
package com.talmetec.npf.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmetec.npf.R;
import com.talmetec.npf.classes.ApiServices;
import com.talmetec.npf.classes.AppBaseActivity;
import com.talmetec.npf.classes.HelperClass;
import com.talmetec.npf.interfaces.ApiInterface;
import com.talmetec.npf.model.upload_identity_proof_model.UploadIdentityProofModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends a photo of an identity document with its type, number and the name on it.
 */
public class UploadDocument extends AppBaseActivity implements View.OnClickListener {
    /**
     * These codes tell the two activity results and the two permission requests apart in their
     * callbacks, so each value must be distinct.
     */
    private static final int GALLERY_REQUEST = 631, CAMERA_REQUEST = 632, RC_GALLERY_APP_PERM = 633, RC_CAMERA_APP_PERM = 634;
    private Activity activity;
    private ViewGroup main_layout, back_icon;
    private ImageView document_image;
    private Button choose_document, submit;
    private TextView document_type;
    private EditText document_number, full_name;
    private String[] document_types = {"National ID", "Passport", "Driver's licence", "Voter's card"};
    /**
     * This is where the camera writes its photo. It is set in takeImage and read back in
     * onActivityResult, because with EXTRA_OUTPUT the result intent need not carry the image.
     */
    private Uri imageUri;
    /**
     * Null until an image has been copied to the cache. Submit refuses to send while it is null.
     */
    private File document_file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_document);
        init();
    }

    /**
     * Binds the views and sends every click from the four clickable views to onClick.
     */
    private void init() {
        activity = this;
        main_layout = (ViewGroup) findViewById(R.id.main_layout);
        back_icon = (ViewGroup) findViewById(R.id.back_icon);
        document_image = (ImageView) findViewById(R.id.document_image);
        choose_document = (Button) findViewById(R.id.choose_document);
        document_type = (TextView) findViewById(R.id.document_type);
        document_number = (EditText) findViewById(R.id.document_number);
        full_name = (EditText) findViewById(R.id.full_name);
        submit = (Button) findViewById(R.id.submit);

        back_icon.setOnClickListener(this);
        choose_document.setOnClickListener(this);
        document_type.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The clicked view's id is compared with each field's own id rather than with resource
        // constants.
        int id = v.getId();
        if (id == back_icon.getId()) {
            onBackPressed();
        } else if (id == choose_document.getId()) {
            chooseImageDialogue();
        } else if (id == document_type.getId()) {
            showDocumentTypes();
        } else if (id == submit.getId()) {
            // The checks run in order and stop at the first failure, so only one message shows at
            // a time. The two text fields are trimmed before the test and get focus when they
            // fail.
            if (document_file == null) {
                HelperClass.snackbar(activity, main_layout, getString(R.string.please_select_image));
            } else if (document_type.getText().toString().isEmpty()) {
                HelperClass.snackbar(activity, main_layout, getString(R.string.select_document_type));
            } else if (document_number.getText().toString().trim().isEmpty()) {
                HelperClass.snackbar(activity, main_layout, getString(R.string.enter_document_number));
                document_number.requestFocus();
            } else if (full_name.getText().toString().trim().isEmpty()) {
                HelperClass.snackbar(activity, main_layout, getString(R.string.enter_name_txt));
                full_name.requestFocus();
            } else {
                RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), document_file);
                // The token gets a Bearer prefix. Every other field goes as a text/plain part,
                // with the number and name trimmed and the type sent exactly as shown.
                uploadIdProof("Bearer " + HelperClass.getAuthToken(activity),
                        RequestBody.create(MediaType.parse("text/plain"), String.valueOf(HelperClass.getUserId(activity))),
                        MultipartBody.Part.createFormData("image", document_file.getName(), requestBody),
                        RequestBody.create(MediaType.parse("text/plain"), document_type.getText().toString()),
                        RequestBody.create(MediaType.parse("text/plain"), document_number.getText().toString().trim()),
                        RequestBody.create(MediaType.parse("text/plain"), full_name.getText().toString().trim()));
            }
        }
    }

    private void showDocumentTypes() {
        // Uses the support-library builder, while chooseImageDialogue uses the platform
        // AlertDialog.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.select_document_type));
        builder.setItems(document_types, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which is the index of the tapped item, so the text is always exactly one entry
                // of document_types.
                document_type.setText(document_types[which]);
            }
        });
        builder.show();
    }

    private void chooseImageDialogue() {
        // The positive button leads to the gallery and the negative one to the camera. Each
        // dismisses this dialog before starting its flow.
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

    private void openGallery() {
        // Both storage permissions are checked and requested together, and the grant callback
        // tests for both again.
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(activity, perms)) {
            // ACTION_GET_CONTENT with an image type lets any app that supplies images answer, and
            // the chosen item comes back as a URI in the result intent.
            Intent gallaryIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
            gallaryIntent.setType("image/*");
            startActivityForResult(gallaryIntent, GALLERY_REQUEST);
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.gallery_permission), RC_GALLERY_APP_PERM, perms);
        }
    }

    private void takeImage() {
        if (EasyPermissions.hasPermissions(activity, Manifest.permission.CAMERA)) {
            // A MediaStore entry is inserted first so the camera has a URI to write the full-size
            // photo into.
            ContentValues cv = new ContentValues();
            cv.put(MediaStore.Images.Media.TITLE, "NPF Document");
            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(cameraIntent, CAMERA_REQUEST);
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.camera_permission), RC_CAMERA_APP_PERM, Manifest.permission.CAMERA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results for the two image requests are handled. A cancel for any request code
        // shows the cancel message.
        if (resultCode == RESULT_OK && (requestCode == GALLERY_REQUEST || requestCode == CAMERA_REQUEST)) {
            // The gallery returns its URI in the intent, while for the camera it is the URI stored
            // before launch.
            Uri uri = requestCode == GALLERY_REQUEST ? data.getData() : imageUri;
            // The picked image is copied to the cache, so the upload reads a plain file.
            File file = new File(getCacheDir(), "document.jpg");
            try {
                InputStream in = getContentResolver().openInputStream(uri);
                OutputStream out = new FileOutputStream(file);
                // Copies in 8192-byte chunks until read returns -1 at end of stream, writing only
                // the bytes actually read in each chunk.
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                in.close();
                out.close();
                // Set only after the whole copy succeeds. Each pick overwrites the same cache
                // file, so a later pick replaces the earlier image.
                document_file = file;
                document_image.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
            } catch (IOException e) {
                e.printStackTrace();
                HelperClass.snackbar(activity, main_layout, getString(R.string.try_again));
            }
        } else if (resultCode == RESULT_CANCELED) {
            HelperClass.snackbar(activity, main_layout, getString(R.string.canceled));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission state is asked of EasyPermissions again instead of read from
        // grantResults, and a grant reruns the original action.
        if (requestCode == RC_GALLERY_APP_PERM) {
            if (EasyPermissions.hasPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                openGallery();
            } else {
                HelperClass.snackbar(activity, main_layout, getString(R.string.gallery_permission_denied));
            }
        } else if (requestCode == RC_CAMERA_APP_PERM) {
            if (EasyPermissions.hasPermissions(activity, Manifest.permission.CAMERA)) {
                takeImage();
            } else {
                HelperClass.snackbar(activity, main_layout, getString(R.string.camera_permission_denied));
            }
        }
    }

    private void uploadIdProof(String auth_token, RequestBody user_id, MultipartBody.Part image, RequestBody type_of_document,
                               RequestBody document_id, RequestBody full_name) {
        // Without a connection nothing is sent and only a message shows.
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity);
            ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
            Call<UploadIdentityProofModel> call = apiInterface.uploadIdProof(auth_token, user_id, image, type_of_document, document_id, full_name);
            call.enqueue(new Callback<UploadIdentityProofModel>() {
                @Override
                public void onResponse(Call<UploadIdentityProofModel> call, Response<UploadIdentityProofModel> response) {
                    HelperClass.hideLoader();
                    // A 401 ends the session without reading the body.
                    if (response.code() == 401) {
                        HelperClass.emergencyLogOut(activity);
                    } else {
                        try {
                            // For any other non-2xx status Retrofit gives a null body, so this
                            // throws and ends in the catch below with the retry message.
                            if (response.body().getSuccess()) {
                                // Records the upload with the value 1, then closes the screen
                                // behind the server's message.
                                HelperClass.setIdProofUploaded(1, activity);
                                HelperClass.showAlertAndFinish(activity, response.body().getMessage());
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
                public void onFailure(Call<UploadIdentityProofModel> call, Throwable t) {
                    // Reached on network or conversion failures. The loader is hidden on every
                    // path out of the request.
                    HelperClass.hideLoader();
                    HelperClass.snackbar(activity, main_layout, getString(R.string.try_again));
                    t.printStackTrace();
                }
            });
        } else {
            HelperClass.snackbar(activity, main_layout, getString(R.string.check_internet_connection));
        }
    }
}
