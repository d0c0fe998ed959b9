/*
 * Shows one emergency contact in a dialog, either read-only for an existing entry or editable for
 * a new one, as chosen by the from argument. Constructor values prefill the fields in init, which
 * onCreate calls once the layout is set. Actions that leave the dialog dismiss it and hand control
 * back to the host through a broadcast Intent with one of the action constants below, or for
 * deletion through a direct call on EmergencyContactFragment. A valid save puts a single
 * LocalEmergencyContactModel in that fragment's static localEmergencyContact list, and tapping the
 * image copies the typed text into its static current_ec_* fields.
 */
package com.talmetec.npf.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmetec.npf.R;
import com.talmetec.npf.classes.HelperClass;
import com.talmetec.npf.fragments.EmergencyContactFragment;
import com.talmetec.npf.model.local_emergency_contact_model.LocalEmergencyContactModel;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.JsonObject;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

public class AddEmergencyContactDialog extends Dialog implements View.OnClickListener {

    /**
     * Broadcast when the pick-contact area is tapped; the dialog dismisses itself first and keeps
     * none of the typed values on this path.
     */
    public static final String SELECT_EMERGENCY_CONTACT = "SELECT_EMERGENCY_CONTACT";
    /**
     * Sent after a valid save. The ADD_MORE variant differs only in which button was pressed, save
     * or add more; both follow the same validation.
     */
    public static final String EMERGENCY_CONTACT_ADDED = "EMERGENCY_CONTACT_ADDED";
    public static final String EMERGENCY_CONTACT_ADDED_AND_ADD_MORE = "EMERGENCY_CONTACT_ADDED_AND_ADD_MORE";
    /**
     * Sent when the image is tapped in editable mode, after the typed fields have been copied into
     * EmergencyContactFragment's static fields.
     */
    public static final String SELECT_EMERGENCY_CONTACT_IMAGE = "SELECT_EMERGENCY_CONTACT_IMAGE";


    /*
    This emergency contact layout will be used for Adding new emergency contact
    and viewing old contact
     */

    private String relation, contact_name, contact_number, email, address, imagePath;
    /**
     * Zero means there is no stored record, so delete only closes the dialog; any other value goes
     * to deleteEemergencyContact as contact_id.
     */
    private int contact_id;
    /**
     * Choices for the relation picker in setRelation; the tapped list index reads straight from
     * this array.
     */
    private String[] relationgroup = {"Spouse", "Son", "Daughter", "Father", "Mother", "Brother", "Sister", "Uncle", "Aunt", "Cousin", "Employer", "Guardian"};

    private AddEmergencyContactDialog dialog;
    private Button save_btn, add_more_btn;
    private CircleImageView emergency_contact_image;
    private EditText emergency_contact_name;
    private EditText emergency_contact_number, emergency_contact_email, emergency_contact_address;
    private TextView emergency_contact_relation;
    private ViewGroup select_contact_layout, relation_icon;
    private ImageView select_relation_dropdown;
    private Activity activity;
    private ImageView delete_contact;
    private EmergencyContactFragment emergencyContactFragment;
    /**
     * Origin tag: exactly "EC_Adapter" switches the dialog to view-only mode with delete shown,
     * and any other value gives the editable form.
     */
    private String from;


    /**
     * Only stores the values. No view is touched until onCreate, because findViewById needs the
     * layout that onCreate sets.
     */
    public AddEmergencyContactDialog(Activity activity, String tempNameHolder, String tempNumberHolder, String email, String relation, String address, String imagePath, int contact_id, EmergencyContactFragment emergencyContactFragment, String from) {
        super(activity);
        this.activity = activity;
        this.contact_name = tempNameHolder;
        this.contact_number = tempNumberHolder;
        this.relation = relation;
        this.email = email;
        this.address = address;
        this.imagePath = imagePath;
        this.contact_id = contact_id;
        this.emergencyContactFragment = emergencyContactFragment;
        this.from = from;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_add_emergency_contact);
        init();
    }

    private void init() {

        dialog = this;
        // Cancelable, so back closes the dialog without saving or broadcasting anything.
        dialog.setCancelable(true);

        delete_contact = findViewById(R.id.delete_contact);
        emergency_contact_relation = findViewById(R.id.emergency_contact_relation);
        select_contact_layout = findViewById(R.id.select_contact_layout);
        select_relation_dropdown = findViewById(R.id.select_relation_dropdown);
        emergency_contact_name = findViewById(R.id.emergency_contact_name);
        emergency_contact_number = findViewById(R.id.emergency_contact_number);
        emergency_contact_email = findViewById(R.id.emergency_contact_email);
        emergency_contact_address = findViewById(R.id.emergency_contact_address);
        save_btn = findViewById(R.id.save_btn);
        add_more_btn = findViewById(R.id.add_more_btn);
        emergency_contact_image = findViewById(R.id.emergency_contact_image);


        // Pre filling data
        emergency_contact_name.setText(this.contact_name);
        emergency_contact_number.setText(this.contact_number);
        emergency_contact_email.setText(this.email);
        emergency_contact_relation.setText(this.relation);
        emergency_contact_address.setText(this.address);


        emergency_contact_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // String.matches tests the whole text, so this fires only when the field holds
                // exactly "0", for example when 0 is typed as the first digit. Clearing it calls
                // back here with an empty string, which does not match, so there is no loop.
                if (emergency_contact_number.getText().toString().matches("^0")) {
                    emergency_contact_number.setText("");
                    Toast.makeText(activity, activity.getString(R.string.enter_mobile_number_without_zero), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Now check from which layout this open => Adapter ( no need of edit ) / ignore !Adapter ( user enter new contact detail )
        if (from.equals("EC_Adapter")) {
            delete_contact.setVisibility(View.VISIBLE);
            emergency_contact_image.setEnabled(false);
            emergency_contact_relation.setEnabled(false);
            emergency_contact_relation.setClickable(false);
            emergency_contact_name.setEnabled(false);
            emergency_contact_number.setEnabled(false);
            emergency_contact_email.setEnabled(false);
            emergency_contact_address.setEnabled(false);

            // Disabled views do not deliver clicks, so in view-only mode the contact picker,
            // relation picker and image stay inert even though listeners are attached below.
            select_contact_layout.setEnabled(false);

            // INVISIBLE rather than GONE hides the buttons but keeps their space in the layout.
            save_btn.setVisibility(View.INVISIBLE);
            add_more_btn.setVisibility(View.INVISIBLE);
        } else {
            // New-contact mode hides deletion and shows both save buttons.
            delete_contact.setVisibility(View.INVISIBLE);
            save_btn.setVisibility(View.VISIBLE);
            add_more_btn.setVisibility(View.VISIBLE);
        }

        // A path naming an existing file is decoded directly; any other path is handed to
        // HelperClass.setImage. A null imagePath makes new File throw, and the catch swallows it,
        // leaving the image view as the layout set it.
        try {
            File imgFile = new File(imagePath);

            if (imgFile.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                emergency_contact_image.setImageBitmap(myBitmap);
            } else {
                HelperClass.setImage(imagePath, emergency_contact_image, activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Listeners are attached after the mode has been applied; onClick tells the views apart by
        // id.
        select_contact_layout.setOnClickListener(this);
        save_btn.setOnClickListener(this);
        add_more_btn.setOnClickListener(this);
        emergency_contact_relation.setOnClickListener(this);
        emergency_contact_image.setOnClickListener(this);
        delete_contact.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // Save and add-more share validateData; the flag only selects which broadcast follows a
        // valid save.
        if (v.getId() == save_btn.getId()) {
            validateData(false);
        } else if (v.getId() == add_more_btn.getId()) {
            validateData(true);
        } else if (v.getId() == emergency_contact_relation.getId()) {
            setRelation();
        } else if (v.getId() == select_contact_layout.getId()) {
            dismiss();
            Intent intent = new Intent(SELECT_EMERGENCY_CONTACT);
            activity.sendBroadcast(intent);
        } else if (v.getId() == emergency_contact_image.getId()) {
            // Only editable mode leaves for image selection. The typed values are stored in
            // EmergencyContactFragment's static fields first, so they stay reachable after this
            // dialog is dismissed.
            if (!from.equals("EC_Adapter")) {
                EmergencyContactFragment.current_ec_name = emergency_contact_name.getText().toString();
                EmergencyContactFragment.current_ec_number = emergency_contact_number.getText().toString();
                EmergencyContactFragment.current_ec_email = emergency_contact_email.getText().toString();
                EmergencyContactFragment.current_ec_relation = emergency_contact_relation.getText().toString();
                EmergencyContactFragment.current_ec_address = emergency_contact_address.getText().toString();

                dismiss();
                Intent intent = new Intent(SELECT_EMERGENCY_CONTACT_IMAGE);
                activity.sendBroadcast(intent);
            }
        } else if (v.getId() == delete_contact.getId()) {
            // With a nonzero id, a JSON body of user_id and contact_id goes to the fragment's
            // delete call with a "Bearer " token header. For example, id 7 sends {"user_id": ...,
            // "contact_id": 7}.
            if (this.contact_id != 0) {
                JsonObject jsonObject_userid_contactid = new JsonObject();
                jsonObject_userid_contactid.addProperty("user_id", HelperClass.getUserId(activity));
                jsonObject_userid_contactid.addProperty("contact_id", contact_id);

                dismiss();
                emergencyContactFragment.deleteEemergencyContact("Bearer " + HelperClass.getAuthToken(activity), jsonObject_userid_contactid);
            } else {
                dismiss();
            }
        }
    }

    /**
     * Checks the fields in a fixed order: name, number, email (first non-blank, then
     * HelperClass.emailValidator on the untrimmed text), relation, address. The first failing
     * field shakes for 500 ms and nothing is saved. For example, a full form whose email
     * emailValidator rejects shakes the email field and stops before relation is checked.
     */
    private void validateData(boolean addMoreContact) {
        if (emergency_contact_name.getText().toString().trim().isEmpty()) {
            YoYo.with(Techniques.Shake)
                    .duration(500)
                    .playOn(emergency_contact_name);
        } else if (emergency_contact_number.getText().toString().trim().isEmpty()) {
            YoYo.with(Techniques.Shake)
                    .duration(500)
                    .playOn(emergency_contact_number);
        } else if (emergency_contact_email.getText().toString().trim().isEmpty()) {
            YoYo.with(Techniques.Shake)
                    .duration(500)
                    .playOn(emergency_contact_email);
        } else if (!HelperClass.emailValidator(emergency_contact_email.getText().toString())) {
            YoYo.with(Techniques.Shake)
                    .duration(500)
                    .playOn(emergency_contact_email);
        } else if (emergency_contact_relation.getText().toString().trim().isEmpty()) {
            YoYo.with(Techniques.Shake)
                    .duration(500)
                    .playOn(emergency_contact_relation);
        } else if (emergency_contact_address.getText().toString().trim().isEmpty()) {
            YoYo.with(Techniques.Shake)
                    .duration(500)
                    .playOn(emergency_contact_address);
        } else {
            // The shared static list is cleared first, so after a save it holds exactly this one
            // contact. Only the name is trimmed; the other fields are stored as typed.
            EmergencyContactFragment.localEmergencyContact.clear();
            LocalEmergencyContactModel emergencyContactLocalModel = new LocalEmergencyContactModel();

            emergencyContactLocalModel.setName(emergency_contact_name.getText().toString().trim());
            emergencyContactLocalModel.setNumber(emergency_contact_number.getText().toString());
            emergencyContactLocalModel.setEmail(emergency_contact_email.getText().toString());
            emergencyContactLocalModel.setRelation(emergency_contact_relation.getText().toString());
            emergencyContactLocalModel.setAddress(emergency_contact_address.getText().toString());
            // The image path is the constructor value, not anything chosen inside this dialog.
            emergencyContactLocalModel.setImage_path(imagePath);
            EmergencyContactFragment.localEmergencyContact.add(emergencyContactLocalModel);

            if (!addMoreContact) {
                Intent intent = new Intent(EMERGENCY_CONTACT_ADDED);
                activity.sendBroadcast(intent);
            } else {
                Intent intent = new Intent(EMERGENCY_CONTACT_ADDED_AND_ADD_MORE);
                activity.sendBroadcast(intent);
            }

            dismiss();
        }
    }


    /**
     * Shows a list dialog over this one, where the tapped index picks from relationgroup; for
     * example, which = 2 sets "Daughter". Closing the list without a tap leaves the relation
     * unchanged.
     */
    private void setRelation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.select_relation_group));

        builder.setItems(relationgroup, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                emergency_contact_relation.setText(relationgroup[which]);
            }
        });
        builder.show();
    }
}
