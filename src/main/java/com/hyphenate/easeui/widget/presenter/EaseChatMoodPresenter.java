/*
 * Supplies the chat row view for one message by overriding the presenter's row factory method so
 * it returns an EaseChatMoodRow.
 */
package com.hyphenate.easeui.widget.presenter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatMoodRow;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;

public class EaseChatMoodPresenter extends EaseChatRowPresenter {

    @Override
    protected EaseChatRow onCreateChatRow(Context cxt, EMMessage message, int position, BaseAdapter adapter) {

        // Each call builds a new row, passing the context, message, list position and adapter
        // through unchanged.
        return new EaseChatMoodRow(cxt,message,position,adapter);
    }
}
