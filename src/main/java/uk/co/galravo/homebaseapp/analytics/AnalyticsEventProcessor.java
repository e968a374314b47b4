/*
 * Runs analytics tasks strictly one after another on background threads. addEvent puts a task on
 * an unbounded queue. A dedicated loop thread takes each task, submits it to a single-thread
 * executor and waits for it to finish before taking the next. A task that throws is dropped and
 * the loop carries on.
 */
package uk.co.galravo.homebaseapp.analytics;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;

public class AnalyticsEventProcessor {

    /**
     * Decorates a {@link java.util.concurrent.ThreadFactory}, prefixing the names
     * of the threads it creates.
     */
    public static class DecoratorThreadFactory implements ThreadFactory {
        private final ThreadFactory inner;
        private final String mPrefix;

        public DecoratorThreadFactory(String prefix, ThreadFactory decorated) {
            inner = decorated;
            mPrefix = prefix;
        }

        @Override
        public Thread newThread(Runnable r) {
            final Thread newThread = inner.newThread(r);
            // E.g. a default name pool-1-thread-1 becomes
            // serialCoreMetricsProcessor_pool-1-thread-1.
            newThread.setName(mPrefix + newThread.getName());
            return newThread;
        }
    }

    public static final String EXECUTOR_NAME = "serialCoreMetricsProcessor_";

    private final BlockingQueue<Runnable> queue;
    private final ExecutorService serialCMEventsExecutor;


    public AnalyticsEventProcessor() {
        queue = new LinkedBlockingQueue<>();
        serialCMEventsExecutor = Executors.newSingleThreadExecutor(
                new DecoratorThreadFactory(EXECUTOR_NAME, Executors.defaultThreadFactory()));
        startProcessor();
    }

    private void startProcessor() {
        // Runs queued events one at a time, waiting for each to complete before taking the next
        Runnable analyticsProcessor = new Runnable() {
            @Override
            public void run() {
                // Runs for the life of the process; nothing here stops it.
                while (true) {
                    try {
                        Runnable next = queue.take();
                        // Waiting on get keeps one task running at a time; its exception surfaces
                        // here and is ignored.
                        serialCMEventsExecutor.submit(next).get();
                    } catch (InterruptedException | ExecutionException ignored) {
                    }
                }

            }
        };
        Thread t = new Thread(analyticsProcessor);
        t.setName("coreMetricsProcessor");
        t.start();
    }

    public void addEvent(Runnable runnable) {
        try {
            // The queue has no bound, so put never waits for space. If the thread is interrupted,
            // the event is lost.
            queue.put(runnable);
        } catch (InterruptedException ignored) {
        }
    }
}
