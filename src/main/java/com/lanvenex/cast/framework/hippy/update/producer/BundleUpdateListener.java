/*
 * Per-module callback for a batch of downloads. All listeners in a batch share one AtomicInteger,
 * and each success decrements it and forwards this listener's update info downstream, flagged last
 * when the counter reaches zero. It also reports the completed fraction. An error hands the
 * consumer to the parent producer's fail.
 */
package com.lanvenex.cast.framework.hippy.update.producer;

import com.lanvenex.cast.base.utils.pipeline.producers.Consumer;
import com.lanvenex.cast.base.utils.pipeline.producers.ProducerContext;
import com.lanvenex.cast.base.utils.pipeline.producers.ProducerListener;
import com.lanvenex.cast.framework.hippy.update.ModuleUpdateInfo;

import java.util.concurrent.atomic.AtomicInteger;

class BundleUpdateListener implements HippyRequestProducer.UpdateCallback {
    final HippyRequestProducer parent;
    final Consumer consumer;
    final ModuleUpdateInfo updateInfo;
    final AtomicInteger pending;
    final int total;
    final ProducerListener listener;
    final ProducerContext context;
    final String moduleName;

    BundleUpdateListener(HippyRequestProducer parent, Consumer consumer, ModuleUpdateInfo newResult, AtomicInteger pending, int total, ProducerListener listener, ProducerContext context, String moduleName) {
        this.parent = parent;
        this.consumer = consumer;
        this.updateInfo = newResult;
        this.pending = pending;
        this.total = total;
        this.listener = listener;
        this.context = context;
        this.moduleName = moduleName;
    }

    @Override
    public void onSuccess(String result) {
        // With no consumer both callbacks do nothing, so the counter is not decremented either.
        if (consumer != null) {
            // Downloads may finish in any order; the one that completes the set is the last.
            int remaining = pending.decrementAndGet();
            boolean isLast = remaining == 0;

            consumer.onNewResult(updateInfo, isLast);
            // Example: total 4 and remaining 1 give 0.75; the float cast keeps this from being
            // integer division, which would give 0 until the last download.
            float progress = (total - remaining)
                    / (float) total;
            consumer.onProgressUpdate(progress);
            if (listener != null) {
                listener.onProducerEvent(context.getRequest(), parent.getName(), "Update Module-" + moduleName);
            }
        }
    }

    @Override
    public void onError(Throwable throwable) {
        if (consumer != null) {
            // A failure leaves the counter unchanged, so later successes of the other downloads
            // still count down from where it was.
            parent.fail(consumer, context, throwable);
        }
    }
}
