/*
 * Host callbacks for logout, panic alerts and keyboard-state changes.
 */
package ca.lantarix.b2b.guard.ui.home;

interface HomeHost {
    void onLogout();

    void showPanicAlerts();

    void refreshPanicAlerts();

    void onKeyboardStateChanged(boolean visible);
}
