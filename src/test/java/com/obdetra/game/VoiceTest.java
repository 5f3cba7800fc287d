/*
 * Tests under Robolectric how the game's numbered commands, sent through Game.send with a path or
 * URL, drive the microphone and voice playback. Commands 1 and 27 start recording into a file, and
 * 0 and 28 stop it. Commands 7, 2, 29, 20 and 21 play a local file, a URL or an album path, and 6
 * stops both recording and playback. The create listener collects every MediaPlayer in creation
 * order, so assertPlays inspects the newest one. The recorder and player are read from
 * shoubuliao.recorder by reflection.
 */
package com.obdetra.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.obdetra.shoubuliao.shoubuliao;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    /**
     * Filled by the create listener in creation order, so index 0 is the first player made after
     * setUp.
     */
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

    @Before
    public void setUp() throws Exception {
        Game.mountStorage();
        // Registered before launch so that no player the game creates is missed.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Game.launch();
    }

    private static String media(String source) {
        // ShadowMediaPlayer rejects a data source it has no MediaInfo for, so each played source
        // is registered with a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return source;
    }

    private static MediaRecorder microphone() {
        // Holds null when no recording is open, which the tests use to check that stop clears it.
        return ReflectionHelpers.getField(shoubuliao.recorder, "mRecorder");
    }

    /** The last player made: it plays source. */
    private void assertPlays(String source) {
        // Throws if no player has been created yet.
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(State.STARTED, shadowOf(player).getState());
        assertEquals(DataSource.toDataSource(source), shadowOf(player).getDataSource());
    }

    private void assertRecordsAndStops(int record, int stop) throws Exception {
        // For example, record 27 gives SDCARD/voice27/1.amr, and the game must create the voice27
        // folder itself.
        File voice = new File(Game.SDCARD, "voice" + record + "/1.amr");
        Game.send(record, voice.getPath());
        MediaRecorder recorder = microphone();
        assertTrue(voice.getParentFile().isDirectory());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        assertEquals(MediaRecorder.AudioSource.MIC, shadowOf(recorder).getAudioSource());
        assertEquals(voice.getPath(), shadowOf(recorder).getOutputPath());
        // The shadow recorder writes no audio, so three bytes are written here; the length check
        // at the end shows that stopping leaves the file as it was.
        Files.write(voice.toPath(), new byte[] {1, 2, 3});

        Game.send(stop, voice.getPath());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertNull(microphone());
        assertEquals(3, voice.length());
    }

    @Test
    public void voiceAndWorldHornAreRecordedIntoTheirFile() throws Exception {
        assertRecordsAndStops(1, 0);
        assertRecordsAndStops(27, 28);
    }

    @Test
    public void localVoiceUrlVoiceAndWorldHornPlayOneAtATime() throws Exception {
        Game.send(7, media(new File(Game.SDCARD, "a.amr").getPath()));
        assertPlays(new File(Game.SDCARD, "a.amr").getPath());
        MediaPlayer local = players.get(0);

        Game.send(2, media("http://127.0.0.1/voice/1.amr"));
        assertPlays("http://127.0.0.1/voice/1.amr");
        // END is the state after release, so starting a URL voice releases the local player.
        assertEquals(State.END, shadowOf(local).getState());

        Game.send(29, media("http://127.0.0.1/horn/2.amr"));
        assertPlays("http://127.0.0.1/horn/2.amr");
    }

    @Test
    public void npcVoiceMakesItsFolderAndPlays() throws Exception {
        File npc = new File(Game.ALBUM, "npc");
        // This path has no extension, and the game must create it as a folder and still play it.
        Game.send(20, media(npc.getPath()));
        assertTrue(npc.isDirectory());
        assertPlays(npc.getPath());

        Game.send(21, media(new File(Game.ALBUM, "npc2.amr").getPath()));
        assertPlays(new File(Game.ALBUM, "npc2.amr").getPath());
    }

    @Test
    public void command6StopsAndReleasesWhatRecordsAndPlays() throws Exception {
        Game.send(1, new File(Game.SDCARD, "v/1.amr").getPath());
        MediaRecorder recorder = microphone();
        Game.send(7, media(new File(Game.SDCARD, "a.amr").getPath()));

        Game.send(6, "");
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertEquals(State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void missingFileDoesNotCrashTheGame() throws Exception {
        String missing = new File(Game.SDCARD, "missing.amr").getPath();
        // Makes setDataSource on this path throw. Reaching the assertions shows the game caught
        // the error, released that player and cleared mPlayer.
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new IOException("no such file"));
        Game.send(7, missing);
        assertEquals(State.END, shadowOf(players.get(0)).getState());
        assertNull(ReflectionHelpers.getField(shoubuliao.recorder, "mPlayer"));
    }
}
