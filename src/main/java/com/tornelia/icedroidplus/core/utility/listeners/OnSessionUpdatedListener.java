/*
 * Session refresh callbacks; Session.update calls onMenusUpdated and then onSessionUpdated with
 * the same success flag.
 */
package com.tornelia.icedroidplus.core.utility.listeners;

public interface OnSessionUpdatedListener {
    void onSessionUpdated(boolean success);

    void onGuestUserUnavailable();

    void onUserUpdated(boolean success);

    void onMessagesUpdated(boolean success, int messagesNotViewed);

    void onMenusUpdated(boolean success);
}
