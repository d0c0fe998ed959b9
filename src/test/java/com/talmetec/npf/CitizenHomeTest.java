/*
 * Checks the citizen's home screen through the app's own screens. It covers the block shown
 * outside a served state and the SOS flow: cancel, reason, person count, assigned officer and
 * photo evidence. It also covers dialling a helpline and the network-strength label sent with an
 * alert. Each test signs in with citizenHome, uses waitSeconds to let timed steps run, and reads
 * the alert record the backend holds.
 */
package com.talmetec.npf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.Collections;
import java.util.List;

/** Citizen home, the SOS alert and helplines, through the real screens. */
public class CitizenHomeTest extends AppTest {

    @Test
    public void outsideAServedStateTheBlockingDialogShows() {
        // The position is set before sign-in, so home sees Kano when it opens.
        device.location(12.0, 8.52, "Kano", "Nigeria");
        citizenHome();
        assertTrue(device.screen().contains("our service is not available in Kano"));
    }

    @Test
    public void sosSendsTheAlertWithReasonAndCountThenAPhoto() throws Exception {
        citizenHome();
        device.click("sos_button");
        // Back during the countdown cancels the alert; waiting past the countdown then shows that
        // no alert was sent late.
        device.back();
        assertTrue(device.screen().contains("SOS cancelled"));
        device.waitSeconds(6);
        assertTrue(device.dialog() == null && backend.held("alerts").isEmpty());

        device.click("sos_button");
        // Waiting 6 s lets the countdown run out so the reason choice appears.
        device.waitSeconds(6);
        device.click("kidnapping_icon");
        device.click("max_five_person_icon");
        List<JsonObject> alerts = backend.held("alerts");
        // Exactly one alert is held, because the cancelled one left no record.
        assertEquals(1, alerts.size());
        JsonObject alert = alerts.get(0);
        assertEquals("Kidnapping", alert.get("types_of_problem").getAsString());
        assertEquals("2-5 people", alert.get("person_count").getAsString());
        assertEquals("Lagos", alert.get("state").getAsString());
        JsonObject officer = backend.held("users").stream()
                .filter(u -> u.get("email").getAsString().equals(OFFICER)).findFirst().get();
        // The alert is assigned to OFFICER, whose id must match the officer record's id.
        assertEquals(officer.get("id"), alert.get("officer_id"));
        // The case's unique code is shown to the citizen.
        assertTrue(device.screen().contains(alert.get("unique_code").getAsString()));

        device.click("Ok");
        device.click("share_media");
        device.click("share_image");
        device.click("Camera");
        device.grant();
        device.photo();
        assertTrue(device.screen().contains("File has been submitted successfully."));
        // The photo is attached to the same alert rather than creating a new one.
        assertEquals(1, backend.held("alerts").get(0).getAsJsonArray("files").size());

        device.location(6.4281, 3.4219, "Lagos", "Nigeria");
        // Within 11 s of the move, the alert's latitude follows the device, so the position keeps
        // being sent while the alert is open.
        device.waitSeconds(11);
        assertEquals("6.4281", backend.held("alerts").get(0).get("latitude").getAsString());
    }

    @Test
    public void theTappedHelplineIsDialled() {
        citizenHome();
        device.waitSeconds(11); // home reads the configuration 10 s after it opens
        device.click("helplines");
        device.click("Helpline Number 2");
        device.click("Yes");
        device.grant();
        Intent call = device.outside.get(device.outside.size() - 1);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The second helpline's number is dialled directly with ACTION_CALL.
        assertEquals("tel:199", call.getDataString());
    }

    @Test
    public void theAlertLabelsABoundaryAndAnUnknownSignal() {
        citizenHome();
        String[] labels = new String[2];
        // -53 dBm gives (-53 + 113) / 2 = 30, which must be labelled Good, and UNAVAILABLE gives
        // 99, which must be labelled Unknown.
        int[] rssi = {-53, CellInfo.UNAVAILABLE}; // GSM readings 30 and 99 (unknown)
        for (int i = 0; i < 2; i++) {
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSignalStrength(SignalStrengthBuilder.newBuilder()
                    .setCellSignalStrengths(Collections.singletonList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(rssi[i]).build())).build());
            device.waitSeconds(11);
            device.click("sos_button");
            device.waitSeconds(6);
            device.click("kidnapping_icon");
            device.click("max_five_person_icon");
            device.click("Ok");
            // Alerts are held in creation order, so index i is this round's alert.
            labels[i] = backend.held("alerts").get(i).get("network_strength").getAsString();
        }
        assertEquals("Good", labels[0]);
        assertEquals("Unknown", labels[1]);
    }
}
