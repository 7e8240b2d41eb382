/*
 * Tests the VoiceMag module's audio mode and playback calls under Robolectric. The audio mode is
 * read back from the shadow AudioManager, and playback is judged by the ShadowMediaPlayer states
 * of the players the module creates, collected through a create listener. The newest err a call
 * answers with is kept for assertions.
 */
package com.prilaTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.media.AudioManager;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoiceMagTest {
    /**
     * err holds only the newest answer, and each later answer overwrites it, including with null.
     */
    private final VoiceMag module = new VoiceMag(new UZWebView(RuntimeEnvironment.getApplication()));
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private JSONObject err;

    /**
     * A null path gives empty params and registers nothing. Otherwise the path goes into params
     * and is registered with a default MediaInfo before the module sees it, so setDataSource finds
     * it playable.
     */
    private UZModuleContext params(String path) throws Exception {
        JSONObject params = new JSONObject();
        if (path != null) {
            params.put("path", path);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo());
        }
        return new UZModuleContext(params, (ret, err) -> this.err = err);
    }

    @Test
    public void onCallAndOnNormalSetTheAudioMode() throws Exception {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.AUDIO_SERVICE);
        module.jsmethod_onCall(params(null));
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
        module.jsmethod_onNormal(params(null));
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }

    /**
     * players fills in creation order, so index 0 is the first startPlay's player; the second
     * startPlay is expected to leave it released (END).
     */
    @Test
    public void startPlayPlaysAndReleasesThePreviousPlayer() throws Exception {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        module.jsmethod_startPlay(params("/sdcard/a.wav"));
        assertEquals(State.STARTED, players.get(0).getState());
        module.jsmethod_startPlay(params("/sdcard/b.wav"));
        assertEquals(State.END, players.get(0).getState());
        assertEquals(State.STARTED, players.get(1).getState());
        assertNull(err);
    }

    /**
     * ASSERT makes each shadow raise an error on any call that is invalid in its current state.
     * The stop sequence must therefore be legal, and the first stopPlay checks that no player is
     * needed.
     */
    @Test
    public void stopPlayStopsAndReleasesPlaybackAndNeedsNoPlayer() throws Exception {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(InvalidStateBehavior.ASSERT);
            players.add(shadow);
        });
        module.jsmethod_stopPlay(params(null));
        module.jsmethod_startPlay(params("/sdcard/a.wav"));
        module.jsmethod_stopPlay(params(null));
        assertEquals(State.END, players.get(0).getState());
    }

    @Test
    public void startPlayAnswersAnErrorWithoutAPathOrAPlayableFile() throws Exception {
        module.jsmethod_startPlay(params(null));
        assertNotNull(err.getString("msg"));
        // Reset so the next assertion sees only the second call's err.
        err = null;
        // params first registers the path as playable. The exception is then added for the same
        // data source, and startPlay is expected to answer with an err.
        UZModuleContext missing = params("/sdcard/none.wav");
        ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/none.wav"), new FileNotFoundException());
        module.jsmethod_startPlay(missing);
        assertNotNull(err.getString("msg"));
    }
}
