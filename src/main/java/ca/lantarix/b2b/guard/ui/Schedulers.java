/*
 * Runs single tasks on a Handler. Each scheduler holds one shared runner, so a call to schedule or
 * scheduleDelayed removes any pending task and replaces it, and only the newest task runs.
 */
package ca.lantarix.b2b.guard.ui;

import android.os.Handler;

public final class Schedulers {

    public static Scheduler createMainScheduler() {
        // The Handler is built without a Looper argument, so it binds to the Looper of the thread
        // that calls this method.
        return new MainHandlerScheduler();
    }

    public interface Task {
        void execute();
    }

    public interface Scheduler {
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

    private static class MainHandlerScheduler extends Handler implements Scheduler {
        private final ScheduledTaskRunner runnable = new ScheduledTaskRunner();

        @Override
        public void schedule(Task task) {
            removeCallbacks(runnable);
            runnable.task = task;
            post(runnable);
        }

        @Override
        public void scheduleDelayed(Task task, long delay) {
            removeCallbacks(runnable);
            runnable.task = task;
            postDelayed(runnable, delay);
        }

        @Override
        public void stop() {
            // Cancels the pending post but leaves the task stored in the runner.
            removeCallbacks(runnable);
        }
    }
}
