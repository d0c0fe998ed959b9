/*
 * Checks that what a citizen does on a second phone reaches the officer's open screens through
 * push notifications. The citizen's actions go through a separate Phone that shares backend, and
 * device.push() then delivers the pending pushes to this device. Each test expects exactly one
 * push per action. The checks cover the screen's content, the notification text, any sound, and
 * where tapping the notification leads.
 */
package com.talmetec.npf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talmetec.npf.activities.ChatScreen;
import com.talmetec.npf.activities.officer_screens.PoliceHomeScreen;
import com.talmetec.npf.classes.Constants;

import org.junit.Test;

import device.Phone;

/** Pushes: what a citizen does on another phone reaches the officer's open screens by push. */
public class PushTest extends AppTest {

    /** Signs the officer in on this device and the citizen in on the other phone. */
    private Phone bothSignedIn() throws Exception {
        signInVerified(OFFICER);
        return new Phone(backend, CITIZEN);
    }

    @Test
    public void aNewEmergencyReloadsToDoWithItsSound() throws Exception {
        Phone citizen = bothSignedIn();
        String code = citizen.sos("Robbery", 6.5244, 3.3792, "Lagos", "Nigeria");
        // Before the push is delivered, the new case code is absent, so the later update comes
        // from the push itself.
        assertFalse(device.screen().contains(code));

        assertEquals(1, device.push());
        assertEquals(code, device.text("case_id"));
        String screen = device.screen();
        assertTrue(screen.contains("sound emergency_arrived_sound: playback completed"));
        assertTrue(screen.contains("notification: New emergency"));

        device.click("assigned_layout");
        // Switching to the assigned tab drops the emergency sound line from the screen.
        assertFalse(device.screen().contains("sound emergency_arrived_sound"));

        device.tap("New emergency");
        assertEquals(PoliceHomeScreen.class, device.top().getClass());
        // Opening from the notification marks the intent's From extra with the messaging-service
        // constant, and the screen still shows the new case.
        assertEquals(Constants.MY_FIREBASE_MESSAGING_SERVICE, device.top().getIntent().getStringExtra(Constants.From));
        assertEquals(code, device.text("case_id"));
    }

    @Test
    public void aNewMessageOpensTheChatFromItsNotificationAndReachesItThere() throws Exception {
        Phone citizen = bothSignedIn();
        citizen.text(OFFICER, "Help, I am at the market");
        assertEquals(1, device.push());
        assertTrue(device.screen().contains("notification: Chinedu Obi - Help, I am at the market"));

        device.tap("Chinedu Obi");
        assertEquals(ChatScreen.class, device.top().getClass());
        assertEquals("Help, I am at the market", device.text("received_message#1"));
        citizen.text(OFFICER, "They have gone now");
        assertEquals(1, device.push());
        // The second message reaches the already open chat as the next received bubble without
        // reopening it.
        assertEquals("They have gone now", device.text("received_message#2"));
    }

    @Test
    public void broadcastsShowOnHomeUntilDismissed() throws Exception {
        signInVerified(CITIZEN);
        device.grant();
        device.back(); // home asked twice: the second request was refused with its dialog
        backend.broadcast("Road closed at Ikeja", null);
        assertEquals(1, device.push());
        assertEquals("Road closed at Ikeja", device.text("message"));
        device.click("show_later");
        // After "show later" the broadcast is still pending, so relaunching shows the same message
        // again.
        device.launch();
        assertEquals("Road closed at Ikeja", device.text("message"));
        device.click("dismiss");

        // The second argument is a vehicle id; the shown text must carry that vehicle's
        // registration number, which differs from the id.
        backend.broadcast("Stolen, call 112", "VH-100234");
        assertEquals(1, device.push());
        assertTrue(device.text("message").contains("Registration number: LSR-123-AB"));
        device.click("dismiss");
        device.launch();
        // A dismissed broadcast does not come back when the app is relaunched.
        assertEquals(null, device.dialog());
    }
}
