// Stand-in for the Android device: runs the app's screens in Robolectric (the host) against the
// backend stand-in and lets a person (./start) or a test use them: type, click, back, permission
// prompts, location, pushes and screenshots. Intents that leave the app are only printed.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.talmetec.npf.classes.ApiServices;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import backend.Backend;

public class Device {

    public final Backend backend;
    /** What left the app (calls, links, pickers), newest last. */
    public final List<Intent> outside = new ArrayList<>();
    private final List<Screen> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;
    private ShadowActivity.IntentForResult waiting, prompt;
    private Activity waitingCaller, promptCaller;
    /** The screen an outside app (a call, a map, a link) covers, until back returns to it. */
    private Screen behind;
    private String toast;
    /** The notifications in the order they were posted, and those already shown on the screen. */
    private final List<android.app.Notification> posted = new ArrayList<>();
    private final java.util.Set<android.app.Notification> notified = Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    private Object signalListener;
    private final Map<View, String> playing = new java.util.WeakHashMap<>();
    private final Map<DrawerLayout, int[]> drawers = new java.util.WeakHashMap<>();
    /** The media players the app made and has not released, to tell its sounds. */
    private final List<android.media.MediaPlayer> players = new ArrayList<>();

    /** One open activity, with the request that opened it when a result is owed to its caller. */
    private static class Screen {
        ActivityController<? extends Activity> controller;
        Activity caller;
        ShadowActivity.IntentForResult request;
    }

    private Device(Backend backend) {
        this.backend = backend;
    }

    /** Points the app at the backend, puts the device in Lagos and opens the launcher activity. */
    public static Device boot(Backend backend) {
        System.setProperty("npf.api.base_url", backend.baseUrl());
        Device device = new Device(backend);
        // Robolectric's own FakeMediaProvider answers there until this one replaces it.
        if (!(org.robolectric.shadows.ShadowContentResolver.getProvider(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI) instanceof MediaStoreProvider)) {
            Robolectric.setupContentProvider(MediaStoreProvider.class, android.provider.MediaStore.AUTHORITY);
        }
        // Its battery and mobile network: 76 %, a carrier at -67 dBm.
        shadowOf(app().getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 76);
        ShadowTelephonyManager phone = shadowOf(app().getSystemService(TelephonyManager.class));
        phone.setNetworkOperatorName("MTN NG");
        phone.setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                Collections.singletonList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-67).build())).build());
        if (org.robolectric.shadows.ShadowContentResolver.getProvider(android.provider.ContactsContract.Contacts.CONTENT_URI) == null) {
            Robolectric.setupContentProvider(Phonebook.class, android.provider.ContactsContract.AUTHORITY);
        }
        // Its media player plays what the backend serves, as long as an MP4's header says (else at once done).
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            for (String url : backend.fileUrls()) {
                if (!source.equals(DataSource.toDataSource(url))) continue;
                try (java.io.InputStream in = new java.net.URL(url).openStream()) {
                    return new ShadowMediaPlayer.MediaInfo(Math.max(0, durationMs(in.readAllBytes())), 0);
                } catch (java.io.IOException e) {
                    return null;
                }
            }
            return null;
        });
        ShadowMediaPlayer.setCreateListener((player, shadow) -> device.players.add(player));
        playable(com.talmetec.npf.R.raw.emergency_arrived_sound);
        device.locationOn(true);
        device.location(6.5244, 3.3792, "Lagos", "Nigeria");
        device.launch();
        return device;
    }

    /** Lets the media player play a raw WAV resource of the app, for the length its header gives. */
    private static void playable(int raw) {
        try (java.io.InputStream in = app().getResources().openRawResource(raw)) {
            byte[] wav = in.readAllBytes();
            int bytesPerSecond = java.nio.ByteBuffer.wrap(wav, 28, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app().getPackageName() + "/" + raw),
                    new ShadowMediaPlayer.MediaInfo((int) ((wav.length - 44) * 1000L / bytesPerSecond), 0));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** Closes the open screens and opens the launcher activity, as starting the app again later does. */
    public void launch() {
        while (!stack.isEmpty()) destroy(stack.remove(stack.size() - 1));
        behind = null;
        Application app = app();
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null);
        settle();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    // ---- input -------------------------------------------------------------------------------

    public void type(String name, String text) {
        View view = find(name);
        if (!(view instanceof EditText)) throw new IllegalArgumentException("no text field " + name);
        ((EditText) view).setText(text);
        settle();
    }

    /** Clicks a view by id name or by its text, a dialog button or a list row by its text. */
    public void click(String name) {
        View view = find(name);
        if (view == null && clickRow(name)) return;
        if (view == null) throw new IllegalArgumentException("nothing to click: " + name);
        View item = view;
        for (ViewParent p = view.getParent(); p instanceof View; item = (View) p, p = p.getParent()) {
            if (item.isClickable() || item.hasOnClickListeners()) break;
            if (p instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p;
                int pos = list.getPositionForView(item);
                list.performItemClick(item, pos, list.getItemIdAtPosition(pos));
                settle();
                return;
            }
        }
        item.performClick();
        settle();
    }

    /** Presses and holds a view by id name or text. */
    public void longClick(String name) {
        View view = find(name);
        if (view == null) throw new IllegalArgumentException("nothing to hold: " + name);
        view.performLongClick();
        settle();
    }

    /** Pulls a view (by id name) down from its top and lets go, as a finger does to refresh a list. */
    public void pull(String name) {
        View view = find(name);
        if (view == null) throw new IllegalArgumentException("nothing to pull: " + name);
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * step, MotionEvent.ACTION_MOVE, x, 1 + 60 * step, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, x, 601, 0));
        settle();
    }

    /** Clicks the row with this text in a shown list, scrolling to it when it is off screen. */
    private boolean clickRow(String text) {
        View root = dialog() != null ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView();
        for (View view : views(root)) {
            if (!(view instanceof AdapterView) || view instanceof Spinner || !shown(view)) continue;
            AdapterView<?> list = (AdapterView<?>) view;
            for (int pos = 0; pos < list.getCount(); pos++) {
                if (text.equalsIgnoreCase(String.valueOf(list.getItemAtPosition(pos)).trim())) {
                    list.setSelection(pos);
                    list.performItemClick(null, pos, list.getItemIdAtPosition(pos));
                    settle();
                    return true;
                }
            }
        }
        return false;
    }

    public void select(String spinnerName, String text) {
        Spinner spinner = (Spinner) find(spinnerName);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (String.valueOf(spinner.getItemAtPosition(i)).equalsIgnoreCase(text)) {
                spinner.setSelection(i);
                settle();
                return;
            }
        }
        throw new IllegalArgumentException("no item " + text);
    }

    /** Sets the date of the open date picker; the user then clicks its OK. */
    public void date(int year, int month, int day) {
        ((DatePickerDialog) dialog()).getDatePicker().updateDate(year, month - 1, day);
    }

    public void back() {
        if (waiting != null) {
            answer(Activity.RESULT_CANCELED, null);
        } else if (behind != null) {
            if (behind == stack.get(stack.size() - 1)) behind.controller.restart().resume();
            behind = null;
        } else if (dialog() != null) {
            dialog().onBackPressed();
        } else if (top() != null) {
            top().onBackPressed();
        }
        settle();
    }

    public void grant() {
        answerPrompt(true);
    }

    public void deny() {
        answerPrompt(false);
    }

    /** Answers the system's permission prompt, as its dialog would, through the activity result. */
    private void answerPrompt(boolean granted) {
        if (prompt == null) throw new IllegalStateException("no permission prompt");
        ShadowActivity.IntentForResult request = prompt;
        prompt = null;
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        if (granted) {
            shadowOf(app()).grantPermissions(names);
            // As on Android 12 and later, precise location comes with approximate location.
            if (java.util.Arrays.asList(names).contains(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        } else {
            shadowOf(app()).denyPermissions(names);
            java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(promptCaller).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, data);
        if (promptCaller == top() && !top().isFinishing()) controllerOfTop().resume();
        settle();
    }

    /**
     * Answers the picker that left the app with a file, as a gallery or file manager would; a pick
     * from a media store collection answers the file's entry there.
     */
    public void pick(File file) {
        Intent asked = waiting == null ? new Intent() : waiting.intent;
        if (Intent.ACTION_CHOOSER.equals(asked.getAction())) asked = asked.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri collection = asked.getData();
        // A gallery picks pictures or videos by type alone (ACTION_PICK of "video/*") from its collection.
        if (collection == null && asked.getType() != null && asked.getType().startsWith("video/")) collection = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        if (collection == null && asked.getType() != null && asked.getType().startsWith("image/")) collection = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        boolean store = Intent.ACTION_PICK.equals(asked.getAction()) && collection != null
                && android.provider.MediaStore.AUTHORITY.equals(collection.getAuthority());
        answer(Activity.RESULT_OK, new Intent().setData(store ? stored(collection, file) : Uri.fromFile(file)));
    }

    /** Puts a copy of the file in the media store collection; the media player can play an MP4 of known length. */
    private static Uri stored(Uri collection, File file) {
        Uri uri = app().getContentResolver().insert(collection, new android.content.ContentValues());
        try (OutputStream out = app().getContentResolver().openOutputStream(uri)) {
            java.nio.file.Files.copy(file.toPath(), out);
            int ms = durationMs(file);
            if (ms >= 0) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), uri), new ShadowMediaPlayer.MediaInfo(ms, 0));
            if (ms >= 0) ShadowMediaMetadataRetriever.addMetadata(uri.toString(), android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return uri;
    }

    /** The length an MP4 file's movie header (mvhd: version, flags, times, time scale, duration) gives, or -1. */
    static int durationMs(File file) throws java.io.IOException {
        return durationMs(java.nio.file.Files.readAllBytes(file.toPath()));
    }

    static int durationMs(byte[] data) {
        int at = new String(data, java.nio.charset.StandardCharsets.ISO_8859_1).indexOf("mvhd");
        if (at < 0) return -1;
        java.nio.ByteBuffer header = java.nio.ByteBuffer.wrap(data, at + 4, data.length - at - 4);
        boolean wide = header.get() == 1;
        header.position(header.position() + 3 + (wide ? 16 : 8));
        long scale = header.getInt() & 0xFFFFFFFFL, length = wide ? header.getLong() : header.getInt() & 0xFFFFFFFFL;
        return scale == 0 ? -1 : (int) (length * 1000 / scale);
    }

    /** Answers a contacts picker with the phonebook entry of that name, any other picker with that file. */
    public void pick(String fileOrName) {
        if (waiting == null || !Phonebook.picks(waiting.intent)) {
            pick(new File(fileOrName));
            return;
        }
        Uri contact = Phonebook.contact(fileOrName);
        if (contact == null) throw new IllegalArgumentException("nobody in the phonebook is called " + fileOrName);
        answer(Activity.RESULT_OK, new Intent().setData(contact));
    }

    /** Answers a camera request: writes a picture to its EXTRA_OUTPUT or returns a thumbnail. */
    public void photo() throws Exception {
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF3366AA);
        Uri out = waiting.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        if (out == null) {
            answer(Activity.RESULT_OK, new Intent().putExtra("data", picture));
            return;
        }
        try (OutputStream stream = app().getContentResolver().openOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
        answer(Activity.RESULT_OK, null);
    }

    private void answer(int resultCode, Intent data) {
        if (waiting == null) throw new IllegalStateException("nothing is waiting for an answer");
        ShadowActivity.IntentForResult request = waiting;
        waiting = null;
        shadowOf(waitingCaller).receiveResult(request.intent, resultCode, data);
        settle();
    }

    /** Moves the device: the fix goes to the location providers and the geocoder's address. */
    public void location(double lat, double lng, String state, String country) {
        ShadowLocationManager manager = shadowOf(app().getSystemService(LocationManager.class));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        manager.simulateLocation(fix);
        Location net = new Location(fix);
        net.setProvider(LocationManager.NETWORK_PROVIDER);
        manager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, net);
        Address address = new Address(Locale.getDefault());
        address.setLatitude(lat);
        address.setLongitude(lng);
        address.setAdminArea(state);
        address.setCountryName(country);
        address.setAddressLine(0, state + ", " + country);
        DeviceGeocoder.here = address;
        settle();
    }

    /** Switches the device's location on or off, as its quick settings do. */
    public void locationOn(boolean on) {
        ShadowLocationManager manager = shadowOf(app().getSystemService(LocationManager.class));
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        manager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
        manager.setLocationEnabled(on);
        settle();
    }

    /** Lets time pass on the device's clock, so timers and countdowns run. */
    public void waitSeconds(double seconds) {
        long end = (long) (seconds * 1000);
        for (long t = 0; t < end; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            settle();
        }
    }

    /** Scrolls a list to its end (or its top), as a fling would, and lets the scrolling finish. */
    public void scroll(String name, boolean toTop) {
        View view = find(name);
        if (view instanceof android.support.v7.widget.RecyclerView) {
            android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) view;
            int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
            list.smoothScrollToPosition(toTop ? 0 : Math.max(0, count - 1));
        } else if (view instanceof android.widget.AbsListView) {
            android.widget.AbsListView list = (android.widget.AbsListView) view;
            list.smoothScrollToPosition(toTop ? 0 : list.getCount() - 1);
        } else if (view != null) {
            view.scrollTo(view.getScrollX(), toTop ? 0 : Integer.MAX_VALUE / 2); // a scroll view keeps it within its content
        } else {
            throw new IllegalArgumentException("nothing to scroll: " + name);
        }
        waitSeconds(1);
    }

    /** Delivers the pushes the backend queued for this install's token to the messaging service. */
    public int push() throws Exception {
        String token = pushToken();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app().getPackageName());
        ResolveInfo info = app().getPackageManager().resolveService(event, 0);
        List<Map<String, String>> pushes = backend.takePushes(token);
        for (Map<String, String> data : pushes) {
            Class<?> service = Class.forName(info.serviceInfo.name);
            com.google.firebase.messaging.FirebaseMessagingService s =
                    (com.google.firebase.messaging.FirebaseMessagingService) Robolectric.buildService(service.asSubclass(android.app.Service.class)).create().get();
            s.onMessageReceived(new RemoteMessage(data));
            notifications();
            settle();
        }
        return pushes.size();
    }

    /** This install's push token, which the backend keeps for its signed-in user. */
    public String pushToken() {
        return com.google.firebase.iid.FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
    }

    /** The notifications in the shade, in the order they were posted (as far as seen). */
    private List<android.app.Notification> notifications() {
        List<android.app.Notification> shade = new ArrayList<>(shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications());
        shade.sort(java.util.Comparator.comparingLong(n -> n.when));
        posted.retainAll(shade);
        for (android.app.Notification n : shade) {
            if (!posted.contains(n)) posted.add(n);
        }
        return posted;
    }

    /** Taps the newest notification with this title, as pulling down the shade and tapping it does. */
    public void tap(String title) throws Exception {
        List<android.app.Notification> all = notifications();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (title.equals(String.valueOf(all.get(i).extras.getCharSequence("android.title")))) {
                all.get(i).contentIntent.send();
                settle();
                return;
            }
        }
        throw new IllegalArgumentException("no notification " + title);
    }

    public void screenshot(File file) throws Exception {
        View root = dialog() != null ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    // ---- the app's lifecycle -----------------------------------------------------------------

    /** Runs the main looper until the app, its calls in flight and the backend have been quiet for a moment. */
    public void settle() {
        int quiet = 0;
        for (int round = 0; round < 2000 && quiet < 8; round++) {
            long before = backend.requests();
            ShadowLooper.idleMainLooper();
            boolean changed = pump() | scrollPages();
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ShadowLooper.idleMainLooper();
            boolean waiting = backend.requests() != before || backend.busy() || callsInFlight() > 0;
            quiet = changed || waiting ? 0 : quiet + 1;
        }
    }

    /**
     * Plays out the page scroll of each pager (ViewPager.setCurrentItem) and the slide of each
     * drawer (DrawerLayout.openDrawer / closeDrawer) on the top screen, as the device's frames
     * would: the clock passes frame by frame while one runs.
     */
    private boolean scrollPages() {
        boolean moved = false;
        if (top() == null) return false;
        for (View view : views(top().getWindow().getDecorView())) {
            if (view instanceof DrawerLayout) moved |= slide((DrawerLayout) view);
            if (!(view instanceof ViewPager)) continue;
            ViewPager pager = (ViewPager) view;
            int page = pager.getWidth() - pager.getPaddingLeft() - pager.getPaddingRight() + pager.getPageMargin();
            for (int frame = 0; frame < 100 && pager.getScrollX() != pager.getCurrentItem() * page; frame++) {
                int x = pager.getScrollX();
                ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
                pager.computeScroll();
                if (pager.getScrollX() == x) break;
                moved = true;
            }
        }
        return moved;
    }

    private boolean slide(DrawerLayout drawer) {
        int[] state = drawers.computeIfAbsent(drawer, d -> {
            int[] st = {DrawerLayout.STATE_IDLE};
            drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                @Override
                public void onDrawerStateChanged(int newState) {
                    st[0] = newState;
                }
            });
            return st;
        });
        boolean moved = false;
        for (int frame = 0; frame < 100 && state[0] == DrawerLayout.STATE_SETTLING; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
            moved = true;
        }
        return moved;
    }

    /** Calls the app has sent and not yet handed to its main thread (ApiServices keeps one OkHttp client). */
    private static int callsInFlight() {
        try {
            java.lang.reflect.Field field = ApiServices.class.getDeclaredField("client");
            field.setAccessible(true);
            okhttp3.OkHttpClient client = (okhttp3.OkHttpClient) field.get(null);
            return client == null ? 0 : client.dispatcher().runningCallsCount();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean pump() {
        boolean changed = false;
        // As a phone does, a new signal listener hears the current strength at once.
        ShadowTelephonyManager phone = shadowOf(app().getSystemService(TelephonyManager.class));
        if (phone.getListener() != signalListener) {
            signalListener = phone.getListener();
            phone.setSignalStrength(app().getSystemService(TelephonyManager.class).getSignalStrength());
        }
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(app()).getNextStartedActivityForResult()) != null) {
            open(started.intent, started.requestCode >= 0 ? started : null);
            changed = true;
        }
        shadowOf(app()).clearNextStartedActivities();
        // a finishing screen is gone, its receivers with it, before the services the next one started run
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen screen = stack.get(i);
            if (screen.controller.get().isFinishing()) {
                close(screen);
                changed = true;
            }
        }
        Intent service;
        while ((service = shadowOf(app()).getNextStartedService()) != null) {
            String name = service.getComponent().getClassName();
            ServiceController<? extends Service> c = services.get(name);
            try {
                if (c == null) services.put(name, c = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), service).create());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            c.withIntent(service).startCommand(0, ++startId);
            changed = true;
        }
        while ((service = shadowOf(app()).getNextStoppedService()) != null) {
            ServiceController<? extends Service> c = services.remove(service.getComponent().getClassName());
            if (c != null) c.destroy();
        }
        for (String name : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) services.remove(name).destroy();
        }
        if (top() != null) {
            for (View view : views(top().getWindow().getDecorView())) {
                if (view instanceof android.widget.VideoView) changed |= play((android.widget.VideoView) view);
            }
        }
        return changed;
    }

    /** The media player's part: loads a video view's new source and tells it prepared, or failed. */
    private boolean play(android.widget.VideoView video) {
        org.robolectric.shadows.ShadowVideoView shadow = shadowOf(video);
        String source = shadow.getVideoURIString() != null ? shadow.getVideoURIString() : shadow.getVideoPath();
        if (source == null || source.equals(playing.get(video))) return false;
        playing.put(video, source);
        boolean loaded;
        try {
            java.net.URLConnection c = new java.net.URL(source.contains("://") ? source : "file:" + source).openConnection();
            try (java.io.InputStream in = c.getInputStream()) {
                loaded = in.read() >= 0;
            }
        } catch (java.io.IOException | RuntimeException e) {
            loaded = false;
        }
        if (loaded && shadow.getOnPreparedListener() != null) shadow.getOnPreparedListener().onPrepared(null);
        if (!loaded && shadow.getOnErrorListener() != null) shadow.getOnErrorListener().onError(null, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        return true;
    }

    private void open(Intent intent, ShadowActivity.IntentForResult request) {
        Intent target = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
        String className = target.getComponent() != null ? target.getComponent().getClassName() : null;
        if (className == null) {
            ResolveInfo info = app().getPackageManager().resolveActivity(target, 0);
            if (info != null && info.activityInfo != null && app().getPackageName().equals(info.activityInfo.packageName)) {
                className = info.activityInfo.name;
            }
        }
        Activity caller = top();
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(target.getAction())) {
            if (prompt == null && caller != null) controllerOfTop().pause();
            prompt = request;
            promptCaller = caller;
            return;
        }
        if (className == null) {
            outside.add(target);
            if (request != null) {
                waiting = request;
                waitingCaller = caller;
            } else if (caller != null && behind == null) {
                controllerOfTop().pause().stop();
                behind = stack.get(stack.size() - 1);
            }
            return;
        }
        if ((target.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) destroy(stack.remove(stack.size() - 1));
            caller = null;
        }
        for (int i = stack.size() - 1; i >= 0 && (target.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0; i--) {
            if (stack.get(i).controller.get().getClass().getName().equals(className)) {
                while (stack.size() > i) destroy(stack.remove(stack.size() - 1));
                caller = top();
                break;
            }
        }
        if (caller != null && behind == null) controllerOfTop().pause();
        Screen screen = new Screen();
        try {
            screen.controller = Robolectric.buildActivity(Class.forName(className).asSubclass(Activity.class), target).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (caller != null && behind == null) controllerOfTop().stop();
        behind = null;
        screen.caller = request != null ? caller : null;
        screen.request = request;
        stack.add(screen);
    }

    private ActivityController<? extends Activity> controllerOfTop() {
        return stack.get(stack.size() - 1).controller;
    }

    private void close(Screen screen) {
        boolean wasTop = stack.get(stack.size() - 1) == screen;
        stack.remove(screen);
        destroy(screen);
        if (screen.caller != null && !screen.caller.isFinishing()) {
            ShadowActivity finished = shadowOf(screen.controller.get());
            shadowOf(screen.caller).receiveResult(screen.request.intent, finished.getResultCode(), finished.getResultIntent());
        }
        if (wasTop && !stack.isEmpty() && !top().isFinishing()) {
            controllerOfTop().restart().resume();
        }
    }

    private static void destroy(Screen screen) {
        ActivityController<? extends Activity> c = screen.controller;
        java.util.Set<android.content.BroadcastReceiver> through = registeredThrough(c.get());
        try {
            c.pause().stop().destroy();
        } catch (RuntimeException e) {
            c.destroy();
        }
        // As Android does ("leaked IntentReceiver"), drops those the activity and its fragments left registered.
        through.retainAll(registered());
        through.forEach(app()::unregisterReceiver);
        // and closes the dialogs it left showing ("leaked window")
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            android.content.Context owner = dialog.getContext();
            while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity)) {
                owner = ((android.content.ContextWrapper) owner).getBaseContext();
            }
            if (owner == c.get() && dialog.isShowing()) dialog.dismiss();
        }
    }

    private static java.util.Set<android.content.BroadcastReceiver> registered() {
        java.util.Set<android.content.BroadcastReceiver> all = new java.util.HashSet<>();
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app()).getRegisteredReceivers()) all.add(w.broadcastReceiver);
        return all;
    }

    /**
     * The receivers registered through this activity's context, its fragments' too. Robolectric gives
     * every activity the application's context, so they are told by the activity or fragment whose
     * inner class they are.
     */
    private static java.util.Set<android.content.BroadcastReceiver> registeredThrough(Activity activity) {
        java.util.Set<android.content.BroadcastReceiver> found = registered();
        found.removeIf(r -> {
            for (Object o = r; o != null; o = outer(o)) {
                if (o == activity || o instanceof android.support.v4.app.Fragment && ((android.support.v4.app.Fragment) o).getActivity() == activity) return false;
            }
            return true;
        });
        return found;
    }

    /** The object an inner class's instance belongs to (its this$0), or null. */
    private static Object outer(Object inner) {
        for (java.lang.reflect.Field field : inner.getClass().getDeclaredFields()) {
            if (!field.isSynthetic() || !field.getName().startsWith("this$")) continue;
            field.setAccessible(true);
            try {
                return field.get(inner);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    // ---- reading the screen ------------------------------------------------------------------

    /**
     * The view with this id name or tag (or, failing that, this text) on the top dialog or screen;
     * "name#n" is the n-th shown view of that id name, top to bottom and left to right (a row's
     * items scrolled aside counted too, a pager's pages beside the one it shows not).
     */
    public View find(String name) {
        View root = dialog() != null ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView();
        int hash = name.lastIndexOf('#');
        if (hash > 0 && name.substring(hash + 1).matches("[1-9][0-9]*")) {
            int n = Integer.parseInt(name.substring(hash + 1));
            for (View view : views(root)) {
                if (shown(view) && name.substring(0, hash).equals(idName(view)) && --n == 0) return view;
            }
            return null;
        }
        View byId = null, byText = null;
        for (View view : views(root)) {
            if (!view.isShown()) continue;
            boolean named = name.equals(idName(view)) || name.equals(view.getTag());
            if (named && (byId == null || onScreen(view))) byId = view;
            String text = view instanceof TextView ? ((TextView) view).getText().toString().trim() : String.valueOf(view.getContentDescription());
            if (byText == null && onShownPage(view) && name.equalsIgnoreCase(text)) byText = view;
        }
        return byId != null ? byId : byText;
    }

    public String text(String name) {
        View view = find(name);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    /** Everything a person would read now: the screen, its open dialog, prompts, toasts, calls. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity top = top();
        out.append("== ").append(top == null ? "(no screen)" : top.getClass().getSimpleName()).append(" ==\n");
        if (top != null) describe(top.getWindow().getDecorView(), out);
        Dialog dialog = dialog();
        if (dialog != null) {
            out.append("-- dialog --\n");
            describe(dialog.getWindow().getDecorView(), out);
        }
        String latest = ShadowToast.getTextOfLatestToast();
        if (latest != null && !latest.equals(toast)) out.append("toast: ").append(toast = latest).append('\n');
        for (android.app.Notification n : notifications()) {
            if (notified.add(n)) out.append("notification: ").append(n.extras.getCharSequence("android.title"))
                    .append(" - ").append(n.extras.getCharSequence("android.text")).append('\n');
        }
        players.removeIf(p -> shadowOf(p).getState() == ShadowMediaPlayer.State.END);
        for (android.media.MediaPlayer p : players) {
            int raw = shadowOf(p).getSourceResId();
            if (raw != 0) out.append("sound ").append(app().getResources().getResourceEntryName(raw)).append(": ")
                    .append(shadowOf(p).getState().name().toLowerCase(Locale.ROOT).replace('_', ' ')).append('\n');
        }
        if (behind != null) out.append("outside the app: ").append(outside.get(outside.size() - 1)).append(" (back returns)\n");
        if (prompt != null) out.append("permission prompt: ").append(String.join(", ",
                prompt.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))).append(" (grant / deny)\n");
        if (waiting != null && Phonebook.picks(waiting.intent)) {
            out.append("waiting for: a contact (pick <name> / back), phonebook: ").append(Phonebook.names()).append('\n');
        } else if (waiting != null) {
            out.append("waiting for: ").append(waiting.intent.getAction()).append(" (pick <file> / photo / back)\n");
        }
        return out.toString();
    }

    private void describe(View root, StringBuilder out) {
        for (View view : views(root)) {
            if (!view.isShown() || !onScreen(view)) continue;
            String id = idName(view) != null ? idName(view) : view.getTag() instanceof String ? (String) view.getTag() : null;
            String line = null;
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                String text = tv.getText().toString().trim();
                if (text.isEmpty() && tv.getHint() != null) text = "(" + tv.getHint() + ")";
                if (view instanceof CompoundButton) text = (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + text;
                if (!text.isEmpty() || id != null) line = "\"" + text + "\"";
            } else if (view instanceof Spinner) {
                line = "spinner: " + ((Spinner) view).getSelectedItem();
            } else if (view instanceof android.widget.VideoView) {
                line = "VideoView" + (playing.containsKey(view) ? " playing " + playing.get(view) : "");
            } else if (id != null && (view instanceof ImageView || view.hasOnClickListeners())) {
                line = view.getClass().getSimpleName() + (view.getContentDescription() == null ? "" : " \"" + view.getContentDescription() + "\"");
            }
            if (line != null) out.append("  ").append(id == null ? "" : id + ": ").append(line).append('\n');
        }
    }

    private static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) all.get(i);
                for (int c = 0; c < group.getChildCount(); c++) all.add(group.getChildAt(c));
            }
        }
        Map<View, Integer> at = new java.util.IdentityHashMap<>();
        for (View view : all) at.put(view, depthFirst(view));
        all.sort(java.util.Comparator.comparingInt(at::get));
        return all;
    }

    private static int depthFirst(View view) {
        int[] xy = new int[2];
        view.getLocationOnScreen(xy);
        return xy[1] * 4096 + xy[0];
    }

    private static boolean shown(View view) {
        return view.isShown() && onShownPage(view);
    }

    /** False for a view on a page beside the one its pager shows. */
    private static boolean onShownPage(View view) {
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (!(v.getParent() instanceof ViewPager)) continue;
            ViewPager pager = (ViewPager) v.getParent();
            int x = pager.getScrollX();
            if (pager.getWidth() > 0 && (v.getRight() <= x || v.getLeft() >= x + pager.getWidth())) return false;
        }
        return true;
    }

    private static boolean onScreen(View view) {
        int[] xy = new int[2];
        view.getLocationOnScreen(xy);
        int width = view.getRootView().getWidth();
        return width == 0 || (xy[0] >= 0 && xy[0] < width);
    }

    static String idName(View view) {
        // Generated ids (View.generateViewId) name no resource.
        if (view.getId() == View.NO_ID || (view.getId() >>> 24) == 0) return null;
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
