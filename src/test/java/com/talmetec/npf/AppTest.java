package com.talmetec.npf;

import com.google.gson.JsonObject;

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
}
