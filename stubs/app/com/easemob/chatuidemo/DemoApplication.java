// Stand-in for the Easemob chat demo's application class, kept in stubs/: the chat SDK can't be had, so the
// chat account and contacts are kept in memory. The app's own Application extends it.
package com.easemob.chatuidemo;

import android.app.Application;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.domain.User;

import java.util.Map;

public class DemoApplication extends Application {
    private static DemoApplication instance;

    private String userName;
    private String password;
    private Map<String, User> contactList;

    public DemoApplication() {
    }

    public static DemoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setContactList(Map<String, User> contactList) {
        this.contactList = contactList;
    }

    /** Logs out of the chat and calls callback.onSuccess() (if any) on the calling thread. */
    public void logout(EMCallBack callback) {
        EMChatManager.getInstance().logout();
        userName = null;
        password = null;
        contactList = null;
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
