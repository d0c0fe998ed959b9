package com.talmetec.npf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talmetec.npf.activities.ChatScreen;
import com.talmetec.npf.activities.officer_screens.PoliceHomeScreen;
import com.talmetec.npf.classes.Constants;

import org.junit.Test;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** J23 pushes: what a citizen does on another phone reaches the officer's open screens by push. */
public class PushTest extends AppTest {

    private String citizenToken;

    /** The citizen's own phone: a call to the backend with form fields; answers its result. */
    private JsonObject citizenPhone(String path, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i + 1 < fields.length; i += 2) form.add(fields[i], fields[i + 1]);
        Request.Builder request = new Request.Builder().url(backend.baseUrl() + path).post(form.build());
        if (citizenToken != null) request.header("Authorization", "Bearer " + citizenToken);
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            JsonObject reply = JsonParser.parseString(response.body().string()).getAsJsonObject();
            return reply.has("result") && reply.get("result").isJsonObject() ? reply.getAsJsonObject("result") : reply;
        }
    }

    /** Signs the officer in on this device and the citizen in on the other phone; answers the citizen's id. */
    private String bothSignedIn() throws Exception {
        signInVerified(OFFICER);
        String id = citizenPhone("login", "email", CITIZEN).get("id").getAsString();
        citizenToken = citizenPhone("otp/verification", "user_id", id, "otp", backend.lastCode(CITIZEN),
                "device_type", "android", "device_token", "citizen-phone").get("token").getAsString();
        return id;
    }

    @Test
    public void aNewEmergencyReloadsToDoWithItsSound() throws Exception {
        String citizen = bothSignedIn();
        String code = citizenPhone("emergency/alert", "user_id", citizen, "types_of_problem", "Robbery",
                "person_count", "Only me", "latitude", "6.5244", "longitude", "3.3792", "state", "Lagos")
                .get("unique_code").getAsString();
        assertFalse(device.screen().contains(code));

        assertEquals(1, device.push());
        assertEquals(code, device.text("case_id"));
        String screen = device.screen();
        assertTrue(screen.contains("sound emergency_arrived_sound: playback completed"));
        assertTrue(screen.contains("notification: New emergency"));

        device.click("assigned_layout");
        assertFalse(device.screen().contains("sound emergency_arrived_sound"));

        device.tap("New emergency");
        assertEquals(PoliceHomeScreen.class, device.top().getClass());
        assertEquals(Constants.MY_FIREBASE_MESSAGING_SERVICE, device.top().getIntent().getStringExtra(Constants.From));
        assertEquals(code, device.text("case_id"));
    }

    @Test
    public void aNewMessageOpensTheChatFromItsNotificationAndReachesItThere() throws Exception {
        String citizen = bothSignedIn();
        String officer = backend.held("users").stream().filter(u -> u.get("email").getAsString().equals(OFFICER))
                .findFirst().get().get("id").getAsString();
        citizenPhone("send/chat/message", "user_1_id", citizen, "user_2_id", officer, "type", "text", "message", "Help, I am at the market");
        assertEquals(1, device.push());
        assertTrue(device.screen().contains("notification: Chinedu Obi - Help, I am at the market"));

        device.tap("Chinedu Obi");
        assertEquals(ChatScreen.class, device.top().getClass());
        assertEquals("Help, I am at the market", device.text("received_message#1"));
        citizenPhone("send/chat/message", "user_1_id", citizen, "user_2_id", officer, "type", "text", "message", "They have gone now");
        assertEquals(1, device.push());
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
        device.launch();
        assertEquals("Road closed at Ikeja", device.text("message"));
        device.click("dismiss");

        backend.broadcast("Stolen, call 112", "VH-100234");
        assertEquals(1, device.push());
        assertTrue(device.text("message").contains("Registration number: LSR-123-AB"));
        device.click("dismiss");
        device.launch();
        assertEquals(null, device.dialog());
    }
}
