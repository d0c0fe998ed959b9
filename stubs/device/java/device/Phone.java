// Stand-in for another user's phone with the app on it: signs that user in through the backend's
// API (login, then the mailed code) and calls the API as the app does, so what another person does
// reaches this device's user by push.
package device;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import backend.Backend;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class Phone {

    public final String id;
    private final Backend backend;
    private String token;

    /** Signs the user with this email in (a new email becomes a new citizen, as in the app). */
    public Phone(Backend backend, String email) throws IOException {
        this.backend = backend;
        id = call("login", "email", email).get("id").getAsString();
        token = call("otp/verification", "user_id", id, "otp", backend.lastCode(email), "device_type", "android",
                "device_token", email + "-phone").get("token").getAsString();
    }

    /** Posts the fields (name, value, ...) as JSON; answers the reply's result, or the reply when it holds none. */
    public JsonObject call(String path, String... fields) throws IOException {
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

    /** Sends the user with that email a chat message. */
    public void text(String to, String message) throws IOException {
        JsonObject user = backend.held("users").stream().filter(u -> u.get("email").getAsString().equalsIgnoreCase(to))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("no user " + to));
        call("send/chat/message", "user_1_id", id, "user_2_id", user.get("id").getAsString(), "type", "text", "message", message);
    }

    /** Raises an SOS alert for this problem at that place, for one person; answers its code. */
    public String sos(String problem, double lat, double lng, String state, String country) throws IOException {
        return call("emergency/alert", "user_id", id, "types_of_problem", problem, "person_count", "Only me",
                "latitude", String.valueOf(lat), "longitude", String.valueOf(lng), "state", state, "country_name", country)
                .get("unique_code").getAsString();
    }
}
