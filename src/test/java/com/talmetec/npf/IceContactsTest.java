package com.talmetec.npf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.List;

/** J12: the ICE tab adds a contact from the phonebook, edits and deletes it. */
public class IceContactsTest extends AppTest {

    @Test
    public void contactIsAddedEditedAndDeleted() {
        citizenHome();
        device.click("ice_peopleicon_layout");
        device.click("add_contact");
        device.click("select_contact_layout");
        device.grant();
        device.pick("Zainab Musa");
        device.click("emergency_contact_relation");
        device.click("Mother");
        device.type("emergency_contact_address", "3 Broad Street, Lagos");
        device.click("save_btn");
        List<JsonObject> held = backend.held("contacts");
        assertEquals(1, held.size());
        assertEquals("+2348024681357", held.get(0).get("mobile_number").getAsString());
        assertEquals("zainab.musa@mail.example", held.get(0).get("email").getAsString());
        assertEquals("Mother", device.text("contact_relation"));

        device.click("Zainab Musa");
        device.click("edit_contact");
        device.type("emergency_contact_number", "8039999999");
        device.click("update_btn");
        assertEquals("8039999999", backend.held("contacts").get(0).get("mobile_number").getAsString());
        assertEquals("8039999999", device.text("contact_number"));

        device.click("Zainab Musa");
        device.click("delete_contact");
        assertTrue(backend.held("contacts").isEmpty());
        assertTrue(device.screen().contains("No emergency contacts"));
    }
}
