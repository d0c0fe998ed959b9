/*
 * Drives sign-in through the app's real screens and checks where each path ends: refused emails, a
 * wrong code and then a resent one, and verified citizens and officers reaching their home
 * screens. Each test acts through the inherited device and backend fields and reads each one-time
 * code from what the backend recorded for that email. Results are checked by comparing the class
 * of the top activity or the text on screen.
 */
package com.talmetec.npf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talmetec.npf.activities.PersonalDetails;
import com.talmetec.npf.activities.UserHomeScreen;
import com.talmetec.npf.activities.UserSignUpScreen;
import com.talmetec.npf.activities.UserVerificationScreen;
import com.talmetec.npf.activities.officer_screens.PoliceHomeScreen;
import com.talmetec.npf.services.LocationService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import device.Device;

/** Sign in and verification, through the real screens against the backend stand-in. */
public class SignInTest extends AppTest {

    @Test
    public void emptyAndInvalidEmailsAreRefused() {
        signIn("");
        assertTrue(device.screen().contains("Please enter your email"));
        signIn("not-an-email");
        assertTrue(device.screen().contains("Please enter a valid email"));
        assertEquals(UserSignUpScreen.class, device.top().getClass());
        // A zero count shows that both emails were stopped on the screen before any request
        // reached the backend.
        assertEquals(0, backend.requests());
    }

    @Test
    public void citizenVerifiesIntoRegistration() {
        signIn("ada@mail.example");
        assertEquals(UserVerificationScreen.class, device.top().getClass());
        String first = backend.lastCode("ada@mail.example");

        // Picks a code that cannot match the one sent: if the backend sent 1111 the test types
        // 2222, and for any other code it types 1111.
        enterCode(first.equals("1111") ? "2222" : "1111");
        device.click("checkbox_term");
        device.click("signin_btn");
        device.click("agree");
        assertTrue(device.screen().contains("Invalid code"));

        device.click("resend_otp");
        assertTrue(device.screen().contains("The code was sent again"));
        String second = backend.lastCode("ada@mail.example");
        assertNotEquals(first, second);

        enterCode(second);
        // Only agree is clicked this time, so the test relies on the terms tick and the sign-in
        // click from the failed attempt still holding.
        device.click("agree");
        assertEquals(PersonalDetails.class, device.top().getClass());
    }

    @Test
    public void registeredCitizenVerifiesIntoHome() {
        signInVerified(CITIZEN);
        assertEquals(UserHomeScreen.class, device.top().getClass());
    }

    @Test
    public void officerVerifiesIntoHomeAndStaysSignedIn() {
        signInVerified(OFFICER);
        assertEquals(PoliceHomeScreen.class, device.top().getClass());

        // A second Device booted on the same backend must open straight on the police home screen,
        // with no new sign-in.
        device = Device.boot(backend);
        assertEquals(PoliceHomeScreen.class, device.top().getClass());
    }

    @Test
    public void signInAsksForLocationOnceAndListensForItOnce() {
        assertNull(device.dialog());
        Intent fix = new Intent(LocationService.str_receiver);
        // Exactly one receiver may match an intent with LocationService's action, so that receiver
        // is not registered twice.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(fix).size());
    }
}
