package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the chat SDK's chat manager: conversations live in memory, keyed by the other
 * side's id. Listeners are called on the thread that delivers the message.
 */
public class EMChatManager {
    private final Map<String, EMConversation> conversations = new LinkedHashMap<>();
    private final List<EMMessageListener> listeners = new ArrayList<>();

    /** The conversation with this id, or null while no message was sent or received in it. */
    public EMConversation getConversation(String id) {
        return conversations.get(id);
    }

    public Map<String, EMConversation> getAllConversations() {
        return conversations;
    }

    /** Received messages not yet read, over all conversations. */
    public int getUnreadMessageCount() {
        int count = 0;
        for (EMConversation conversation : conversations.values()) count += conversation.getUnreadMsgCount();
        return count;
    }

    /** Sending always succeeds: the message lands in the conversation with its receiver. */
    public void sendMessage(EMMessage message) {
        store(message.getTo(), message);
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * Stand-in only (the server's part): the other side's message (see
     * EMMessage.createTxtReceiveMessage) reaches this client, unread, and the listeners hear of it.
     */
    public void deliverMessage(EMMessage message) {
        store(message.getFrom(), message);
        for (EMMessageListener listener : new ArrayList<>(listeners)) {
            listener.onMessageReceived(Collections.singletonList(message));
        }
    }

    void clear() {
        conversations.clear();
    }

    private void store(String id, EMMessage message) {
        EMConversation conversation = conversations.get(id);
        if (conversation == null) {
            conversation = new EMConversation(id);
            conversations.put(id, conversation);
        }
        conversation.messages.add(message);
    }
}
