/*
 * Fans one RequestListener's callbacks out to several. Each method loops over the list in
 * constructor order and passes its arguments on unchanged. The list is fixed once built, so the
 * loops read it without locking. Nothing is caught, so a listener that throws stops that call from
 * reaching the listeners after it.
 */
package com.lanvenex.cast.base.utils.pipeline;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Passes every call on to each of the given listeners; null ones are left out.
 */
public class ForwardingRequestListener implements RequestListener {
    /**
     * Filled only by the constructor and never changed afterwards.
     */
    private final List<RequestListener> listeners = new ArrayList<>();

    public ForwardingRequestListener(RequestListener... requestListeners) {
        // Nulls are dropped here, so the forwarding loops need no null checks. With no listener
        // left, every call does nothing.
        for (RequestListener listener : requestListeners) {
            if (listener != null) {
                listeners.add(listener);
            }
        }
    }

    @Override
    public void onRequestStart(Request request, Object callerContext) {
        for (RequestListener listener : listeners) {
            listener.onRequestStart(request, callerContext);
        }
    }

    @Override
    public void onRequestSuccess(Request request) {
        // Success, failure and cancellation are forwarded alike, and every listener hears each one
        // regardless of the others.
        for (RequestListener listener : listeners) {
            listener.onRequestSuccess(request);
        }
    }

    @Override
    public void onRequestFailure(Request request, Throwable throwable) {
        for (RequestListener listener : listeners) {
            listener.onRequestFailure(request, throwable);
        }
    }

    @Override
    public void onRequestCancellation(Request request) {
        for (RequestListener listener : listeners) {
            listener.onRequestCancellation(request);
        }
    }

    @Override
    public void onProducerStart(Request request, String producerName) {
        // Producer events reach the listeners in the same fixed order as request events.
        for (RequestListener listener : listeners) {
            listener.onProducerStart(request, producerName);
        }
    }

    @Override
    public void onProducerEvent(Request request, String producerName, String eventName) {
        for (RequestListener listener : listeners) {
            listener.onProducerEvent(request, producerName, eventName);
        }
    }

    @Override
    public void onProducerFinishWithSuccess(Request request, String producerName, Map<String, String> extraMap) {
        // The same extraMap instance is handed to every listener in turn.
        for (RequestListener listener : listeners) {
            listener.onProducerFinishWithSuccess(request, producerName, extraMap);
        }
    }

    @Override
    public void onProducerFailure(Request request, String producerName, Throwable t, Map<String, String> extraMap) {
        for (RequestListener listener : listeners) {
            listener.onProducerFailure(request, producerName, t, extraMap);
        }
    }

    @Override
    public void onUltimateProducerReached(Request request, String producerName, boolean success) {
        for (RequestListener listener : listeners) {
            listener.onUltimateProducerReached(request, producerName, success);
        }
    }

    @Override
    public boolean requiresExtraMap(Request request) {
        // Returns true as soon as one listener needs the map, without asking the rest. It returns
        // false when none does or the list is empty. Since extraMap is then passed to all
        // listeners, one listener's need means every listener receives the map.
        for (RequestListener listener : listeners) {
            if (listener.requiresExtraMap(request)) {
                return true;
            }
        }
        return false;
    }
}
