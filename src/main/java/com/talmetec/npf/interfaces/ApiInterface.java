/*
 * Declares the app's HTTP endpoints for Retrofit, which generates an implementation in which each
 * method builds one request and returns a Call that does nothing until the caller runs execute or
 * enqueue. Paths have no leading slash, so they resolve relative to the base URL set where the
 * Retrofit instance is built. Requests take three body shapes: form fields, multipart parts for
 * uploads, and a JsonObject body written by the configured converter. Most methods take the
 * Authorization header value as their first argument and send it unchanged, so the caller supplies
 * the whole value; the login and OTP calls and the officer lookup send none.
 */
package com.talmetec.npf.interfaces;

import com.talmetec.npf.model.EmergencyContactListModel.EmergencyContactListModel;
import com.talmetec.npf.model.add_emergency_contact_model.AddEmergencyContactModel;
import com.talmetec.npf.model.check_new_message_model.CheckNewMessageModel;
import com.talmetec.npf.model.check_service_status_model.CheckServiceStatusModel;
import com.talmetec.npf.model.complete_cases_list_model.CompleteCasesListModel;
import com.talmetec.npf.model.complete_rescue_request_model.CompleteResueRequestModel;
import com.talmetec.npf.model.confirm_rescue.ConfirmRescueModel;
import com.talmetec.npf.model.contact_us_model.ContactUsModel;
import com.talmetec.npf.model.delete_emergency_contact_model.DeleteEmergencyContactModel;
import com.talmetec.npf.model.delete_notifications_model.DeleteNotificationModel;
import com.talmetec.npf.model.get_all_chat_list_model.GetAllMessagesListModel;
import com.talmetec.npf.model.get_all_chat_model.GetAllChatModel;
import com.talmetec.npf.model.get_emergency_alert_details_model.GetAmergencyAlertDetailModel;
import com.talmetec.npf.model.get_nearby_police_officers_list.GetNearbyOfficersList;
import com.talmetec.npf.model.get_nigeria_lga.GetNigeriaLgaModel;
import com.talmetec.npf.model.get_nigeria_states.GetNigeriaStatesModel;
import com.talmetec.npf.model.get_text_from_audio_model.GetAudioTextModel;
import com.talmetec.npf.model.get_todo_list_model.GetTodoListModel;
import com.talmetec.npf.model.incomplete_cases_list_model.IncompleteCasesListModel;
import com.talmetec.npf.model.incomplete_rescue_request_model.IncompleteResueRequestModel;
import com.talmetec.npf.model.inprogress_list_model.InprogressListModel;
import com.talmetec.npf.model.lga_list_model.LgaListModel;
import com.talmetec.npf.model.log_out_model.LogOutModel;
import com.talmetec.npf.model.nearby_user_list_model.NearbyUserListModel;
import com.talmetec.npf.model.notification_count_model.GetNotificationCountModel;
import com.talmetec.npf.model.notification_model.NotificationModel;
import com.talmetec.npf.model.register_user_model.RegisterUserModel;
import com.talmetec.npf.model.report_a_crime_model.ReportACrimeModel;
import com.talmetec.npf.model.request_for_ambulance_model.RequestForAmbulanceModel;
import com.talmetec.npf.model.resend_otp_model.ResendOtpModel;
import com.talmetec.npf.model.search_case_model.SearchCaseModel;
import com.talmetec.npf.model.send_chat_message_model.SendMessageModel;
import com.talmetec.npf.model.send_otp_model.SendOtpModel;
import com.talmetec.npf.model.share_media_model.ShareMediaModel;
import com.talmetec.npf.model.test_alarm_model.TestAlramModel;
import com.talmetec.npf.model.test_police_location_model.OfficerLocationModel;
import com.talmetec.npf.model.update_ice_contact_update_model.UpdateIceContactModel;
import com.talmetec.npf.model.update_lat_lng_model.UpdateLatLngModel;
import com.talmetec.npf.model.update_user_latlng_model.UpdateUserLatLngModel;
import com.talmetec.npf.model.upload_identity_proof_model.UploadIdentityProofModel;
import com.talmetec.npf.model.vehicle_detail_model.VehicleDetailModel;
import com.talmetec.npf.model.verify_otp_model.VerifyOtpModel;
import com.talmetec.npf.model.verify_police_otp_model.VerifyPoliceOtpModel;
import com.google.gson.JsonObject;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Each returned Call can run only once; clone it to repeat a request, for example after a network
 * failure.
 */
public interface ApiInterface {

    /**
     * Form-encoded: Retrofit writes email=value as the body, percent-encoding the value, and a
     * null email omits the field entirely.
     */
    @POST("login")
    @FormUrlEncoded
    Call<SendOtpModel> sendOtp(@Field("email") String email);

    /**
     * Ints go out as decimal text, so a user_id of 57 is sent as user_id=57 next to the email
     * field.
     */
    @POST("resent/otp")
    @FormUrlEncoded
    Call<ResendOtpModel> resendOtp(@Field("user_id") int user_id,
                                   @Field("email") String email);

    /**
     * Posts to the same path as verifyPoliceOtp with the same seven fields; the JSON reply is
     * parsed into VerifyOtpModel here and into VerifyPoliceOtpModel there. Latitude and longitude
     * travel as strings, so the caller controls their formatting.
     */
    @POST("otp/verification")
    @FormUrlEncoded
    Call<VerifyOtpModel> verifyOtp(@Field("user_id") int user_id,
                                   @Field("otp") int otp,
                                   @Field("type") int type,
                                   @Field("latitude") String latitude,
                                   @Field("longitude") String longitude,
                                   @Field("device_type") String device_type,
                                   @Field("device_token") String device_token);

    /**
     * A GET with no body; the static Accept header is added next to the dynamic Authorization
     * header, and a null key drops that header.
     */
    @GET("state")
    @Headers("Accept: application/json")
    Call<GetNigeriaStatesModel> getNigeriaStates(@Header("Authorization") String key);

    /**
     * Same shape as getNigeriaStates, differing only in path and response model.
     */
    @GET("lga")
    @Headers("Accept: application/json")
    Call<GetNigeriaLgaModel> getNigeriaLga(@Header("Authorization") String key);

    /**
     * Each named RequestBody becomes a form-data part under that name; the unnamed image must be a
     * MultipartBody.Part that already carries its own name and filename. A null part, such as a
     * missing image, is left out of the body rather than sent empty.
     */
    @Multipart
    @POST("register")
    Call<RegisterUserModel> registerUser(@Header("Authorization") String key,
                                         @Part("name") RequestBody name,
                                         @Part("surname") RequestBody surname,
                                         @Part("user_id") RequestBody user_id,
                                         @Part MultipartBody.Part image,
                                         @Part("email") RequestBody email,
                                         @Part("country_code") RequestBody country_code,
                                         @Part("mobile_number") RequestBody mobile_number,
                                         @Part("dob") RequestBody dob,
                                         @Part("address") RequestBody address,
                                         @Part("state") RequestBody state,
                                         @Part("occupation") RequestBody occupation,
                                         @Part("office_address") RequestBody office_address,
                                         @Part("current_address") RequestBody current_address,
                                         @Part("gender") RequestBody gender,
                                         @Part("hospital_name") RequestBody hospital_name,
                                         @Part("blood_group") RequestBody blood_group,
                                         @Part("nhis_number") RequestBody nhis_number,
                                         @Part("allergy") RequestBody allergy,
                                         @Part("medicine") RequestBody medicine,
                                         @Part("vital_info") RequestBody vital_info,
                                         @Part("latitude") RequestBody latitude,
                                         @Part("longitude") RequestBody longitude,
                                         @Part("device_type") RequestBody device_type,
                                         @Part("device_token") RequestBody device_token,
                                         @Part("type") RequestBody type);

    /**
     * The single image, the single video and the image array are all unnamed parts, so their field
     * names come from how each Part was built; each array element is added in order as its own
     * part.
     */
    @Multipart
    @POST("report/crime")
    Call<ReportACrimeModel> reportaCrime(@Header("Authorization") String key,
                                         @Part("user_id") RequestBody user_id,
                                         @Part("nature_of_crime") RequestBody nature_of_crime,
                                         @Part("state") RequestBody state,
                                         @Part("lga") RequestBody lga,
                                         @Part("location") RequestBody location,
                                         @Part("latitude") RequestBody latitude,
                                         @Part("longitude") RequestBody longitude,
                                         @Part("neighbour_address") RequestBody neighbour_address,
                                         @Part("report") RequestBody report,
                                         @Part("contacted_more_info") RequestBody contacted_more_info,
                                         @Part("contact_type") RequestBody contact_type,
                                         @Part MultipartBody.Part image,
                                         @Part MultipartBody.Part video,
                                         @Part MultipartBody.Part[] img);

    /**
     * Mirrors reportaCrime field for field, with reason and duty_address in place of
     * nature_of_crime and neighbour_address, and parses into the same ReportACrimeModel.
     */
    @Multipart
    @POST("report/police")
    Call<ReportACrimeModel> reportaPoliceOfficer(@Header("Authorization") String key,
                                         @Part("user_id") RequestBody user_id,
                                         @Part("reason") RequestBody reason,
                                         @Part("state") RequestBody state,
                                         @Part("lga") RequestBody lga,
                                         @Part("location") RequestBody location,
                                         @Part("latitude") RequestBody latitude,
                                         @Part("longitude") RequestBody longitude,
                                         @Part("duty_address") RequestBody duty_address,
                                         @Part("report") RequestBody report,
                                         @Part("contacted_more_info") RequestBody contacted_more_info,
                                         @Part("contact_type") RequestBody contact_type,
                                         @Part MultipartBody.Part image,
                                         @Part MultipartBody.Part video,
                                         @Part MultipartBody.Part[] img);

    /**
     * JSON-body calls like this one send the JsonObject as the whole request body; the keys it
     * needs are set by the caller, not declared here.
     */
    @POST("list/home/messages")
    @Headers("Accept: application/json")
    Call<GetAllMessagesListModel> getAllMessagesList(@Header("Authorization") String key,
                                                       @Body JsonObject jsonObject);

    /**
     * Same JSON-body shape; the search terms travel inside the JsonObject.
     */
    @POST("search")
    @Headers("Accept: application/json")
    Call<SearchCaseModel> searchCase(@Header("Authorization") String key,
                                     @Body JsonObject jsonObject);

    /**
     * User and officer location updates use separate paths and response models, though both take a
     * JsonObject body.
     */
    @POST("update/user/location")
    @Headers("Accept: application/json")
    Call<UpdateUserLatLngModel> updateUserLatLng(@Header("Authorization") String key,
                                                 @Body JsonObject jsonObject);

    /**
     * Officer counterpart of updateUserLatLng, parsed into UpdateLatLngModel.
     */
    @POST("update/police/location")
    @Headers("Accept: application/json")
    Call<UpdateLatLngModel> updatePoliceLatLng(@Header("Authorization") String key,
                                               @Body JsonObject jsonObject);

    /**
     * sendImage and sendVideo have identical signatures and the same path; only the type value and
     * file part the caller passes tell them apart on the wire.
     */
    @Multipart
    @POST("send/chat/message")
    Call<SendMessageModel> sendImage(@Header("Authorization") String key,
                                     @Part("user_1_id") RequestBody user_1_id,
                                     @Part("user_2_id") RequestBody user_2_id,
                                     @Part("type") RequestBody type,
                                     @Part MultipartBody.Part file,
                                     @Part("country_code") RequestBody country_code);

    /**
     * Identical to sendImage in every request detail, so either method can carry either media
     * kind.
     */
    @Multipart
    @POST("send/chat/message")
    Call<SendMessageModel> sendVideo(@Header("Authorization") String key,
                                     @Part("user_1_id") RequestBody user_1_id,
                                     @Part("user_2_id") RequestBody user_2_id,
                                     @Part("type") RequestBody type,
                                     @Part MultipartBody.Part file,
                                     @Part("country_code") RequestBody country_code);

    /**
     * Text messages post JSON to the same chat path as the media uploads; sendMessage and
     * sendLocation are interchangeable, with the JsonObject contents alone distinguishing them.
     */
    @POST("send/chat/message")
    @Headers("Accept: application/json")
    Call<SendMessageModel> sendMessage(@Header("Authorization") String key,
                                     @Body JsonObject jsonObject);

    /**
     * Identical to sendMessage; the location values are whatever the caller puts in the
     * JsonObject.
     */
    @POST("send/chat/message")
    @Headers("Accept: application/json")
    Call<SendMessageModel> sendLocation(@Header("Authorization") String key,
                                     @Body JsonObject jsonObject);

    /**
     * Parses the reply into GetAllChatModel; every parameter travels in the JsonObject.
     */
    @POST("list/chat/messages")
    @Headers("Accept: application/json")
    Call<GetAllChatModel> getAllChatting(@Header("Authorization") String key,
                                     @Body JsonObject jsonObject);

    /**
     * Posts to its own path and parses into CheckNewMessageModel, taking the same argument shape
     * as getAllChatting.
     */
    @POST("check/new/chat/message")
    @Headers("Accept: application/json")
    Call<CheckNewMessageModel> checkNewMessage(@Header("Authorization") String key,
                                               @Body JsonObject jsonObject);

    /**
     * Overloaded with the JSON version below; Java picks the method by argument types, so passing
     * RequestBody parts sends multipart with a photo, while passing a JsonObject sends a plain
     * JSON body to the same path.
     */
    @Multipart
    @POST("emergency/contact")
    Call<AddEmergencyContactModel> addEmergencyContact(@Header("Authorization") String key,
                                                       @Part("user_id") RequestBody user_id,
                                                       @Part("name") RequestBody name,
                                                       @Part("mobile_number") RequestBody mobile_number,
                                                       @Part("email") RequestBody email,
                                                       @Part("relation") RequestBody relation,
                                                       @Part("address") RequestBody address,
                                                       @Part MultipartBody.Part image);

    /**
     * JSON overload of addEmergencyContact, usable without an image part; its fields live in the
     * JsonObject.
     */
    @POST("emergency/contact")
    @Headers("Accept: application/json")
    Call<AddEmergencyContactModel> addEmergencyContact(@Header("Authorization") String key,
                                                       @Body JsonObject jsonObject);

    /**
     * Listing, deleting and updating these contacts each use a separate path.
     */
    @POST("emergency/contact/list")
    @Headers("Accept: application/json")
    Call<EmergencyContactListModel> getEmergencyContactList(@Header("Authorization") String key,
                                                       @Body JsonObject jsonObject);

    /**
     * The contact to delete is identified inside the JsonObject.
     */
    @POST("delete/emergency/contact")
    @Headers("Accept: application/json")
    Call<DeleteEmergencyContactModel> deleteEmergencyContact(@Header("Authorization") String key,
                                                             @Body JsonObject jsonObject);

    /**
     * Multipart overload: the contact id travels as a named part and the image as an unnamed Part;
     * the field order differs from addEmergencyContact, with address before email.
     */
    @Multipart
    @POST("update/emergency/contact")
    Call<UpdateIceContactModel> updateIceContact(@Header("Authorization") String key,
                                                 @Part("id") RequestBody id,
                                                 @Part("name") RequestBody name,
                                                 @Part("mobile_number") RequestBody mobile_number,
                                                 @Part("address") RequestBody address,
                                                 @Part("email") RequestBody email,
                                                 @Part("relation") RequestBody relation,
                                                 @Part MultipartBody.Part image);

    /**
     * Form-field overload to the same path, sending no image; a null field is omitted rather than
     * sent empty, so null cannot clear a value.
     */
    @POST("update/emergency/contact")
    @FormUrlEncoded
    Call<UpdateIceContactModel> updateIceContact(@Header("Authorization") String key,
                                                 @Field("id") String id,
                                                 @Field("name") String name,
                                                 @Field("mobile_number") String mobile_number,
                                                 @Field("address") String address,
                                                 @Field("email") String email,
                                                 @Field("relation") String relation);

    /**
     * Listing, deleting and counting notifications use three paths, all with JSON bodies.
     */
    @POST("notification")
    @Headers("Accept: application/json")
    Call<NotificationModel> notificationList(@Header("Authorization") String key,
                                                     @Body JsonObject jsonObject);

    /**
     * The notifications to delete are named inside the JsonObject.
     */
    @POST("delete/notifications")
    @Headers("Accept: application/json")
    Call<DeleteNotificationModel> deleteNotification(@Header("Authorization") String key,
                                             @Body JsonObject jsonObject);

    /**
     * Posts to get/configurations despite the method name; the reply is parsed into
     * GetNotificationCountModel.
     */
    @POST("get/configurations")
    @Headers("Accept: application/json")
    Call<GetNotificationCountModel> getNotificationCountModel(@Header("Authorization") String key,
                                                     @Body JsonObject jsonObject);

    /**
     * The four case lists (incomplete, complete, in progress, to-do) share one request shape and
     * differ only in path and model.
     */
    @POST("incomplete")
    @Headers("Accept: application/json")
    Call<IncompleteCasesListModel> getIncompleteCasesListModel(@Header("Authorization") String key,
                                                     @Body JsonObject jsonObject);

    @POST("complete")
    @Headers("Accept: application/json")
    Call<CompleteCasesListModel> getCompleteCasesListModel(@Header("Authorization") String key,
                                                               @Body JsonObject jsonObject);

    @POST("inprogress")
    @Headers("Accept: application/json")
    Call<InprogressListModel> getInprogressList(@Header("Authorization") String key,
                                                           @Body JsonObject jsonObject);

    /**
     * The to-do list shares the case-list request shape.
     */
    @POST("todo")
    @Headers("Accept: application/json")
    Call<GetTodoListModel> getTodoList(@Header("Authorization") String key,
                                        @Body JsonObject jsonObject);

    /**
     * The contact form content goes in the JsonObject.
     */
    @POST("contact")
    @Headers("Accept: application/json")
    Call<ContactUsModel> contactUs(@Header("Authorization") String key,
                                   @Body JsonObject jsonObject);

    /**
     * Rescue request lists follow the case lists: incomplete and complete paths, each with its own
     * model.
     */
    @POST("incomplete/request")
    @Headers("Accept: application/json")
    Call<IncompleteResueRequestModel> incompleteRescueRequest(@Header("Authorization") String key,
                                  @Body JsonObject jsonObject);

    @POST("complete/request")
    @Headers("Accept: application/json")
    Call<CompleteResueRequestModel> completeRescueRequest(@Header("Authorization") String key,
                                                          @Body JsonObject jsonObject);

    /**
     * Posts to accept/request; the reply is read as ConfirmRescueModel.
     */
    @POST("accept/request")
    @Headers("Accept: application/json")
    Call<ConfirmRescueModel> getConfirmRescue(@Header("Authorization") String key,
                                              @Body JsonObject jsonObject);

    /**
     * Alert details are fetched by whatever identifier the caller puts in the JsonObject.
     */
    @POST("alert/detail")
    @Headers("Accept: application/json")
    Call<GetAmergencyAlertDetailModel> getEmergencyAlertDetails(@Header("Authorization") String key,
                                                                @Body JsonObject jsonObject);

    /**
     * Nearby users and nearby officers use separate paths; any position values come from the
     * JsonObject.
     */
    @POST("nearby/user/list")
    @Headers("Accept: application/json")
    Call<NearbyUserListModel> nearbyUserList(@Header("Authorization") String key,
                                             @Body JsonObject jsonObject);

    @POST("get/nearby/officers")
    @Headers("Accept: application/json")
    Call<GetNearbyOfficersList> nearbyPoliceOfficers(@Header("Authorization") String key,
                                                     @Body JsonObject jsonObject);

    /**
     * The ambulance request details all travel in the JsonObject.
     */
    @POST("request/ambulance")
    @Headers("Accept: application/json")
    Call<RequestForAmbulanceModel> requestForAmbulance(@Header("Authorization") String key,
                                                      @Body JsonObject jsonObject);

    /**
     * Shares the path and every field with verifyOtp; only the response model differs, so the type
     * field in the request, not the endpoint, marks the kind of account.
     */
    @POST("otp/verification")
    @FormUrlEncoded
    Call<VerifyPoliceOtpModel> verifyPoliceOtp(@Field("user_id") int user_id,
                                   @Field("otp") int otp,
                                   @Field("type") int type,
                                   @Field("latitude") String latitude,
                                   @Field("longitude") String longitude,
                                   @Field("device_type") String device_type,
                                   @Field("device_token") String device_token);

    /**
     * Logout is a GET that sends only the Authorization and Accept headers.
     */
    @GET("logout")
    @Headers("Accept: application/json")
    Call<LogOutModel> logOutModel(@Header("Authorization") String key);

    /**
     * The document image is the only unnamed part; type_of_document, document_id and full_name
     * travel as named parts.
     */
    @Multipart
    @POST("upload/document")
    Call<UploadIdentityProofModel> uploadIdProof(@Header("Authorization") String key,
                                                 @Part("user_id") RequestBody user_id,
                                                 @Part MultipartBody.Part image,
                                                 @Part("type_of_document") RequestBody type_of_document,
                                                 @Part("document_id") RequestBody document_id,
                                                 @Part("full_name") RequestBody full_name);

    /**
     * A form-encoded lookup keyed by one state string, whereas the GET lga call takes no state.
     */
    @POST("local/government")
    @FormUrlEncoded
    Call<LgaListModel> getStateLga(@Header("Authorization") String key,
                                   @Field("state") String state);

    /**
     * All three identifiers go as form fields; a null one is dropped from the body, so the caller
     * can send only the ones it has.
     */
    @POST("vehicle/detail")
    @FormUrlEncoded
    Call<VehicleDetailModel> getVehicleDetail(@Header("Authorization") String key,
                                              @Field("unique_id") String unique_id,
                                              @Field("vehicle_number") String vehicle_number,
                                              @Field("chassis_number") String chassis_number);

    /**
     * Posts one media file under unique_code; the type part labels it, and the file part must
     * carry its own name.
     */
    @POST("media/files")
    @Multipart
    Call<ShareMediaModel> sendImageVideo(@Header("Authorization") String key,
                                         @Part("unique_code") RequestBody unique_code,
                                         @Part MultipartBody.Part file,
                                         @Part("type") RequestBody type);

    /**
     * Uploads an audio file; the reply is parsed into GetAudioTextModel.
     */
    @POST("send/speech")
    @Multipart
    Call<GetAudioTextModel> checkVoiceRecording(@Header("Authorization") String key,
                                                @Part("user_id") RequestBody user_id,
                                                @Part MultipartBody.Part file);

    /**
     * Has the same core fields and the same response model as sendEmergencyAlarm, but goes to the
     * test path and lacks the state, country, device and Wi-Fi fields that the real alarm adds.
     */
    @POST("test")
    @Multipart
    Call<TestAlramModel> testAlarm(@Header("Authorization") String key,
                                                @Part("user_id") RequestBody user_id,
                                                @Part("person_count") RequestBody person_count,
                                                @Part("types_of_problem") RequestBody types_of_problem,
                                                @Part("battery_label") RequestBody battery_label,
                                                @Part("latitude") RequestBody latitude,
                                                @Part("longitude") RequestBody longitude,
                                                @Part("network_strength") RequestBody network_strength,
                                                @Part("network_provider") RequestBody network_provider,
                                                @Part MultipartBody.Part[] images,
                                                @Part MultipartBody.Part audio);

    /**
     * Each element of images becomes its own part and audio is one more; a null audio part is
     * omitted. Numeric and flag values such as wifi_connected travel as text RequestBodies built
     * by the caller.
     */
    @POST("emergency/alert")
    @Multipart
    Call<TestAlramModel> sendEmergencyAlarm(@Header("Authorization") String key,
                                            @Part("user_id") RequestBody user_id,
                                            @Part("person_count") RequestBody person_count,
                                            @Part("types_of_problem") RequestBody types_of_problem,
                                            @Part("battery_label") RequestBody battery_label,
                                            @Part("latitude") RequestBody latitude,
                                            @Part("longitude") RequestBody longitude,
                                            @Part("network_strength") RequestBody network_strength,
                                            @Part("network_provider") RequestBody network_provider,
                                            @Part("state") RequestBody state,
                                            @Part("country_name") RequestBody country_name,
                                            @Part("country_iso_code") RequestBody country_iso_code,
                                            @Part("device") RequestBody device,
                                            @Part("brand") RequestBody brand,
                                            @Part("model") RequestBody model,
                                            @Part("operating_system_version") RequestBody operating_system_version,
                                            @Part("iemi_udid") RequestBody iemi_udid,
                                            @Part("wifi_connected") RequestBody wifi_connected,
                                            @Part("wifi_ssid") RequestBody wifi_ssid,
                                            @Part("wifi_bssid") RequestBody wifi_bssid,
                                            @Part MultipartBody.Part[] images,
                                            @Part MultipartBody.Part audio);

    /**
     * user_id is an int sent as decimal text; state and the coordinates are strings.
     */
    @POST("availability/status")
    @FormUrlEncoded
    Call<CheckServiceStatusModel> getServiceStatus(@Header("Authorization") String key,
                                                   @Field("state") String state,
                                                   @Field("user_id") int user_id,
                                                   @Field("latitude") String latitude,
                                                   @Field("longitude") String longitude);

    /**
     * The officer lookup posts user_id as a form field and sends no Authorization header.
     */
    @POST("police/info")
    @FormUrlEncoded
    Call<OfficerLocationModel> getOfficerLocation(@Field("user_id") String user_id);
}
