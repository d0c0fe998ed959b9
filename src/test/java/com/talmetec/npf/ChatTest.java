package com.talmetec.npf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talmetec.npf.activities.ChatScreen;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/** J10 nearby officers and J11 chat, for a citizen and an officer. */
public class ChatTest extends AppTest {

    private void citizenHome() {
        signInVerified(CITIZEN);
        device.grant();
        device.back();
    }

    private int id(String email) {
        return backend.held("users").stream().filter(u -> u.get("email").getAsString().equals(email)).findFirst().get().get("id").getAsInt();
    }

    /** Another user's phone: signs in through the API as the app does, then sends texts. */
    private final class Phone {
        private final HttpClient http = HttpClient.newHttpClient();
        private final int user;
        private final String token;

        Phone(String email) throws Exception {
            user = call("login", "email=" + email, null).getAsJsonObject("result").get("id").getAsInt();
            token = call("otp/verification", "user_id=" + user + "&otp=" + backend.lastCode(email), null)
                    .getAsJsonObject("result").get("token").getAsString();
        }

        void text(String to, String message) throws Exception {
            JsonObject body = new JsonObject();
            body.addProperty("user_1_id", user);
            body.addProperty("user_2_id", id(to));
            body.addProperty("type", "text");
            body.addProperty("message", message);
            call("send/chat/message", body.toString(), token);
        }

        private JsonObject call(String path, String body, String auth) throws Exception {
            HttpRequest.Builder r = HttpRequest.newBuilder(URI.create(backend.baseUrl() + path)).POST(HttpRequest.BodyPublishers.ofString(body))
                    .header("Content-Type", auth == null ? "application/x-www-form-urlencoded" : "application/json");
            if (auth != null) r.header("Authorization", "Bearer " + auth);
            return JsonParser.parseString(http.send(r.build(), HttpResponse.BodyHandlers.ofString()).body()).getAsJsonObject();
        }
    }

    @Test
    public void nearestOfficerIsListedFirstAndCanBeCalledOrMessaged() {
        citizenHome();
        device.click("Nearby");
        String list = device.screen();
        int ada = list.indexOf("\"Ada Okafor\""), musa = list.indexOf("\"Musa Bello\""), ngozi = list.indexOf("\"Ngozi Eze\"");
        assertTrue(list, 0 < ada && ada < musa && musa < ngozi);
        assertTrue(device.text("distance").matches("[0-9.]+ m"));

        device.click("Ada Okafor");
        device.click("call");
        device.click("Ok");
        device.grant();
        Intent call = device.outside.get(device.outside.size() - 1);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+2348000000101", call.getDataString());

        device.click("message");
        assertEquals(ChatScreen.class, device.top().getClass());
        assertEquals("Ada Okafor", device.text("second_person_name"));
    }

    @Test
    public void citizensTextAndImageReachTheOfficerInOrderAndNewMessagesArriveByPush() throws Exception {
        citizenHome();
        device.click("Nearby");
        device.click("Ada Okafor");
        device.click("message");
        device.type("message", "My car was stolen");
        device.click("send_button");
        device.click("share_attachment");
        device.click("share_image");
        device.click("Gallery");
        device.grant();
        device.pick(picture());
        String mine = device.screen();
        assertTrue(mine, mine.contains("sent_message: \"My car was stolen\"") && mine.contains("sent_image:"));

        device.back();
        device.back();
        device.click("profileicon_layout");
        device.click("logout");
        device.click("Yes");
        signInVerified(OFFICER);
        device.click("menu_icon");
        device.click("Inbox");
        assertTrue(device.screen().contains("user_name: \"Chinedu Obi\""));
        device.click("Chinedu Obi");
        String chat = device.screen();
        int text = chat.indexOf("received_message: \"My car was stolen\""), image = chat.indexOf("received_image:");
        assertTrue(chat, 0 < text && text < image && !chat.contains("sent_"));

        new Phone(CITIZEN).text(OFFICER, "Thank you");
        assertEquals(1, device.push());
        String pushed = device.screen();
        assertTrue(pushed, pushed.contains("received_message: \"Thank you\"") && pushed.contains("notification: Chinedu Obi - Thank you"));
    }

    @Test
    public void theSecondPageOfConversationsIsAnotherPage() throws Exception {
        for (int i = 1; i <= 11; i++) new Phone("neighbour" + i + "@mail.example").text(CITIZEN, "note " + i);
        citizenHome();
        device.click("cameraicon_layout");
        String first = device.screen();
        assertTrue(first, first.contains("message: \"note 11\"") && !first.contains("message: \"note 1\""));
        device.scroll("message_recycler", false);
        String second = device.screen();
        assertTrue(second, second.contains("message: \"note 1\"") && !second.contains("message: \"note 11\""));
    }

    private static File picture() throws Exception {
        File file = File.createTempFile("evidence", ".png");
        file.deleteOnExit();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFCC3333);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
