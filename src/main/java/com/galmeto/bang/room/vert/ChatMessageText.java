/*
 * Wraps one already styled line of chat text without changing it, so its spans reach the view as
 * built.
 */
package com.galmeto.bang.room.vert;

/**
 * One line of the room chat list, already styled by ChatAdapter.buildMessage.
 */
public class ChatMessageText {
    private final CharSequence text;

    public ChatMessageText(CharSequence text) {
        this.text = text;
    }

    public CharSequence getText() {
        return text;
    }
}
