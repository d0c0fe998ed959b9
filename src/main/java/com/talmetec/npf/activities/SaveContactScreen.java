/*
 * Shows one contact whose name and number arrive as the intent extras "name" and "number", and
 * offers to call it, text it, or save it as a new or existing contact. A call goes through a
 * confirm dialog, then call() builds an ACTION_CALL intent and either starts it or asks for the
 * CALL_PHONE permission. callIntent is the state that call() shares with
 * onRequestPermissionsResult, which starts that stored intent once the permission is granted.
 */
package com.talmetec.npf.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talmetec.npf.R;
import com.talmetec.npf.classes.AppBaseActivity;
import com.talmetec.npf.classes.HelperClass;

import pub.devrel.easypermissions.EasyPermissions;

public class SaveContactScreen extends AppBaseActivity implements View.OnClickListener {
    private ViewGroup back_icon, main_layout;
    private TextView name, number, firstLetterofName, createNewContact, addToExisting;
    private String contactName, contactNumber;
    private ViewGroup message, call;
    private Intent callIntent, sendMessageIntent;
    private Activity activity;
    /**
     * Request code passed to EasyPermissions when asking for the call permission.
     */
    private static final int RC_CALL_APP_PERM = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_contact_screen);
        init();
    }

    private void init() {
        activity = this;
        back_icon = (ViewGroup) findViewById(R.id.back_icon);
        main_layout = (ViewGroup) findViewById(R.id.main_layout);
        Intent intent = getIntent();
        contactName = intent.getStringExtra("name");
        contactNumber = intent.getStringExtra("number");
        firstLetterofName = (TextView) findViewById(R.id.firstLetterofName);
        name = (TextView) findViewById(R.id.name);
        number = (TextView) findViewById(R.id.number);
        message = (ViewGroup) findViewById(R.id.message);
        call = (ViewGroup) findViewById(R.id.call);
        createNewContact = (TextView) findViewById(R.id.createNewContact);
        addToExisting = (TextView) findViewById(R.id.addToExisting);

        name.setText(contactName);
        number.setText(contactNumber);
        // The first character of the name serves as the avatar letter. This requires a non-empty
        // "name" extra, because charAt(0) throws on an empty string and the call fails on null.
        firstLetterofName.setText(String.valueOf(contactName.charAt(0)));


        back_icon.setOnClickListener(this);
        call.setOnClickListener(this);
        message.setOnClickListener(this);
        createNewContact.setOnClickListener(this);
        addToExisting.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == back_icon.getId()) {
            onBackPressed();

        } else if (id == call.getId()) {
            confirmBeforeCall(activity);

        } else if (id == message.getId()) {
            sendMessage(contactNumber);

        } else if (id == createNewContact.getId()) {
            HelperClass.addContact(contactName, contactNumber, activity);

        } else if (id == addToExisting.getId()) {
            HelperClass.addContactToExisting(contactName, contactNumber, activity);

        }
    }

    /**
     * Opens an sms: URI with ACTION_VIEW, so the user's messaging app composes the text and no SMS
     * permission is requested here.
     */
    private void sendMessage(String phoneNumber) {
        sendMessageIntent = new Intent(Intent.ACTION_VIEW);
        sendMessageIntent.setData(Uri.parse("sms:" + phoneNumber));
        startActivity(sendMessageIntent);
    }

    private void call(String phoneNumber) {
        // An empty number does nothing: no dialog, intent or permission request follows.
        if (!phoneNumber.isEmpty()) {
            callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + phoneNumber));

            // ACTION_CALL needs CALL_PHONE. The intent is stored in callIntent before asking, so
            // the permission callback can start it.
            if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions();
            } else {
                startActivity(callIntent);
            }
        }
    }

    /**
     * The dialog cannot be cancelled by back or by an outside tap, so only No or Ok closes it. No
     * shows a "canceled" snackbar, and Ok dials contactNumber through call().
     */
    public void confirmBeforeCall(Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_confirm_to_call);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        FrameLayout mDialogNo = (FrameLayout) dialog.findViewById(R.id.frmNo);
        mDialogNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                HelperClass.snackbar(activity, main_layout, getString(R.string.canceled));
            }
        });

        FrameLayout mDialogOk = (FrameLayout) dialog.findViewById(R.id.frmOk);
        mDialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                call(contactNumber);
            }
        });

        dialog.show();
    }


    /**
     * If the permission is now granted, the saved call starts. Otherwise the denial is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is not checked. The current permission state alone decides whether the
        // stored call starts or the denial snackbar is shown.
        String[] perms = {android.Manifest.permission.CALL_PHONE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            startActivity(callIntent);
        } else {
            HelperClass.snackbar(activity, main_layout, getString(R.string.call_permission_denied));
        }
    }

    private void requestPermissions() {
        String[] perms = {android.Manifest.permission.CALL_PHONE};
        EasyPermissions.requestPermissions(this, getString(R.string.rationale_call_app), RC_CALL_APP_PERM, perms);
    }

}
