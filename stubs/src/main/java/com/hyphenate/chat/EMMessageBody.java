package com.hyphenate.chat;

/** Stand-in for the chat SDK's message body base. */
public abstract class EMMessageBody {
}
