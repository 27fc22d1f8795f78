package ca.lantarix.b2b.guard.util;

import android.os.AsyncTask;

import ca.lantarix.b2b.guard.ui.Provider;
import ca.lantarix.b2b.guard.ui.ValueListener;

public class AsyncRunner {

    public static <T> Cancellable execute(Provider<T> work,
                                          ValueListener<T> callback) {
        BackgroundTask<T> task = new BackgroundTask<>(work, callback);
        task.execute();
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
        private final ValueListener<T> callback;

        private BackgroundTask(Provider<T> work,
                               ValueListener<T> callback) {
            this.work = work;
            this.callback = callback;
        }

        @Override
        protected T doInBackground(Void... voids) {
            return work.execute();
        }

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
