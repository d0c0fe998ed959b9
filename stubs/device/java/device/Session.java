// The device stand-in's terminal, run by ./start: boots the backend stand-in and the app, then
// reads one command a line from standard input and prints the screen after each.
package device;

import android.location.Address;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Session {

    static final String HELP = "commands: screen | type <id> <text> | click <id or text> | hold <id or text> | select <id> <item>"
            + " | scroll <id> [up] | pull <id>"
            + " | date <yyyy-mm-dd> | back | grant | deny | location <lat> <lng> <state> [country] | location off | location on"
            + " | wait <seconds> | push | tap <notification title> | pick <file or contact> | photo | launch | shot <file.png>"
            + " | phone <email> text <message> | phone <email> sos <problem>"
            + " | backend broadcast <message> | backend vehicle <unique id> <message> | backend expire"
            + " | backend fail <api path> <http code or drop> | backend heal <api path> | quit";

    /** The other users' phones, by email, each signed in when first used. */
    private final Map<String, Phone> phones = new HashMap<>();

    @Test
    public void run() throws Exception {
        Backend backend = Backend.start();
        Device device = Device.boot(backend);
        System.out.println(HELP);
        System.out.print(device.screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        int seen = 0;
        long shown = System.currentTimeMillis();
        for (String line; (line = in.readLine()) != null; ) {
            // the device's clock runs on while its user reads the screen, as a phone's does
            ShadowLooper.idleMainLooper(System.currentTimeMillis() - shown, TimeUnit.MILLISECONDS);
            device.settle();
            String[] w = line.trim().split("\\s+", 3);
            String arg = line.trim().contains(" ") ? line.trim().substring(w[0].length()).trim() : "";
            try {
                switch (w[0]) {
                    case "": case "screen": break;
                    case "type": device.type(w[1], w.length > 2 ? w[2] : ""); break;
                    case "click": device.click(arg); break;
                    case "hold": device.longClick(arg); break;
                    case "select": device.select(w[1], w[2]); break;
                    case "pull": device.pull(arg); break;
                    case "date": String[] d = w[1].split("-");
                        device.date(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2])); break;
                    case "back": device.back(); break;
                    case "grant": device.grant(); break;
                    case "deny": device.deny(); break;
                    case "location": String[] l = arg.split("\\s+", 4);
                        if (l[0].matches("on|off")) {
                            device.locationOn(l[0].equals("on"));
                            break;
                        }
                        device.location(Double.parseDouble(l[0]), Double.parseDouble(l[1]), l[2], l.length > 3 ? l[3] : "Nigeria"); break;
                    case "scroll": device.scroll(w[1], w.length > 2 && (w[2].equals("top") || w[2].equals("up"))); break;
                    case "wait": device.waitSeconds(Double.parseDouble(w[1])); break;
                    case "push": System.out.println(device.push() + " push(es) delivered"); break;
                    case "tap": device.tap(arg); break;
                    case "pick": device.pick(arg); break;
                    case "photo": device.photo(); break;
                    case "launch": device.launch(); break;
                    case "shot": device.screenshot(new File(arg)); System.out.println("saved " + arg); break;
                    case "phone": phone(device, arg); break;
                    case "backend": backend(device, arg); break;
                    case "quit": case "exit": backend.stop(); return;
                    default: System.out.println(HELP);
                }
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            for (; seen < device.outside.size(); seen++) {
                String data = device.outside.get(seen).getDataString();
                System.out.println("left the app: " + device.outside.get(seen) + (data == null ? "" : " " + data));
            }
            System.out.print(device.screen());
            shown = System.currentTimeMillis();
        }
        backend.stop();
    }

    /** "email text message" or "email sos problem": what that user does on their own phone, beside this device. */
    private void phone(Device device, String arg) throws IOException {
        String[] w = arg.split("\\s+", 3);
        if (w.length < 3 || !w[1].matches("text|sos")) throw new IllegalArgumentException("phone <email> text <message> | phone <email> sos <problem>");
        String me = signedIn(device), email = w[0].toLowerCase(Locale.ROOT);
        if (w[1].equals("text") && me == null) throw new IllegalStateException("nobody is signed in on this device");
        if (email.equalsIgnoreCase(me)) throw new IllegalArgumentException(email + " is signed in on this device");
        Phone phone = phones.get(email);
        if (phone == null) phones.put(email, phone = new Phone(device.backend, email));
        if (w[1].equals("text")) {
            phone.text(me, w[2]);
            System.out.println(w[0] + " sent " + me + " a message");
        } else {
            Address here = DeviceGeocoder.here;
            System.out.println(w[0] + " raised alert " + phone.sos(w[2], here.getLatitude(), here.getLongitude(), here.getAdminArea(), here.getCountryName()));
        }
    }

    /**
     * "broadcast message", "vehicle unique-id message" or "expire": what the backend's admin or its clock does;
     * "fail path code|drop" and "heal path": a failing server or a lost network for one API path.
     */
    private void backend(Device device, String arg) {
        String[] w = arg.split("\\s+", 3);
        if (w[0].equals("broadcast") && w.length > 1) {
            device.backend.broadcast(arg.substring(w[0].length()).trim(), null);
        } else if (w[0].equals("vehicle") && w.length > 2) {
            if (device.backend.held("vehicles").stream().noneMatch(v -> v.get("unique_id").getAsString().equalsIgnoreCase(w[1]))) {
                throw new IllegalArgumentException("no vehicle " + w[1]);
            }
            device.backend.broadcast(w[2], w[1]);
        } else if (w[0].equals("expire")) {
            if (device.backend.endSessions(device.pushToken()) == 0) throw new IllegalStateException("the backend knows no session of this install");
            System.out.println("the backend ended this install's session");
        } else if (w[0].equals("fail") && w.length > 2) {
            device.backend.fail(w[1], w[2].equals("drop") ? 0 : Integer.parseInt(w[2]));
        } else if (w[0].equals("heal") && w.length > 1) {
            device.backend.heal(w[1]);
        } else {
            throw new IllegalArgumentException("backend broadcast <message> | backend vehicle <unique id> <message> | backend expire"
                    + " | backend fail <api path> <http code or drop> | backend heal <api path>");
        }
    }

    /** The email of the user the backend keeps this install's push token for, or null. */
    private static String signedIn(Device device) {
        return device.backend.held("users").stream().filter(u -> u.get("device_token").getAsString().equals(device.pushToken()))
                .map(u -> u.get("email").getAsString()).findFirst().orElse(null);
    }
}
