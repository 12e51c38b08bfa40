/*
 * Serialises pipeline runs: produce either claims the single running slot and submits the next
 * producer's work to the executor, or queues the same task in pending. Each run's consumer is
 * wrapped in a ThrottlerConsumer, whose first terminal signal releases the slot by starting the
 * next queued task or by clearing running. running and pending are guarded by the producer's
 * monitor, and executor calls are made outside it.
 */
package com.lanvenex.cast.base.utils.pipeline.producers;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Runs the next producer on the executor, one request at a time; later requests wait in order
 * until the running one has delivered its last result or failed.
 */
public class ThrottlingProducer<T> implements Producer<T> {
    private static final String PRODUCER_NAME = "ThrottlingProducer";

    private final Executor executor;
    private final Producer<T> nextProducer;
    private final ArrayDeque<Runnable> pending = new ArrayDeque<>();
    private boolean running;

    public ThrottlingProducer(Executor executor, Producer<T> nextProducer) {
        this.executor = executor;
        this.nextProducer = nextProducer;
    }

    @Override
    public void produce(final Consumer<T> consumer, final ProducerContext context) {
        ProducerListener listener = context.getProducerListener();
        if (listener != null) {
            listener.onProducerStart(context.getRequest(), PRODUCER_NAME);
        }
        // The task is built before locking so it can be queued or executed with no extra work; the
        // ThrottlerConsumer is created only when the task runs.
        Runnable task = () -> nextProducer.produce(new ThrottlerConsumer(consumer, context), context);
        boolean runNow;
        synchronized (this) {
            runNow = !running;
            if (runNow) {
                running = true;
            } else {
                pending.add(task);
            }
        }
        if (runNow) {
            // Executed outside the synchronized block, so an executor that runs tasks inline does
            // not hold the lock while the next producer works.
            executor.execute(task);
        }
    }

    private void onRequestFinished() {
        Runnable next;
        synchronized (this) {
            // The slot passes straight to the next waiting task and running stays true, so a
            // concurrent produce call queues instead of jumping ahead. For example, with A running
            // and B and C queued, A's finish starts B, B's finish starts C, and C's finish clears
            // running.
            next = pending.poll();
            if (next == null) {
                running = false;
            }
        }
        if (next != null) {
            executor.execute(next);
        }
    }

    private class ThrottlerConsumer extends BaseConsumer<T, T> {
        private final ProducerContext context;
        /**
         * Guards against a second terminal signal, such as a failure after the last result,
         * releasing the slot twice.
         */
        private boolean finished;

        ThrottlerConsumer(Consumer<T> consumer, ProducerContext context) {
            super(consumer);
            this.context = context;
        }

        @Override
        protected void onNewResultImpl(T newResult, boolean isLast) {
            // The result is handed on before the slot is released, so the next queued run starts
            // only after this delivery call returns.
            getConsumer().onNewResult(newResult, isLast);
            if (isLast) {
                finish(null);
            }
        }

        @Override
        public void onFailure(Throwable t) {
            // Every failure is forwarded downstream, but only the first terminal signal goes on to
            // finish.
            getConsumer().onFailure(t);
            finish(t);
        }

        private void finish(Throwable failure) {
            // Locks this consumer, not the producer, because each run has its own finished flag.
            synchronized (this) {
                if (finished) {
                    return;
                }
                finished = true;
            }
            ProducerListener listener = context.getProducerListener();
            if (listener != null) {
                if (failure == null) {
                    listener.onProducerFinishWithSuccess(context.getRequest(), PRODUCER_NAME, null);
                } else {
                    listener.onProducerFailure(context.getRequest(), PRODUCER_NAME, failure, null);
                }
            }
            onRequestFinished();
        }
    }
}
