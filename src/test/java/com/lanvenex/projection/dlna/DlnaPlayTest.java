/*
 * Casts a video to a local DLNA renderer and follows the status poll on the SDK's DLNA looper. The
 * stub CDN redirects the page URL to the media file and reports a 600 s duration. The renderer
 * keeps time on Robolectric's clock, so advancing that clock moves both the poll and the playback
 * position. Each idle of the DLNA looper runs the tasks due by then, and Reporter turns each video
 * change into a string such as play 6/600.
 */
package com.lanvenex.projection.dlna;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.lanvenex.projection.b.transport.PlayerListener;
import com.lanvenex.projection.common.entity.DeviceWrapper;
import com.lanvenex.projection.common.entity.VideoInfo;
import com.lanvenex.projection.common.entity.Volume;
import com.lanvenex.projection.helper.ProjectionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.MediaRenderer;
import stubserver.StubHttp;

/** Play on a DLNA renderer sets its URI, starts it, and the status poll reports it. */
@RunWith(RobolectricTestRunner.class)
public class DlnaPlayTest {

    @Test
    public void playSetsUriStartsRendererAndPollReportsState() throws Exception {
        StubHttp.host("cdn.example")
                .route("/v/", ex -> {
                    ex.replyHeader("Location", "http://cdn.example/media/" + ex.path.substring(3) + ".mp4");
                    ex.reply(302, "");
                })
                .route("/media/", ex -> {
                    ex.contentType("video/mp4");
                    // The duration that shows up as the 600 in the reports.
                    ex.replyHeader("X-Content-Duration", "600");
                    ex.reply(200, new byte[64]);
                });
        MediaRenderer renderer = MediaRenderer.start();
        renderer.clock = SystemClock::uptimeMillis; // the renderer plays on the test's clock
        ProjectionHelper helper = ProjectionHelper.getInstance();
        DlnaSteps.start();
        DeviceWrapper device = DlnaSteps.search(renderer);
        List<String> reported = new CopyOnWriteArrayList<>();
        helper.setPlayerListener(new Reporter(reported));
        helper.connect(device);

        VideoInfo video = new VideoInfo();
        video.url = "http://cdn.example/v/42";
        video.vidTitle = "Episode 42";
        helper.play(video);
        // Checks every 20 ms for up to 10 s, idling the main looper between checks.
        DlnaSteps.await("renderer playing", () -> "PLAYING".equals(renderer.state()), 10000);
        // The code follows the redirect and hands the renderer the media's own URL.
        assertEquals("http://cdn.example/media/42.mp4", renderer.uri());

        Looper dlna = DlnaRuntime.getLooper();
        // Runs what is already due without moving the clock: one report with no duration yet, then
        // one with the 600 s.
        shadowOf(dlna).idle();
        assertEquals(List.of("play 0/0", "play 0/600"), reported);
        // The next poll comes 3 s later: the renderer is now seen playing.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        shadowOf(dlna).idle();
        assertEquals(List.of("play 0/0", "play 0/600", "play 0/600"), reported);
        // Positions count from 1.5 s (wall clock) after that; the poll 3 s later reports it.
        Thread.sleep(1600);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        shadowOf(dlna).idle();
        assertEquals(6, renderer.positionSeconds());
        // This idle yields two reports, one still at 0 and then the position 6.
        assertEquals(List.of("play 0/0", "play 0/600", "play 0/600", "play 0/600", "play 6/600"), reported);
        // The helper still holds the video that was played.
        assertEquals(video, helper.getCurrentVideoInfo());
    }

    /** Records the player listener's video reports as "status offset/duration". */
    static final class Reporter implements PlayerListener {
        final List<String> reports;

        Reporter(List<String> reports) {
            this.reports = reports;
        }

        /**
         * Only video changes are recorded; the other callbacks are ignored.
         */
        public void onVideoChanged(String action, VideoInfo videoInfo) {
            reports.add(action + " " + videoInfo.offset + "/" + videoInfo.duration);
        }

        public void onCommand(String action, String data) {
        }

        public void onProgress(String type, String value) {
        }

        public void onStatus(String status, String data) {
        }

        public void onStateChanged(String status) {
        }

        public void onVolumeChanged(Volume volume) {
        }
    }
}
