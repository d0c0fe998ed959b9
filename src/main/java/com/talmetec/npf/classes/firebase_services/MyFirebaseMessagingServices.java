/*
 * Handles push messages and chooses a branch from the data's type value. A chat message tells the
 * open chat screens and opens ChatScreen on the sender's conversation. A new emergency plays an
 * alarm sound, tells the police screens and opens PoliceHomeScreen. Every other type, including an
 * unknown or missing one, first stores a broadcast or vehicle payload when it has one, then tells
 * the citizen or police notification list and opens the matching notification screen. Each branch
 * ends in one system notification that opens the chosen screen when tapped. The static player and
 * the id counter are shared by all instances of the service.
 */
package com.talmetec.npf.classes.firebase_services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.talmetec.npf.R;
import com.talmetec.npf.activities.ChatScreen;
import com.talmetec.npf.activities.UserNotificationScreen;
import com.talmetec.npf.activities.officer_screens.PoliceHomeScreen;
import com.talmetec.npf.activities.officer_screens.PoliceNotificationScreen;
import com.talmetec.npf.classes.Constants;
import com.talmetec.npf.classes.HelperClass;
import com.talmetec.npf.fragments.AllMessagesFragment;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Data keys of a push (all values are strings):
 * - type: chat_message, notification, new_emergency, broadcast or vehicle_broadcast
 * - title, message: the notification's text. For broadcast, message is the broadcast text and
 *   media its comma-separated image URLs ("" or absent for none). For vehicle_broadcast, message
 *   is the vehicle JSON object the notification screens read (image_one.., name, sur_name, ...).
 * - chat_message also: chat_group_id and second_person_id (numbers), second_person_name,
 *   second_person_number, second_person_image: the sender, as ChatScreen reads them.
 */
public class MyFirebaseMessagingServices extends FirebaseMessagingService {

    /**
     * All notifications go through this one channel, which is created on demand in
     * showNotification.
     */
    private static final String CHANNEL_ID = "npf_notifications";
    /**
     * Static, so stopEmergencySound can stop the alarm from outside the service; it holds at most
     * one live player.
     */
    private static MediaPlayer player;
    /** One id per notification, so that each keeps its own screen to open. */
    private static final AtomicInteger ids = new AtomicInteger((int) System.currentTimeMillis());

    /**
     * Keeps the refreshed push token in the app's stored settings through HelperClass.
     */
    @Override
    public void onNewToken(String token) {
        HelperClass.setToken(token, this);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String type = data.get("type");
        String message = data.get("message");
        // Decides whether the general branch opens the citizen screens or the police screens.
        boolean citizen = HelperClass.getUserType(this) == Constants.NORMAL_USER_TYPE;
        Intent intent;

        if ("chat_message".equals(type)) {
            sendBroadcast(new Intent("NEW_MESSAGE_ARRIVED"));
            sendBroadcast(new Intent(AllMessagesFragment.UPDATE_ALL_MESSAGES_LIST));
            intent = new Intent(this, ChatScreen.class);
            // Both ids must be numeric strings, because Integer.parseInt throws when the value is
            // missing or not a number.
            intent.putExtra(Constants.CHAT_GROUP_ID, Integer.parseInt(data.get(Constants.CHAT_GROUP_ID)));
            intent.putExtra(Constants.SECOND_PERSON_ID, Integer.parseInt(data.get(Constants.SECOND_PERSON_ID)));
            intent.putExtra(Constants.SECOND_PERSON_NAME, data.get(Constants.SECOND_PERSON_NAME));
            intent.putExtra(Constants.SECOND_PERSON_NUMBER, data.get(Constants.SECOND_PERSON_NUMBER));
            intent.putExtra(Constants.SECOND_PERSON_IMAGE, data.get(Constants.SECOND_PERSON_IMAGE));
        } else if ("new_emergency".equals(type)) {
            playEmergencySound();
            sendBroadcast(new Intent("NEW_EMERGENCY_ASSIGNED"));
            sendBroadcast(new Intent("NEW_NOTIFICATION_ARRIVED_POLICE"));
            intent = new Intent(this, PoliceHomeScreen.class);
            intent.putExtra(Constants.From, Constants.MY_FIREBASE_MESSAGING_SERVICE);
        } else {
            if ("broadcast".equals(type)) {
                HelperClass.setBroadcastMessage(message, data.get("media"), this);
                sendBroadcast(new Intent("NEW_BROADCAST_MESSAGE_ARRIVED"));
            } else if ("vehicle_broadcast".equals(type)) {
                HelperClass.setVehicleBroadcastMessage(message, this);
                sendBroadcast(new Intent("NEW_VEHICLE_BROADCAST_MESSAGE_ARRIVED"));
                // The vehicle payload is JSON and is not readable as text, so the notification
                // shows the title in both its title and its body.
                message = data.get("title");
            }
            // Reached by broadcast, vehicle_broadcast, notification and any other or null type.
            sendBroadcast(new Intent(citizen ? "NEW_NOTIFICATION_ARRIVED_USER" : "NEW_NOTIFICATION_ARRIVED_POLICE"));
            intent = new Intent(this, citizen ? UserNotificationScreen.class : PoliceNotificationScreen.class);
        }
        showNotification(data.get("title"), message, intent);
    }

    private void showNotification(String title, String message, Intent intent) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O; recreating an existing channel with the
        // same id does not reset the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_HIGH));
        }
        // A fresh id serves both as the notification id and as the PendingIntent request code.
        // Without it, FLAG_UPDATE_CURRENT would overwrite the extras of an earlier notification
        // that opens the same screen, and a newer notification would replace the older one.
        int id = ids.incrementAndGet();
        // NEW_TASK is required to start an activity from a service context. CLEAR_TOP brings an
        // existing instance of the screen to the front instead of stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.map_marker)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        manager.notify(id, builder.build());
    }

    private void playEmergencySound() {
        // Releases any alarm that is still playing, so two emergencies in quick succession do not
        // leave two players running.
        stopEmergencySound();
        player = MediaPlayer.create(this, R.raw.emergency_arrived_sound);
        player.start();
    }

    /**
     * Does nothing when no alarm is playing. Release and set to null, so a second call is
     * harmless.
     */
    public static void stopEmergencySound() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
