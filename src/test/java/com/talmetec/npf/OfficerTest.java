/*
 * Runs the officer's side end to end. Alerts are raised either by the citizen on this device
 * through alertOnThisPhone, or through the backend's API from another Phone through
 * alertOnTheCitizensPhone. The officer then signs in and accepts, closes, searches and pages
 * through them. alert() reads the backend's record by case code, while buttons(), rows() and
 * shown() read what the current screen displays. The tests expect emergency_status 1 after
 * accepting, 2 after a completed report and 3 after an incomplete one. backend.fail takes 500 for
 * a server error and 0 for a lost network.
 */
package com.talmetec.npf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talmetec.npf.activities.AllMessagesScreen;
import com.talmetec.npf.activities.ContactUsScreen;
import com.talmetec.npf.activities.NotificationDetailScreen;
import com.talmetec.npf.activities.UserSignUpScreen;
import com.talmetec.npf.activities.officer_screens.PoliceHomeScreen;
import com.talmetec.npf.classes.HelperClass;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import device.Phone;


/**
 * Officer home, accepting an alert, closing it with a report, case detail, case search, vehicle
 * lookup and the drawer, through the officer's screens.
 */
public class OfficerTest extends AppTest {

    /**
     * Created on first use within a test, so every alert in that test comes from the same
     * citizen's Phone.
     */
    private Phone citizensPhone;

    /** The citizen raises an SOS alert on this phone and signs out; it goes to OFFICER. */
    private String alertOnThisPhone() {
        citizenHome();
        device.click("sos_button");
        device.waitSeconds(6);
        device.click("assault_robbery_icon");
        device.click("max_five_person_icon");
        device.click("Ok");
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS); // home's own reading of the configuration, 10 s on
        device.settle();
        device.click("profileicon_layout");
        device.click("logout");
        device.click("Yes");
        // This is the only alert so far, so it sits at index 0.
        return backend.held("alerts").get(0).get("unique_code").getAsString();
    }

    /** The citizen raises an alert on their own phone, through the backend's API as its app does. */
    private String alertOnTheCitizensPhone(String problem) throws IOException {
        if (citizensPhone == null) citizensPhone = new Phone(backend, CITIZEN);
        // Raised at the fixed Lagos position 6.5244, 3.3792; returns the case code.
        return citizensPhone.sos(problem, 6.5244, 3.3792, "Lagos", "Nigeria");
    }

    private JsonObject alert(String code) {
        // get() throws NoSuchElementException when no alert has that code.
        return backend.held("alerts").stream().filter(a -> a.get("unique_code").getAsString().equals(code)).findFirst().get();
    }

    private boolean shown(String name) {
        View view = device.find(name);
        // isShown also needs every ancestor to be visible, so a view in a hidden tab counts as not
        // shown.
        return view != null && view.isShown();
    }

    /** The case screen's buttons: confirm, completed, incomplete. */
    private String buttons() {
        assertEquals(NotificationDetailScreen.class, device.top().getClass());
        // For example, "C--" means only confirm (a new alert), "-DI" means completed and
        // incomplete (an accepted one), and "---" means none (a closed one).
        return (shown("confirm_rescue_button") ? "C" : "-") + (shown("completed_button") ? "D" : "-")
                + (shown("incompleted_button") ? "I" : "-");
    }

    /** Submits the open report; the case moves to that tab with its state and comment, and its screen has no buttons. */
    private void closeWithReport(String code, String report, String tab, int state) {
        device.type("report", report);
        device.click("submit");
        // Submitting moves the list to the tab named by the tab argument, whose top row is this
        // case.
        assertEquals(tab, device.text("police_home_screen_fragment_title"));
        assertEquals(code, device.text("case_id"));
        assertEquals(state, alert(code).get("emergency_status").getAsInt());
        assertEquals(report, alert(code).get("comment").getAsString());
        // Reopening the closed case shows no buttons.
        device.click("item_layout");
        assertEquals("---", buttons());
    }

    @Test
    public void anAlertIsAcceptedClosedAndFoundAgainThenTheOfficerLogsOut() {
        String code = alertOnThisPhone();
        signInVerified(OFFICER);
        device.waitSeconds(2.1); // the badge is read 2 s after home shows
        assertEquals("To do", device.text("police_home_screen_fragment_title"));
        assertEquals(code, device.text("case_id"));
        assertEquals("3", device.text("total_unseen_notifications")); // the alert and the two seeded broadcasts

        device.click("item_layout");
        // A new alert offers only confirm.
        assertEquals("C--", buttons());
        device.click("confirm_rescue_button");
        // Accepting returns to home on In progress, with status 1.
        assertEquals(PoliceHomeScreen.class, device.top().getClass());
        assertEquals("In progress", device.text("police_home_screen_fragment_title"));
        assertEquals(code, device.text("case_id"));
        assertEquals(1, alert(code).get("emergency_status").getAsInt());

        device.location(6.4281, 3.4219, "Lagos", "Nigeria"); // sent every 3 s while a case is in progress
        device.waitSeconds(3.1);
        assertEquals("6.4281", user(OFFICER).get("latitude").getAsString());
        assertEquals("3.4219", user(OFFICER).get("longitude").getAsString());
        // The app's own stored longitude matches the one it sent.
        assertEquals("3.4219", HelperClass.getCurrentLongitude(device.top()));

        device.click("inprogress_completed_button");
        device.click("submit"); // an empty report is refused
        assertEquals(1, alert(code).get("emergency_status").getAsInt());
        // A valid report moves the case to Complete, with status 2.
        closeWithReport(code, "Suspect fled; the victim was treated at the scene.", "Complete", 2);
        device.back();

        device.click("search_icon");
        device.click("search");
        // An empty search asks for a case id.
        assertTrue(device.screen().contains("Please enter the case id"));
        device.type("searched_case_id", "NPF-000000");
        device.click("search");
        assertTrue(shown("no_data_found"));
        // The lower-case code also finds the case.
        device.type("searched_case_id", code.toLowerCase());
        device.click("search");
        assertEquals("Assault / Robbery", device.text("what_happened"));
        device.click("item_layout");
        assertEquals(code, device.text("case_id"));
        assertEquals("---", buttons());
        device.back();
        device.back();

        device.click("menu_icon");
        device.click("logout");
        device.click("Yes");
        assertEquals(UserSignUpScreen.class, device.top().getClass());
        assertEquals("", user(OFFICER).get("device_token").getAsString()); // the backend signed it out
    }

    /** The case codes a tab's list shows, top to bottom. */
    private List<String> rows(String list) {
        List<String> codes = new ArrayList<>();
        RecyclerView recycler = (RecyclerView) device.find(list);
        // getChildCount counts only the rows laid out, and a hidden list yields none, so the
        // result is what is visible.
        for (int i = 0; recycler.isShown() && i < recycler.getChildCount(); i++) {
            codes.add(((TextView) recycler.getChildAt(i).findViewById(R.id.case_id)).getText().toString());
        }
        return codes;
    }

    @Test
    public void acceptedFromTheRowsAndTheCaseScreenAndClosedFromTheRowsAndTheCaseScreen() throws IOException {
        String first = alertOnTheCitizensPhone("Kidnapping");
        String second = alertOnTheCitizensPhone("Burglary");
        String third = alertOnTheCitizensPhone("Violence");
        signInVerified(OFFICER);
        // Row #1 is the newest alert, third. Accepting it switches to In progress and leaves
        // second and first in To do.
        device.click("confirm_rescue_button#1");
        assertEquals("In progress", device.text("police_home_screen_fragment_title"));
        assertEquals(List.of(second, first), rows("todo_recycler"));
        device.click("todo_layout");
        // Clicking a case code opens its screen, where confirm accepts it.
        device.click(second);
        device.click("confirm_rescue_button");
        assertEquals(List.of(first), rows("todo_recycler"));
        device.click("todo_layout");
        device.click("confirm_rescue_button");
        // In progress lists cases newest first.
        assertEquals(List.of(third, second, first), rows("inprogress_recycler"));

        // Closing from a row moves the view to that outcome's tab, hence the later clicks on
        // assigned_layout.
        device.click("inprogress_incompleted_button#1");
        device.type("report", "The caller had left.");
        device.click("submit");
        assertEquals(List.of(second, first), rows("inprogress_recycler"));
        device.click("assigned_layout");
        device.click("inprogress_completed_button#1");
        device.type("report", "The burglar was arrested.");
        device.click("submit");
        assertEquals(List.of(first), rows("inprogress_recycler"));

        device.click("assigned_layout");
        device.click(first);
        // An accepted case's screen offers completed and incomplete, not confirm.
        assertEquals("-DI", buttons());
        device.click("incompleted_button");
        closeWithReport(first, "Nobody was found at the address.", "Incomplete", 3);
    }

    @Test
    public void toDoShowsANewAlertPagesOnScrollRefreshesOnPullAndOffersANewerVersion() throws Exception {
        String first = alertOnTheCitizensPhone("Burglary");
        for (int i = 0; i < 10; i++) alertOnTheCitizensPhone("Violence");
        signInVerified(OFFICER);
        // Eleven alerts: rows 1 to 10 fill the first page, so the oldest, first, is left for the
        // second.
        assertNotNull(device.find("case_id#10"));
        assertFalse(device.screen().contains(first)); // the oldest is on the second page
        device.scroll("scroll_view", false);
        assertTrue(device.screen().contains(first));
        device.scroll("scroll_view", false);
        // A further scroll finds no more cases and says so.
        assertTrue(device.screen().contains("No more cases to do"));

        String pushed = alertOnTheCitizensPhone("Disaster");
        device.push();
        // A pushed alert goes straight to the top row.
        assertEquals(pushed, device.text("case_id#1"));
        String missed = alertOnTheCitizensPhone("Homicide");
        // takePushes drains the pending push so the device never gets it; only a refresh can show
        // this alert.
        backend.takePushes(user(OFFICER).get("device_token").getAsString()); // its push never came
        // Scrolls back to the top first, where the pull is made.
        device.scroll("scroll_view", true);
        device.pull("swipeRefreshLayout");
        assertEquals(missed, device.text("case_id#1"));
        assertNull(device.dialog());

        // With the store version code set to 999 the launched app offers an update; finally clears
        // it so later tests are not affected.
        System.setProperty("npf.store.version_code", "999");
        try {
            device.launch();
            assertTrue(device.screen().contains("we have a newer version on PlayStore"));
            device.click("Update Now");
            assertEquals("market://details?id=com.talmetec.npf", device.outside.get(device.outside.size() - 1).getDataString());
        } finally {
            System.clearProperty("npf.store.version_code");
        }
    }

    @Test
    public void aVehicleIsFoundByEachKeyAndAnUnknownOneReopensTheSearch() {
        signInVerified(OFFICER);
        device.click("menu_icon");
        device.click("search_vehicle");
        device.type("unique_id", "VH-999999");
        device.click("search");
        assertTrue(device.screen().contains("No vehicle found"));
        // The field keeps its text, so the same search is offered again.
        assertEquals("VH-999999", device.text("unique_id"));
        device.type("unique_id", "VH-100234");
        device.click("search");
        assertEquals("Toyota", device.text("vehicle_brand_name"));
        device.click("user_details_layout");
        assertEquals("Chinedu", device.text("owner_name"));
        device.click("images_layout");
        // The images tab shows a loaded picture.
        assertNotNull(((ImageView) device.find("image_view")).getDrawable());

        // Each row holds the spinner key, the value and the expected brand; the earlier searches
        // used the spinner's default key.
        String[][] keys = {{"Chassis / VIN number", "1HGCV1F34JA012345", "Honda"}, {"Registration number", "LSR-123-AB", "Toyota"}};
        for (String[] key : keys) {
            // Goes back from the previous detail before each new search.
            device.back();
            device.click("menu_icon");
            device.click("search_vehicle");
            device.select("spinner", key[0]);
            device.type("unique_id", key[1]);
            device.click("search");
            assertEquals(key[2], device.text("vehicle_brand_name"));
        }
    }

    @Test
    public void theDrawerOpensTheInboxAndContactUs() {
        signInVerified(OFFICER);
        device.click("menu_icon");
        device.click("inbox");
        assertEquals(AllMessagesScreen.class, device.top().getClass());
        device.back();
        device.click("menu_icon");
        device.click("contact_us");
        assertEquals(ContactUsScreen.class, device.top().getClass());
        device.type("message", "Please add a plate photo search.");
        device.click("submit");
        // The message reaches the backend's contact records.
        assertEquals("Please add a plate photo search.", backend.held("contact").get(0).get("message").getAsString());
    }

    @Test
    public void theInboxKeepsItsPlaceOnANextPageAndLoadsAFailedPageOnTheNextScroll() throws Exception {
        signInVerified(OFFICER);
        for (int i = 1; i <= 21; i++) new Phone(backend, "neighbour" + i + "@mail.example").text(OFFICER, "note " + i);
        device.click("menu_icon");
        device.click("inbox");
        // Twenty-one conversations. After one scroll the screen still shows note 12 but not note
        // 21, so the list moved on without jumping back to the top.
        device.scroll("message_recycler", false);
        String second = device.screen();
        assertTrue(second, second.contains("message: \"note 12\"") && !second.contains("message: \"note 21\""));
        backend.fail("list/home/messages", 500);
        // This next page fails. After healing, scrolling up and down again asks for it, and the
        // oldest, note 1, appears.
        device.scroll("message_recycler", false);
        backend.heal("list/home/messages");
        device.scroll("message_recycler", true);
        device.scroll("message_recycler", false);
        assertTrue(device.screen().contains("message: \"note 1\""));
    }

    @Test
    public void aFailingServerIsToldAndAnEmptySearchHidesTheEarlierCase() throws IOException {
        String code = alertOnTheCitizensPhone("Robbery");
        backend.fail("get/configurations", 500);
        signInVerified(OFFICER);
        device.waitSeconds(2.1); // the badge's reading fails
        device.click("confirm_rescue_button#1");
        backend.fail("update/police/location", 500);
        device.location(6.4281, 3.4219, "Lagos", "Nigeria");
        device.waitSeconds(3.1); // the position's sending fails
        // Neither failure stopped the accepted case from showing.
        assertEquals(code, device.text("case_id"));

        backend.fail("notification", 500);
        device.click("bell_icon");
        assertNull(device.dialog());
        assertTrue(device.screen().contains("Something went wrong, please try again"));
        device.back();
        backend.fail("vehicle/detail", 500);
        device.click("menu_icon");
        device.click("search_vehicle");
        device.type("unique_id", "VH-100234");
        device.click("search");
        assertTrue(device.screen().contains("Something went wrong, please try again"));
        assertEquals("VH-100234", device.text("unique_id")); // the search is offered again
        device.back();

        device.click("search_icon");
        device.type("searched_case_id", code);
        device.click("search");
        assertEquals("Robbery", device.text("what_happened"));
        device.type("searched_case_id", "NPF-000000");
        device.click("search");
        assertTrue(shown("no_data_found"));
        // A search with no match hides the earlier result rather than leaving it on screen.
        assertFalse(shown("what_happened"));
    }

    @Test
    public void anEmergencyPushOpensHomeWithoutLocationPermission() throws Exception {
        signInVerified(OFFICER);
        // Location permission is revoked after sign-in, so home opened from the push starts
        // without it until the grant.
        shadowOf(device.top().getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        alertOnTheCitizensPhone("Robbery");
        device.push();
        device.tap("New emergency");
        device.grant();
        // Tapping the push opens home on To do.
        assertEquals(PoliceHomeScreen.class, device.top().getClass());
        assertEquals("To do", device.text("police_home_screen_fragment_title"));
    }

    @Test
    public void theLastClosedCaseSlowsThePositionAndAReportOnACaseClosedElsewhereIsRefused() throws IOException {
        alertOnTheCitizensPhone("Kidnapping");
        String second = alertOnTheCitizensPhone("Burglary");
        signInVerified(OFFICER);
        // Row #2 is the older alert, Kidnapping.
        device.click("confirm_rescue_button#2");
        device.click("inprogress_incompleted_button#1");
        device.type("report", "The caller had left.");
        device.click("submit");
        device.waitSeconds(3.1); // the send already due
        device.location(6.4281, 3.4219, "Lagos", "Nigeria");
        device.waitSeconds(6.1);
        assertEquals("6.5244", user(OFFICER).get("latitude").getAsString()); // no case in progress: sent every 5 minutes

        device.click("todo_layout");
        // The only To do row, second, is accepted, so the 3 s sending resumes.
        device.click("confirm_rescue_button");
        device.location(6.6018, 3.3515, "Lagos", "Nigeria");
        device.waitSeconds(3.1);
        assertEquals("6.6018", user(OFFICER).get("latitude").getAsString());

        device.click(second);
        device.click("completed_button");
        // The case is closed through the API while its report form is open on this device.
        new Phone(backend, OFFICER).call("complete/request", "emergency_alert_id", alert(second).get("id").getAsString(), "comment", "Closed on the other phone.");
        device.type("report", "The burglar was arrested.");
        device.click("submit");
        // The report is refused because the case is no longer in progress.
        assertTrue(device.screen().contains("This case is not in progress"));
    }

    @Test
    public void aListThatFailsToLoadSaysSoAndAsksForTheSamePageAgain() throws IOException {
        Phone officersPhone = new Phone(backend, OFFICER);
        List<String> codes = new ArrayList<>();
        // Twenty-two alerts, the first eleven accepted and completed through the API. That leaves
        // eleven in To do and eleven in Complete: ten rows plus one each, so each tab's oldest
        // case sits on its second page.
        for (int i = 0; i < 22; i++) codes.add(alertOnTheCitizensPhone("Violence"));
        for (String code : codes.subList(0, 11)) {
            officersPhone.call("accept/request", "emergency_alert_id", alert(code).get("id").getAsString());
            officersPhone.call("complete/request", "emergency_alert_id", alert(code).get("id").getAsString(), "comment", "Done.");
        }
        signInVerified(OFFICER);
        // To do's next page gets a server error, Complete's loses the network
        String[][] tabs = {{"todo_layout", "todo", codes.get(11), "500"}, {"completed_layout", "complete", codes.get(0), "0"}};
        for (String[] tab : tabs) {
            device.click(tab[0]);
            // tab[3] is the failure code, 500 or 0.
            backend.fail(tab[1], Integer.parseInt(tab[3]));
            device.scroll("scroll_view", false);
            // The load-more spinner is gone and an error is shown.
            assertFalse(shown("load_more_progress"));
            assertTrue(device.screen().contains("Something went wrong, please try again"));
            backend.heal(tab[1]);
            device.scroll("scroll_view", true);
            // Scrolling up and down again asks for the same page, which now loads.
            device.scroll("scroll_view", false);
            assertTrue(device.screen().contains(tab[2])); // the oldest, on the second page
        }

        device.click("assigned_layout");
        // A pull on In progress with a lost network also leaves no load-more spinner and shows the
        // error.
        backend.fail("inprogress", 0);
        device.pull("swipeRefreshLayout");
        assertFalse(shown("load_more_progress"));
        assertTrue(device.screen().contains("Something went wrong, please try again"));
    }
}
