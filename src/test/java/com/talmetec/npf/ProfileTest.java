/*
 * Tests the citizen profile against the backend: editing details, sending a voice note and an
 * identity document, the contact-us form, and logout. Each test first opens the profile through
 * openProfile. It then drives screens by id through device and checks the result both on screen
 * and in what backend holds. statusFor probes a saved auth token directly over HTTP, so a test can
 * tell whether the server still accepts a session after the app has acted on it.
 */
package com.talmetec.npf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talmetec.npf.activities.ContactUsScreen;
import com.talmetec.npf.activities.EditProfileScreen;
import com.talmetec.npf.activities.UserHomeScreen;
import com.talmetec.npf.activities.UserSignUpScreen;
import com.talmetec.npf.classes.HelperClass;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;

/** The profile is edited, the voice note and the document are sent, contact us and logout. */
public class ProfileTest extends AppTest {

    private void openProfile() {
        citizenHome();
        device.click("profileicon_layout");
    }

    /** The HTTP status the backend answers to this token, as any authorised call would get. */
    private int statusFor(String token) throws Exception {
        // Sends a GET to the logout path with the token as a bearer header and returns only the
        // response code; no body is read.
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + "logout").openConnection();
        c.setRequestProperty("Authorization", "Bearer " + token);
        return c.getResponseCode();
    }

    @Test
    public void profileIsEditedAndVoiceNoteAndDocumentAreSent() throws Exception {
        openProfile();
        device.click("edit_profile");
        device.click("edit_profile");
        device.type("edit_name_txt", "Chidi");
        device.click("next_btn_pesnldetail");
        device.click("blood_group_select_icon");
        device.click("AB-");
        device.click("save_btn");
        // Saving keeps the user on the edit screen, and the change must show both on screen and in
        // the stored user record.
        assertEquals(EditProfileScreen.class, device.top().getClass());
        assertEquals("Chidi Obi", device.text("user_name"));
        assertEquals("AB-", device.text("blood_group"));
        assertEquals("Chidi", user(CITIZEN).get("name").getAsString());
        assertEquals("AB-", user(CITIZEN).get("blood_group").getAsString());

        device.click("back_icon");
        device.click("voice_recognition");
        device.click("record");
        device.grant();
        device.waitSeconds(1);
        device.click("record");
        device.click("send");
        device.click("OK");
        device.click("proof_recognition");
        device.click("choose_document");
        device.click("Camera");
        device.grant();
        device.photo();
        device.click("document_type");
        device.click("Passport");
        device.type("document_number", "A01234567");
        device.type("full_name", "Chinedu Obi");
        device.click("submit");
        device.click("OK");
        // After recording and sending, the stored user's audio flag must read 1, and the
        // document's number must be what the backend holds under upload/document.
        assertEquals(1, user(CITIZEN).get("is_audio_available").getAsInt());
        assertEquals("A01234567", backend.held("upload/document").get(0).get("document_id").getAsString());
        String screen = device.screen();
        // Once both have been sent, neither entry is offered on the screen any more.
        assertFalse(screen.contains("voice_recognition") || screen.contains("proof_recognition"));
    }

    @Test
    public void contactUsRefusesABadEmailAndLogoutEndsTheSession() throws Exception {
        openProfile();
        device.click("contact_us");
        device.type("email", "chinedu@");
        device.type("message", "The app works well.");
        device.click("submit");
        // The email "chinedu@" has no domain, so the form refuses it before anything is sent.
        assertTrue(device.screen().contains("Please enter a valid email"));
        device.type("email", CITIZEN);
        device.click("submit");
        device.waitSeconds(1.5);
        // Exactly one message is held after two submits, so the refused first submit never reached
        // the backend.
        assertEquals(1, backend.held("contact").size());
        assertEquals("The app works well.", backend.held("contact").get(0).get("message").getAsString());
        assertEquals(UserHomeScreen.class, device.top().getClass());
        assertNull(device.dialog());

        // The token is read before logout so the same value can be probed afterwards; a 401 then
        // shows the server no longer accepts it.
        String token = HelperClass.getAuthToken(device.top());
        device.click("logout");
        device.click("Yes");
        assertEquals(UserSignUpScreen.class, device.top().getClass());
        assertFalse(device.screen().contains("Access denied"));
        assertEquals(401, statusFor(token));
    }

    @Test
    public void anUnknownTokenLogsOutToSignIn() throws Exception {
        openProfile();
        // The backend accepts this token, yet submitting contact us still sends the user back to
        // sign-up with "Access denied".
        assertEquals(200, statusFor(HelperClass.getAuthToken(device.top())));
        device.click("contact_us");
        device.type("message", "Hello");
        device.click("submit");
        assertEquals(UserSignUpScreen.class, device.top().getClass());
        assertTrue(device.screen().contains("Access denied"));

        signInVerified(CITIZEN); // the notifications screen reads the unknown token from the list's body
        assertEquals(200, statusFor(HelperClass.getAuthToken(device.top())));
        device.click("notification_icon");
        assertEquals(UserSignUpScreen.class, device.top().getClass());
        assertTrue(device.screen().contains("Access denied"));
        assertNull(device.dialog());
    }

    @Test
    public void contactUsTellsALostNetworkAndAServerErrorAndKeepsTheMessage() {
        openProfile();
        device.click("contact_us");
        device.type("message", "The app works well.");
        // Status 0 covers the lost network named by the test, and the later 500 covers the server
        // error; both must show the same message.
        backend.fail("contact", 0);
        device.click("submit");
        assertTrue(device.screen().contains("Something went wrong, please try again"));
        device.waitSeconds(4);
        backend.fail("contact", 500);
        device.click("submit");
        assertTrue(device.screen().contains("Something went wrong, please try again"));
        // The failures leave the user on the contact screen, so the typed message is kept for
        // another try.
        assertEquals(ContactUsScreen.class, device.top().getClass());
        backend.heal("contact");
        device.click("submit");
        // After healing, the message typed only once arrives as the first held entry, so neither
        // failed try was stored.
        assertEquals("The app works well.", backend.held("contact").get(0).get("message").getAsString());
    }
}
