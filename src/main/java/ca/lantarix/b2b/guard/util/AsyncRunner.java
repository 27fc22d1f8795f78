/*
 * Runs a Provider on a background thread through AsyncTask and hands its value to a ValueCallback
 * on the main thread. execute starts the task at once and returns a Cancellable handle that
 * forwards to AsyncTask.cancel.
 */
package ca.lantarix.b2b.guard.util;

import android.os.AsyncTask;

import ca.lantarix.b2b.guard.ui.Provider;
import ca.lantarix.b2b.guard.ui.ValueCallback;

public class AsyncRunner {

    public static <T> Cancellable execute(Provider<T> work,
                                          ValueCallback<T> callback) {
        BackgroundTask<T> task = new BackgroundTask<>(work, callback);
        task.execute();
        // The returned handle keeps a reference to the task; cancelling it asks AsyncTask to stop,
        // and any exception from cancel is printed rather than thrown.
        return mayInterruptIfRunning -> {
            try {
                task.cancel(mayInterruptIfRunning);
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
    }

    private static class BackgroundTask<T> extends AsyncTask<Void, Void, T> {
        private final Provider<T> work;
        private final ValueCallback<T> callback;

        private BackgroundTask(Provider<T> work,
                               ValueCallback<T> callback) {
            this.work = work;
            this.callback = callback;
        }

        @Override
        protected T doInBackground(Void... voids) {
            return work.execute();
        }

        /**
         * Runs on the main thread after doInBackground returns; AsyncTask skips it for a cancelled
         * task, so the callback never fires after cancel. A null callback is allowed and simply
         * drops the result.
         */
        @Override
        protected void onPostExecute(T value) {
            if (callback != null) {
                callback.accept(value);
            }
        }
    }

    public interface Cancellable {
        void cancel(boolean mayInterruptIfRunning);
    }
}
