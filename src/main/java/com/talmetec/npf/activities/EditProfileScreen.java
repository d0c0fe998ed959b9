/*
 * Displays a read-only summary of the signed-in user's profile; every value is read from
 * HelperClass's stored data when the screen is created. Tapping edit opens EditPersonalDetails and
 * finishes this screen, and back from there starts a new EditProfileScreen. The two screens
 * therefore swap instead of stacking, and this one reads the stored values again each time it
 * comes back.
 */
package com.talmetec.npf.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmetec.npf.R;
import com.talmetec.npf.classes.AppBaseActivity;
import com.talmetec.npf.classes.HelperClass;

public class EditProfileScreen extends AppBaseActivity implements View.OnClickListener {
    private Activity activity;
    private TextView address, user_email, user_name, hospital_name, blood_group, user_number, birth_date_txt, gender, nhis_no, vital_info, allergies, medicine;
    private ImageView back_icon, user_image;
    private ViewGroup user_image_layout, edit_profile;
    private String TAG = "EditProfileScreen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile_screen);
        init();
    }

    private void init() {
        activity = this;
        user_image = findViewById(R.id.user_image);
        user_name = findViewById(R.id.user_name);
        user_number = findViewById(R.id.user_number);
        user_email = findViewById(R.id.user_email);
        birth_date_txt = findViewById(R.id.birth_date_txt);
        gender = findViewById(R.id.gender);
        address = findViewById(R.id.address);
        blood_group = findViewById(R.id.blood_group);
        hospital_name = findViewById(R.id.hospital_name);
        nhis_no = findViewById(R.id.nhis_no);
        allergies = findViewById(R.id.allergies);
        vital_info = findViewById(R.id.vital_info);
        medicine = findViewById(R.id.medicine);
        back_icon = findViewById(R.id.back_icon);
        edit_profile = findViewById(R.id.edit_profile);

        // Name and surname are joined by one space.
        user_name.setText(HelperClass.getName(activity) + " " + HelperClass.getSurname(activity));
        user_number.setText(HelperClass.getMobileNumber(activity));
        user_email.setText(HelperClass.getEmail(activity));
        Log.d(TAG, "init: " + HelperClass.getUserImage(activity));
        // Passes the stored user image to the avatar view, with 150 and 150 given as the size
        // arguments.
        HelperClass.setImage(HelperClass.getUserImage(activity), user_image, activity, 150, 150);
        birth_date_txt.setText(HelperClass.getBirthDate(activity));
        address.setText(HelperClass.getAddress(activity));
        hospital_name.setText(HelperClass.getHospitalName(activity));
        blood_group.setText(HelperClass.getBloodGroup(activity));
        nhis_no.setText(HelperClass.getNHISNumber(activity));
        vital_info.setText(HelperClass.getVitalInfo(activity));
        allergies.setText(HelperClass.getImportantAllergies(activity));
        medicine.setText(HelperClass.getImportantMedicines(activity));
        // Stored gender codes map 1 to other, 2 to male and 3 to female; any other value leaves
        // the gender view with its layout text.
        if (HelperClass.getGender(activity) == 1) {
            gender.setText(getString(R.string.other));
        } else if (HelperClass.getGender(activity) == 2) {
            gender.setText(getString(R.string.male));
        } else if (HelperClass.getGender(activity) == 3) {
            gender.setText(getString(R.string.female));
        }
        back_icon.setOnClickListener(this);
        edit_profile.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == edit_profile.getId()) {
            // Calling finish() after starting the editor takes this screen off the stack; the
            // editor's back handler creates it again, so the values are read from storage once
            // more.
            startActivity(new Intent(activity, EditPersonalDetails.class));
            finish();
        } else if (id == back_icon.getId()) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Returns to the screen below this one in the stack.
        super.onBackPressed();
        finish();
    }
}
