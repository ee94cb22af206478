/*
 * Drives one chat screen. The constructor looks up the conversation by peer and type. start
 * subscribes to new-message and connection notifiers, loads the newest page and shows any draft,
 * and stop unsubscribes. Incoming messages for this conversation are appended and marked read.
 * Pages are fetched through a loading flag that permits one request at a time, and generation
 * drops replies that arrive after a connection change.
 */
package com.galmeto.bangim.presenter;

import android.support.annotation.Nullable;
import android.util.Log;

import com.galmeto.bangim.notify.ConnectionNotifier;
import com.galmeto.bangim.notify.NewMessageNotifier;
import com.galmeto.bangim.view.ChatView;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ChatPresenter implements Observer {

    private  final int pageSize = 20;

    private ChatView view;
    private TIMConversation conversation;
    /**
     * True while a page request is pending; loadMessages does nothing while it is set.
     */
    private boolean loading = false;
    // Counts connection changes, so a page requested before the last one is dropped.
    private int generation = 0;

    public ChatPresenter(ChatView view, String peer, TIMConversationType type) {
        this.view = view;
        conversation = TIMManager.getInstance().getConversation(type, peer);
    }

    public void start() {
        NewMessageNotifier.getInstance().addObserver(this);
        ConnectionNotifier.getInstance().addObserver(this);
        loadMessages(null);

        if (conversation.hasDraft()) {
            view.showDraft(conversation.getDraft());
        }
    }

    public void stop() {
        NewMessageNotifier.getInstance().deleteObserver(this);
        ConnectionNotifier.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof NewMessageNotifier) {
            TIMMessage msg = (TIMMessage) data;
            // Both peer and type must match, so a group and a one-to-one chat with the same peer
            // id are kept apart.
            if (msg == null || (msg.getConversation().getPeer().equals(conversation.getPeer())
                    && msg.getConversation().getType() == conversation.getType())) {
                view.addMessage(msg);
                markRead();
            }
        } else if (observable instanceof ConnectionNotifier) {
            // After a connection change the view is cleared and the newest page is loaded again,
            // even while an older page request is still in flight.
            view.reset();
            generation++;
            loading = false;
            loadMessages(null);
        }
    }

    /**
     * last is the message the page is fetched from, and null asks for the most recent page; calls
     * made while a request is pending are dropped without notice.
     */
    public void loadMessages(@Nullable TIMMessage last) {
        if (!loading) {
            loading = true;
            // Example: a request made at generation 0 is still pending when a connection change
            // raises generation to 1 and starts a new request; the old reply sees 0 != 1 and
            // returns without touching loading or the view.
            final int requested = generation;
            conversation.getMessage(pageSize, last, new TIMValueCallBack<List<TIMMessage>>() {
                @Override
                public void onSuccess(List<TIMMessage> timMessages) {
                    if (requested != generation) {
                        return;
                    }
                    // Cleared before the page is shown, so the view may ask for the next page from
                    // inside showMessages.
                    loading = false;
                    view.showMessages(timMessages);
                }

                @Override
                public void onError(int i, String s) {
                    if (requested != generation) {
                        return;
                    }
                    loading = false;
                    Log.e("ChatPresenter", "get message error" + s);
                }
            });
        }
    }

    public void markRead() {
        conversation.setReadMessage();
    }

}
