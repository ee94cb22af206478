/*
 * Screen operations that ConversationPresenter calls to show the list, update a row's latest
 * message, change or remove group rows, refresh, and react to connection changes.
 */
package com.galmeto.bangim.view;

import com.tencent.TIMConversation;
import com.tencent.TIMGroupCacheInfo;
import com.tencent.TIMMessage;

import java.util.List;

public interface ConversationView {
    void updateMessage(TIMMessage message);

    void updateGroup(TIMGroupCacheInfo info);

    void onConnectionChanged();

    void removeGroup(String identify);

    void refresh();

    void showConversations(List<TIMConversation> conversations);
}
