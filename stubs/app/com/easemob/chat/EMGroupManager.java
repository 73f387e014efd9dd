// Stand-in for the Easemob chat SDK's group manager, kept in stubs/: the chat cloud can't be had and the
// app has no groups, so loading them does nothing.
package com.easemob.chat;

public class EMGroupManager {
    private static final EMGroupManager INSTANCE = new EMGroupManager();

    private EMGroupManager() {
    }

    public static EMGroupManager getInstance() {
        return INSTANCE;
    }

    public void loadAllGroups() {
    }
}
