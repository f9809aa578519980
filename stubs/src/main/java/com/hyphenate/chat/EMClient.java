package com.hyphenate.chat;

/**
 * Stand-in for the chat SDK's client (the chat server can't be had): one in-memory client that
 * holds the signed-in user and its chat manager. The password is not checked.
 */
public class EMClient {
    private static final EMClient INSTANCE = new EMClient();
    private final EMChatManager chatManager = new EMChatManager();
    private String currentUser;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    /** Signs in; an empty user name fails through the callback. */
    public void login(String username, String password, EMCallBack callback) {
        if (username == null || username.isEmpty()) {
            if (callback != null) callback.onError(1, "empty user name");
            return;
        }
        currentUser = username;
        if (callback != null) callback.onSuccess();
    }

    /** Signs out and drops the conversations held in memory. */
    public int logout(boolean unbindToken) {
        currentUser = null;
        chatManager.clear();
        return 0;
    }

    public String getCurrentUser() {
        return currentUser;
    }
}
