/*
 * Receives signal strength updates, keeps the latest GSM reading, and maps it to one of five
 * labels that getNetworStrenght returns until the next update. Nothing is computed on read; the
 * label changes only inside onSignalStrengthsChanged.
 */
package com.talmetec.npf.classes;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.util.Log;

/**
 * Turns GSM signal readings into a text label read through getNetworStrenght().
 */
public class CustomPhoneStateListener extends PhoneStateListener {

    /**
     * Last GSM reading; 0 until the first callback.
     */
    private int gsmSignalStrength = 0;
    /**
     * Empty until the first reading.
     */
    private String networStrenght = "";

    public CustomPhoneStateListener(Context context) {
    }


    public String getNetworStrenght() {
        return networStrenght;
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);

        gsmSignalStrength = signalStrength.getGsmSignalStrength();
        Log.d(this.getClass().getCanonicalName(), "------ gsm signal --> " + gsmSignalStrength);

        // The reading runs from 0 to 31; 99 means it is unknown or not detectable.
        if (gsmSignalStrength == 99) {
            Log.d(this.getClass().getCanonicalName(), "Signal GSM : Unknown");
            // Checked first, since 99 would otherwise fall into the Good branch.
            networStrenght = "Unknown";
        } else if (gsmSignalStrength >= 30) {
            Log.d(this.getClass().getCanonicalName(), "Signal GSM : Good");
            networStrenght = "Good";
        } else if (gsmSignalStrength >= 20 && gsmSignalStrength < 30) {
            Log.d(this.getClass().getCanonicalName(), "Signal GSM : Avarage");
            // Readings 20 to 29, so 25 gives Average.
            networStrenght = "Average";
        } else if (gsmSignalStrength < 20 && gsmSignalStrength >= 3) {
            Log.d(this.getClass().getCanonicalName(), "Signal GSM : Weak");
            // Readings 3 to 19.
            networStrenght = "Weak";
        } else if (gsmSignalStrength < 3) {
            Log.d(this.getClass().getCanonicalName(), "Signal GSM : Very weak");
            // Readings 0 to 2, and any negative value.
            networStrenght = "Very Weak";
        }

    }

}
