/*
 * Tests the citizen's three report forms, each opened from citizen home: report a crime, report a
 * police officer, and request an ambulance. fillReport fills the state, LGA, place, area and
 * report fields and adds one picked image. The held helper takes the single entry the backend
 * holds for a kind. Evidence files are small temporary files made by audio and video and deleted
 * when the JVM exits. The failure test injects backend errors with fail and heal, and checks that
 * changing the state clears the chosen LGA.
 */
package com.talmetec.npf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.talmetec.npf.activities.FullScreenImageViewer;
import com.talmetec.npf.activities.UserHomeScreen;

import org.junit.Test;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.List;


/** Report a crime, report a police officer and request an ambulance, opened from citizen home. */
public class ReportTest extends AppTest {

    /** State, LGA, place, the area (or duty address) and the report; the evidence row's first tile adds an image. */
    private void fillReport(String lga, String area, String report) throws Exception {
        device.click("state");
        device.click("Lagos");
        device.click("lga");
        device.click(lga);
        device.click("location");
        device.type("place_text", "6.6018,3.3515");
        device.click("OK");
        device.type("crime_area_type", area);
        device.type("report", report);
        device.click("item_layout#1");
        device.grant();
        device.pick(picture());
    }

    private JsonObject held(String kind) {
        List<JsonObject> held = backend.held(kind);
        // Exactly one entry must be held for the kind, so a failed submit that was stored or a
        // duplicate send fails the test here.
        assertEquals(1, held.size());
        return held.get(0);
    }

    @Test
    public void crimeReportWithImageAudioAndVideoReachesTheBackendWithItsStateAndLga() throws Exception {
        citizenHome();
        device.click("report_crime");
        device.click("nature_of_crime");
        device.click("Burglary");
        fillReport("Ikeja", "Residential", "");
        device.click("submit_crime_report");
        // The report was left empty in fillReport, so the first submit is refused with this
        // message.
        assertTrue(device.screen().contains("Please enter your report"));
        device.type("report", "Two men broke the back window at night.");

        device.click("item_layout#1"); // the image: full screen, a tap closes it
        assertEquals(FullScreenImageViewer.class, device.top().getClass());
        assertNotNull(((ImageView) device.find("image_view")).getDrawable());
        device.click("image_view");
        device.click("item_layout#4"); // the video tile after image, image tile, audio tile
        device.pick(video(12));
        device.click("item_layout#4"); // the audio tile after video, image, image tile
        device.pick(audio());
        device.longClick("item_layout#2"); // the video, removed again
        device.click("Delete");
        device.click("submit_crime_report");
        device.click("OK");
        assertEquals(UserHomeScreen.class, device.top().getClass());

        JsonObject report = held("report/crime");
        assertEquals("Burglary", report.get("nature_of_crime").getAsString());
        assertEquals("Lagos", report.get("state").getAsString());
        assertEquals("Ikeja", report.get("lga").getAsString());
        assertEquals("6.6018", report.get("latitude").getAsString());
        assertEquals("Residential", report.get("neighbour_address").getAsString());
        // One image and one audio file are sent, and the video deleted before submit is absent
        // from the request.
        assertEquals(1, report.getAsJsonArray("image[]").size());
        assertEquals(1, report.getAsJsonArray("audio").size());
        assertFalse(report.has("video"));
    }

    @Test
    public void officerReportNeedsAReasonAndKeepsTheContactChoices() throws Exception {
        citizenHome();
        device.click("report_police_officer");
        device.click("submit_crime_report");
        assertTrue(device.screen().contains("Please select a reason"));
        device.click("nature_of_crime");
        device.click("Other");
        device.click("submit_crime_report");
        assertTrue(device.screen().contains("Please enter your reason"));
        device.type("other_reason", "Asked for money at a checkpoint");
        fillReport("Surulere", "Surulere police division", "He kept my licence until I paid.");
        device.click("connected_yes");
        device.click("chat_me");
        device.click("email_me");
        device.click("submit_crime_report");
        device.click("OK");

        JsonObject report = held("report/police");
        // With "Other" chosen, the reason is sent as "Other- " followed by the typed text.
        assertEquals("Other- Asked for money at a checkpoint", report.get("reason").getAsString());
        assertEquals("Lagos", report.get("state").getAsString());
        assertEquals("Surulere", report.get("lga").getAsString());
        assertEquals("Surulere police division", report.get("duty_address").getAsString());
        assertEquals("1", report.get("contacted_more_info").getAsString());
        // The yes answer and the two contact choices are sent as these single string values.
        assertEquals("5", report.get("contact_type").getAsString());
        assertEquals(1, report.getAsJsonArray("image[]").size());
    }

    @Test
    public void ambulanceForSomeoneElseRefusesAnInvalidNumberAndSendsAValidOne() {
        citizenHome();
        device.click("request_ambulance");
        device.click("someone_else");
        device.click("nature_of_incidence");
        device.click("Accident");
        device.click("person_involved");
        device.click("1-5");
        device.click("location");
        device.type("place_text", "6.5,3.36");
        device.click("OK");
        device.type("name", "Bola Ade");
        device.type("number", "80-31");
        device.click("relation");
        device.click("Brother");
        device.click("submit");
        assertTrue(device.screen().contains("Please enter a valid mobile number"));
        // The number "80-31" is refused and no request reaches the backend.
        assertTrue(backend.held("request/ambulance").isEmpty());

        device.type("number", "8031234567");
        device.click("submit");
        device.click("OK");
        assertEquals(UserHomeScreen.class, device.top().getClass());
        JsonObject request = held("request/ambulance");
        assertEquals("1", request.get("requested_for").getAsString());
        // The valid local number is sent with "+234" in front, and the state is expected as Lagos
        // although none was chosen on this screen.
        assertEquals("+2348031234567", request.get("mobile_number").getAsString());
        assertEquals("Brother", request.get("relation").getAsString());
        assertEquals("Lagos", request.get("state").getAsString());
    }

    private static File evidence(String suffix) throws Exception {
        File file = File.createTempFile("evidence", suffix);
        file.deleteOnExit();
        return file;
    }

    private static File audio() throws Exception {
        File file = evidence(".mp3");
        // Writes a ten-byte file with an .mp3 suffix for the audio tile to pick.
        Files.write(file.toPath(), new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0});
        return file;
    }

    /** An MP4 movie header (mvhd) saying the clip lasts this many seconds. */
    private static File video(int seconds) throws Exception {
        // The buffer holds 28 bytes: size 28 (4), "mvhd" (4), three zero ints (12), then 1000 and
        // seconds×1000 (4 each); for video(12) the last two are 1000 and 12000, whose ratio is the
        // 12 seconds.
        ByteBuffer mvhd = ByteBuffer.allocate(28).putInt(28).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0)
                .putInt(1000).putInt(seconds * 1000);
        File file = evidence(".mp4");
        Files.write(file.toPath(), mvhd.array());
        return file;
    }

    @Test
    public void failuresAreToldAndAStateChangeClearsTheLga() throws Exception {
        citizenHome();
        backend.fail("state", 500);
        device.click("report_crime");
        // A failing state list is reported as soon as the crime form opens.
        assertTrue(device.screen().contains("Something went wrong, please try again"));
        device.back();
        backend.heal("state");
        device.click("report_crime");
        device.click("nature_of_crime");
        device.click("Burglary");
        fillReport("Ikeja", "Residential", "Two men broke the back window at night.");
        device.click("state");
        device.click("Federal Capital Territory");
        // Choosing another state clears the LGA picked for Lagos, so a new LGA from the new state
        // must be chosen.
        assertEquals("", device.text("lga"));
        device.click("lga");
        device.click("Bwari");
        backend.fail("report/crime", 500);
        device.click("submit_crime_report");
        assertTrue(device.screen().contains("Something went wrong, please try again"));
        backend.heal("report/crime");
        device.click("submit_crime_report");
        device.click("OK");
        // The failed submit was not stored, and the held report carries the LGA chosen after the
        // state change.
        assertEquals("Bwari", held("report/crime").get("lga").getAsString());
    }
}
