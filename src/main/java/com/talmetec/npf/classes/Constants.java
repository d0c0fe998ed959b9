/*
 * Holds app-wide constants that screens share: preference file names, server addresses, the auth
 * header prefix, case and message type tags, fragment tags, profile tab positions and user type
 * codes. The fragment and screen tags are class simple names, so renaming those classes changes
 * the tag strings. A few values are non-final statics, such as the location intervals, the 401
 * status code, the chat id list and the image limit, and any code can reassign them at runtime.
 */
package com.talmetec.npf.classes;

import com.talmetec.npf.activities.NotificationDetailScreen;
import com.talmetec.npf.activities.officer_screens.SearchCaseActivity;
import com.talmetec.npf.fragments.officer_fragment.CompleteFragment;
import com.talmetec.npf.fragments.officer_fragment.IncompleteFragment;
import com.talmetec.npf.fragments.officer_fragment.InprogressFragment;
import com.talmetec.npf.fragments.officer_fragment.TodoFragment;

import java.util.ArrayList;

public class Constants {

    public static final String PREFRENCES = "MyPref";
    public static final String EMERGENCY_PREFRENCES = "EmerPref";

    public static final String BASE_URL = "https://www.rescue-portal.example/";
    /**
     * API endpoints are built on this, so it is the base address followed by api/.
     */
    public static final String BASE_URL_API = BASE_URL + "api/";


    public static final String ABOUT_US_URL = "https://www.rescue-portal.example/rescue_admin/about";

    public static final String PRIVACY_POLICY = "https://www.rescue-portal.example/privacy/policy";
    public static final String TERM_CONDITION = "https://www.rescue-portal.example/terms/conditions";
    public static final String REGISTER_VEHICLE_URL = "https://www.rescue-portal.example/rescue_admin/register/vehicle";
    public static final String GOOGLE_MAP_KEY = "YOUR_GOOGLE_MAPS_API_KEY";

    public static final String DEFAULT_COUNTRY_ISO_CODE = "NG";

    /**
     * Has a trailing space so that joining it with a token gives the standard bearer Authorization
     * value.
     */
    public static final String BEARER = "Bearer ";

    public static final int MALE = 2;
    public static final int FEMALE = 3;

    public static final String CASE_COMPLETED = "CASE_COMPLETED";
    public static final String CASE_INCOMPLETED = "CASE_INCOMPLETED";
    public static final String SEARCH_CASE_COMPLETED = "SEARCH_CASE_COMPLETED";
    public static final String SEARCH_CASE_INCOMPLETED = "SEARCH_CASE_INCOMPLETED";


    /**
     * Location update intervals in milliseconds: 10 seconds normally and 5 seconds at the fastest.
     */
    public static int LOCATION_INTERVAL = 10000;
    public static int FASTEST_LOCATION_INTERVAL = 5 * 1000;

    /**
     * 401 is the HTTP Unauthorized code; because the field is not final, it can be reassigned.
     */
    public static int STATUS_CODE = 401;

    /**
     * A single list shared across the process for as long as the class stays loaded.
     */
    public static ArrayList<Integer> chatIds = new ArrayList<>();

    /* Fragments type */
    public static final String TODO = TodoFragment.class.getSimpleName();
    /**
     * Each tag is the class simple name, for example InprogressFragment, not a fixed literal.
     */
    public static final String INPROGRESS = InprogressFragment.class.getSimpleName();
    public static final String INCOMPLETED = IncompleteFragment.class.getSimpleName();
    public static final String COMPLETED = CompleteFragment.class.getSimpleName();
    public static final String NOTIFICATION = NotificationDetailScreen.class.getSimpleName();
    public static final String SEARCH_CASE = SearchCaseActivity.class.getSimpleName();


    /* Message types */
    public static final String TEXT_MESSAGE_TYPE = "text";
    /**
     * Lower-case type strings for chat messages, kept separate from the upper-case media keys
     * below.
     */
    public static final String LOCATION_MESSAGE_TYPE = "location";
    public static final String IMAGE_MESSAGE_TYPE = "image";
    public static final String VIDEO_MESSAGE_TYPE = "video";
    public static final String CONTACT_MESSAGE_TYPE = "contact";

    /**
     * Upper-case keys for message and media items, including sample variants and a video link.
     */
    public static final String MESSAGE = "MESSAGE";
    public static final String IMAGE = "IMAGE";
    public static final String VIDEO = "VIDEO";
    public static final String AUDIO = "AUDIO";
    public static final String SAMPLE_VIDEO = "SAMPLE_VIDEO";
    public static final String SAMPLE_IMAGE = "SAMPLE_IMAGE";
    public static final String SAMPLE_AUDIO = "SAMPLE_AUDIO";
    public static final String VIDEO_LINK = "VIDEO_LINK";
    public static final String SHARE_MEDIA_STATUS = "share_media_status";

    /**
     * The types are mixed here: Local and Server are strings, while Other is the int 1.
     */
    public static final String Local = "local";
    public static final String Server = "server";
    public static final int Other = 1;
    public static final String From = "from";
    public static final String Action = "action";


    /*Notification*/
    public static final String CHAT_GROUP_ID = "chat_group_id";
    public static final String MY_FIREBASE_MESSAGING_SERVICE = "MY_FIREBASE_MESSAGING_SERVICE";

    /*EditProfile Sections*/
    public static final int PersonalDetailsFragmentPos = 0;
    /**
     * Zero-based tab positions for the profile sections: personal, health, then emergency
     * contacts.
     */
    public static final int HealthDetailsFragmentPos = 1;
    public static final int EmergencyContactsFragmentPos = 2;

    /**
     * The edit positions have no emergency contacts entry, so they stop at 1.
     */
    public static final int EditPersonalDetailsFragmentPos = 0;
    public static final int EditHealthDetailsFragmentPos = 1;
    /**
     * The number 112, held as a string rather than an int.
     */
    public static final String ONE_ONE_TWO = "112";

    /**
     * Keys for the other party's name, image, number and id.
     */
    public static final String SECOND_PERSON_NAME = "second_person_name";
    public static final String SECOND_PERSON_IMAGE = "second_person_image";
    public static final String SECOND_PERSON_NUMBER = "second_person_number";
    public static final String SECOND_PERSON_ID = "second_person_id";

    public static final String DECVICE_TYPE = "android";
    /**
     * User type codes: 0 for a normal user and 1 for police.
     */
    public static final int NORMAL_USER_TYPE = 0;

    public static final int POLICE_USER_TYPE = 1;


    /**
     * Image limit of 4; it is not final, so it can be changed at runtime.
     */
    public static int emergency_total_images_size = 4;
}
