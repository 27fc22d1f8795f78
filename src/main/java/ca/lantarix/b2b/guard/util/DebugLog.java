/*
 * Offers static logging helpers whose three base methods have empty bodies, so every call,
 * including the throwable and intent helpers that delegate to them, currently produces no output.
 */
package ca.lantarix.b2b.guard.util;

import android.content.Intent;

public final class DebugLog {

    // No-op: output is disabled.
    public static void logInfo(String tag, String message) {
    }

    // No-op: output is disabled.
    public static void logError(String tag, String message, Throwable throwable) {
    }

    /**
     * Passes the fixed "|| Debug || " text as the tag and the caller's tag, turned into a string
     * so null becomes "null", as the message.
     */
    public static void logThrowable(String tag, Throwable throwable) {
        logError( "|| Debug || ", String.valueOf(tag), throwable);
    }

    public static void logIntent(Intent intent) {
        if (intent != null) {
            logDebug("|| Debug || ", String.valueOf(intent.getAction()));
        }
    }

    // No-op: output is disabled.
    public static void logDebug(String tag, String message) {
    }
}
