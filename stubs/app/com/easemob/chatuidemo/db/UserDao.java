// Stand-in for the Easemob chat demo's contact store, kept in stubs/: the chat SDK can't be had, so the
// contacts' user names are kept on the device in SharedPreferences.
package com.easemob.chatuidemo.db;

import android.content.Context;

import com.easemob.chatuidemo.domain.User;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserDao {
    private final Context context;

    public UserDao(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Replaces the stored contacts with the user names of the given list. */
    public void saveContactList(List<User> contactList) {
        Set<String> names = new HashSet<String>();
        for (User user : contactList) {
            names.add(user.getUsername());
        }
        context.getSharedPreferences("easemob_contacts", Context.MODE_PRIVATE).edit()
                .putStringSet("usernames", names).apply();
    }
}
