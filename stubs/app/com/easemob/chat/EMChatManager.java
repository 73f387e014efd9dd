// Stand-in for the Easemob chat SDK, kept in stubs/: the chat cloud can't be had, so login always succeeds
// and the logged-in user is kept in memory on the device.
package com.easemob.chat;

import com.easemob.EMCallBack;

public class EMChatManager {
    private static final EMChatManager INSTANCE = new EMChatManager();

    private volatile String currentUser;

    private EMChatManager() {
    }

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    /** Remembers the user and calls callback.onSuccess() on the calling thread. */
    public void login(String username, String password, EMCallBack callback) {
        currentUser = username;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void logout() {
        currentUser = null;
    }

    /** The logged-in user, or null. */
    public String getCurrentUser() {
        return currentUser;
    }

    /** Nothing is stored on a chat server here, so there is nothing to load. */
    public void loadAllConversations() {
    }
}
