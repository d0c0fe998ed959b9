/*
 * Checks the ICE contacts tab. It covers adding a contact from the phonebook, editing its number,
 * deleting it, and keeping a picture on only the contact it was taken for. addFromPhonebook,
 * camera and typeContact fill the add and edit forms. Results are read from the backend's contacts
 * records and from the list's texts.
 */
package com.talmetec.npf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.List;

/** The ICE tab adds a contact from the phonebook, edits and deletes it. */
public class IceContactsTest extends AppTest {

    @Test
    public void contactIsAddedEditedAndDeleted() {
        citizenHome();
        device.click("ice_peopleicon_layout");
        addFromPhonebook();
        List<JsonObject> held = backend.held("contacts");
        assertEquals(1, held.size());
        // The phonebook number is stored with its country code, and the picked contact's email
        // comes along with it.
        assertEquals("+2348024681357", held.get(0).get("mobile_number").getAsString());
        assertEquals("zainab.musa@mail.example", held.get(0).get("email").getAsString());
        assertEquals("Mother", device.text("contact_relation"));

        device.click("Zainab Musa");
        device.click("edit_contact");
        device.type("emergency_contact_number", "8039999999");
        device.click("update_btn");
        // The edited number is stored as typed, without a country-code prefix.
        assertEquals("8039999999", backend.held("contacts").get(0).get("mobile_number").getAsString());
        assertEquals("8039999999", device.text("contact_number"));

        device.click("Zainab Musa");
        device.click("delete_contact");
        assertTrue(backend.held("contacts").isEmpty());
        // Deleting the only contact leaves the empty-list message.
        assertTrue(device.screen().contains("No emergency contacts"));
    }

    @Test
    public void eachContactKeepsItsOwnPicture() throws Exception {
        citizenHome();
        device.click("ice_peopleicon_layout");
        device.click("add_contact");
        camera();
        device.grant();
        device.photo();
        typeContact("Bisi Bakare");
        device.click("add_contact");
        typeContact("Femi Bakare");
        List<JsonObject> held = backend.held("contacts");
        // Only the first contact has the photo, stored as a /files/ path. The second, typed right
        // after it, has an empty contact_pic, so the picture is not carried over to the next form.
        assertTrue(held.get(0).get("contact_pic").getAsString().contains("/files/"));
        assertEquals("", held.get(1).get("contact_pic").getAsString());
        addFromPhonebook();
        // A contact added from the phonebook afterwards also starts with no picture.
        assertEquals("", backend.held("contacts").get(2).get("contact_pic").getAsString());

        device.click("Femi Bakare");
        device.click("edit_contact");
        // Two photos are taken in one edit. The update must still leave three contacts and give
        // the edited one a picture.
        camera();
        device.photo();
        camera();
        device.photo();
        device.click("update_btn");
        // The update changed a record rather than adding one.
        assertEquals(3, backend.held("contacts").size());
        assertTrue(backend.held("contacts").get(1).get("contact_pic").getAsString().contains("/files/"));
    }

    /**
     * Adds Zainab Musa from the phonebook as Mother, granting the permission asked for on the way.
     */
    private void addFromPhonebook() {
        device.click("add_contact");
        device.click("select_contact_layout");
        device.grant();
        device.pick("Zainab Musa");
        device.click("emergency_contact_relation");
        device.click("Mother");
        device.type("emergency_contact_address", "3 Broad Street, Lagos");
        device.click("save_btn");
    }

    private void camera() {
        device.click("emergency_contact_image");
        device.click("Camera");
    }

    private void typeContact(String name) {
        device.type("emergency_contact_name", name);
        device.type("emergency_contact_number", "8020000001");
        device.type("emergency_contact_email", name.toLowerCase().replace(' ', '.') + "@mail.example");
        device.click("emergency_contact_relation");
        device.click("Sister");
        device.type("emergency_contact_address", "1 Marina, Lagos");
        device.click("save_btn");
    }
}
