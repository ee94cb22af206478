/*
 * Screen operations that ChatPresenter calls: clear on a connection change, append an incoming
 * message, show a loaded page and restore a draft.
 */
package com.galmeto.bangim.view;

import com.tencent.TIMMessage;
import com.tencent.TIMMessageDraft;

import java.util.List;

public interface ChatView {
    void reset();

    void addMessage(TIMMessage msg);

    void showMessages(List<TIMMessage> message);

    void showDraft(TIMMessageDraft draft);
}
