// Stand-in for the Easemob chat SDK's contact manager, kept in stubs/: the chat cloud can't be had, so a
// friend request is only recorded on the device.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMContactManager {
    private static final EMContactManager INSTANCE = new EMContactManager();

    /** User names a friend request was sent to. */
    private final List<String> requests = new ArrayList<String>();

    private EMContactManager() {
    }

    public static EMContactManager getInstance() {
        return INSTANCE;
    }

    /** Records a friend request; throws when no one is logged in to the chat. */
    public synchronized void addContact(String username, String reason) throws Exception {
        if (EMChatManager.getInstance().getCurrentUser() == null) {
            throw new Exception("not logged in to the chat");
        }
        requests.add(username);
    }
}
