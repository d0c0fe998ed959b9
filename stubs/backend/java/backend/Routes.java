// Stand-in for the app's backend server: the answer to each ApiInterface path, computed from the state.
package backend;

import static backend.Backend.fullName;
import static backend.Backend.i;
import static backend.Backend.now;
import static backend.Backend.phone;
import static backend.Backend.put;
import static backend.Backend.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

final class Routes {

    static final JsonObject NOT_FOUND = fail("Not found");
    private static final int PAGE = 10;
    private static final String[] PROFILE = {"registered", "is_audio_available", "is_document_uploaded", "name",
            "surname", "email", "profile_pic", "country_code", "mobile_number", "dob", "address", "state",
            "office_address", "current_address", "gender", "hospital_name", "blood_group", "nhis_number", "allergy",
            "medicine", "vital_info", "latitude", "longitude", "device_token", "police_id", "rank", "dept", "station"};
    private static final String[] REGISTER = {"name", "surname", "email", "country_code", "mobile_number", "dob",
            "address", "state", "occupation", "office_address", "current_address", "hospital_name", "blood_group",
            "nhis_number", "allergy", "medicine", "vital_info", "latitude", "longitude", "device_type", "device_token"};
    private static final String[] CONTACT = {"name", "mobile_number", "email", "relation", "address"};
    private static final String[] MESSAGE = {"id", "chat_group_id", "user_id", "message", "type", "image",
            "thumb_image", "created_at", "updated_at", "date_new"};

    private final Backend b;

    Routes(Backend backend) {
        b = backend;
    }

    static JsonObject ok(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("message", message);
        return o;
    }

    static JsonObject ok(String message, JsonElement result) {
        JsonObject o = ok(message);
        o.add("result", result);
        return o;
    }

    static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("message", message);
        return o;
    }

    /** The reply, null for an unknown token (401), NOT_FOUND for an unknown path. */
    JsonObject answer(Request r) {
        if (!r.path.equals("login") && !r.path.equals("resent/otp") && !r.path.equals("otp/verification")) {
            Integer user = r.token == null ? null : b.tokens.get(r.token);
            if (user == null && r.path.equals("notification")) return denied();
            if (user == null) return null;
            r.user = user;
        }
        switch (r.path) {
            case "login": return login(r);
            case "resent/otp": return resend(r);
            case "otp/verification": return verify(r);
            case "state": return states();
            case "register": return register(r);
            case "emergency/contact": return addContact(r);
            case "emergency/contact/list": return contacts(r);
            case "delete/emergency/contact": return deleteContact(r);
            case "update/emergency/contact": return updateContact(r);
            case "availability/status": return served(r);
            case "get/configurations": return configurations(r);
            case "emergency/alert": return alert(r);
            case "update/user/location": return alertLocation(r);
            case "media/files": return media(r);
            case "local/government": return lgas(r);
            case "report/crime": return keep(r, "Your report has been submitted.");
            case "report/police": return keep(r, "Your report has been submitted.");
            case "request/ambulance": return keep(r, "Your request for an ambulance has been sent.");
            case "contact": return keep(r, "Thank you for contacting us. We will get back to you soon.");
            case "get/nearby/officers": return nearby(r);
            case "list/home/messages": return conversations(r);
            case "list/chat/messages": return chat(r, false);
            case "check/new/chat/message": return chat(r, true);
            case "send/chat/message": return send(r);
            case "notification": return notifications(r);
            case "delete/notifications": return deleteNotifications(r);
            case "alert/detail": return detail(r);
            case "todo": return cases(r, 0);
            case "inprogress": return cases(r, 1);
            case "complete": return cases(r, 2);
            case "incomplete": return cases(r, 3);
            case "accept/request": return accept(r);
            case "complete/request": return close(r, 2, "complete");
            case "incomplete/request": return close(r, 3, "incomplete");
            case "update/police/location": return officerLocation(r);
            case "search": return search(r);
            case "vehicle/detail": return vehicle(r);
            case "logout": return logout(r);
            case "send/speech": return flag(r, "is_audio_available", "Your voice note has been received.");
            case "upload/document": return flag(r, "is_document_uploaded", "Your document has been uploaded.");
            default: return NOT_FOUND;
        }
    }

    private JsonObject me(Request r, String key) {
        return b.user(r.i(key, r.user));
    }

    // ---- sign-in and profile ----------------------------------------------------------------

    private JsonObject login(Request r) {
        String email = r.f("email").trim();
        JsonObject u = b.userByEmail(email);
        if (u == null) u = b.newUser(email, 0);
        b.mail(u);
        return ok("A code has been sent to " + email, put(new JsonObject(), u, "id", "email", "type", "registered", "vehicle_registered"));
    }

    private JsonObject resend(Request r) {
        JsonObject u = b.user(r.i("user_id", 0));
        if (u == null) u = b.userByEmail(r.f("email"));
        if (u == null) return fail("Unknown user");
        b.mail(u);
        return ok("A new code has been sent");
    }

    private JsonObject verify(Request r) {
        JsonObject u = b.user(r.i("user_id", 0));
        String code = u == null ? null : b.lastCode(s(u, "email"));
        if (code == null || r.i("otp", -1) != Integer.parseInt(code)) return fail("Invalid code");
        String token = UUID.randomUUID().toString();
        b.tokens.put(token, i(u, "id"));
        b.installs.put(token, r.f("device_token"));
        u.addProperty("device_type", r.f("device_type"));
        u.addProperty("device_token", r.f("device_token"));
        if (i(u, "type") == 1) position(u, r);
        JsonObject result = put(new JsonObject(), u, PROFILE);
        result.addProperty("token", token);
        result.addProperty("user_id_user_table", i(u, "id"));
        return ok("Verified", result);
    }

    private static void position(JsonObject u, Request r) {
        if (!Double.isNaN(r.d("latitude")) && !Double.isNaN(r.d("longitude"))) {
            u.addProperty("latitude", r.f("latitude"));
            u.addProperty("longitude", r.f("longitude"));
        }
    }

    private JsonObject states() {
        JsonArray list = new JsonArray();
        for (String state : b.seed.getAsJsonObject("states").keySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("state", state);
            list.add(o);
        }
        return ok("", list);
    }

    private JsonObject register(Request r) {
        JsonObject u = me(r, "user_id");
        if (u == null) return fail("Unknown user");
        for (String k : REGISTER) {
            if (r.has(k)) u.addProperty(k, r.f(k));
        }
        if (r.has("gender")) u.addProperty("gender", r.i("gender", 0));
        if (r.file() != null) u.addProperty("profile_pic", r.file());
        u.addProperty("registered", 1);
        return ok("Your profile has been saved", put(new JsonObject(), u, "country_code", "profile_pic", "registered"));
    }

    private JsonObject flag(Request r, String flag, String message) {
        JsonObject u = me(r, "user_id");
        if (u == null) return fail("Unknown user");
        u.addProperty(flag, 1);
        return keep(r, message);
    }

    private JsonObject logout(Request r) {
        b.tokens.remove(r.token);
        b.user(r.user).addProperty("device_token", "");
        return ok("You have been logged out");
    }

    /** Keeps the request's fields and file URLs under its path. */
    private JsonObject keep(Request r, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("id", b.nextId(r.path));
        o.addProperty("sent_by", r.user);
        o.addProperty("created_at", now());
        r.fields.forEach(o::addProperty);
        for (Map.Entry<String, List<String>> e : r.files.entrySet()) {
            JsonArray urls = new JsonArray();
            e.getValue().forEach(urls::add);
            o.add(e.getKey(), urls);
        }
        b.table(r.path).add(o);
        System.out.println("HELD " + r.path + " " + o);
        return ok(message);
    }

    // ---- emergency contacts ---------------------------------------------------------------

    private JsonObject addContact(Request r) {
        JsonObject c = new JsonObject();
        c.addProperty("id", b.nextId("contacts"));
        c.addProperty("user_id", r.i("user_id", r.user));
        for (String k : CONTACT) c.addProperty(k, r.f(k));
        c.addProperty("contact_pic", r.file() == null ? "" : r.file());
        b.table("contacts").add(c);
        return ok("Contact added");
    }

    private JsonObject contacts(Request r) {
        List<JsonObject> list = b.where("contacts", "user_id", r.i("user_id", r.user));
        return list.isEmpty() ? fail("No emergency contacts yet") : ok("", rows(list));
    }

    private JsonObject deleteContact(Request r) {
        int user = r.i("user_id", r.user), id = r.i("contact_id", 0);
        boolean removed = b.table("contacts").removeIf(c -> i(c, "id") == id && i(c, "user_id") == user);
        return removed ? ok("Contact deleted") : fail("No such contact");
    }

    private JsonObject updateContact(Request r) {
        JsonObject c = b.find("contacts", "id", r.i("id", 0));
        if (c == null) return fail("No such contact");
        for (String k : CONTACT) {
            if (r.has(k)) c.addProperty(k, r.f(k));
        }
        if (r.file() != null) c.addProperty("contact_pic", r.file());
        return ok("Contact updated");
    }

    private static JsonArray rows(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(o -> a.add(o.deepCopy()));
        return a;
    }

    // ---- home -----------------------------------------------------------------------------

    private static String state(String s) {
        return s.trim().toLowerCase(Locale.ROOT).replaceFirst("\\s+state$", "");
    }

    private JsonObject served(Request r) {
        for (JsonElement e : b.seed.getAsJsonArray("served_states")) {
            if (state(e.getAsString()).equals(state(r.f("state")))) return ok("Service available");
        }
        String where = r.f("state").isEmpty() ? "your area" : r.f("state");
        return fail("Sorry, our service is not available in " + where + " yet.");
    }

    private JsonObject configurations(Request r) {
        int user = r.i("user_id", r.user);
        if (r.has("notification_id")) {
            JsonObject n = b.find("notifications", "notification_id", r.i("notification_id", 0));
            if (n != null && i(n, "user_id") == user) n.addProperty("status", 1);
        }
        JsonObject result = new JsonObject();
        result.addProperty("count", b.where("notifications", "user_id", user).stream().filter(n -> i(n, "status") == 0).count());
        List<String> numbers = new ArrayList<>();
        b.seed.getAsJsonArray("helpline_numbers").forEach(e -> numbers.add(e.getAsString()));
        result.addProperty("helpline_numbers", String.join(",", numbers));
        boolean open = b.where("alerts", "user_id", user).stream().anyMatch(a -> i(a, "emergency_status") < 2);
        result.addProperty("status", open ? 1 : 0);
        return ok("", result);
    }

    private JsonObject lgas(Request r) {
        for (Map.Entry<String, JsonElement> e : b.seed.getAsJsonObject("states").entrySet()) {
            if (!state(e.getKey()).equals(state(r.f("state")))) continue;
            JsonArray list = new JsonArray();
            for (JsonElement lga : e.getValue().getAsJsonArray()) {
                JsonObject o = new JsonObject();
                o.addProperty("localGovernment", lga.getAsString());
                list.add(o);
            }
            return ok("", list);
        }
        return fail("No local governments found for this state");
    }

    private JsonObject nearby(Request r) {
        JsonArray list = new JsonArray();
        for (JsonObject u : b.officersNear(r.d("latitude"), r.d("longitude"))) {
            JsonObject o = new JsonObject();
            o.addProperty("name", fullName(u));
            o.addProperty("rank", s(u, "rank"));
            o.addProperty("dept", s(u, "dept"));
            o.addProperty("profilePic", s(u, "profile_pic"));
            o.addProperty("latitude", Backend.num(u, "latitude"));
            o.addProperty("longitude", Backend.num(u, "longitude"));
            o.addProperty("mobileNumber", phone(u));
            o.addProperty("userId", i(u, "id"));
            list.add(o);
        }
        return list.size() == 0 ? fail("No officer found nearby") : ok("", list);
    }

    // ---- alerts ---------------------------------------------------------------------------

    private String uniqueCode() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789", code;
        do {
            StringBuilder sb = new StringBuilder("NPF-");
            for (int k = 0; k < 6; k++) sb.append(chars.charAt(b.random.nextInt(chars.length())));
            code = sb.toString();
        } while (byCode(code) != null);
        return code;
    }

    private JsonObject byCode(String code) {
        for (JsonObject a : b.table("alerts")) {
            if (s(a, "unique_code").equalsIgnoreCase(code.trim())) return a;
        }
        return null;
    }

    private JsonObject alert(Request r) {
        JsonObject u = me(r, "user_id");
        if (u == null) return fail("Unknown user");
        JsonObject a = new JsonObject();
        int id = b.nextId("alerts");
        String code = uniqueCode(), time = now();
        a.addProperty("id", id);
        a.addProperty("unique_code", code);
        a.addProperty("user_id", i(u, "id"));
        r.fields.forEach((k, v) -> {
            if (!a.has(k)) a.addProperty(k, v);
        });
        a.addProperty("emergency_status", 0);
        a.addProperty("created_at", time);
        a.addProperty("emergency_time", time);
        List<String> place = new ArrayList<>();
        for (String k : new String[]{"state", "country_name"}) {
            if (!r.f(k).isEmpty()) place.add(r.f(k));
        }
        a.addProperty("current_address", place.isEmpty() ? r.f("latitude") + "," + r.f("longitude") : String.join(", ", place));
        a.addProperty("comment", "");
        a.addProperty("recording", "");
        a.add("files", new JsonArray());
        for (Map.Entry<String, List<String>> e : r.files.entrySet()) {
            for (String url : e.getValue()) {
                if (e.getKey().contains("audio")) a.addProperty("recording", url);
                else addFile(a, url, "Image");
            }
        }
        List<JsonObject> near = b.officersNear(r.d("latitude"), r.d("longitude"));
        JsonObject officer = near.isEmpty() ? null : near.get(0);
        a.addProperty("officer_id", officer == null ? 0 : i(officer, "id"));
        b.table("alerts").add(a);
        if (officer != null) {
            String text = "New emergency " + code + ": " + r.f("types_of_problem") + ", " + r.f("person_count")
                    + " in need, at " + s(a, "current_address");
            JsonObject n = b.notify(officer, "emergency_alert", text, id, "", s(u, "profile_pic"));
            b.push(officer, "type", "new_emergency", "title", "New emergency", "message", text,
                    "notification_id", i(n, "notification_id"), "alert_id", id, "unique_code", code);
            JsonObject second = b.userByEmail(s(officer, "secondary"));
            if (second != null && second != officer) {
                b.tell(second, "secondary_officer_request", "Backup requested", "Officer " + fullName(officer)
                        + " may need your help with emergency " + code + " at " + s(a, "current_address"), id, s(u, "profile_pic"));
            }
            b.tell(u, "emergency_alert", "Alert sent", "Your alert " + code + " has been sent to officer "
                    + fullName(officer) + ".", id, s(officer, "profile_pic"));
        }
        JsonObject result = new JsonObject();
        result.addProperty("id", id);
        result.addProperty("unique_code", code);
        return ok("Your alert " + code + " has been sent. Help is on the way.", result);
    }

    private void addFile(JsonObject a, String url, String type) {
        JsonObject f = new JsonObject();
        f.addProperty("id", b.nextId("alert_files"));
        f.addProperty("em_alert_id", i(a, "id"));
        f.addProperty("file", url);
        f.addProperty("type", type);
        a.getAsJsonArray("files").add(f);
    }

    private JsonObject alertLocation(Request r) {
        JsonObject a = b.find("alerts", "id", r.i("alert_id", 0));
        if (a == null) return fail("No such alert");
        position(a, r);
        JsonObject o = ok("Location updated");
        o.addProperty("emergency_status", i(a, "emergency_status"));
        return o;
    }

    private JsonObject media(Request r) {
        JsonObject a = byCode(r.f("unique_code"));
        if (a == null) return fail("No alert found for this code");
        if (r.file() == null) return fail("No file received");
        addFile(a, r.file(), r.f("type"));
        return ok("File has been submitted");
    }

    private JsonObject detail(Request r) {
        JsonObject a = b.find("alerts", "id", r.i("emergency_alert_id", 0));
        if (a == null) return fail("No such alert");
        JsonObject o = put(new JsonObject(), b.user(i(a, "user_id")), "name", "surname", "country_code", "mobile_number",
                "profile_pic", "dob", "email", "gender", "address", "hospital_name", "nhis_number", "allergy", "medicine",
                "blood_group", "vital_info");
        put(o, a, "unique_code", "user_id", "types_of_problem", "person_count", "created_at", "current_address",
                "battery_label", "latitude", "longitude", "recording", "files", "emergency_status", "comment");
        o.addProperty("ea_id", i(a, "id"));
        // The app sends no audio with an alert: its recording is then the user's latest voice note.
        List<JsonObject> notes = b.where("send/speech", "sent_by", i(a, "user_id"));
        if (s(o, "recording").isEmpty() && !notes.isEmpty()) {
            o.add("recording", notes.get(notes.size() - 1).getAsJsonArray("audio").get(0));
        }
        return ok("", o);
    }

    private JsonObject cases(Request r, int status) {
        int officer = r.i("police_officer_id", r.user), page = r.i("page_count", 0);
        List<JsonObject> list = b.table("alerts").stream()
                .filter(a -> i(a, "officer_id") == officer && i(a, "emergency_status") == status)
                .sorted(Comparator.comparingInt((JsonObject a) -> i(a, "id")).reversed())
                .skip((long) page * PAGE).limit(PAGE).collect(Collectors.toList());
        JsonArray rows = new JsonArray();
        for (JsonObject a : list) {
            JsonObject o = put(new JsonObject(), b.user(i(a, "user_id")), "name", "surname", "profile_pic");
            rows.add(put(o, a, "types_of_problem", "unique_code", "current_address", "emergency_time", "id"));
        }
        return list.isEmpty() ? fail("No cases") : ok("", rows);
    }

    private JsonObject accept(Request r) {
        JsonObject a = b.find("alerts", "id", r.i("emergency_alert_id", 0));
        if (a == null || i(a, "emergency_status") != 0) return fail("This request is no longer pending");
        JsonObject officer = me(r, "police_officer_id");
        a.addProperty("emergency_status", 1);
        a.addProperty("officer_id", i(officer, "id"));
        b.tell(b.user(i(a, "user_id")), "emergency_alert", "Help is on the way", "Officer " + fullName(officer)
                + " has accepted your alert " + s(a, "unique_code") + " and is on the way.", i(a, "id"), s(officer, "profile_pic"));
        return ok("You have accepted this rescue request");
    }

    private JsonObject close(Request r, int status, String word) {
        JsonObject a = b.find("alerts", "id", r.i("emergency_alert_id", 0));
        if (a == null || i(a, "emergency_status") != 1) return fail("This case is not in progress");
        a.addProperty("emergency_status", status);
        a.addProperty("comment", r.f("comment"));
        a.addProperty("closed_at", now());
        JsonObject officer = b.user(i(a, "officer_id"));
        b.tell(b.user(i(a, "user_id")), "emergency_alert", "Case closed", "Your case " + s(a, "unique_code")
                + " has been closed as " + word + ": " + r.f("comment"), i(a, "id"), s(officer, "profile_pic"));
        return ok("The case has been marked " + word);
    }

    private JsonObject officerLocation(Request r) {
        JsonObject u = me(r, "user_id");
        if (u == null) return fail("Unknown user");
        position(u, r);
        return ok("Location updated");
    }

    private JsonObject search(Request r) {
        JsonObject a = byCode(r.f("search_code"));
        if (a == null) return fail("No case found with this code");
        JsonObject o = put(new JsonObject(), b.user(i(a, "user_id")), "name", "surname", "profile_pic");
        return ok("", put(o, a, "types_of_problem", "person_count", "current_address", "id", "unique_code"));
    }

    private JsonObject vehicle(Request r) {
        for (JsonObject v : b.table("vehicles")) {
            if (same(r.f("unique_id"), s(v, "unique_id")) || same(r.f("vehicle_number"), s(v, "registrationNumber"))
                    || same(r.f("chassis_number"), s(v, "chassisNumber"))) {
                JsonObject o = new JsonObject();
                o.addProperty("status", true);
                o.add("result", v.deepCopy());
                return o;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", false);
        o.addProperty("message", "No vehicle found");
        return o;
    }

    private static boolean same(String asked, String held) {
        return !asked.trim().isEmpty() && asked.trim().equalsIgnoreCase(held);
    }

    // ---- notifications --------------------------------------------------------------------

    /** The notification list tells an unknown token in its body, where the citizen's screen reads it. */
    private static JsonObject denied() {
        JsonObject o = fail("Unauthenticated");
        o.addProperty("status_code", 401);
        return o;
    }

    private JsonObject notifications(Request r) {
        int user = r.i("user_id", r.user), type = r.i("notification_type", -1);
        List<JsonObject> list = b.where("notifications", "user_id", user).stream()
                .filter(n -> type < 0 || i(n, "notification_type") == type)
                .sorted(Comparator.comparingInt((JsonObject n) -> i(n, "notification_id")).reversed())
                .collect(Collectors.toList());
        JsonObject o = list.isEmpty() ? fail("No notifications") : ok("", rows(list));
        o.addProperty("status_code", 200);
        return o;
    }

    private JsonObject deleteNotifications(Request r) {
        int user = r.i("user_id", r.user), id = r.i("notification_id", 0);
        boolean all = !r.has("notification_id");
        boolean removed = b.table("notifications")
                .removeIf(n -> i(n, "user_id") == user && (all || i(n, "notification_id") == id));
        return removed || all ? ok("Deleted") : fail("No such notification");
    }

    // ---- chat -----------------------------------------------------------------------------

    private JsonObject group(int one, int two, boolean create) {
        for (JsonObject g : b.table("groups")) {
            int x = i(g, "user_1_id"), y = i(g, "user_2_id");
            if (x == one && y == two || x == two && y == one) return g;
        }
        if (!create) return null;
        JsonObject g = new JsonObject();
        g.addProperty("id", b.nextId("groups"));
        g.addProperty("user_1_id", one);
        g.addProperty("user_2_id", two);
        b.table("groups").add(g);
        return g;
    }

    private JsonObject message(JsonObject m, boolean statusText) {
        JsonObject o = put(new JsonObject(), m, MESSAGE);
        o.add("status", statusText ? new JsonPrimitive(s(m, "status")) : new JsonPrimitive(i(m, "status")));
        o.addProperty("user_profile_pic", s(b.user(i(m, "user_id")), "profile_pic"));
        return o;
    }

    /** The whole conversation, or (onlyNew) what this user has not fetched yet; marks it fetched. */
    private JsonObject chat(Request r, boolean onlyNew) {
        int me = r.i("user_1_id", r.user);
        JsonObject g = group(me, r.i("user_2_id", 0), false);
        JsonArray rows = new JsonArray();
        if (g != null) {
            for (JsonObject m : b.where("messages", "chat_group_id", i(g, "id"))) {
                JsonArray fetched = m.getAsJsonArray("fetched_by");
                if (onlyNew && fetched.contains(new JsonPrimitive(me))) continue;
                if (!fetched.contains(new JsonPrimitive(me))) fetched.add(me);
                if (i(m, "user_id") != me) m.addProperty("status", 1);
                rows.add(message(m, false));
            }
        }
        return rows.size() == 0 ? fail(onlyNew ? "No new messages" : "No messages yet") : ok("", rows);
    }

    private JsonObject send(Request r) {
        int me = r.i("user_1_id", r.user);
        JsonObject from = b.user(me), to = b.user(r.i("user_2_id", 0));
        if (from == null || to == null) return fail("Unknown user");
        String type = r.f("type").isEmpty() ? "text" : r.f("type"), file = r.file(), time = now();
        JsonObject m = new JsonObject();
        m.addProperty("id", b.nextId("messages"));
        m.addProperty("chat_group_id", i(group(me, i(to, "id"), true), "id"));
        m.addProperty("user_id", me);
        m.addProperty("type", type);
        if (file != null) {
            m.addProperty("message", type.equals("video") ? "Video" : "Image");
            m.addProperty("image", file);
            m.addProperty("thumb_image", type.equals("video") ? b.image("video_thumb.png") : file);
        } else {
            m.addProperty("message", r.f("message"));
            m.addProperty("image", r.f("latlng"));
            m.addProperty("thumb_image", "");
        }
        m.addProperty("created_at", time);
        m.addProperty("updated_at", time);
        m.addProperty("date_new", time.substring(0, 10));
        m.addProperty("status", 0);
        JsonArray fetched = new JsonArray();
        fetched.add(me);
        m.add("fetched_by", fetched);
        b.table("messages").add(m);
        String preview = type.equals("text") ? s(m, "message") : type.substring(0, 1).toUpperCase(Locale.ROOT) + type.substring(1);
        b.push(to, "type", "chat_message", "title", fullName(from), "message", preview,
                "chat_group_id", i(m, "chat_group_id"), "second_person_id", me, "second_person_name", fullName(from),
                "second_person_number", phone(from), "second_person_image", s(from, "profile_pic"));
        JsonArray result = new JsonArray();
        result.add(message(m, true));
        return ok("Message sent", result);
    }

    private JsonObject conversations(Request r) {
        int me = r.i("user_id", r.user), page = r.i("page_count", 0);
        List<JsonObject> last = new ArrayList<>();
        for (JsonObject g : b.table("groups")) {
            if (i(g, "user_1_id") != me && i(g, "user_2_id") != me) continue;
            b.where("messages", "chat_group_id", i(g, "id")).stream()
                    .max(Comparator.comparingInt(m -> i(m, "id"))).ifPresent(last::add);
        }
        last.sort(Comparator.comparingInt((JsonObject m) -> i(m, "id")).reversed());
        JsonArray rows = new JsonArray();
        last.stream().skip((long) page * PAGE).limit(PAGE).forEach(m -> {
            JsonObject g = b.find("groups", "id", i(m, "chat_group_id"));
            JsonObject other = b.user(i(g, "user_1_id") == me ? i(g, "user_2_id") : i(g, "user_1_id"));
            JsonObject o = put(new JsonObject(), m, "type", "message", "created_at", "chat_group_id");
            o.addProperty("user_id", i(other, "id"));
            o.addProperty("user_full_name", fullName(other));
            o.addProperty("user_profile_pic", s(other, "profile_pic"));
            o.addProperty("mobile_number", phone(other));
            rows.add(o);
        });
        return rows.size() == 0 ? fail("No conversations") : ok("", rows);
    }
}
