package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the chat SDK's message: text only, with extra attributes (String, int, boolean).
 * A received message stays unread until its conversation is marked read.
 */
public class EMMessage {
    public enum Type { TXT, IMAGE, VOICE }

    public enum Direct { SEND, RECEIVE }

    private final EMTextMessageBody body;
    private final String from;
    private final String to;
    private final Direct direct;
    private final long msgTime = System.currentTimeMillis();
    private final Map<String, Object> attributes = new HashMap<>();
    boolean unread;

    private EMMessage(String text, String from, String to, Direct direct) {
        this.body = new EMTextMessageBody(text);
        this.from = from;
        this.to = to;
        this.direct = direct;
        this.unread = direct == Direct.RECEIVE;
    }

    /** A text message from the signed-in user to the user with id to. */
    public static EMMessage createTxtSendMessage(String content, String to) {
        return new EMMessage(content, EMClient.getInstance().getCurrentUser(), to, Direct.SEND);
    }

    /** Stand-in only: a text message from the user with id from to the signed-in user. */
    public static EMMessage createTxtReceiveMessage(String content, String from) {
        return new EMMessage(content, from, EMClient.getInstance().getCurrentUser(), Direct.RECEIVE);
    }

    public Type getType() {
        return Type.TXT;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public Direct direct() {
        return direct;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, int value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, boolean value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key, String defaultValue) {
        Object value = attributes.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public int getIntAttribute(String key, int defaultValue) {
        Object value = attributes.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public boolean getBooleanAttribute(String key, boolean defaultValue) {
        Object value = attributes.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }
}
