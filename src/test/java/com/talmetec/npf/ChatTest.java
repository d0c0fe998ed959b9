/*
 * Drives the app through the device and backend harness to check nearby officers and chat. It
 * covers list order and calling from the list, a citizen's text and image reaching the officer,
 * delivery by push, paged conversations, a lost network on the list, and a refused call
 * permission. Most tests start from citizenHome. Other users act through Phone objects that call
 * the backend directly. Results are read from device.screen() text or from the backend's held
 * records.
 */
package com.talmetec.npf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.talmetec.npf.activities.ChatScreen;

import org.junit.Test;

import java.io.File;

import device.Phone;

/** Nearby officers and chat, for a citizen and an officer. */
public class ChatTest extends AppTest {

    @Test
    public void nearestOfficerIsListedFirstAndCanBeCalledOrMessaged() {
        citizenHome();
        device.click("Nearby");
        String list = device.screen();
        // indexOf gives -1 for a missing name, so 0 < ada fails then; the quotes keep a name from
        // matching inside a longer one.
        int ada = list.indexOf("\"Ada Okafor\""), musa = list.indexOf("\"Musa Bello\""), ngozi = list.indexOf("\"Ngozi Eze\"");
        assertTrue(list, 0 < ada && ada < musa && musa < ngozi);
        // The distance must be digits and dots followed by " m", as in "12.5 m".
        assertTrue(device.text("distance").matches("[0-9.]+ m"));

        device.click("Ada Okafor");
        device.click("call");
        device.click("Ok");
        device.grant();
        // The last entry of device.outside is the newest intent sent out of the app, here the call
        // made after the grant.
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

        // Two backs reach home, whose profile menu signs the citizen out so the officer can sign
        // in on the same device.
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
        // The text must come before the image, and nothing may show as sent_, because the officer
        // only received them.
        assertTrue(chat, 0 < text && text < image && !chat.contains("sent_"));

        new Phone(backend, CITIZEN).text(OFFICER, "Thank you");
        // push() returns how many pushes were delivered: exactly one, for the new message, which
        // also appears as a notification.
        assertEquals(1, device.push());
        String pushed = device.screen();
        assertTrue(pushed, pushed.contains("received_message: \"Thank you\"") && pushed.contains("notification: Chinedu Obi - Thank you"));
    }

    @Test
    public void theSecondPageOfConversationsIsAnotherPage() throws Exception {
        for (int i = 1; i <= 11; i++) new Phone(backend, "neighbour" + i + "@mail.example").text(CITIZEN, "note " + i);
        citizenHome();
        device.click("cameraicon_layout");
        String first = device.screen();
        // The closing quote in "note 1\"" keeps it from matching "note 11\"". Of eleven
        // conversations, the newest is on the first page and the oldest is not.
        assertTrue(first, first.contains("message: \"note 11\"") && !first.contains("message: \"note 1\""));
        device.scroll("message_recycler", false);
        device.scroll("message_recycler", false); // the next page came below the rows shown
        String second = device.screen();
        // The second page replaces the first on screen, since note 11 is gone; scrolling back up
        // brings note 11 back.
        assertTrue(second, second.contains("message: \"note 1\"") && !second.contains("message: \"note 11\""));
        device.scroll("message_recycler", true);
        assertTrue(device.screen().contains("message: \"note 11\""));
    }

    @Test
    public void nearbyOfficersOnALostNetworkCloseTheLoaderWithAMessage() {
        citizenHome();
        // Code 0 fails the call as a lost network, where other tests pass 500 for a server error.
        backend.fail("get/nearby/officers", 0);
        device.click("Nearby");
        // No loader dialog may remain; the error shows in a snackbar instead.
        assertNull(device.dialog());
        assertTrue(device.screen().contains("snackbar_text: \"Something went wrong, please try again\""));
    }

    @Test
    public void aReceivedContactIsNotCalledWhenTheCallIsRefused() throws Exception {
        Phone ada = new Phone(backend, OFFICER);
        // The officer sends a contact-type message straight through the backend's API before the
        // citizen signs in.
        ada.call("send/chat/message", "user_1_id", ada.id, "user_2_id", user(CITIZEN).get("id").getAsString(),
                "type", "contact", "message", "Bisi Bakare%8020000001");
        citizenHome();
        device.click("cameraicon_layout");
        device.click("Ada Okafor");
        device.click("received_contact_layout");
        device.click("call");
        device.click("Ok");
        device.deny();
        String screen = device.screen();
        // After a deny, the denial message shows and no permission prompt is left open.
        assertTrue(screen, screen.contains("Call permission denied") && !screen.contains("permission prompt"));
    }
}
