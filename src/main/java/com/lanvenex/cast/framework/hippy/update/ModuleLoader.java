/*
 * One lazily built, process-wide loader owns a producer chain that is fixed when it is
 * constructed. Each submitted request runs through that chain with its own fresh context. Every
 * producer in the chain wraps the previous one, so ThrottlingProducer on the network pool is
 * outermost and HippyRequestProducer innermost, with ModuleUpdateEventProducer and
 * ModuleUpdateProducer between them. Results reach the caller's subscriber through the scheduled
 * pool.
 */
package com.lanvenex.cast.framework.hippy.update;

import android.content.Context;

import com.lanvenex.cast.base.utils.pipeline.ForwardingRequestListener;
import com.lanvenex.cast.base.utils.pipeline.Priority;
import com.lanvenex.cast.base.utils.pipeline.RequestListener;
import com.lanvenex.cast.base.utils.pipeline.producers.Producer;
import com.lanvenex.cast.base.utils.pipeline.producers.SettableProducerContext;
import com.lanvenex.cast.base.utils.pipeline.producers.ThrottlingProducer;
import com.lanvenex.cast.base.utils.pipeline.datasource.DataSourceSubscriber;
import com.lanvenex.cast.base.utils.pipeline.datasource.ProducerDataSource;
import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.utils.thread.pool.ThreadUtils;
import com.lanvenex.cast.framework.hippy.engine.EngineRegistry;
import com.lanvenex.cast.framework.hippy.update.producer.HippyRequestProducer;
import com.lanvenex.cast.framework.hippy.update.producer.ModuleUpdateEventProducer;
import com.lanvenex.cast.framework.hippy.update.producer.ModuleUpdateProducer;

public class ModuleLoader {
    private static final String TAG = "Hippy_HippyUpdatePipeline";
    /**
     * volatile makes the double-checked creation in getInstance hand other threads a fully
     * constructed loader.
     */
    private static volatile ModuleLoader instance;
    private Producer<ModuleUpdateInfo> producerChain;
    private RequestListener listener;

    public static ModuleLoader getInstance() {
        // The first check avoids locking once the instance exists; the second, under the class
        // lock, stops two threads that both passed the first from building two loaders.
        if (instance == null) {
            synchronized (ModuleLoader.class) {
                if (instance == null) {
                    instance = new ModuleLoader();
                }
            }
        }
        return instance;
    }

    private ModuleLoader() {
        listener = new LoggingRequestListener(this);

        NativeEventHelper nativeEventHelper = null;
        // With no engine config the helper stays null and HippyRequestProducer receives null; the
        // chain is built only once, so a config registered later never reaches this loader.
        if (EngineRegistry.getConfig() != null) {
            nativeEventHelper = EngineRegistry.getConfig().getEventDispatcher();
        }
        producerChain = new ModuleUpdateProducer(new HippyRequestProducer(nativeEventHelper));
        producerChain = new ModuleUpdateEventProducer(producerChain);
        producerChain = new ThrottlingProducer<>(ThreadUtils.networkPool, producerChain);
    }

    public void submitUpdateRequest(
            Context context,
            ModuleListRequest moduleListRequest,
            DataSourceSubscriber<ModuleUpdateInfo> callback) {
        PLog.info(TAG, "submitUpdateRequest");

        // Each request gets its own context, joining the request's listener with the logging one;
        // the remaining arguments are 0, true and high priority.
        SettableProducerContext producerContext =
                new SettableProducerContext(
                        moduleListRequest,
                        new ForwardingRequestListener(moduleListRequest.getPipelineListener(), listener),
                        context,
                        0,
                        true,
                        Priority.HIGH);

        ProducerDataSource<ModuleUpdateInfo> dataSource =
                ProducerDataSource.create(
                        producerChain, producerContext, moduleListRequest.getPipelineListener());
        // The subscriber is notified through ThreadUtils.scheduledPool.
        dataSource.subscribe(callback, ThreadUtils.scheduledPool);
    }
}
