package com.solvinia.chat.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;

import com.solvinia.android.util.Logger;

import java.io.File;
import java.io.IOException;

public class VoiceRecorder implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener
{
    // This is the state of our recorder
    public static final int STATE_IDLE = 0;
    public static final int STATE_RECORDING = 1;
    public static final int STATE_PLAYING = 2;

    // This is the error type when we record or playback
    public static final int ERROR_NONE = 0;
    public static final int ERROR_FILE = 1;
    public static final int ERROR_RECORD_FAILED = 2;
    public static final int ERROR_MICROPHONE_BUSY = 3;

    // These constants represent the Bundle keys used to store saved state
    static final String SAMPLE_PATH_KEY = "sample_path";
    static final String SAMPLE_LENGTH_KEY = "sample_length";

    // The interface for state change call back, if you want to listen on state
    // change
    // , please implements this interface
    public interface Listener
    {
        void onStateChanged(int state);

        void onError(int error);
    }

    // Member variables
    int state = STATE_IDLE;
    Listener listener = null;
    long startTime = 0;
    int sampleLength = 0;
    File sampleFile = null;

    MediaRecorder recorder = null;
    MediaPlayer player = null;

    // Function to store our state & other data in a given bundle
    public void saveState(Bundle recorderState)
    {
        recorderState.putString(SAMPLE_PATH_KEY, sampleFile.getAbsolutePath());
        recorderState.putInt(SAMPLE_LENGTH_KEY, sampleLength);
    }

    public int getAmplitude()
    {
        if (state != STATE_RECORDING) return 0;

        return recorder.getMaxAmplitude();
    }

    // Function to restore the state & other data from a given bundle
    public void restoreState(Bundle recorderState)
    {
        // Check for sample path & sample length
        String samplePath = recorderState.getString(SAMPLE_PATH_KEY);

        if (samplePath == null) return;

        int sampleLength = recorderState.getInt(SAMPLE_LENGTH_KEY, -1);
        
        if (sampleLength == -1) return;

        // Something is there, restore it
        File file = new File(samplePath);

        if (!file.exists()) return;
        
        // Check the sample path
        if (sampleFile != null
                && sampleFile.getAbsolutePath().compareTo(file.getAbsolutePath()) == 0) return;

        // Okay, set sample
        discardSample();

        sampleFile = file;
        this.sampleLength = sampleLength;
        notifyState(STATE_IDLE);
    }

    // Set a listener
    public void setListener(Listener listener)
    {
        this.listener = listener;
    }

    // Get the current state of the recorder
    public int getState()
    {
        return state;
    }

    // Get the elapsed time is seconds
    public int getElapsedSeconds()
    {
        if (state == STATE_RECORDING || state == STATE_PLAYING) return (int) ((System
                .currentTimeMillis() - startTime) / 1000);

        return 0;
    }

    // Get current sample length in seconds
    public int getSampleLength()
    {
        return sampleLength;
    }

    // Get the current sample file
    public File getSampleFile()
    {
        return sampleFile;
    }

    // Clear / reset the recorder
    public void discardSample()
    {
        stopAll();

        if (sampleFile != null) sampleFile.delete();

        sampleFile = null;
        sampleLength = 0;

        notifyState(STATE_IDLE);
    }

    // Reset the recorder
    public void resetSample()
    {
        stopAll();
        sampleLength = 0;
        notifyState(STATE_IDLE);
    }

    // Start recording to a given sample file
    public void startRecording(File sample, int format, Context context)
    {
        stopAll();

        if (sample == null)
        {
            notifyError(ERROR_FILE);
            return;
        }

        sampleFile = sample;

        // Initiate media recorder
        recorder = new MediaRecorder();

        // Initiate recorder
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(format);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(sampleFile.getAbsolutePath());

        // Prepare recorder
        try
        {
            recorder.prepare();
        }
        catch (IOException e)
        {
            notifyError(ERROR_RECORD_FAILED);
            recorder.reset();
            recorder.release();
            recorder = null;
            return;
        }

        try
        {
            recorder.start();
        }
        catch (RuntimeException e)
        {
            AudioManager audioMngr = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
            boolean isInCall = (audioMngr.getMode() == AudioManager.MODE_IN_CALL || audioMngr
                    .getMode() == AudioManager.MODE_IN_COMMUNICATION);
            if (isInCall)
            {
                notifyError(ERROR_MICROPHONE_BUSY);
            }
            else
            {
                notifyError(ERROR_RECORD_FAILED);
            }
            recorder.reset();
            recorder.release();
            recorder = null;
            return;
        }

        startTime = System.currentTimeMillis();

        setState(STATE_RECORDING);
    }

    // Stop recording
    public void stopRecording()
    {
        if (recorder != null)
        {
            try
            {
                recorder.stop();
            }
            catch (RuntimeException e)
            {
                Logger.log("record_image", e.getMessage());
            }
            recorder.release();
            recorder = null;
            sampleLength = (int) ((System.currentTimeMillis() - startTime) / 1000);
            setState(STATE_IDLE);
        }
    }

    // Start playback
    public void startPlayback()
    {
        stopAll();
        player = new MediaPlayer();
        try
        {
            player.setDataSource(sampleFile.getAbsolutePath());
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.prepare();
            player.start();
        }
        catch (IllegalArgumentException e)
        {
            notifyError(ERROR_RECORD_FAILED);
            player.release();
            player = null;
            return;
        }
        catch (IOException e)
        {
            notifyError(ERROR_FILE);
            player.release();
            player = null;
            return;
        }

        startTime = System.currentTimeMillis();
        setState(STATE_PLAYING);
    }

    // Stop playback
    public void stopPlayback()
    {
        if (player != null)
        {
            player.stop();
            player.release();
            player = null;
            setState(STATE_IDLE);
        }
    }

    // Stop recording & playback
    public void stopAll()
    {
        stopRecording();
        stopPlayback();
    }

    // Handle OnError for the player
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        stopAll();
        notifyError(ERROR_FILE);
        return true;
    }

    // Handle OnCompletion for the player
    @Override
    public void onCompletion(MediaPlayer mp)
    {
        stopAll();
    }

    // Set the state & notify the change
    private void setState(int newState)
    {
        if (newState == state) return;

        state = newState;
        notifyState(state);
    }

    // Notify state
    private void notifyState(int state)
    {
        if (listener != null) listener.onStateChanged(state);
    }

    // Notify error
    private void notifyError(int error)
    {
        if (listener != null) listener.onError(error);
    }

    public int getSampleDuration() throws IllegalStateException, IOException
    {
        if (sampleFile == null)
        {
            Logger.log("record_image", "file is null");
            return 0;
        }

        return getFileDuration(sampleFile.getAbsolutePath());
    }

    public String getSamplePath()
    {
        return sampleFile.getAbsolutePath();
    }

    public static int getFileDuration(String filePath)
    {

        MediaPlayer mp = new MediaPlayer();
        try
        {
            mp.setDataSource(filePath);
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.prepare();
            return mp.getDuration() / 1000;

        }
        catch (Exception e)
        {
            Logger.log("record_image", e.getMessage());
            e.printStackTrace();
            return 0;
        }
        
        finally
        {
            mp.release();
        }
    }
}
