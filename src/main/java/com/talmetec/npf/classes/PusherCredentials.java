/*
 * Holds messaging client credentials as interface fields, which are implicitly public static
 * final.
 */
package com.talmetec.npf.classes;

public interface PusherCredentials {

    String key = "YOUR_PUSHER_KEY";
    String app_id = "YOUR_PUSHER_APP_ID";
    String secret = "YOUR_PUSHER_SECRET";
    String cluster = "us2";




}
