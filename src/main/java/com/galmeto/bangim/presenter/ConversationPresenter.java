/*
 * Feeds the conversation list screen. loadConversations takes the SDK's conversations, drops
 * system ones, shows the rest and asks each one for its latest message. update sends notifier
 * events to the view: a new message updates a row, three friend event types trigger a refresh,
 * group add, update and delete events change group rows, and connection changes are passed on.
 */
package com.galmeto.bangim.presenter;

import android.util.Log;

import com.galmeto.bangim.notify.ConnectionNotifier;
import com.galmeto.bangim.notify.FriendNotifier;
import com.galmeto.bangim.notify.GroupNotifier;
import com.galmeto.bangim.notify.NewMessageNotifier;
import com.galmeto.bangim.view.ConversationView;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupCacheInfo;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Subscribes to the new-message, connection, friend and group notifiers as soon as it is
 * constructed, until stop.
 */
public class ConversationPresenter implements Observer {
    private ConversationView view;

    public ConversationPresenter(ConversationView view) {
        NewMessageNotifier.getInstance().addObserver(this);
        ConnectionNotifier.getInstance().addObserver(this);
        FriendNotifier.getInstance().addObserver(this);
        GroupNotifier.getInstance().addObserver(this);
        this.view = view;
    }

    public void stop() {
        NewMessageNotifier.getInstance().deleteObserver(this);
        ConnectionNotifier.getInstance().deleteObserver(this);
        FriendNotifier.getInstance().deleteObserver(this);
        GroupNotifier.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Every new message is forwarded whatever its conversation, since the list view shows all
        // conversations.
        if (observable instanceof NewMessageNotifier) {
            TIMMessage msg = (TIMMessage) data;
            view.updateMessage(msg);
        } else if (observable instanceof FriendNotifier) {
            FriendNotifier.FriendEvent event = (FriendNotifier.FriendEvent) data;
            // Friend event types other than these three are ignored.
            switch (event.type) {
                case ADD_REQ:
                case READ_MSG:
                case ADD:
                    view.refresh();
                    break;
            }
        } else if (observable instanceof GroupNotifier) {
            GroupNotifier.GroupEvent event = (GroupNotifier.GroupEvent) data;
            switch (event.type) {
                case UPDATE:
                case ADD:
                    // The payload type depends on the event: a TIMGroupCacheInfo for UPDATE and
                    // ADD, and the group identifier String for DEL.
                    view.updateGroup((TIMGroupCacheInfo) event.data);
                    break;
                case DEL:
                    view.removeGroup((String) event.data);
                    break;
            }
        } else if (observable instanceof ConnectionNotifier) {
            view.onConnectionChanged();
        }
    }

    public void loadConversations() {
        List<TIMConversation> list = TIMManager.getInstance().getConversionList();
        List<TIMConversation> conversationList = new ArrayList<>();
        for (TIMConversation conversation : list) {
            //会话过滤
            if (conversation.getType() == TIMConversationType.System)
                continue;
            conversationList.add(conversation);
            //拉取该会话的最后一条消息内容
            conversation.getMessage(1,  null, new TIMValueCallBack<List<TIMMessage>>() {
                @Override
                public void onSuccess(List<TIMMessage> timMessages) {
                    // A conversation with no messages returns an empty list and leaves its row
                    // unchanged.
                    if (timMessages.size() > 0) {
                        view.updateMessage(timMessages.get(0));
                    }
                }

                @Override
                public void onError(int i, String s) {
                    Log.e("ConversationPresenter", "get message error" + s);
                }
            });
        }
        // The list is shown without waiting for the last-message requests; each reply reaches the
        // view on its own through updateMessage.
        view.showConversations(conversationList);
    }
}
