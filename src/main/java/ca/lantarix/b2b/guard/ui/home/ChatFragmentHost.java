package ca.lantarix.b2b.guard.ui.home;

interface ChatFragmentHost {
    void onLogout();

    void onRetry();

    void onChatClosed();

    void onKeyboardStateChanged(boolean visible);
}
