/*
 * Runs tasks on a dedicated background thread: createThreadScheduler starts a named HandlerThread
 * and wraps its Looper. As in Schedulers, one shared runner means each schedule call drops the
 * pending task and keeps only the newest. Call shutdown when finished, because it quits the Looper
 * so the thread can end.
 */
package ca.lantarix.b2b.guard.ui;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public final class ThreadSchedulers {

    public static ThreadScheduler createThreadScheduler(String name) {
        final HandlerThread handlerThread = new HandlerThread(name);
        // The thread has to be started before getLooper, which waits until the thread's Looper
        // exists.
        handlerThread.start();
        return new ThreadHandlerScheduler(handlerThread.getLooper());
    }

    public interface Task {
        void execute();
    }

    public interface ThreadScheduler {
        void shutdown();

        void schedule(Task task);

        void scheduleDelayed(Task task, long delayInMillis);

        void stop();
    }

    private static final class ScheduledTaskRunner implements Runnable {
        private Task task;

        @Override
        public void run() {
            if (task != null) {
                task.execute();
            }
        }
    }

    private static class ThreadHandlerScheduler extends Handler implements ThreadScheduler {
        private final ScheduledTaskRunner runnable = new ScheduledTaskRunner();

        private ThreadHandlerScheduler(Looper looper) {
            super(looper);
        }

        @Override
        public void shutdown() {
            stop();
            // After quit the Looper drops its queued messages and the thread finishes, so the
            // isAlive checks stop later scheduling calls from posting.
            getLooper().quit();
        }

        @Override
        public void scheduleDelayed(Task task, long delay) {
            removeCallbacks(runnable);
            runnable.task = task;
            if (getLooper().getThread().isAlive()) {
                postDelayed(runnable, delay);
            }
        }

        @Override
        public void schedule(Task task) {
            removeCallbacks(runnable);
            runnable.task = task;
            if (getLooper().getThread().isAlive()) {
                post(runnable);
            }
        }

        @Override
        public void stop() {
            removeCallbacks(runnable);
        }
    }
}
