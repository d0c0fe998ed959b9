/*
 * Drives a new citizen's registration through the three pages of the PersonalDetails pager:
 * personal details, health details and emergency contacts. The test signs in with an unregistered
 * email, fills each page through the real screens, and checks the stored user and the held
 * contacts after each page. A second test checks that personal details refuse a missing surname
 * and anyone younger than 18, and that the pager stays on its first page. The helpers takePhoto,
 * birthDate and contact fill repeated parts of the forms.
 */
package com.talmetec.npf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.talmetec.npf.activities.PersonalDetails;
import com.talmetec.npf.activities.UserHomeScreen;
import com.talmetec.npf.classes.HelperClass;

import org.junit.Test;

import java.time.LocalDate;


/** Registration: the PersonalDetails pager, through the real screens against the backend stand-in. */
public class RegistrationTest extends AppTest {

    /**
     * An email with no registered user, so signing in with it opens registration instead of home.
     */
    static final String NEW = "tunde.bakare@mail.example";

    @Test
    public void newCitizenRegistersThroughThreePagesIntoHome() throws Exception {
        signInVerified(NEW);
        assertEquals(PersonalDetails.class, device.top().getClass());
        takePhoto();
        device.type("edit_name_txt", "Tunde");
        device.type("edit_surname_txt", "Bakare");
        device.click("country_iso_code");
        device.type("country_code_picker_search", "Ghana");
        device.click("Ghana (+233)");
        device.type("edit_mobile_no_txt", "241234567");
        birthDate(LocalDate.of(1990, 3, 4));
        device.type("edit_address_txt", "3 Awolowo Road, Ikoyi");
        device.click("state");
        device.click("Lagos");
        device.click("occupation");
        device.click("Engineer");
        device.type("edit_office_address_txt", "5 Broad Street");
        device.click("current_location");
        device.type("place_text", "6.4541,3.4246");
        device.click("OK");
        device.click("next_btn_pesnldetail");
        // Every other personal field is filled, so this error shows the gender choice is checked
        // separately.
        assertTrue(device.screen().contains("Please select your gender"));
        device.click("select_male");
        device.click("next_btn_pesnldetail");

        device.type("hospital_name_Edittxt", "Reddington Hospital");
        device.click("blood_group_select_icon");
        device.click("AB+");
        for (int i = 0; i < 5; i++) device.click("next_btn_healthdetail");
        JsonObject me = user(NEW);
        // The user counts as registered only after the health page is submitted, and the country
        // code comes from the Ghana pick.
        assertEquals(1, me.get("registered").getAsInt());
        assertEquals("+233", me.get("country_code").getAsString());
        // The ISO code "GH" is kept on the device from the country picker, not read from the
        // stored user.
        assertEquals("GH", HelperClass.getCountryISOCode(device.top()));
        assertEquals("AB+", me.get("blood_group").getAsString());
        // The first part of the typed "6.4541,3.4246" is stored as latitude.
        assertEquals("6.4541", me.get("latitude").getAsString());
        assertTrue(me.get("profile_pic").getAsString().contains("/files/"));

        device.click("add_contact");
        device.click("emergency_contact_image");
        device.click("Camera");
        device.photo();
        contact("Bisi Bakare", "Sister");
        device.click("add_more_btn");
        contact("Femi Bakare", "Brother");
        device.click("save_btn");
        assertTrue(backend.held("contacts").get(0).get("contact_pic").getAsString().contains("/files/"));
        // The first contact was given a photo, so its picture is an uploaded /files/ path; the
        // second had none and is sent as an empty string.
        assertEquals("", backend.held("contacts").get(1).get("contact_pic").getAsString());
        assertTrue(device.screen().contains("Bisi Bakare") && device.screen().contains("Femi Bakare"));
        device.click("Femi Bakare");
        device.click("delete_contact");
        assertFalse(device.screen().contains("Femi Bakare"));
        assertTrue(device.screen().contains("Bisi Bakare"));
        // Deleting a contact also removes it from what the backend holds, leaving one.
        assertEquals(1, backend.held("contacts").size());

        device.click("done_btn");
        assertEquals(UserHomeScreen.class, device.top().getClass());
        // Relaunching the app lands on home, so the completed registration persists.
        device.launch();
        assertEquals(UserHomeScreen.class, device.top().getClass());
    }

    @Test
    public void personalDetailsRefuseAMissingFieldAndAMinor() throws Exception {
        signInVerified(NEW);
        takePhoto();
        device.type("edit_name_txt", "Tunde");
        device.click("next_btn_pesnldetail");
        assertTrue(device.screen().contains("Please enter your surname"));
        device.waitSeconds(3);

        LocalDate eighteen = LocalDate.now().minusYears(18);
        // A birth date one day later than eighteen years ago is a day short of 18, so it is
        // refused and the field is cleared.
        birthDate(eighteen.plusDays(1));
        assertTrue(device.screen().contains("You must be at least 18 years old"));
        assertEquals("", device.text("edit_birth_date_txt"));
        birthDate(eighteen);
        // The field shows day, month and year without zero padding, so day 4 of month 3 shows as
        // "4-3-" followed by the year.
        assertEquals(eighteen.getDayOfMonth() + "-" + eighteen.getMonthValue() + "-" + eighteen.getYear(),
                device.text("edit_birth_date_txt"));
        assertEquals(0, PersonalDetails.view_pager_prsnl_details.getCurrentItem());
        // The pager never left its first page and the user is still unregistered.
        assertEquals(0, user(NEW).get("registered").getAsInt());
    }

    private void takePhoto() throws Exception {
        device.click("get_image");
        device.click("Camera");
        device.grant();
        device.photo();
    }

    private void birthDate(LocalDate date) {
        device.click("edit_birth_date_txt");
        // The picker's date is set and then confirmed with OK.
        device.date(date.getYear(), date.getMonthValue(), date.getDayOfMonth());
        device.click("OK");
    }

    private void contact(String name, String relation) {
        device.type("emergency_contact_name", name);
        device.type("emergency_contact_number", "8020000001");
        device.type("emergency_contact_email", name.toLowerCase().replace(' ', '.') + "@mail.example");
        device.click("emergency_contact_relation");
        device.click(relation);
        device.type("emergency_contact_address", "1 Marina, Lagos");
    }
}
