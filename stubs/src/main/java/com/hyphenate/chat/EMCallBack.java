package com.hyphenate.chat;

/** Stand-in for the chat SDK's result callback. */
public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);
}
