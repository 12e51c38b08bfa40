/*
 * Checks that the SDK recovers when the renderer stops on its own. The media first answers 404,
 * and the poll stops the renderer and plans two casts. Once the media is served, the cast 1 s
 * later succeeds and the one at 8 s is dropped. Time moves only through ShadowSystemClock, and the
 * DLNA looper is idled after each step so due tasks run.
 */
package com.lanvenex.projection.dlna;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanvenex.projection.common.entity.VideoInfo;
import com.lanvenex.projection.helper.ProjectionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.MediaRenderer;
import stubserver.StubHttp;

/** A renderer that stops on its own before playing is stopped and cast again. */
@RunWith(RobolectricTestRunner.class)
public class DlnaRecastTest {

    @Test
    public void rendererThatStopsOnItsOwnIsRecast() throws Exception {
        AtomicBoolean published = new AtomicBoolean();
        // Answers 404 until published is set, so the renderer's first fetch fails.
        StubHttp.host("cdn.example").route("/media/", ex -> {
            if (published.get()) {
                ex.contentType("video/mp4");
                ex.reply(200, new byte[64]);
            } else {
                ex.reply(404, "");
            }
        });
        MediaRenderer renderer = MediaRenderer.start();
        ProjectionHelper helper = ProjectionHelper.getInstance();
        DlnaSteps.start();
        helper.connect(DlnaSteps.search(renderer));
        VideoInfo video = new VideoInfo();
        video.url = "http://cdn.example/media/7.mp4";
        helper.play(video);

        // The renderer cannot fetch the media and stops on its own (ERROR_OCCURRED): the first
        // poll sees it, stops the renderer and plans casts 1 s and 8 s later.
        Looper dlna = DlnaRuntime.getLooper();
        DlnaSteps.await("renderer stopped", () -> renderer.actions.contains("Stop"), 10000);
        shadowOf(dlna).idle();
        // The third entry is the SDK's own Stop after it sees the renderer stopped.
        assertEquals(List.of("SetAVTransportURI", "Play", "Stop"), transport(renderer));
        published.set(true);
        // 999 ms is one short of the planned 1 s, so nothing new may run yet.
        ShadowSystemClock.advanceBy(Duration.ofMillis(999));
        shadowOf(dlna).idle();
        assertEquals(3, transport(renderer).size());
        // The last millisecond reaches 1 s: the recast adds a Stop, a new URI and Play, three more
        // changes.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        shadowOf(dlna).idle();
        assertEquals(List.of("SetAVTransportURI", "Play", "Stop", "Stop", "SetAVTransportURI", "Play"),
                transport(renderer));
        assertEquals("PLAYING", renderer.state());

        // Seen playing at the next poll, the cast planned for 8 s is dropped.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        shadowOf(dlna).idle();
        // With the 999 ms, 1 ms and 3 s before, the clock is now 9 s past the first poll, beyond
        // the 8 s cast, and no change may be added.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        shadowOf(dlna).idle();
        assertEquals(6, transport(renderer).size());
        assertEquals("PLAYING", renderer.state());
    }

    /** The renderer's transport changes, in order. */
    private static List<String> transport(MediaRenderer renderer) {
        // Only URI, Play and Stop actions are kept; any other action the renderer records is left
        // out.
        List<String> changes = new ArrayList<>();
        for (String action : renderer.actions) {
            if (action.equals("SetAVTransportURI") || action.equals("Play") || action.equals("Stop")) {
                changes.add(action);
            }
        }
        return changes;
    }
}
