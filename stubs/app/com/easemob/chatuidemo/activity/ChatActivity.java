// Stand-in for the Easemob chat demo's chat screen, kept in stubs/: the chat SDK can't be had, so the
// screen only names the chat partner given in the intent extra "userId".
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ChatActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText("Chat with " + getIntent().getStringExtra("userId"));
        setContentView(title);
    }
}
