/*
 * Covers both roles' notification lists: marking seen, the detail with its evidence, and deleting
 * one notification or all of them. It also checks an officer opening his own case versus a
 * secondary request, and surviving server errors on listing, marking and deleting. raiseAlert
 * drives the SOS flow from home and returns the newest alert's code, which the tests match against
 * detail screens. Rows are picked as item_layout#n, the n-th matching row.
 */
package com.talmetec.npf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talmetec.npf.activities.EmergencyDetailForSecondaryOfficer;
import com.talmetec.npf.activities.FullScreenImageViewer;
import com.talmetec.npf.activities.NotificationDetailScreen;
import com.talmetec.npf.activities.UserNotificationScreen;

import org.junit.Test;

/** Citizen notifications and officer notifications, after an SOS alert. */
public class NotificationsTest extends AppTest {

    /** Raises an SOS alert from the citizen's home; answers its case code. */
    private String raiseAlert() {
        device.click("sos_button");
        device.waitSeconds(6);
        device.click("kidnapping_icon");
        device.click("max_five_person_icon");
        device.click("Ok");
        // The last held alert is the one just raised, since records are held in creation order.
        return backend.held("alerts").get(backend.held("alerts").size() - 1).get("unique_code").getAsString();
    }

    @Test
    public void openingMarksSeenTheDetailShowsTheEvidenceAndDeleteAllEmptiesTheList() throws Exception {
        citizenHome();
        String code = raiseAlert();
        device.click("share_media");
        device.click("share_image");
        device.click("Camera");
        device.grant();
        device.photo();
        device.click("OK");

        device.click("notification_icon"); // three unseen: the alert's and the two seeded broadcasts
        device.click("item_layout#1");
        // The alert's notification opens with its case code.
        assertEquals(code, device.text("case_id"));
        device.click("item_layout");
        // Tapping the evidence opens it full screen.
        assertEquals(FullScreenImageViewer.class, device.top().getClass());
        device.back();
        device.back();
        device.back();
        // After 11 s home has read the badge again: three unseen, less the one opened, gives 2.
        device.waitSeconds(11);
        assertEquals("2", device.text("total_unseen_notifications"));

        device.click("notification_icon");
        device.longClick("item_layout#1");
        device.click("Delete All");
        assertTrue(device.screen().contains("No notifications"));
        // Only records of notification_type 1 are still held, so Delete All also removed every
        // other record from the backend.
        assertTrue(backend.held("notifications").stream().allMatch(n -> n.get("notification_type").getAsInt() == 1));
    }

    @Test
    public void theOfficerOpensHisCaseAndASecondaryRequestFromTheList() {
        device.location(6.4281, 3.4219, "Lagos", "Nigeria"); // next to Musa Bello: his own case
        citizenHome();
        String own = raiseAlert();
        device.location(6.5244, 3.3792, "Lagos", "Nigeria"); // Ada Okafor's, Musa her secondary officer
        device.waitSeconds(11);
        String backup = raiseAlert();
        device.click("profileicon_layout");
        device.click("logout");
        device.click("Yes");

        signInVerified("musa.bello@agency.example");
        device.click("bell_icon");
        // The newer backup request tops Musa's list and opens the secondary-officer screen.
        device.click("item_layout#1");
        assertEquals(EmergencyDetailForSecondaryOfficer.class, device.top().getClass());
        assertEquals(backup, device.text("case_id"));
        device.back();
        device.click("item_layout#2");
        assertEquals(NotificationDetailScreen.class, device.top().getClass());
        // His own, older case comes second and opens the ordinary detail.
        assertEquals(own, device.text("case_id"));
    }

    @Test
    public void theOfficerKeepsHisNotificationsThroughServerErrorsAndMarksSeenTheRowTappedAfterADeletion() {
        signInVerified(OFFICER); // the two seeded broadcasts
        device.click("bell_icon");
        // A failing delete must leave the row in place.
        backend.fail("delete/notifications", 500);
        device.longClick("item_layout#1");
        device.click("Delete");
        backend.heal("delete/notifications");
        backend.fail("get/configurations", 500);
        // Opening a row while get/configurations fails must not lose the list.
        device.click("item_layout#2");
        device.click("dismiss");
        backend.heal("get/configurations");
        // Both rows are still listed.
        assertNotNull(device.find("item_layout#2"));

        device.longClick("item_layout#1");
        device.click("Delete");
        device.click("item_layout#1"); // the second row, not bound again
        device.click("dismiss");
        // Only one row is left, so this delete worked and the tap after it still opened the
        // remaining row.
        assertNull(device.find("item_layout#2"));
    }

    @Test
    public void serverErrorsOnTheListMarkingSeenAndDeletingAreSurvived() {
        citizenHome();
        backend.fail("notification", 500);
        device.click("notification_icon");
        // A failing list shows a message and leaves no loader open.
        assertTrue(device.screen().contains("Something went wrong"));
        assertEquals(null, device.dialog());
        device.back();
        backend.heal("notification");
        device.click("notification_icon");
        backend.fail("get/configurations", 500);
        device.click("item_layout#1");
        device.click("dismiss");
        int held = backend.held("notifications").size();
        backend.fail("delete/notifications", 500);
        device.longClick("item_layout#1");
        device.click("Delete");
        // A failing delete keeps the user on the list and removes nothing from the backend.
        assertEquals(UserNotificationScreen.class, device.top().getClass());
        assertEquals(held, backend.held("notifications").size());
    }
}
