/*
 * Shows one emergency contact in a dialog whose buttons and editable fields depend on the from
 * string passed in. A saved contact opens read-only with edit and delete, one returning from an
 * image pick opens for updating, and any other value opens a blank-capable form with save and
 * add-more. The constructor only stores values; onCreate inflates the layout, and init fills the
 * fields, sets visibility and wires the controls to onClick. Results leave the dialog either as
 * broadcasts on the activity, after data is placed in IceContactFragment statics, or as direct
 * update and delete calls on the passed fragment, and each such path dismisses the dialog.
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
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmetec.npf.R;
import com.talmetec.npf.classes.HelperClass;
import com.talmetec.npf.fragments.IceContactFragment;
import com.talmetec.npf.model.local_emergency_contact_model.LocalEmergencyContactModel;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.JsonObject;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Acts as its own click listener, so a single onClick dispatches every control by comparing view
 * ids.
 */
public class UpdateEmergencyContactDialog extends Dialog implements View.OnClickListener {
    private ImageView edit_contact, delete_contact, select_relation_dropdown;
    private EditText emergency_contact_name, emergency_contact_number, emergency_contact_email, emergency_contact_address;
    private TextView emergency_contact_relation;
    private Button save_btn, add_more_btn, update_btn;
    private ViewGroup select_contact_layout, relation_icon;
    /**
     * Options listed by setRelation; the chosen entry's text, not its index, is what ends up in
     * the relation field and in any saved or updated contact.
     */
    private String[] relationgroup = {"Spouse", "Son", "Daughter", "Father", "Mother", "Brother", "Sister", "Uncle", "Aunt", "Cousin", "Employer", "Guardian"};
    private Activity activity;
    /**
     * Set to this in init and used only there to make the dialog cancelable.
     */
    private UpdateEmergencyContactDialog dialog;
    /**
     * from picks the mode in init's switch ("EC_Adapter", "UpdatedImage", anything else) and is
     * checked again when the image is tapped.
     */
    private String from = "", imagePath;
    /**
     * A contact_id of 0 is treated by the delete branch as a contact with no saved record, so
     * nothing is sent.
     */
    private int contact_id;
    /**
     * Stays null unless updateContact finds a non-empty imagePath, and that null is then passed on
     * to the fragment's multipart update.
     */
    private MultipartBody.Part image_rb = null;
    private IceContactFragment iceContactFragment;
    private String contact_name, contact_number, relation, email, address;
    /**
     * Action strings for broadcasts sent through activity.sendBroadcast; receivers must register
     * these exact strings to react.
     */
    public static final String SELECT_EMERGENCY_CONTACT = "SELECT_EMERGENCY_CONTACT";
    public static final String SELECT_EMERGENCY_CONTACT_IMAGE = "SELECT_EMERGENCY_CONTACT_IMAGE";
    public static final String UPDATE_EMERGENCY_CONTACT_IMAGE = "UPDATE_EMERGENCY_CONTACT_IMAGE";
    private CircleImageView emergency_contact_image;
    public static final String EMERGENCY_CONTACT_ADDED = "EMERGENCY_CONTACT_ADDED";
    public static final String EMERGENCY_CONTACT_ADDED_AND_ADD_MORE = "EMERGENCY_CONTACT_ADDED_AND_ADD_MORE";

    //Log Cat
    private String TAG = "UpdateEmergencyContactDialogTj";

    /**
     * Only stores the arguments, because no views exist until onCreate inflates the layout.
     */
    public UpdateEmergencyContactDialog(Activity context, String tempNameHolder, String tempNumberHolder,
                                        String email, String relation, String address, String imagePath,
                                        int contact_id, IceContactFragment iceContactFragment,
                                        String from) {
        super(context);
        this.activity = context;
        this.contact_name = tempNameHolder;
        this.contact_number = tempNumberHolder;
        this.relation = relation;
        this.email = email;
        this.address = address;
        this.imagePath = imagePath;
        this.contact_id = contact_id;
        this.iceContactFragment = iceContactFragment;
        this.from = from;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView has to come before init, since findViewById finds nothing until the
        // layout is inflated.
        setContentView(R.layout.dialog_update_emergency_contact);
        init();
    }

    private void init() {
        dialog = this;
        dialog.setCancelable(true);
        edit_contact = findViewById(R.id.edit_contact);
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
        update_btn = findViewById(R.id.update_btn);
        emergency_contact_image = findViewById(R.id.emergency_contact_image);

        emergency_contact_name.setText(contact_name);
        // Puts the cursor after the prefilled name so typing appends to it.
        emergency_contact_name.setSelection(emergency_contact_name.length());
        emergency_contact_number.setText(contact_number);
        emergency_contact_email.setText(email);
        emergency_contact_relation.setText(relation);
        emergency_contact_address.setText(address);

        emergency_contact_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // String.matches must fit the whole text, so this fires only when the field holds
                // exactly "0", such as a zero typed into an empty field; clearing it re-enters
                // this listener with empty text, which does not match, so it stops there.
                if (emergency_contact_number.getText().toString().matches("^0")) {
                    emergency_contact_number.setText("");
                    Toast.makeText(activity, activity.getString(R.string.enter_mobile_number_without_zero), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Chooses which buttons show and whether fields can be edited, based on where the dialog
        // was opened from.
        switch (from) {
            // Saved contact opened for viewing: every input is disabled and the picker row is
            // removed, leaving edit and delete as the ways forward.
            case "EC_Adapter":
                delete_contact.setVisibility(View.VISIBLE);
                save_btn.setVisibility(View.GONE);
                add_more_btn.setVisibility(View.GONE);
                update_btn.setVisibility(View.INVISIBLE);
                edit_contact.setVisibility(View.VISIBLE);
                select_contact_layout.setVisibility(View.GONE);
                emergency_contact_image.setEnabled(false);
                emergency_contact_relation.setEnabled(false);
                emergency_contact_relation.setClickable(false);
                emergency_contact_name.setEnabled(false);
                emergency_contact_number.setEnabled(false);
                emergency_contact_email.setEnabled(false);
                emergency_contact_address.setEnabled(false);
                break;

            // Saved contact reopened after a new image was chosen: the update button is shown and
            // save and add-more are removed, so changes go to the server rather than the local
            // list.
            case "UpdatedImage":
                delete_contact.setVisibility(View.VISIBLE);
                update_btn.setVisibility(View.VISIBLE);
                edit_contact.setVisibility(View.VISIBLE);
                select_contact_layout.setVisibility(View.INVISIBLE);
                select_contact_layout.setClickable(false);
                save_btn.setVisibility(View.GONE);
                add_more_btn.setVisibility(View.GONE);
                edit_contact.performClick();
                break;

            // New contact: save and add-more are shown, while delete, edit and update are hidden
            // because there is no saved record yet.
            default:
                delete_contact.setVisibility(View.INVISIBLE);
                save_btn.setVisibility(View.VISIBLE);
                add_more_btn.setVisibility(View.VISIBLE);
                edit_contact.setVisibility(View.INVISIBLE);
                update_btn.setVisibility(View.INVISIBLE);
                break;
        }

        // A path to an existing local file is decoded and shown directly; any other value goes to
        // HelperClass.setImage at 120 by 120. A null imagePath makes the File constructor throw,
        // which the catch absorbs and leaves the layout's default image.
        try {
            File imgFile = new File(imagePath);
            if (imgFile.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                emergency_contact_image.setImageBitmap(myBitmap);
            } else {
                HelperClass.setImage(imagePath, emergency_contact_image, activity, 120, 120);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        select_contact_layout.setOnClickListener(this);
        save_btn.setOnClickListener(this);
        add_more_btn.setOnClickListener(this);
        emergency_contact_relation.setOnClickListener(this);
        emergency_contact_image.setOnClickListener(this);
        delete_contact.setOnClickListener(this);
        edit_contact.setOnClickListener(this);
        update_btn.setOnClickListener(this);
        // The dropdown arrow starts unclickable; the relation is picked by tapping the text view,
        // and setUpdateButton makes the arrow clickable in edit mode.
        select_relation_dropdown.setClickable(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == save_btn.getId()) {
            validateData(false);
        } else if (id == add_more_btn.getId()) {
            validateData(true);
        } else if (id == edit_contact.getId()) {
            setUpdateButton();
        } else if (id == update_btn.getId()) {
            updateContact();
        } else if (id == emergency_contact_relation.getId()) {
            setRelation();
        } else if (id == select_contact_layout.getId()) {
            // The dialog closes before the broadcast, leaving the picking flow to whoever receives
            // SELECT_EMERGENCY_CONTACT.
            dismiss();
            Intent intent = new Intent(SELECT_EMERGENCY_CONTACT);
            activity.sendBroadcast(intent);
        } else if (id == emergency_contact_image.getId()) {
            // Field values are copied into IceContactFragment statics because this dialog is
            // dismissed before the broadcast goes out. Only the saved-contact paths also record
            // contact_id, so the receiver can tell an update from a new contact.
            if (!from.equals("EC_Adapter") && !from.equals("UpdatedImage")) {
                IceContactFragment.current_ec_name = emergency_contact_name.getText().toString();
                IceContactFragment.current_ec_number = emergency_contact_number.getText().toString();
                IceContactFragment.current_ec_email = emergency_contact_email.getText().toString();
                IceContactFragment.current_ec_relation = emergency_contact_relation.getText().toString();
                IceContactFragment.current_ec_address = emergency_contact_address.getText().toString();

                dismiss();
                Intent intent = new Intent(SELECT_EMERGENCY_CONTACT_IMAGE);
                activity.sendBroadcast(intent);
            } else {
                IceContactFragment.contac_id = contact_id;
                IceContactFragment.current_ec_name = emergency_contact_name.getText().toString();
                IceContactFragment.current_ec_number = emergency_contact_number.getText().toString();
                IceContactFragment.current_ec_email = emergency_contact_email.getText().toString();
                IceContactFragment.current_ec_relation = emergency_contact_relation.getText().toString();
                IceContactFragment.current_ec_address = emergency_contact_address.getText().toString();

                dismiss();
                Intent intent = new Intent(UPDATE_EMERGENCY_CONTACT_IMAGE);
                activity.sendBroadcast(intent);
            }
        } else if (id == delete_contact.getId()) {
            // Only a nonzero contact_id gets a server delete, with a body holding user_id and
            // contact_id; a zero id just closes the dialog.
            if (contact_id != 0) {
                JsonObject jsonObject_userid_contactid = new JsonObject();
                jsonObject_userid_contactid.addProperty("user_id", HelperClass.getUserId(activity));
                jsonObject_userid_contactid.addProperty("contact_id", contact_id);
                dismiss();
                // The token is sent with a "Bearer " prefix, the same form updateContact uses for
                // both of its calls.
                iceContactFragment.deleteEemergencyContact("Bearer " + HelperClass.getAuthToken(activity), jsonObject_userid_contactid);
            } else {
                dismiss();
            }
        }
    }

    /**
     * addMoreContact only decides which broadcast is sent; both paths store the contact the same
     * way and dismiss.
     */
    private void validateData(boolean addMoreContact) {
        // Fields are checked in order and only the first failing one shakes for 500 ms; nothing is
        // stored and the dialog stays open until the user taps again. Email is checked for
        // emptiness and then for format through HelperClass.emailValidator.
        if (emergency_contact_name.getText().toString().trim().isEmpty()) {
            YoYo.with(Techniques.Shake).duration(500).playOn(emergency_contact_name);
        } else if (emergency_contact_number.getText().toString().trim().isEmpty()) {
            YoYo.with(Techniques.Shake).duration(500).playOn(emergency_contact_number);
        } else if (emergency_contact_email.getText().toString().trim().isEmpty()) {
            YoYo.with(Techniques.Shake).duration(500).playOn(emergency_contact_email);
        } else if (!HelperClass.emailValidator(emergency_contact_email.getText().toString())) {
            YoYo.with(Techniques.Shake).duration(500).playOn(emergency_contact_email);
        } else if (emergency_contact_relation.getText().toString().trim().isEmpty()) {
            YoYo.with(Techniques.Shake).duration(500).playOn(emergency_contact_relation);
        } else if (emergency_contact_address.getText().toString().trim().isEmpty()) {
            YoYo.with(Techniques.Shake).duration(500).playOn(emergency_contact_address);
        } else {
            // Clearing first means the static list holds exactly one entry, the contact just
            // entered, when the broadcast is received.
            IceContactFragment.localEmergencyContact.clear();

            LocalEmergencyContactModel current = new LocalEmergencyContactModel();
            // Only the name is trimmed; number, email, relation and address are stored as typed,
            // including surrounding spaces.
            current.setName(emergency_contact_name.getText().toString().trim());
            current.setNumber(emergency_contact_number.getText().toString());
            current.setEmail(emergency_contact_email.getText().toString());
            current.setRelation(emergency_contact_relation.getText().toString());
            current.setAddress(emergency_contact_address.getText().toString());
            // imagePath is stored as received, whether it names a local file or something
            // HelperClass.setImage loaded.
            current.setImage_path(imagePath);

            IceContactFragment.localEmergencyContact.add(current);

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
     * Sends the edited fields through iceContactFragment, choosing between a multipart form and
     * plain strings depending on the image path, then closes the dialog.
     */
    private void updateContact() {
        if (!imagePath.isEmpty()) {
            File finalFile = new File(imagePath);
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), finalFile);
            image_rb = MultipartBody.Part.createFormData("contact_pic", finalFile.getName(), requestBody);
        }

        // Debug logging of the values about to be sent, under this class's tag.
        Log.d(TAG, String.valueOf(contact_id));
        Log.d(TAG, emergency_contact_name.getText().toString());
        Log.d(TAG, emergency_contact_number.getText().toString());
        Log.d(TAG, emergency_contact_address.getText().toString());
        Log.d(TAG, emergency_contact_email.getText().toString());
        Log.d(TAG, emergency_contact_relation.getText().toString());

        // When HelperClass.isValidUrl rejects imagePath, each field is wrapped as a text/plain
        // part and sent along with image_rb; when it accepts it, the string overload is used and
        // no image is uploaded.
        if (!HelperClass.isValidUrl(imagePath)) {
            RequestBody contactid_rb = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(contact_id));
            RequestBody name_rb = RequestBody.create(MediaType.parse("text/plain"), emergency_contact_name.getText().toString());
            RequestBody number_rb = RequestBody.create(MediaType.parse("text/plain"), emergency_contact_number.getText().toString());
            RequestBody address_rb = RequestBody.create(MediaType.parse("text/plain"), emergency_contact_address.getText().toString());
            RequestBody email_rb = RequestBody.create(MediaType.parse("text/plain"), emergency_contact_email.getText().toString());
            RequestBody relation_rb = RequestBody.create(MediaType.parse("text/plain"), emergency_contact_relation.getText().toString());

            iceContactFragment.updateEmergencyContact("Bearer " + HelperClass.getAuthToken(activity),
                    contactid_rb, name_rb, number_rb, address_rb, email_rb, relation_rb, image_rb);
        } else {
            iceContactFragment.updateEmergencyContact("Bearer " + HelperClass.getAuthToken(activity),
                    String.valueOf(contact_id),
                    emergency_contact_name.getText().toString(),
                    emergency_contact_number.getText().toString(),
                    emergency_contact_address.getText().toString(),
                    emergency_contact_email.getText().toString(),
                    emergency_contact_relation.getText().toString());
        }
        // Dismisses right after handing off the request, so any result or error is left to the
        // fragment.
        dismiss();
    }

    /**
     * Switches the read-only view into edit mode by enabling the inputs and showing update;
     * add-more is left as it was, and the contact picker row stays hidden so the edited record
     * can't be swapped for another contact.
     */
    private void setUpdateButton() {
        update_btn.setVisibility(View.VISIBLE);
        save_btn.setVisibility(View.GONE);
        select_relation_dropdown.setClickable(true);
        emergency_contact_name.setEnabled(true);
        emergency_contact_number.setEnabled(true);
        emergency_contact_email.setEnabled(true);
        emergency_contact_address.setEnabled(true);
        select_contact_layout.setVisibility(View.INVISIBLE);
        emergency_contact_relation.setEnabled(true);
        emergency_contact_relation.setClickable(true);
        emergency_contact_image.setEnabled(true);
    }

    /**
     * Shows the relation list in a plain AlertDialog on top of this one; nothing changes if the
     * user closes it without choosing.
     */
    private void setRelation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.select_relation_group));
        builder.setItems(relationgroup, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row's index into relationgroup, so tapping the fifth row
                // gives which = 4 and the field shows "Mother".
                emergency_contact_relation.setText(relationgroup[which]);
            }
        });
        builder.show();
    }
}
