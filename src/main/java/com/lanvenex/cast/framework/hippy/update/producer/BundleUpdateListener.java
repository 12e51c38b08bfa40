package com.lanvenex.cast.framework.hippy.update.producer;

import com.lanvenex.cast.base.utils.pipeline.producers.Consumer;
import com.lanvenex.cast.base.utils.pipeline.producers.ProducerContext;
import com.lanvenex.cast.base.utils.pipeline.producers.ProducerListener;
import com.lanvenex.cast.framework.hippy.update.ModuleUpdateInfo;

import org.json.JSONArray;

class BundleUpdateListener implements HippyRequestProducer.UpdateCallback {
    final HippyRequestProducer parent;
    final Consumer consumer;
    final ModuleUpdateInfo updateInfo;
    final int index;
    final JSONArray moduleArray;
    final ProducerListener listener;
    final ProducerContext context;
    final String moduleName;

    BundleUpdateListener(HippyRequestProducer parent, Consumer consumer, ModuleUpdateInfo newResult, int index, JSONArray array, ProducerListener listener, ProducerContext context, String moduleName) {
        this.parent = parent;
        this.consumer = consumer;
        this.updateInfo = newResult;
        this.index = index;
        this.moduleArray = array;
        this.listener = listener;
        this.context = context;
        this.moduleName = moduleName;
    }

    @Override
    public void onSuccess(String result) {
        if (consumer != null) {
            boolean isLast = index == moduleArray.length() - 1;

            consumer.onNewResult(updateInfo, isLast);
            float progress = (index + 1)
                    / (float) moduleArray.length();
            consumer.onProgressUpdate(progress);
            if (listener != null) {
                listener.onProducerEvent(context.getRequest(), parent.getProducerName(), "Update Module-" + moduleName);
            }
        }
    }

    @Override
    public void onError(Throwable throwable) {
        if (consumer != null) {
            parent.notifyUpdateFailure(consumer, context, throwable);
        }
    }
}
