/*
 * Checks the sound plugin, which polls the music stream volume on a timer thread and tells the
 * game object AudioPluginManager when the sound is muted or unmuted. Init takes the polling
 * interval in milliseconds as a string and polls once straight away. The tests change the volume
 * through the audio manager and wait in real time, because the timer runs outside Robolectric's
 * clock.
 */
package com.valrivio.oc18.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AudioPluginTest {

    private ActivityController<AndroidPlugin> mHost;
    private AudioManager mAudio;

    @Before
    public void start() {
        mHost = GameHost.start();
        mAudio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
    }

    // Destroying the activity cancels the plugin's timer, so that none polls into the next test.
    @After
    public void stop() {
        // The last test destroys the host itself. This check keeps the lifecycle from being driven
        // to destroy a second time.
        if (AndroidPlugin.getState() != AndroidPlugin.State.NOT_ACTIVE)
            mHost.pause().stop().destroy();
    }

    @Test
    public void reportsEachFlipOnceAtTheIntervalGiven() throws InterruptedException {
        // With volume 5, the immediate first poll reports unmuted.
        mAudio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        ((AudioPlugin) AndroidPlugin.AudioPlugin).Init("50");
        // Past the first poll, which runs at once.
        Thread.sleep(200);
        mAudio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);

        // Well under the 1000 ms that a fixed period would take.
        assertTrue(GameHost.await("AudioPluginManager", "sound;muted", 500));
        // The extra sleep gives any repeated report time to appear. The list must still hold each
        // change only once.
        Thread.sleep(200);
        assertEquals(Arrays.asList("sound;unmuted", "sound;muted"), GameHost.received("AudioPluginManager"));
    }

    @Test
    public void volumeZeroIsMuted() {
        mAudio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        ((AudioPlugin) AndroidPlugin.AudioPlugin).Init("600000");
        assertEquals(Collections.singletonList("sound;muted"), GameHost.received("AudioPluginManager"));
    }

    @Test
    public void noTimerPollsAfterASecondInitAndTheActivitysDestroy() throws InterruptedException {
        mAudio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        ((AudioPlugin) AndroidPlugin.AudioPlugin).Init("50");
        ((AudioPlugin) AndroidPlugin.AudioPlugin).Init("50");
        // Each Init reported muted once straight away, which gives the two entries. After destroy,
        // raising the volume must bring no unmuted entry from either Init's timer.
        mHost.pause().stop().destroy();
        mAudio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        Thread.sleep(300);
        assertEquals(Arrays.asList("sound;muted", "sound;muted"), GameHost.received("AudioPluginManager"));
    }
}
