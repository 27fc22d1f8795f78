/*
 * Polls the backend for a guard's panic alerts on a dedicated scheduler and keeps them in a static
 * cache keyed by panic id, shared by every instance. start or refreshNow queues a refresh. A
 * refresh whose fetch succeeds replaces the cache, updates the counts and posts the pending count
 * on EventBus; each refresh then schedules the next one five seconds later until stop. Readers get
 * single alerts or a snapshot list.
 */
package ca.lantarix.b2b.guard.network.api.panic;

import ca.lantarix.b2b.guard.App;
import ca.lantarix.b2b.guard.helper.NetworkUtils;
import ca.lantarix.b2b.guard.panic.model.PanicAlert;
import ca.lantarix.b2b.guard.panic.model.PanicGroups;
import ca.lantarix.b2b.guard.flags.PendingPanicCountEvent;
import ca.lantarix.b2b.guard.util.DebugLog;
import ca.lantarix.b2b.guard.ui.ThreadSchedulers;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class PanicAlertManager {
    /**
     * Static, so getAlertById works without an instance and sees whatever the latest refresh
     * stored.
     */
    private static final Map<String, PanicAlert> alertCache = Collections.synchronizedMap(new HashMap<>());
    private static final AtomicInteger pendingCount = new AtomicInteger();
    private static final AtomicInteger activeCount = new AtomicInteger();
    private static final String TAG = PanicAlertManager.class.getSimpleName();
    private final ThreadSchedulers.ThreadScheduler scheduler;
    private final PanicRepository repository;
    private final String guardId;

    public PanicAlertManager(String guardId) {
        scheduler = ThreadSchedulers.createThreadScheduler(TAG);
        this.guardId = guardId;
        repository = new PanicRepository();
    }

    /**
     * Returns null for an unknown id; holding the lock keeps the check and the read together.
     */
    public static PanicAlert getAlertById(String panicId) {
        synchronized (alertCache) {
            if (alertCache.containsKey(panicId)) {
                return alertCache.get(panicId);
            }
            return null;
        }
    }

    private void refreshAlerts() {
        PanicGroups panicGroups;
        // Without network, or when the fetch throws or returns null, the cache and counts keep
        // their previous values.
        if (NetworkUtils.isNetworkAvailable(App.getInstance())) {
            try {
                panicGroups = repository.fetchAlertsSync(guardId);
                if (panicGroups != null) {
                    // Accepted alerts go in first and pending ones after, so an id found in both
                    // lists ends up pending. E.g. 2 accepted and 3 pending set activeCount to 2
                    // and pendingCount to 3, with up to 5 entries.
                    alertCache.clear();
                    List<PanicAlert> accepted = panicGroups.getAccepted();
                    for (PanicAlert alert : accepted) {
                        alert.accepted = true;
                        alertCache.put(alert.getPanicId(), alert);
                    }
                    activeCount.set(accepted.size());
                    List<PanicAlert> pending = panicGroups.getPending();
                    for (PanicAlert alert : pending) {
                        alert.accepted = false;
                        alertCache.put(alert.getPanicId(), alert);
                    }
                    pendingCount.set(pending.size());
                    EventBus.getDefault().post(new PendingPanicCountEvent(pendingCount.get()));
                }
            } catch (Exception e) {
                DebugLog.logThrowable(TAG, e);
            }
        }
        // Poll again in five seconds
        scheduler.scheduleDelayed(() -> refreshAlerts(), 5000L);
    }

    /**
     * Returns a copy, so callers can iterate while the poller rewrites the map.
     */
    public ArrayList<PanicAlert> getAllAlerts() {
        synchronized (alertCache) {
            return new ArrayList<>(alertCache.values());
        }
    }

    public int getPendingCount() {
        synchronized (pendingCount) {
            return pendingCount.get();
        }
    }

    public void start() {
        scheduler.schedule(() -> refreshAlerts());
    }

    public void refreshNow() {
        scheduler.schedule(() -> refreshAlerts());
    }

    public void stop() {
        scheduler.stop();
    }
}
