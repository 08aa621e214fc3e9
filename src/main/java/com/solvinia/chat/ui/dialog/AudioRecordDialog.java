/*
 * Records a voice note for as long as the dialog is visible. onCreate builds a VoiceRecorder and
 * hands it to the volume view, onStart starts writing a new timestamped AMR-NB file, and onStop
 * stops the recorder. The recorder reports back through onStateChanged, which holds a screen-dim
 * wake lock while playing or recording, and through onError, which marks the take cancelled and
 * closes the dialog. stopRecording reads the length of the finished sample. If the length is
 * nonzero, it posts the path and duration to the RecordListener on a shared Handler.
 */
package com.solvinia.chat.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.widget.Toast;

import com.solvinia.android.app.AppConfig;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.util.Logger;
import com.solvinia.chat.audio.VoiceRecorder;
import com.solvinia.chat.ui.widget.SpeakerView;
import com.huhoochat.R;

import java.io.IOException;

public class AudioRecordDialog extends Dialog implements VoiceRecorder.Listener {

    private String tag = AudioRecordDialog.class.getSimpleName();

    private PowerManager.WakeLock wakeLock;
    private SpeakerView volumeView;

    private VoiceRecorder recorder;
    
    /**
     * Set by onError so that finishRecording skips the too-short toast for a take that has already
     * failed. onStart clears it for each new take.
     */
    private boolean cancelled = false;

    private RecordListener listener = null;

    /**
     * Static, so every instance shares one Handler. getHandler creates it on the first call, on
     * the calling thread.
     */
    private static Handler handler;

    public AudioRecordDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(getLayoutResId());
        PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        // Keeps the screen on, dimmed, while onStateChanged reports playing or recording.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "SoundRecorder");

        recorder = new VoiceRecorder();
        recorder.setListener(this);
        volumeView = (SpeakerView) findViewById(R.id.id_record_volume);
        // The volume view gets the recorder so it can read its level during recording.
        volumeView.setRecorder(recorder);
    }

    
    protected int getLayoutResId() {
        return R.layout.chat_view_dialog_audio_record;
    }

    @Override
    protected void onStart() {
        super.onStart();
        cancelled = false;
        // Skips the start if onCreate has not yet built the recorder.
        if (recorder != null) {
            recorder.startRecording(AppConfig.createTimestampedFile("voice_", ".amr"),
                    MediaRecorder.OutputFormat.AMR_NB, getContext());
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (recorder != null) {
            // Stopping here means that hiding the dialog in any way also ends the take.
            recorder.stopAll();
        }
    }

    private void resetVolumeIcon() {
        volumeView.setImageResource(R.drawable.ic_volum_amp1);
    }

    @Override
    public void onStateChanged(int state) {

        // keep the screen awake while the recorder is in state 1 or 2
        if (state == VoiceRecorder.STATE_PLAYING || state == VoiceRecorder.STATE_RECORDING) {
            wakeLock.acquire();
        } else {

            // Releases only a held lock, because releasing an unheld reference-counted wake lock
            // throws.
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
        resetVolumeIcon();
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returns false without calling super, so no touch reaches the dialog's views and every
        // touch is reported as unhandled.
        return false;
    }

    @Override
    public void onError(int error) {
        // Stops the recorder first, then sets cancelled so a later finishRecording shows no
        // too-short toast.
        recorder.stopAll();
        cancelled = true;
        // A file error is blamed on the SD card only when storage is reported unavailable. Every
        // other error gets the generic message.
        if (error == VoiceRecorder.ERROR_FILE && !AppContextHolder.isSdcardAvailable()) { 
            Toast.makeText(getContext(), R.string.no_sdcard, Toast.LENGTH_LONG).show();
        } else { 
            Toast.makeText(getContext(), R.string.push_to_audio_error, Toast.LENGTH_LONG).show();
        } 
        dismiss();
    }
 
    /**
     * Reads the sample before dismiss, which leads to onStop stopping the recorder again.
     */
    public void stopRecording() {
        finishRecording();
        dismiss();

    }
    
    private void finishRecording() {
        // The recorder is stopped before its sample duration is read.
        recorder.stopAll();
        int sampleDuration ;
        // If the duration cannot be read, the method returns and the listener is never called.
        try {
            sampleDuration = recorder.getSampleDuration();
        } catch (IllegalStateException e2) {
            e2.printStackTrace();
            return;
        } catch (IOException e2) {
            e2.printStackTrace();
            return;
        }
        // A zero duration means nothing usable was recorded, so the listener is not called.
        if (sampleDuration == 0) {

            if (!cancelled) {
                Toast.makeText(getContext(), R.string.record_time_low, Toast.LENGTH_SHORT).show();
            }
            Logger.warn(tag, "duration zero");
        } else {
            Logger.info(tag, "duration :" + sampleDuration);
            // The callback runs later on the Handler's thread, after stopRecording has already
            // called dismiss.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The path is read when the Runnable runs, not when it is posted.
                    String path = recorder.getSamplePath();
                    if (listener != null) {
                        listener.onRecordFinished(path, sampleDuration);
                    }
                }
            });
        }

    }

    public void setRecordListener(RecordListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the sample file path and the duration returned by getSampleDuration.
     */
    public interface RecordListener {

        public void onRecordFinished(String path, int duration);
    }

    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler();
        }
        return handler;
    }

}
