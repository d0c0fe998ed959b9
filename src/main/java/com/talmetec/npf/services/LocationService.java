/*
 * Keeps the newest position from both GPS and network updates in one field and, from the first
 * start on, broadcasts it on a repeating timer. onCreate registers the listener and seeds the
 * field from a last known fix. onLocationChanged then overwrites that field. The notifier reads it
 * and reposts itself on the Handler made with the service object. onStartCommand restarts the
 * loop, and onDestroy stops both the loop and the updates.
 */
package com.talmetec.npf.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.talmetec.npf.classes.Constants;

/**
 * Broadcasts the latest fix every notify_interval ms as str_receiver, with String extras
 * "latutide", "longitude" and "bearing"; nothing while there is no fix yet.
 */
public class LocationService extends Service implements LocationListener {

    public static String str_receiver = "com.talmetec.npf.services.LocationService.receiver";
    public static String str_interval = "com.talmetec.npf.services.LocationService.interval";
    /**
     * Static and read at every repost, so a change takes effect from the next tick and applies to
     * every instance.
     */
    public static long notify_interval = Constants.LOCATION_INTERVAL;

    private LocationManager locationManager;
    private Location location;
    private Handler handler = new Handler();

    private Runnable notifier = new Runnable() {
        @Override
        public void run() {
            if (location != null) {
                Intent intent = new Intent(str_receiver);
                // The latitude goes under the key spelled "latutide", so receivers must read that
                // exact key.
                intent.putExtra("latutide", String.valueOf(location.getLatitude()));
                intent.putExtra("longitude", String.valueOf(location.getLongitude()));
                intent.putExtra("bearing", String.valueOf(location.getBearing()));
                sendBroadcast(intent);
            }
            // Reposted even while no fix exists, so the loop keeps checking until a fix arrives.
            handler.postDelayed(this, notify_interval);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Both providers write the same field, so whichever reports last wins, whatever its
        // accuracy, and a minimum distance of 0 passes every fix on. Location permission must
        // already be granted, or the platform throws SecurityException.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, Constants.FASTEST_LOCATION_INTERVAL, 0, this);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, Constants.FASTEST_LOCATION_INTERVAL, 0, this);
        // The last GPS fix is preferred. The network fix is used only when GPS has none, and
        // location stays null if neither provider has one.
        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
    }

    /* Each start sends the latest fix now and goes on at the notify_interval its caller set */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing the callback first keeps repeated starts from stacking parallel loops.
        handler.removeCallbacks(notifier);
        handler.post(notifier);
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(notifier);
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
