/*
 * Builds one audio field of a form. The record button writes a new .m4a file from the microphone,
 * and the play button plays the stored recording. Whether recorder and player are null is what
 * marks recording and playing, so each button toggles on that. A recording is stored as an OPKFile
 * under the field id only after a successful stop. The play button is visible only while that map
 * holds a recording for the field.
 */
package com.syrezo.opk.tasker.component;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.syrezo.opk.tasker.BaseActivity;
import com.syrezo.opk.tasker.databinding.VoicerecordBinding;
import com.syrezo.opk.tasker.model.OPKFile;

import java.io.File;
import java.io.IOException;

import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

/**
 * Audio field (layout voicerecord): the round button records and stops, the other button plays
 * and stops the recording. The recording is the field's value: it is put into
 * BaseActivity.listItemdata (list items) or BaseActivity.data, where a stored recording is also
 * found when the form opens.
 */
public class AudioTsk extends RelativeLayout {
    /**
     * The player of the last playback; the form screen stops and releases it in onStop.
     */
    public static MediaPlayer mMediaPlayer;
    private final Activity context;
    private final VoicerecordBinding binding;
    private final int fieldId;
    private final String label;
    private final boolean isListItem;
    /**
     * This is non-null only while recording; the record button tests it to choose between start
     * and stop.
     */
    private MediaRecorder recorder;
    /**
     * The file of the current or last recording. It is set to null when stop fails, so nothing
     * gets stored.
     */
    private File recording;
    /**
     * This is non-null only while this field is playing; the play button's toggle depends on it.
     */
    private MediaPlayer player;

    public AudioTsk(Activity context, int fieldId, String label, String buttonColor, String buttonTextColor, boolean isListItem) {
        super(context);
        this.context = context;
        this.fieldId = fieldId;
        this.label = label;
        this.isListItem = isListItem;
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        binding = VoicerecordBinding.inflate(LayoutInflater.from(context), this, true);
        binding.recordingStatusText.setText(label);
        binding.recordProgressBar.setVisibility(GONE);
        binding.recordProgressBar.setIndeterminate(true);
        binding.btnRecord.setColorNormal(Color.parseColor(buttonColor));
        binding.btnRecord.setImageResource(android.R.drawable.ic_btn_speak_now);
        binding.btnPause.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(buttonColor)));
        binding.btnPause.setTextColor(Color.parseColor(buttonTextColor));
        binding.btnPause.setText("Play");
        // The play button is shown at once when a recording is already stored for this field.
        binding.btnPause.setVisibility(getRecording() != null ? VISIBLE : GONE);
        binding.btnRecord.setOnClickListener(v -> {
            if (recorder == null) {
                askAndRecord();
            } else {
                stopRecording();
            }
        });
        binding.btnPause.setOnClickListener(v -> {
            if (player != null) {
                stopPlaying();
            } else {
                startPlaying();
            }
        });
    }

    /**
     * List items key the map by the int field id, and other fields by its string form. A missing
     * map counts as no recording.
     */
    private OPKFile getRecording() {
        if (isListItem) {
            return BaseActivity.listItemdata == null ? null : BaseActivity.listItemdata.get(fieldId);
        }
        return BaseActivity.data == null ? null : BaseActivity.data.get(String.valueOf(fieldId));
    }

    private void askAndRecord() {
        // Recording starts straight away only when every audio permission is held. Otherwise Nammu
        // asks for them and starts recording once they are granted; a refusal does nothing.
        boolean granted = true;
        for (String permission : BaseActivity.PERMISSIONS_AUDIO) {
            granted &= ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            startRecording();
        } else {
            Nammu.askForPermission(context, BaseActivity.PERMISSIONS_AUDIO, new PermissionCallback() {
                @Override public void permissionGranted() { startRecording(); }
                @Override public void permissionRefused() { }
            });
        }
    }

    private void startRecording() {
        // Playback of this field is stopped first, so the recorder and player never run together
        // here.
        if (player != null) {
            stopPlaying();
        }
        // This is the app's own music folder, falling back to internal files when external storage
        // is not available.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        // The name carries a timestamp, so each take goes to a new file and the stored recording
        // is replaced only after a successful stop.
        recording = new File(dir, "AUD_" + System.currentTimeMillis() + ".m4a");
        recorder = new MediaRecorder();
        // The setters run in the order MediaRecorder requires: source, format, encoder, file, then
        // prepare and start. On any failure the recorder is released and set back to null, so the
        // next tap tries again.
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recording.getPath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            recorder.release();
            recorder = null;
            Toast.makeText(context, "Recording failed, please try again", Toast.LENGTH_LONG).show();
            return;
        }
        binding.btnRecord.setImageResource(android.R.drawable.ic_media_pause);
        // The play button stays hidden while recording.
        binding.btnPause.setVisibility(GONE);
        binding.recordProgressBar.setVisibility(VISIBLE);
        binding.recordingStatusText.setText("Recording ...");
        binding.chronometer.setBase(SystemClock.elapsedRealtime());
        binding.chronometer.start();
    }

    private void stopRecording() {
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stopped right after start: nothing was recorded
            recording = null;
        }
        // The recorder is released whatever the outcome of stop. Clearing it turns the record
        // button back into start.
        recorder.release();
        recorder = null;
        binding.chronometer.stop();
        binding.btnRecord.setImageResource(android.R.drawable.ic_btn_speak_now);
        binding.recordProgressBar.setVisibility(GONE);
        binding.recordingStatusText.setText(label);
        // A new recording is stored only when stop succeeded; otherwise any earlier stored
        // recording stays.
        if (recording != null) {
            if (isListItem) {
                BaseActivity.listItemdata.put(fieldId, new OPKFile(OPKFile.Type.AUDIO, recording));
            } else {
                BaseActivity.data.put(String.valueOf(fieldId), new OPKFile(OPKFile.Type.AUDIO, recording));
            }
        }
        binding.btnPause.setVisibility(getRecording() != null ? VISIBLE : GONE);
    }

    private void startPlaying() {
        OPKFile file = getRecording();
        // Does nothing when no recording is stored.
        if (file == null) {
            return;
        }
        // a fresh player each time: the form screen may have released the previous one
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        player = new MediaPlayer();
        mMediaPlayer = player;
        try {
            player.setDataSource(file.getFile().getPath());
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            // A failure runs the same cleanup as a normal stop: it releases the player and sets
            // the button back to Play.
            stopPlaying();
            Toast.makeText(context, "Playback failed", Toast.LENGTH_LONG).show();
            return;
        }
        // The listener is set only after a successful start; when the file ends, the player cleans
        // up as on a manual stop.
        player.setOnCompletionListener(mp -> stopPlaying());
        binding.btnPause.setText("Stop");
        binding.chronometer.setBase(SystemClock.elapsedRealtime());
        binding.chronometer.start();
    }

    private void stopPlaying() {
        // The shared reference is cleared only if it still points at this player, so another
        // field's player is not lost.
        if (player == mMediaPlayer) {
            mMediaPlayer = null;
        }
        player.release();
        player = null;
        binding.chronometer.stop();
        binding.btnPause.setText("Play");
    }
}
