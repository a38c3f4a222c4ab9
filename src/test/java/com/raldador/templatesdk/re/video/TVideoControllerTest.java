/*
 * Drives TVideoController against Robolectric's ShadowMediaPlayer and records every status,
 * quartile and play time its single receiver reports. setUp registers a 4000 ms clip with no
 * preparation delay for a temporary file, and it keeps each MediaPlayer created so tests can read
 * its shadow and count players. Playback time passes only when play advances the paused main
 * looper, which runs the player's timed events and the controller's callbacks. The tests cover a
 * full play and replay, resume and pause, and a source with no media info.
 */
package com.raldador.templatesdk.re.video;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;

import com.raldador.templatesdk.re.video.TVideoController.Progress;
import com.raldador.templatesdk.re.video.TVideoController.Status;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TVideoControllerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * These lists belong to the test instance, so each test starts with them empty; the receiver
     * appends to them in call order.
     */
    private final List<Status> statuses = new ArrayList<>();
    private final List<Progress> quartiles = new ArrayList<>();
    private final List<Integer> playTimes = new ArrayList<>();
    private final List<MediaPlayer> players = new ArrayList<>();
    private String video;

    @Before
    public void setUp() throws Exception {
        File file = folder.newFile("ad.mp4");
        video = file.getAbsolutePath();
        // A duration of 4000 ms and a preparation delay of 0 ms; only this path has media info,
        // which the error test relies on.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new MediaInfo(4000, 0));
        // Keeps every player the controller creates, so a test can reach its shadow and check that
        // replay makes no second player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private TVideoController listenedController(String url) {
        // The url may be null here, in which case setupVideoUrl supplies it, as the first test
        // does.
        TVideoController controller = new TVideoController(context, url);
        controller.addReceiver(new TVideoController.TInteractionListener() {
            @Override
            public void onStatusDidChange(Status status) {
                statuses.add(status);
            }

            @Override
            public void onProgressDidChange(Progress progress) {
                quartiles.add(progress);
            }

            @Override
            public void onPlayTimeDidChange(int time) {
                playTimes.add(time);
            }
        });
        return controller;
    }

    private static void play(long ms) {
        // Moves the main looper's clock forward by ms and runs everything due in that span; this
        // is the only way playback advances.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playsALocalFileToItsEndAndAgainOnReplay() {
        TVideoController controller = listenedController(null);
        // Muted before any player exists; the left volume of 0 checked later shows that the
        // setting reaches the player once it is created.
        controller.setMuted(true);
        controller.setupVideoUrl(video);
        controller.start();
        // 5000 ms covers the 4000 ms clip, with time left for the completion callback.
        play(5000);

        assertEquals(Arrays.asList(Status.Ready, Status.Playing, Status.Finish), statuses);
        // Progress.values() is in declaration order, so every quartile must be reported once and
        // in order.
        assertEquals(Arrays.asList(Progress.values()), quartiles);
        assertEquals(4000, controller.getDuration());
        // The last play time equals the full duration, and at least one earlier report falls
        // strictly inside it.
        assertEquals(Integer.valueOf(4000), playTimes.get(playTimes.size() - 1));
        assertTrue(playTimes.stream().anyMatch(t -> t > 0 && t < 4000));
        ShadowMediaPlayer shadow = Shadow.extract(players.get(0));
        assertEquals(0f, shadow.getLeftVolume(), 0f);
        controller.setMuted(false);
        assertEquals(1f, shadow.getLeftVolume(), 0f);

        statuses.clear();
        quartiles.clear();
        // Replay reports no second Ready and the player count stays 1, so the prepared player is
        // reused.
        controller.replay();
        play(5000);
        assertEquals(Arrays.asList(Status.Playing, Status.Finish), statuses);
        assertEquals(Arrays.asList(Progress.values()), quartiles);
        assertEquals(1, players.size());
    }

    @Test
    public void resumeStartsAnIdlePlayerAndPauseHoldsIt() {
        TVideoController controller = listenedController(video);
        // resume on a controller that was never started still prepares and plays it, giving Ready
        // then Playing.
        controller.resume();
        play(1000);
        controller.pause();
        // pausedAt is the last time reported before the pause; another second of looper time must
        // not report a newer one.
        int pausedAt = playTimes.get(playTimes.size() - 1);
        play(1000);
        assertEquals(Integer.valueOf(pausedAt), playTimes.get(playTimes.size() - 1));
        assertEquals(Arrays.asList(Status.Ready, Status.Playing, Status.Pause), statuses);

        controller.resume();
        play(4000);
        assertEquals(Status.Finish, statuses.get(statuses.size() - 1));
        // a finished video does not start again when it comes back into view
        controller.resume();
        play(1000);
        assertEquals(Status.Finish, statuses.get(statuses.size() - 1));
    }

    @Test
    public void anUnreadableSourceReportsAnError() {
        // No media info is registered for this path, so the load fails; only Error is reported and
        // the duration stays 0.
        TVideoController controller = listenedController(folder.getRoot() + "/missing.mp4");
        controller.start();
        play(100);
        assertEquals(Arrays.asList(Status.Error), statuses);
        assertEquals(0, controller.getDuration());
    }
}
