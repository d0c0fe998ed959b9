/*
 * Entry screen that requires fine location permission and GPS before sign-in. It then either sends
 * an already signed-in user to a home screen chosen by the stored user type, or lets the user
 * enter an email and request a one-time code. getLocationPermission is the routing hub: onCreate,
 * the permission result (request code 10) and the return from location settings (request code 128)
 * all call back into it. Once permission and GPS are on, init wires the views and stores the
 * Firebase instance token, and updateCurrentLocation starts LocationService. Its broadcast is
 * reverse-geocoded into stored coordinates, address, state and country, and a successful OTP
 * response saves the user's profile fields and opens UserVerificationScreen.
 */
package com.talmetec.npf.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.talmetec.npf.R;
import com.talmetec.npf.activities.officer_screens.PoliceHomeScreen;
import com.talmetec.npf.classes.ApiServices;
import com.talmetec.npf.classes.AppBaseActivity;
import com.talmetec.npf.classes.HelperClass;
import com.talmetec.npf.interfaces.ApiInterface;
import com.talmetec.npf.model.send_otp_model.SendOtpModel;
import com.talmetec.npf.services.LocationService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserSignUpScreen extends AppBaseActivity implements View.OnClickListener {

	/**
	 * Kept as a field so the broadcast receiver can stop the same service intent that
	 * updateCurrentLocation started.
	 */
	public Intent get_current_location_service;
	private static final String TAG ="userTag";
	private PlacesClient placesClient;
	private Activity activity;
	private EditText email_text;
	private Button next_btn;
	private ViewGroup main_layout;
	/**
	 * Set once the GPS prompt has been shown; nothing in this class resets it, so after that point
	 * onResume no longer starts location updates.
	 */
	private boolean show_location_permission_dialog = false;
	/**
	 * True after the first permission answer; later calls without permission show a settings
	 * reminder instead of another system prompt.
	 */
	private boolean askedLocation = false;
	/**
	 * True only while the system permission prompt is pending, so onResume ignores the pause and
	 * resume that the prompt causes.
	 */
	private boolean requestingLocation = false;
	/**
	 * Prevents a second registration, and lets onDestroy skip unregistering a receiver that was
	 * never registered.
	 */
	private boolean locationReceiverRegistered = false;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_main);
		// Views are not wired here; init runs later, only once the permission and GPS checks pass.
		getLocationPermission();
	}

	private void init() {

		// activity is first set here, and the HelperClass calls and callbacks below all read it.
		activity=this;

		next_btn = findViewById(R.id.next_btn);
		main_layout = findViewById(R.id.main_layout);
		email_text=findViewById(R.id.email_text);
		// A stored access-denied flag is shown once and then cleared, so the message does not
		// repeat on the next launch.
		if(HelperClass.getAccessDenied(activity)) {
			HelperClass.snackbar(activity, main_layout, getString(R.string.access_denied));
			HelperClass.setAccessDenied(false,activity);
		}

		// The token request is asynchronous; on failure it is only logged and no token is stored.
		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
					@Override
					public void onComplete(Task<InstanceIdResult> task) {
						if (!task.isSuccessful()) {
							Log.w("firbease token", "getInstanceId failed", task.getException());
							return;
						}
						String token = task.getResult().getToken();
						HelperClass.setToken(token,activity);
					}
				});

		email_text.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		next_btn.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if(id == next_btn.getId()) {
			// Checks run in order: empty input is rejected first, an address ending in the fixed
			// domain suffix goes straight to sendOtp without the format validator, and anything
			// else must pass HelperClass.emailValidator. The suffix test uses the untrimmed text,
			// while the value sent is trimmed.
			if(email_text.getText().toString().trim().isEmpty()) {
				HelperClass.snackbar(activity,main_layout,getString(R.string.edit_email_txt));
				email_text.requestFocus();
			} else if(email_text.getText().toString().endsWith("@agency.example")) {
				HelperClass.hideKeyboard(activity);
				sendOtp(email_text.getText().toString().trim());
			} else if(!HelperClass.emailValidator((email_text.getText().toString().trim()))) {
				HelperClass.snackbar(activity,main_layout,getString(R.string.enter_valid_email));
				email_text.requestFocus();
			} else {
				HelperClass.hideKeyboard(activity);
				sendOtp(email_text.getText().toString().trim());
			}
		}

	}



	/**
	 * When HelperClass reports no network, no request is made and a connectivity message is shown;
	 * otherwise the loader is shown, and both callbacks hide it.
	 */
	private void sendOtp(String email_text) {
		if (HelperClass.getNetworkInfo(activity)) {
			HelperClass.showLoader(activity);
			ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
			Call<SendOtpModel> call = apiInterface.sendOtp(email_text);
			call.enqueue(new Callback<SendOtpModel>() {
				@Override
				public void onResponse(Call<SendOtpModel> call, Response<SendOtpModel> response) {
					try {
						HelperClass.hideLoader();
						// A null body or result throws inside the try and ends in the generic
						// try-again snackbar.
						if (response.body().getSuccess()) {
							// Only user types 0 and 1 may continue to verification
							if(response.body().getResult().getType().intValue() == 0 || response.body().getResult().getType().intValue() == 1) {
								// The stored type and registered flag are what
								// getLocationPermission reads on later launches to choose a route.
								HelperClass.setUserId(response.body().getResult().getId(),activity);
								HelperClass.setEmail(response.body().getResult().getEmail(),activity);
								HelperClass.setUserType(response.body().getResult().getType(),activity);
								HelperClass.setRegistered(response.body().getResult().getRegistered(),activity);
								HelperClass.setVehicleRegistered(response.body().getResult().getVehicle_registered(),activity);
								startActivity(new Intent(activity, UserVerificationScreen.class));
								// Finishing removes this screen, so Back from verification does
								// not return here.
								finish();
							} else {
								HelperClass.showSimpleAlertDialog(activity, getString(R.string.user_not_exists));
							}
						} else {
							HelperClass.snackbar(activity, main_layout, getString(R.string.try_again));
						}
					} catch (Exception e) {
						HelperClass.snackbar(activity, main_layout, getString(R.string.try_again));
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Call<SendOtpModel> call, Throwable t) {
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
	 * Runs on each LocationService broadcast. It stores the coordinates, stops the service after
	 * this fix, then reverse-geocodes the stored values for at most one address.
	 */
	private BroadcastReceiver currentLatLnBbroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			Log.d(TAG, "Latitude received: " + intent.getStringExtra("latutide"));
			Log.d(TAG, "Longitude received: " + intent.getStringExtra("longitude"));

			HelperClass.setCurrentLatitude(intent.getStringExtra("latutide"), activity);
			HelperClass.setCurrentLongitude(intent.getStringExtra("longitude"), activity);
			stopService(get_current_location_service);

			Geocoder gcd = new Geocoder(activity, Locale.getDefault());
			List<Address> addresses = null;
			try {
				// A Geocoder I/O error leaves addresses null; the NullPointerException catch below
				// absorbs that null, so no address fields are written.
				addresses = gcd.getFromLocation(Double.parseDouble(HelperClass.getCurrentLatitude(activity)),
						Double.parseDouble(HelperClass.getCurrentLongitude(activity)), 1);
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				// Only the first result is used because maxResults is 1; an empty list writes
				// nothing.
				if (addresses.size() > 0) {
					HelperClass.setCurrentAddress(addresses.get(0).getAddressLine(0), activity);
					Log.d(TAG, "Current Address: " + addresses.get(0).getAddressLine(0));
					HelperClass.setCurrentState(addresses.get(0).getAdminArea(), activity);
					HelperClass.setCurrentCountry(addresses.get(0).getCountryName(), activity);
				}

			}

			catch(NullPointerException e) {
				e.printStackTrace();
	    		Log.d(TAG, "Exception while getting lat lng: @UserHomeScreen line 1025"+e.toString());
			}
		}
	};

	/**
	 * Needs fine location and otherwise falls back to the permission flow. Each call starts the
	 * service again with a new intent, and the field is replaced so that the receiver stops the
	 * latest one.
	 */
	private void updateCurrentLocation() {
		if(EasyPermissions.hasPermissions(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
			// The receiver is registered once, before the service starts so the first broadcast is
			// not missed.
			if (!locationReceiverRegistered) {
				registerReceiver(currentLatLnBbroadcastReceiver, new IntentFilter(LocationService.str_receiver));
				locationReceiverRegistered = true;
			}

			//Starting current location getting service
			get_current_location_service = new Intent(getApplicationContext(), LocationService.class);
			startService(get_current_location_service);

		} else {
			getLocationPermission();
		}
	}

	/**
	 * Acts only when GPS is off. Cancel is disabled, so the user must choose: OK opens the system
	 * location settings and returns through onActivityResult, while Ignore closes the screen.
	 */
	private void enableGPSLocation() {
		if (!HelperClass.isGPSEnabled(this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.please_enable_location_services));
			builder.setCancelable(false);

			builder.setPositiveButton(
					getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							// Returns to onActivityResult with request code 128
							startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 128);
						}
					});

			builder.setNegativeButton(
					getString(R.string.ignore),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});

			builder.show();
			show_location_permission_dialog = true;
		}
	}

	/**
	 * Re-entered after each permission answer and each return from settings. Without permission it
	 * asks once with request code 10 and only reminds after that. With permission, unregistered
	 * users (flag 0) get the sign-in form once GPS is on. Registered users with a stored auth
	 * token go to PoliceHomeScreen for type 1 or to UserHomeScreen for type 0. Registered users
	 * without a token follow the same GPS path as unregistered users.
	 */
	private void getLocationPermission() {
		if (!EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
				if(askedLocation) {
					HelperClass.remindToGiveLocationPermission(this, getString(R.string.allow_location_from_settings));
					Log.d(TAG, String.valueOf(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)));
				}
				else {
					requestingLocation = true;
					requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 10);
				}
		} else {
			if (HelperClass.getRegistered(this)==0) {
				if (HelperClass.isGPSEnabled(getApplicationContext())) {
					init();
					updateCurrentLocation();
				} else {
					enableGPSLocation();
				}
			} else  {
				Log.d(TAG, "getLocationPermission: "+HelperClass.getRegistered(this));
				if(!HelperClass.getAuthToken(this).isEmpty()) {
					if(HelperClass.getUserType(this) == 1){
						startActivity(new Intent(this, PoliceHomeScreen.class));
						finish();
					} else if(HelperClass.getUserType(this) == 0){
						startActivity(new Intent(this, UserHomeScreen.class));
						finish();
						Log.d(TAG, "getLocationPermission: going to home screen from login screen");
					}

				} else if (HelperClass.isGPSEnabled(getApplicationContext())) {
					init();
					updateCurrentLocation();
				} else {
					enableGPSLocation();
				}

			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the return from location settings is handled; GPS is checked again in
		// getLocationPermission, so if it is still off the prompt appears again.
		if(requestCode == 128) {
			getLocationPermission();

		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// askedLocation is set whatever the answer was, so any later getLocationPermission call
		// after a denial shows the settings reminder rather than a new system prompt.
		if(requestCode == 10) {
			requestingLocation = false;
			askedLocation = true;
			if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
				getLocationPermission();
			} else {
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.this_app_not_work_without_location));
				builder.setCancelable(true);

				builder.setPositiveButton(
						"Give Permission",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								// With askedLocation already true, this leads only to the reminder
								// to allow location from settings.
								getLocationPermission();
							}
						});

				builder.setNegativeButton(
						"Ignore",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
							}
						});

				android.app.AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A stored auth token means getLocationPermission has already routed to a home screen, so
		// location is only refreshed for users who are not signed in. While the permission prompt
		// is open its answer continues the flow.
		if (!show_location_permission_dialog && !requestingLocation && HelperClass.getAuthToken(this).isEmpty()) {
			// This also runs on the first resume after onCreate, so location can be requested
			// twice at startup; the registration flag keeps the receiver from being registered a
			// second time.
			if (HelperClass.isGPSEnabled(this)) {
				updateCurrentLocation();
			} else {
				enableGPSLocation();
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, hence the flag check.
		if (locationReceiverRegistered) {
			unregisterReceiver(currentLatLnBbroadcastReceiver);
		}
	}

}
