package com.talmetec.npf;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import backend.Backend;
import device.Device;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Boots the backend stand-in and the app on the device stand-in, as ./start does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** A registered citizen of the backend's seed. */
    static final String CITIZEN = "chinedu.obi@mail.example";
    /** The officer nearest to the device's Lagos position, who gets its alerts. */
    static final String OFFICER = "ada.okafor@agency.example";

    Backend backend;
    Device device;

    @Before
    public void boot() {
        backend = Backend.start();
        device = Device.boot(backend);
        device.grant();
        device.click("Give Permission");
    }

    @After
    public void stop() {
        backend.stop();
    }

    void signIn(String email) {
        device.type("email_text", email);
        device.click("next_btn");
    }

    void enterCode(String code) {
        for (int i = 0; i < 4; i++) device.type("editOTP_Txt" + (i + 1), code.substring(i, i + 1));
        device.click("signin_btn");
    }

    /** Signs in with the mailed code, accepting the terms and the disclosure. */
    void signInVerified(String email) {
        signIn(email);
        device.click("checkbox_term");
        enterCode(backend.lastCode(email));
        device.click("agree");
    }

    /** Signs the citizen in and answers home's location and phone prompt. */
    void citizenHome() {
        signInVerified(CITIZEN);
        device.grant();
        device.back(); // home asked twice: the second request was refused with its dialog
    }

    /** A small PNG picture in a temporary file, as a gallery holds one. */
    static File picture() throws IOException {
        File file = File.createTempFile("evidence", ".png");
        file.deleteOnExit();
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** What the backend holds of the user with this email. */
    JsonObject user(String email) {
        return backend.held("users").stream().filter(u -> u.get("email").getAsString().equals(email)).findFirst().get();
    }

    /** Another phone of that user, signed in through the backend's API as its app does. */
    final class Phone {
        final String id;
        private final String token;

        Phone(String email) throws IOException {
            id = call("login", "email", email).get("id").getAsString();
            token = call("otp/verification", "user_id", id, "otp", backend.lastCode(email), "device_type", "android",
                    "device_token", email + "-phone").get("token").getAsString();
        }

        /** Posts the fields (name, value, ...) as JSON; answers the reply's result, or the reply when it holds none. */
        JsonObject call(String path, String... fields) throws IOException {
            JsonObject body = new JsonObject();
            for (int i = 0; i + 1 < fields.length; i += 2) body.addProperty(fields[i], fields[i + 1]);
            Request.Builder request = new Request.Builder().url(backend.baseUrl() + path)
                    .post(RequestBody.create(MediaType.parse("application/json"), body.toString()));
            if (token != null) request.header("Authorization", "Bearer " + token);
            try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
                JsonObject reply = JsonParser.parseString(response.body().string()).getAsJsonObject();
                return reply.has("result") && reply.get("result").isJsonObject() ? reply.getAsJsonObject("result") : reply;
            }
        }

        void text(String to, String message) throws IOException {
            call("send/chat/message", "user_1_id", id, "user_2_id", user(to).get("id").getAsString(), "type", "text", "message", message);
        }
    }
}
