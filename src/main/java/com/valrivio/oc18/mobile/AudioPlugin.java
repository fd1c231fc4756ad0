/*
 * Reports the mute state of the music stream to Unity as "sound;muted" or "sound;unmuted", and
 * treats volume 0 as muted. Init sends the current state at once and starts a Timer whose task
 * polls the volume. The task sends a message only when the state flips. mIsMuted is shared between
 * Init and the timer thread.
 */
package com.valrivio.oc18.mobile;

import android.content.Context;
import android.media.AudioManager;

import java.util.Timer;
import java.util.TimerTask;

public class AudioPlugin extends Plugin {

    private static final String TAG = "AndroidPlugin";

    private boolean mIsMuted = false;
    private Timer mUpdateTimer;

    @Override
    public String GetUnityObjectName() {
        return "AudioPluginManager";
    }

    public void Init(String updateIntervalString) {

        // The poll period in milliseconds. A non-numeric string throws NumberFormatException.
        int updateInterval = Integer.parseInt(updateIntervalString);

        // init variables
        AndroidPlugin.CurrentActivity.getVolumeControlStream();
        AudioManager audioManager = (AudioManager) AndroidPlugin.CurrentActivity.getApplicationContext()
                .getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        boolean soundMuted = (volume == 0);
        // Sets the baseline, so the first poll, which runs at once, sends nothing unless the
        // volume changed in between.
        mIsMuted = soundMuted;
        logInfo(TAG, "sound muted = " + soundMuted);
        if(soundMuted) {
            UnitySendMessage("sound;muted");
        }
        else {
            UnitySendMessage("sound;unmuted");
        }

        // start update timer, in place of the one that an earlier Init started
        if(mUpdateTimer != null)
            mUpdateTimer.cancel();
        mUpdateTimer = new Timer();
        // Polls once per interval on the timer thread, starting immediately.
        mUpdateTimer.scheduleAtFixedRate(new UpdateTask(), 0, updateInterval);
    }

    @Override
    public void onDestroy() {
        // Cancelling stops any further polls; if Init never ran there is no timer to cancel.
        if(mUpdateTimer != null)
            mUpdateTimer.cancel();
    }

    class UpdateTask extends TimerTask {

        public void run() {

            // poll the music stream volume and report mute changes
            AudioManager audioManager = (AudioManager) AndroidPlugin.CurrentActivity.getApplicationContext()
                    .getSystemService(Context.AUDIO_SERVICE);
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            boolean soundMuted = (volume == 0);

            // Example: the baseline is unmuted and the user drops the volume to 0, so one
            // "sound;muted" is sent; while it stays at 0 nothing more is sent.
            if(soundMuted != mIsMuted) {
                mIsMuted = soundMuted;
                if(soundMuted) {
                    UnitySendMessage("sound;muted");
                }
                else {
                    UnitySendMessage("sound;unmuted");
                }
            }
        }
    }
}
