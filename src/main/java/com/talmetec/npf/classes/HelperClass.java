/*
 * Gathers static helpers shared by the screens. Most of them read and write one private
 * SharedPreferences file, named by Constants.PREFRENCES, through small typed wrappers. Their
 * getters fall back to an empty string, 0 or false, so an unset value looks the same as a stored
 * default. Broadcast pushes are stored with a new flag, which the broadcast dialogs clear when
 * dismissed, and emergencyLogOut wipes the whole file. The rest builds dialogs, a single shared
 * loader and Picasso image requests, and covers input and device checks, date conversion and
 * intents to outside apps.
 */
package com.talmetec.npf.classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.talmetec.npf.R;
import com.talmetec.npf.activities.UserSignUpScreen;
import com.talmetec.npf.adapters.BroadcastImagesAdapter;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class HelperClass {

    /**
     * The one loader dialog on screen, shared across all activities; showLoader replaces it and
     * hideLoader clears it.
     */
    private static Dialog loader;

    /**
     * Lower-case extensions, compared with the part of a path after its last dot.
     */
    private static final String[] VIDEO_EXTENSIONS = {"mp4", "3gp", "mkv", "webm", "mov", "m4v", "avi"};

    /* Label, key pairs of the vehicle broadcast text, as the notification screens show it */
    private static final String[] VEHICLE_FIELDS = {"Message", "message", "Name", "name", "Nick name", "nick_name",
            "Vehicle color", "vehicle_color", "Country of residence", "country_of_residence",
            "Registration number", "registration_number", "Reason of change color", "reason_change_color",
            "Vehicle model", "vehicle_model", "Chassis number", "chassis_number", "Description", "description",
            "Engine changed", "engine_changed", "Reason engine change", "engine_reason_change",
            "Engine number", "engine_number", "Email", "email", "Alternate email", "alt_email",
            "Vehicle color changed", "vehicle_color_changed", "State of residence", "state_of_residence",
            "Address", "address", "Stolen description", "stolen_description", "Vehicle type", "vehicle_type",
            "Brand name", "brand_name", "Residence address", "residence_address", "Office address", "office_address",
            "Old registration number", "old_registration_number", "Year of manufacturer", "year_of_manufacturer",
            "Registration number changed", "registration_number_changed", "Mobile number", "mobile_number",
            "Owner type", "owner_type"};

    /**
     * Each call looks the file up again through the context. Every helper below writes with apply,
     * which updates memory at once and saves to disk in the background.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(Constants.PREFRENCES, Context.MODE_PRIVATE);
    }

    /**
     * Each write is its own edit, so values set through separate setters are saved one by one.
     */
    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    private static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    private static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    private static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * false for any key never written, which is how the broadcast and access flags start.
     */
    private static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    /* Session values */
    public static void setUserId(int userId, Context context) { putInt(context, "user_id", userId); }
    /**
     * Returns 0 when no user id has been saved, as after emergencyLogOut.
     */
    public static int getUserId(Context context) { return getInt(context, "user_id"); }

    public static void setUserIdUserTable(int userId, Context context) { putInt(context, "user_id_user_table", userId); }
    public static int getUserIdUserTable(Context context) { return getInt(context, "user_id_user_table"); }

    public static void setUserType(int userType, Context context) { putInt(context, "user_type", userType); }
    public static int getUserType(Context context) { return getInt(context, "user_type"); }

    public static void setRegistered(int registered, Context context) { putInt(context, "registered", registered); }
    public static int getRegistered(Context context) { return getInt(context, "registered"); }

    public static void setVehicleRegistered(String vehicleRegistered, Context context) { putString(context, "vehicle_registered", vehicleRegistered); }
    /**
     * Stored as text, unlike the int flags next to it; unset reads as an empty string.
     */
    public static String getVehicleRegistered(Context context) { return getString(context, "vehicle_registered"); }

    public static void setVoiceUploaded(int uploaded, Context context) { putInt(context, "voice_uploaded", uploaded); }
    public static int getVoiceUploaded(Context context) { return getInt(context, "voice_uploaded"); }

    public static void setIdProofUploaded(int uploaded, Context context) { putInt(context, "id_proof_uploaded", uploaded); }
    public static int getIdProofUploaded(Context context) { return getInt(context, "id_proof_uploaded"); }

    public static void setAccessDenied(boolean denied, Context context) { putBoolean(context, "access_denied", denied); }
    /**
     * Stays true after emergencyLogOut, since that method writes it after clearing the file.
     */
    public static boolean getAccessDenied(Context context) { return getBoolean(context, "access_denied"); }

    public static void setAuthToken(String token, Context context) { putString(context, "auth_token", token); }
    public static String getAuthToken(Context context) { return getString(context, "auth_token"); }

    public static void setToken(String token, Context context) { putString(context, "device_token", token); }
    /**
     * Kept under device_token, separate from the auth token above.
     */
    public static String getToken(Context context) { return getString(context, "device_token"); }

    /* Profile */
    public static void setName(String name, Context context) { putString(context, "name", name); }
    public static String getName(Context context) { return getString(context, "name"); }

    public static void setSurname(String surname, Context context) { putString(context, "surname", surname); }
    public static String getSurname(Context context) { return getString(context, "surname"); }

    public static void setEmail(String email, Context context) { putString(context, "email", email); }
    public static String getEmail(Context context) { return getString(context, "email"); }

    public static void setUserImage(String image, Context context) { putString(context, "user_image", image); }
    public static String getUserImage(Context context) { return getString(context, "user_image"); }

    public static void setCountryCode(String code, Context context) { putString(context, "country_code", code); }
    public static String getCountryCode(Context context) { return getString(context, "country_code"); }

    public static void setCountryISOCode(String code, Context context) { putString(context, "country_iso_code", code); }
    public static String getCountryISOCode(Context context) { return getString(context, "country_iso_code"); }

    public static void setDialCountryCode(String code, Context context) { putString(context, "country_dial_code", code); }
    public static String getCountryDialCode(Context context) { return getString(context, "country_dial_code"); }

    public static void setMobileNumber(String number, Context context) { putString(context, "mobile_number", number); }
    public static String getMobileNumber(Context context) { return getString(context, "mobile_number"); }

    public static void setBirthDate(String date, Context context) { putString(context, "birth_date", date); }
    public static String getBirthDate(Context context) { return getString(context, "birth_date"); }

    public static void setAddress(String address, Context context) { putString(context, "address", address); }
    public static String getAddress(Context context) { return getString(context, "address"); }

    public static void setState(String state, Context context) { putString(context, "state", state); }
    public static String getState(Context context) { return getString(context, "state"); }

    public static void setOccupation(String occupation, Context context) { putString(context, "occupation", occupation); }
    public static String getOccupation(Context context) { return getString(context, "occupation"); }

    public static void setOfficeAddress(String address, Context context) { putString(context, "office_address", address); }
    public static String getOfficeAddress(Context context) { return getString(context, "office_address"); }

    public static void setCurrentLocation(String location, Context context) { putString(context, "current_location", location); }
    public static String getCurrentLocation(Context context) { return getString(context, "current_location"); }

    public static void setGender(int gender, Context context) { putInt(context, "gender", gender); }
    public static int getGender(Context context) { return getInt(context, "gender"); }

    public static void setLatitude(String latitude, Context context) { putString(context, "latitude", latitude); }
    public static String getLatitude(Context context) { return getString(context, "latitude"); }

    public static void setLongitude(String longitude, Context context) { putString(context, "longitude", longitude); }
    public static String getLongitude(Context context) { return getString(context, "longitude"); }

    public static void setHospitalName(String name, Context context) { putString(context, "hospital_name", name); }
    public static String getHospitalName(Context context) { return getString(context, "hospital_name"); }

    public static void setBloodGroup(String group, Context context) { putString(context, "blood_group", group); }
    public static String getBloodGroup(Context context) { return getString(context, "blood_group"); }

    public static void setNHISNumber(String number, Context context) { putString(context, "nhis_number", number); }
    public static String getNHISNumber(Context context) { return getString(context, "nhis_number"); }

    public static void setImportantAllergies(String allergies, Context context) { putString(context, "allergies", allergies); }
    public static String getImportantAllergies(Context context) { return getString(context, "allergies"); }

    public static void setImportantMedicines(String medicines, Context context) { putString(context, "medicines", medicines); }
    public static String getImportantMedicines(Context context) { return getString(context, "medicines"); }

    public static void setVitalInfo(String info, Context context) { putString(context, "vital_info", info); }
    public static String getVitalInfo(Context context) { return getString(context, "vital_info"); }

    public static void setPoliceId(String policeId, Context context) { putString(context, "police_id", policeId); }

    public static void setOfficerRank(String rank, Context context) { putString(context, "officer_rank", rank); }

    public static void setOfficerDepartment(String department, Context context) { putString(context, "officer_department", department); }

    public static void setOfficerStation(String station, Context context) { putString(context, "officer_station", station); }

    /* Device position */
    public static void setCurrentLatitude(String latitude, Context context) { putString(context, "current_latitude", latitude); }
    public static String getCurrentLatitude(Context context) { return getString(context, "current_latitude"); }

    public static void setCurrentLongitude(String longitude, Context context) { putString(context, "current_longitude", longitude); }
    public static String getCurrentLongitude(Context context) { return getString(context, "current_longitude"); }

    public static void setCurrentAddress(String address, Context context) { putString(context, "current_address", address); }
    public static String getCurrentAddress(Context context) { return getString(context, "current_address"); }

    public static void setCurrentState(String state, Context context) { putString(context, "current_state", state); }
    public static String getCurrentState(Context context) { return getString(context, "current_state"); }

    public static void setCurrentCountry(String country, Context context) { putString(context, "current_country", country); }
    public static String getCurrentCountry(Context context) { return getString(context, "current_country"); }

    /* Alert, configuration */
    public static void setCurrentAlterId(int alertId, Context context) { putInt(context, "current_alert_id", alertId); }
    /**
     * Reads the value written by setCurrentAlterId, under the same key.
     */
    public static int getCurrentAlertId(Context context) { return getInt(context, "current_alert_id"); }

    public static void setUniqueCode(String code, Context context) { putString(context, "unique_code", code); }
    public static String getUniqueCode(Context context) { return getString(context, "unique_code"); }

    public static void setshareMediaStatus(int status, Context context) { putInt(context, Constants.SHARE_MEDIA_STATUS, status); }
    public static int getshareMediaStatus(Context context) { return getInt(context, Constants.SHARE_MEDIA_STATUS); }

    /* Comma-separated, as HelplineNumbersAdapter splits it */
    public static void setHelplineNumbers(String numbers, Context context) { putString(context, "helpline_numbers", numbers); }
    public static String getHelplineNumbers(Context context) { return getString(context, "helpline_numbers"); }

    public static void setRemindForUpdateAppOn(String date, Context context) { putString(context, "remind_update_app_on", date); }

    /* Broadcasts, stored by MyFirebaseMessagingServices when the push arrives */
    public static void setBroadcastMessage(String message, String media, Context context) {
        // Message, media and the new flag go in one edit, so they are saved together; media is a
        // comma-separated list that showBroadcastDialog splits.
        prefs(context).edit().putString("broadcast_message", message).putString("broadcast_media", media)
                .putBoolean("new_broadcast", true).apply();
    }

    /**
     * True from the next setBroadcastMessage until the dismiss button of the plain broadcast
     * dialog is pressed.
     */
    public static boolean IsNewBroadcastMessageAvailable(Context context) { return getBoolean(context, "new_broadcast"); }

    public static void setVehicleBroadcastMessage(String message, Context context) {
        // Stores the raw JSON text that showVehicleBroadcastMessage parses later.
        prefs(context).edit().putString("vehicle_broadcast_message", message).putBoolean("new_vehicle_broadcast", true).apply();
    }

    public static boolean IsNewVehicleBroadcastMessageAvailable(Context context) { return getBoolean(context, "new_vehicle_broadcast"); }

    public static void visitBroadcastImage(boolean visited, Context context) { putBoolean(context, "visited_broadcast_image", visited); }
    public static boolean isVisitedBroadcastImage(Context context) { return getBoolean(context, "visited_broadcast_image"); }

    /**
     * Shows the plain broadcast, with a show-later button alongside dismiss.
     */
    public static void showBroadcastMessage(Activity activity) {
        // Uses the stored text and media as they are; an empty media value hides the image strip.
        showBroadcastDialog(activity, R.layout.dialog_broadcast_message, getString(activity, "broadcast_message"),
                getString(activity, "broadcast_media"), false);
    }

    public static void showVehicleBroadcastMessage(Activity activity) {
        // Defaults used when parsing fails: no images and no message text, so the dialog keeps the
        // layout's own text.
        String images = "";
        CharSequence text = null;
        JSONObject data = new JSONObject();
        try {
            // An empty or malformed stored value leaves data as an empty object, so every lookup
            // below throws and both defaults stay.
            data = new JSONObject(getString(activity, "vehicle_broadcast_message"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // All three image keys must be present; if any is missing, images stays empty and no
            // strip is shown.
            images = data.getString("image_one") + "," + data.getString("image_two") + "," + data.getString("image_three");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            StringBuilder html = new StringBuilder();
            // VEHICLE_FIELDS alternates label and JSON key, so the loop steps by two: index i is
            // the label and i + 1 its key. For example, i = 0 reads key message and writes
            // Message: before its value.
            for (int i = 0; i < VEHICLE_FIELDS.length; i += 2) {
                // A missing key throws and drops the whole text, not just that line.
                String value = data.getString(VEHICLE_FIELDS[i + 1]);
                // Only the name row also takes the surname.
                if (VEHICLE_FIELDS[i + 1].equals("name")) {
                    // sur_name is appended straight after name with no separator, so A and B give
                    // AB.
                    value += data.getString("sur_name");
                }
                // A break goes before every line except the first, so the text has no leading or
                // trailing break.
                html.append(i > 0 ? "<br />" : "").append("<font><b>").append(VEHICLE_FIELDS[i]).append(": </b></font>").append(value);
            }
            // Html.fromHtml turns the bold labels and breaks into styled text for the dialog's
            // message view.
            text = Html.fromHtml(html.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Passes vehicle as true, so this dialog has no show-later button and its dismiss clears
        // the vehicle flag.
        showBroadcastDialog(activity, R.layout.dialog_vehicle_broadcast_message, text, images, true);
    }

    /* Dismiss clears the new-broadcast flag; show later keeps it for the next visit of home */
    private static void showBroadcastDialog(final Activity activity, int layout, CharSequence text, String media, final boolean vehicle) {
        // A new dialog per call; nothing keeps a reference to it outside its click handlers.
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(layout);
        // Slides in from the bottom, through the window animation style.
        dialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimation_slide_bottom;
        // Transparent window background, so only the layout's own shapes show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so back and outside taps leave it open; only the buttons close it.
        dialog.setCancelable(false);
        TextView message = dialog.findViewById(R.id.message);
        View show_later = dialog.findViewById(R.id.show_later);
        View imagesLayout = dialog.findViewById(R.id.imagesLayout);
        RecyclerView recyclerImages = dialog.findViewById(R.id.recyclerImages);

        // For the vehicle path media is never null, since images starts as an empty string. An
        // unset plain broadcast media also reads as empty, so in both cases an empty value hides
        // the strip.
        if (!media.isEmpty()) {
            imagesLayout.setVisibility(View.VISIBLE);
            // A horizontal strip where PagerSnapHelper stops each fling on a single image, so two
            // comma-separated entries make two pages.
            recyclerImages.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            recyclerImages.setNestedScrollingEnabled(false);
            new PagerSnapHelper().attachToRecyclerView(recyclerImages);
            // Each comma-separated entry becomes one page; the adapter gets the split array as is.
            recyclerImages.setAdapter(new BroadcastImagesAdapter(activity, media.split(",")));
        } else {
            imagesLayout.setVisibility(View.GONE);
        }
        // A null text leaves the layout's own message text in place.
        if (text != null) {
            message.setText(text);
        }
        dialog.findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the flag of this dialog's kind, so a pending plain broadcast
                // survives dismissing a vehicle one, and the other way round.
                putBoolean(activity, vehicle ? "new_vehicle_broadcast" : "new_broadcast", false);
                dialog.dismiss();
            }
        });
        if (vehicle) {
            // The divider is hidden along with the button.
            show_later.setVisibility(View.GONE);
            dialog.findViewById(R.id.divider).setVisibility(View.GONE);
        } else {
            show_later.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }

    /* Session end on an unknown token */
    public static void emergencyLogOut(Activity activity) {
        // Everything in the file goes, tokens and profile included; access_denied is written in a
        // later edit, so the clear does not remove it.
        prefs(activity).edit().clear().apply();
        setAccessDenied(true, activity);
        Intent intent = new Intent(activity, UserSignUpScreen.class);
        // NEW_TASK with CLEAR_TASK drops every activity of the task, so back cannot return to a
        // signed-in screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /* UI */
    public static void showLoader(Activity activity) {
        // Dismisses any loader still showing first, so at most one is tracked and none is left
        // without a reference.
        hideLoader();
        loader = new Dialog(activity);
        loader.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A bare ProgressBar on a transparent, untitled window shows as a floating spinner.
        loader.setContentView(new ProgressBar(activity));
        loader.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back cannot close it; only hideLoader does.
        loader.setCancelable(false);
        loader.show();
    }

    public static void hideLoader() {
        if (loader != null && loader.isShowing()) {
            loader.dismiss();
        }
        // Nulled even when it was not showing, so a later hide does nothing.
        loader = null;
    }

    /**
     * The snackbar finds its parent from view.
     */
    public static void snackbar(Activity activity, View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    public static void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void hideKeyboard(Activity activity) {
        // With no focused view, a fresh View stands in so that the call below has an object to
        // take a window token from.
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSimpleAlertDialog(Activity activity, String message) {
        // Cancelable by default.
        showSimpleAlertDialog(activity, message, true);
    }

    /**
     * With cancelable false, only OK closes the dialog.
     */
    public static void showSimpleAlertDialog(Activity activity, String message, boolean cancelable) {
        // A message-only dialog whose OK just dismisses it.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /* The reply's message; its OK closes the screen */
    public static void showAlertAndFinish(final Activity activity, String message) {
        // Not cancelable, so the screen can close only through OK.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    // Finishing after dismiss leaves the screen once the message has been read.
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        activity.finish();
                    }
                })
                .show();
    }

    public static void remindToGiveLocationPermission(final Activity activity, String message) {
        // Cancelable; closing it without the button leaves settings unopened.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(activity.getString(R.string.open_settings), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Opens the system page of this app's details, where the user can grant
                        // the location permission by hand.
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                })
                .show();
    }

    /* Images: a url with a scheme loads as is, anything else as a local file */
    public static void setImage(String url, ImageView imageView, Activity activity) {
        load(url, 0, activity).into(imageView);
    }

    /**
     * Resizes to width by height pixels and center-crops, so the image fills the view without
     * distortion.
     */
    public static void setImage(String url, ImageView imageView, Activity activity, int width, int height) {
        load(url, 0, activity).resize(width, height).centerCrop().into(imageView);
    }

    /**
     * The placeholder resource shows while loading, on error, and in place of an empty url.
     */
    public static void setImage(String url, ImageView imageView, int placeholder, Activity activity) {
        load(url, placeholder, activity).into(imageView);
    }

    /**
     * Picks the source. An empty or null url loads the placeholder resource when one is given, and
     * otherwise a null path. A value containing :// loads as a URI, and anything else, such as a
     * path on the device, loads as a File.
     */
    private static RequestCreator load(String url, int placeholder, Activity activity) {
        Picasso picasso = Picasso.with(activity);
        RequestCreator creator;
        if (url == null || url.isEmpty()) {
            // A null path starts no request; Picasso only shows the placeholder, if there is one.
            creator = placeholder != 0 ? picasso.load(placeholder) : picasso.load((String) null);
        } else {
            // For example, a value starting with https or content followed by :// goes to Picasso
            // as a URI string, while /storage/img.jpg loads as a File.
            creator = url.contains("://") ? picasso.load(url) : picasso.load(new File(url));
        }
        // 0 means no placeholder, since resource ids are never 0; the same resource also serves as
        // the error image.
        if (placeholder != 0) {
            creator.placeholder(placeholder).error(placeholder);
        }
        return creator;
    }

    /* Checks */
    public static boolean getNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one still connecting, counts as offline.
        return info != null && info.isConnected();
    }

    public static boolean isGPSEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked; network-based location does not count.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean emailValidator(String email) {
        // The whole string must match Android's email pattern.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidMobile(String phone) {
        // An optional leading plus, then 6 to 13 digits and nothing else: +12345678 passes, while
        // 12345 fails, as does anything with a space or dash.
        return phone.matches("\\+?[0-9]{6,13}");
    }

    public static boolean isValidUrl(String url) {
        return URLUtil.isValidUrl(url);
    }

    public static boolean isVideoFile(String path) {
        // Takes the text after the last dot, lower-cased: clip.MP4 gives mp4 and matches; with no
        // dot, the whole path is compared.
        return Arrays.asList(VIDEO_EXTENSIONS).contains(path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
    }

    public static boolean isGoogleMapsInstalled(Context context) {
        try {
            // Throws NameNotFoundException when the Google Maps package is not installed, which
            // the catch turns into false.
            context.getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /* Dates: created_at as the server writes it, "yyyy-MM-dd HH:mm:ss" */
    public static long convertDateIntoMills(String date) {
        try {
            // Parsed in the device's default time zone, since the format sets none.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            // 0 is returned for text that does not parse.
            return 0;
        }
    }

    public static String getCurrentDate() {
        // Today's date in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
    }

    /* Outside apps */
    public static void openGoogleMap(String latitude, String longitude, String label, Activity activity) {
        // Builds a geo URI that centres on the point and drops a pin named by label: 1.5, 2.5 and
        // Case 7 give geo:1.5,2.5?q=1.5,2.5(Case%207). Encoding keeps spaces and punctuation in
        // the label from breaking the URI.
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude + "(" + Uri.encode(label) + ")")));
    }

    public static void openUrl(String url, Activity activity) {
        // Any app that handles the url's scheme may open it.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void addContact(String name, String number, Activity activity) {
        // Opens the contacts app's form for a new contact, with the name and phone filled in.
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
        activity.startActivity(intent);
    }

    public static void addContactToExisting(String name, String number, Activity activity) {
        // Lets the user pick an existing contact to add the number to, or create a new one.
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
        activity.startActivity(intent);
    }
}
