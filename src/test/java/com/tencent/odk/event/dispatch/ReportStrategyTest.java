/*
 * Runs one ordered scenario over a single app start: INSTANT first, then BATCH, then ONLY_WIFI,
 * each switched with StatUtil.setReportStrategy, checking the batches the StatServer records. The
 * steps share the engine's state, so their order matters: the event left over from BATCH is
 * expected to ride along with the ONLY_WIFI flush. batchWith finds a sent batch by vid, and settle
 * drains the engine's executor and send queue before the test asserts that something was not sent.
 */
package com.tencent.odk.event.dispatch;

import static com.tencent.odk.StatTestSupport.await;
import static com.tencent.odk.StatTestSupport.report;
import static com.tencent.odk.StatTestSupport.setNetwork;
import static com.tencent.odk.StatTestSupport.vid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.ConnectivityManager;

import com.lanvenex.cast.framework.core.stats.StatUtil;
import com.tencent.odk.OdkStatReportStrategy;
import com.tencent.odk.StatTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import stubserver.StatServer;

/**
 * A custom event from the app's stats layer (the page's report call through StatsEventReporter
 * and StatUtil, with the SDK as StatInitializer sets it up) reaches the report server stand-in
 * under each report strategy's rule.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportStrategyTest {
    private final StatServer server = new StatServer();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachStrategySendsByItsRule() throws Exception {
        setNetwork(app, ConnectivityManager.TYPE_WIFI, "WIFI");
        StatTestSupport.startApp(app);

        // INSTANT (StatInitializer's choice): the event goes out at once, on its own.
        report("instant");
        assertEquals(1, await(() -> batchWith("instant")).size());
        // The engine's start also tells the self-report host how many events it had stored.
        Map<String, String> count = await(() -> server.reports.stream()
                .filter(r -> r.containsKey("count")).findFirst().orElse(null));
        // "0" because this fresh test app had stored nothing before the engine started.
        assertEquals("0", count.get("count"));
        assertEquals("CASTODK00001", count.get("appkey"));

        // BATCH: events wait until there are more than a batch's worth, then one full batch goes.
        StatUtil.setReportStrategy(app, OdkStatReportStrategy.BATCH);
        // i runs from 0 to 30, which makes 31 events: the first 30 fill one batch, and batch30 is
        // left over to be checked below.
        for (int i = 0; i <= 30; i++) {
            report("batch" + i);
        }
        List<JSONObject> batch = await(() -> batchWith("batch0"));
        assertEquals(30, batch.size());
        assertEquals("batch29", vid(batch.get(29)));
        // Without settle, a send of batch30 still in flight could land after assertNull, and the
        // check would pass without proving anything.
        settle();
        assertNull(batchWith("batch30"));

        // ONLY_WIFI: held on a mobile network, sent once on Wi-Fi, with what was held before.
        StatUtil.setReportStrategy(app, OdkStatReportStrategy.ONLY_WIFI);
        setNetwork(app, ConnectivityManager.TYPE_MOBILE, "MOBILE");
        report("mobile");
        settle();
        assertNull(batchWith("mobile"));
        setNetwork(app, ConnectivityManager.TYPE_WIFI, "WIFI");
        report("wifi");
        await(() -> batchWith("wifi"));
        // The mobile event is awaited on its own because it may arrive in a different batch from
        // wifi; that batch must also carry batch30, which was still held from BATCH mode.
        List<JSONObject> held = await(() -> batchWith("mobile"));
        assertTrue(held.toString(), held.stream().anyMatch(e -> "batch30".equals(vid(e))));
    }

    /**
     * Waits until the engine has run every task handed to it so far and every batch it sent has
     * been answered, so an event it sent would now be at the server.
     */
    private void settle() {
        CountDownLatch done = new CountDownLatch(1);
        // Queues a marker task behind everything already handed to the executor; if tasks run in
        // order, the latch opens only after all earlier tasks have run.
        StatEngine.getInstance(app).taskExecutor.execute(done::countDown);
        await(() -> done.getCount() == 0 && SendQueue.getInstance().pendingTasks.isEmpty() ? Boolean.TRUE : null);
    }

    /**
     * Returns the first recorded batch holding an event with this vid and ei tv_video_uastream, or
     * null. The ei check keeps other events that carry a vid from matching, and the null return
     * lets it serve directly as an await condition.
     */
    private List<JSONObject> batchWith(String vid) {
        for (List<JSONObject> batch : server.batches) {
            for (JSONObject event : batch) {
                if (vid.equals(vid(event)) && "tv_video_uastream".equals(event.optString("ei"))) {
                    return batch;
                }
            }
        }
        return null;
    }
}
