/*
 * Throttles plugin calls. canExecute accepts one call, then rejects all calls until a delayed task
 * re-enables it after the delay, which is 2000 ms by default.
 */
package uk.co.galravo.homebaseapp.plugins;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class PluginBlocker {

    public static final int DELAY = 2000;

    private ReentrantLock lock =  new ReentrantLock();

    private final int delay;

    /**
     * Volatile, because the re-enabling task writes it from another thread.
     */
    private volatile boolean isEnabled = true;


    public PluginBlocker(){
        delay = DELAY;
    }

    public PluginBlocker(int delay){
        this.delay = delay;
    }

    public boolean canExecute(){
        boolean isExecutable = true;

        // The lock makes check-and-disable atomic, so only one of several simultaneous callers
        // gets true.
        lock.lock();

        if(isEnabled){
            isEnabled = false;
            lock.unlock();

            // A new single-thread executor is created for each accepted call to run its re-enable
            // task.
            ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
            executor.schedule(new Runnable() {
                @Override
                public void run() {
                    isEnabled = true;
                }
            },delay, TimeUnit.MILLISECONDS);
            // The delayed task still runs after shutdown; the worker thread then ends
            executor.shutdown();

        }else{
            lock.unlock();
            isExecutable = false;
        }

        return isExecutable;
    }
}
