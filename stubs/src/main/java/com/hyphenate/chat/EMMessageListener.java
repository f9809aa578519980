package com.hyphenate.chat;

import java.util.List;

/** Stand-in for the chat SDK's listener of received messages. */
public interface EMMessageListener {
    void onMessageReceived(List<EMMessage> messages);
}
