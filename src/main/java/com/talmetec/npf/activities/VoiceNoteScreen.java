/*
 * Records microphone audio as AAC in an MPEG-4 file in the app cache and uploads it as a multipart
 * part. The record button toggles between start and stop through the recording flag. recorded
 * becomes true only after a stop succeeds, and that is what allows sending. Send stops a running
 * recording first, so the file is finished before upload. If the audio permission is missing, a
 * record tap asks for it and recording starts as soon as it is granted.
 */
package com.talmetec.npf.activities;

import android.Manifest;
import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talmetec.npf.R;
import com.talmetec.npf.classes.ApiServices;
import com.talmetec.npf.classes.AppBaseActivity;
import com.talmetec.npf.classes.HelperClass;
import com.talmetec.npf.interfaces.ApiInterface;
import com.talmetec.npf.model.get_text_from_audio_model.GetAudioTextModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Records a short voice note for the voice captcha and posts it with checkVoiceRecording.
 */
public class VoiceNoteScreen extends AppBaseActivity implements View.OnClickListener {
    /**
     * Request code for the audio permission, matched in onRequestPermissionsResult.
     */
    private static final int RC_RECORD_AUDIO_PERM = 621;
    private Activity activity;
    private ViewGroup main_layout, back_icon;
    private Button record, send;
    private TextView recording_status;
    private MediaRecorder recorder;
    /**
     * Kept open while recording, because the recorder writes through its file descriptor. It is
     * closed in stopRecording.
     */
    private FileOutputStream voice_note_stream;
    /**
     * A fixed cache path, so each new recording replaces the previous one.
     */
    private File voice_note;
    /**
     * recording means a recorder is running. recorded means the file holds a finished recording
     * that may be sent.
     */
    private boolean recording = false, recorded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_note_screen);
        init();
    }

    private void init() {
        activity = this;
        main_layout = (ViewGroup) findViewById(R.id.main_layout);
        back_icon = (ViewGroup) findViewById(R.id.back_icon);
        record = (Button) findViewById(R.id.record);
        send = (Button) findViewById(R.id.send);
        recording_status = (TextView) findViewById(R.id.recording_status);
        voice_note = new File(getCacheDir(), "voice_note.m4a");

        back_icon.setOnClickListener(this);
        record.setOnClickListener(this);
        send.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == back_icon.getId()) {
            onBackPressed();
        } else if (id == record.getId()) {
            // A tap while recording stops it. Otherwise the permission is checked before recording
            // starts.
            if (recording) {
                stopRecording();
            } else if (EasyPermissions.hasPermissions(activity, Manifest.permission.RECORD_AUDIO)) {
                startRecording();
            } else {
                EasyPermissions.requestPermissions(this, getString(R.string.record_audio_permission), RC_RECORD_AUDIO_PERM, Manifest.permission.RECORD_AUDIO);
            }
        } else if (id == send.getId()) {
            // Stopping first finishes the file. If the stop fails, recorded stays false and
            // nothing is sent.
            if (recording) {
                stopRecording();
            }
            if (recorded) {
                RequestBody user_id = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(HelperClass.getUserId(activity)));
                // Sent under the form field audio, with the cache file's name voice_note.m4a.
                RequestBody requestBody = RequestBody.create(MediaType.parse("audio/*"), voice_note);
                MultipartBody.Part audio = MultipartBody.Part.createFormData("audio", voice_note.getName(), requestBody);
                sendVoiceNote("Bearer " + HelperClass.getAuthToken(activity), user_id, audio);
            } else {
                HelperClass.snackbar(activity, main_layout, getString(R.string.record_voice_note_first));
            }
        }
    }

    private void startRecording() {
        try {
            // Opening the stream truncates the file, so any earlier note is discarded when a new
            // recording starts.
            voice_note_stream = new FileOutputStream(voice_note);
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // MediaRecorder needs the source, then the output format, then the encoder and output
            // file, all before prepare and start. Any other order throws.
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(voice_note_stream.getFD());
            recorder.prepare();
            recorder.start();
            recording = true;
            // A new recording cannot be sent until it has been stopped.
            recorded = false;
            record.setText(R.string.voice_stop);
            recording_status.setText(R.string.voice_recording);
        } catch (IOException e) {
            e.printStackTrace();
            HelperClass.snackbar(activity, main_layout, getString(R.string.try_again));
        }
    }

    private void stopRecording() {
        try {
            // stop throws when no valid audio was captured, for example on a very short recording.
            // The catch then clears the status, and recorded stays false from startRecording.
            recorder.stop();
            recorder.release();
            voice_note_stream.close();
            recorded = true;
            recording_status.setText(R.string.voice_note_recorded);
        } catch (Exception e) {
            e.printStackTrace();
            recording_status.setText("");
        }
        // Reset in every case, so the next tap starts a fresh recording.
        recording = false;
        record.setText(R.string.voice_record);
    }

    private void sendVoiceNote(String auth_token, RequestBody user_id, MultipartBody.Part audio) {
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity);
            ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
            Call<GetAudioTextModel> call = apiInterface.checkVoiceRecording(auth_token, user_id, audio);
            call.enqueue(new Callback<GetAudioTextModel>() {
                @Override
                public void onResponse(Call<GetAudioTextModel> call, Response<GetAudioTextModel> response) {
                    HelperClass.hideLoader();
                    if (response.code() == 401) {
                        HelperClass.emergencyLogOut(activity);
                    } else {
                        try {
                            if (response.body().getSuccess()) {
                                HelperClass.setVoiceUploaded(1, activity);
                                HelperClass.showAlertAndFinish(activity, response.body().getMessage());
                            } else {
                                HelperClass.snackbar(activity, main_layout, response.body().getMessage());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            HelperClass.snackbar(activity, main_layout, getString(R.string.try_again));
                        }
                    }
                }

                @Override
                public void onFailure(Call<GetAudioTextModel> call, Throwable t) {
                    HelperClass.hideLoader();
                    HelperClass.snackbar(activity, main_layout, getString(R.string.try_again));
                    t.printStackTrace();
                }
            });
        } else {
            HelperClass.snackbar(activity, main_layout, getString(R.string.check_internet_connection));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Recording starts right after the grant, without another tap.
        if (requestCode == RC_RECORD_AUDIO_PERM) {
            if (EasyPermissions.hasPermissions(activity, Manifest.permission.RECORD_AUDIO)) {
                startRecording();
            } else {
                HelperClass.snackbar(activity, main_layout, getString(R.string.record_audio_permission_denied));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running recorder when the screen is destroyed so the recorder is released.
        if (recording) {
            stopRecording();
        }
    }
}
