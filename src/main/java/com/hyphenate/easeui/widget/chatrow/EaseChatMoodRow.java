/*
 * Draws one shared-mood message inside the EaseChatRow base. The three overrides split the work
 * into inflating ease_row_mood into this row, looking up its three views, and filling them. The
 * data comes from the ChatExtMoodAvatar, ChatExtMoodNickName and ChatExtMoodContent string
 * attributes of the message.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrolor.mylibrary.utils.GlideUtils;
import com.evrolor.zhuazi.R;
import com.hyphenate.chat.EMMessage;

/**
 * Row of a shared mood: the mood's author picture, nickname and text, from the attributes that
 * ShareActivity sets on the message.
 */
public class EaseChatMoodRow extends EaseChatRow {
    private ImageView moodAvatar;
    private TextView moodNickname;
    private TextView moodContent;

    public EaseChatMoodRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        inflater.inflate(R.layout.ease_row_mood, this);
    }

    @Override
    protected void onFindViewById() {
        // Needs ease_row_mood already inflated into this row, since the three ids live in that
        // layout.
        moodAvatar = findViewById(R.id.mood_avatar);
        moodNickname = findViewById(R.id.mood_nickname);
        moodContent = findViewById(R.id.mood_content);
    }

    @Override
    protected void onSetUpView() {
        // Each attribute falls back to an empty string when the message lacks it.
        GlideUtils.toGlideImage(getContext(), message.getStringAttribute("ChatExtMoodAvatar", ""), moodAvatar);
        moodNickname.setText(message.getStringAttribute("ChatExtMoodNickName", ""));
        moodContent.setText(message.getStringAttribute("ChatExtMoodContent", ""));
    }
}
