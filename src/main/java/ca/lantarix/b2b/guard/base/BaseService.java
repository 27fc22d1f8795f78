/*
 * Base for services that are only started, never bound: onBind returns null, so no client can bind
 * to them.
 */
package ca.lantarix.b2b.guard.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class BaseService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
