// Stand-in for the Easemob chat demo's contact class, kept in stubs/: the chat SDK can't be had.
package com.easemob.chatuidemo.domain;

public class User {
    private String username;
    private String nick;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }
}
