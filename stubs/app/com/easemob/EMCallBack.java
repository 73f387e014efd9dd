// Stand-in for the Easemob chat SDK, kept in stubs/: the chat cloud can't be had. Result callback of a chat call.
package com.easemob;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
