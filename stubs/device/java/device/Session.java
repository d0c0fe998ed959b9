// The device stand-in's terminal, run by ./start: boots the backend stand-in and the app, then
// reads one command a line from standard input and prints the screen after each.
package device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Session {

    static final String HELP = "commands: screen | type <id> <text> | click <id or text> | hold <id or text> | select <id> <item>"
            + " | scroll <id> [up] | pull <id>"
            + " | date <yyyy-mm-dd> | back | grant | deny | location <lat> <lng> <state> [country]"
            + " | wait <seconds> | push | tap <notification title> | pick <file or contact> | photo | launch | shot <file.png> | quit";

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
                        device.location(Double.parseDouble(l[0]), Double.parseDouble(l[1]), l[2], l.length > 3 ? l[3] : "Nigeria"); break;
                    case "scroll": device.scroll(w[1], w.length > 2 && (w[2].equals("top") || w[2].equals("up"))); break;
                    case "wait": device.waitSeconds(Double.parseDouble(w[1])); break;
                    case "push": System.out.println(device.push() + " push(es) delivered"); break;
                    case "tap": device.tap(arg); break;
                    case "pick": device.pick(arg); break;
                    case "photo": device.photo(); break;
                    case "launch": device.launch(); break;
                    case "shot": device.screenshot(new File(arg)); System.out.println("saved " + arg); break;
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
}
