// Stand-in for the Easemob chat demo's SDK helper, kept in stubs/: the chat SDK can't be had; it only tells
// whether the stand-in chat manager has a logged-in user.
package com.easemob.chatuidemo;

import com.easemob.chat.EMChatManager;

public class DemoHXSDKHelper {
    private static final DemoHXSDKHelper INSTANCE = new DemoHXSDKHelper();

    private DemoHXSDKHelper() {
    }

    public static DemoHXSDKHelper getInstance() {
        return INSTANCE;
    }

    public boolean isLogined() {
        return EMChatManager.getInstance().getCurrentUser() != null;
    }
}
