/*
 * Shows one conversation with a single peer and loads older history as the user scrolls to the
 * top. The peer id and conversation type come from the Intent extras and are passed to a
 * ChatPresenter. The presenter calls back into showMessages for history, which is prepended, and
 * into addMessage for new messages, which are appended. The activity marks the chat read on every
 * callback and stops the presenter in onDestroy.
 */
package com.galmeto.bang.main.ui.im;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.bang.R;
import com.galmeto.bang.framework.ui.activity.BaseActivity;
import com.galmeto.bang.framework.util.CommonUtil;
import com.galmeto.bangim.MessageTypes;
import com.galmeto.bangim.message.BaseMessage;
import com.galmeto.bangim.message.MessageFactory;
import com.galmeto.bangim.presenter.ChatPresenter;
import com.galmeto.bangim.util.BangUtils;
import com.galmeto.bangim.view.ChatView;
import com.galmeto.bangim.control.BlackListManager;
import com.tencent.TIMConversationType;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageDraft;

import java.util.ArrayList;
import java.util.List;

public class IMChatActivity extends BaseActivity implements ChatView
{
    /**
     * Peer id taken from the "identify" extra; it is used as the title, handed to the presenter,
     * and checked against the blacklist when addMessage receives null.
     */
    private String peerIdentify;
    private TIMConversationType conversationType;
    private ChatPresenter chatPresenter;
    private ChatDetailAdapter adapter;
    private ListView messageList;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_chat);

        // These extra keys match the ones IMConversationActivity sets when a row is tapped; a
        // missing extra leaves the field null.
        peerIdentify = getIntent().getStringExtra("identify");
        conversationType = (TIMConversationType) getIntent().getSerializableExtra("type");
        // initViews runs before the presenter is created and started, so the adapter and list
        // already exist when a callback into showMessages or addMessage uses them.
        initViews();
        chatPresenter = new ChatPresenter(this, peerIdentify, conversationType);
        chatPresenter.start();

    }

    private void initViews()
    {
        ImageView leftBtn = (ImageView)findViewById(R.id.left_bt);
        leftBtn.setImageResource(R.drawable.bang_go_back);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        TextView title = (TextView) findViewById(R.id.kk_title_text);
        title.setText(peerIdentify);
        messageList = (ListView) findViewById(R.id.lvListView);
        messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
            // onScrollStateChanged receives no position, so the last first-visible index reported
            // by onScroll is cached here.
            private int firstVisibleItem;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Load older messages once scrolling stops at the top
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && firstVisibleItem == 0) {
                    List<BaseMessage> messages = adapter.getMessages();
                    // The oldest shown message, at index 0, anchors the request for earlier ones;
                    // an empty adapter passes null instead.
                    chatPresenter.loadMessages(messages.size() > 0 ? messages.get(0).getMessage() : null);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                this.firstVisibleItem = firstVisibleItem;
            }
        });

        adapter = new ChatDetailAdapter(this);
        messageList.setAdapter(adapter);
    }


    @Override
    public void showMessages(List<TIMMessage> messages)
    {
        List<BaseMessage> msgs = new ArrayList<>();
        int count = 0;
        for (int i = 0; i < messages.size(); ++i) {
            BaseMessage baseMsg = MessageFactory.create(messages.get(i));
            if (baseMsg != null) {
                ++count;
                // Inserting each converted message at index 0 reverses the order in which they
                // were delivered; messages MessageFactory cannot convert are skipped and not
                // counted.
                msgs.add(0, baseMsg);
            }
        }
        adapter.prependMessages(msgs);
        // Selecting the row just after the prepended ones keeps the message that was on top in
        // view: with 3 delivered and 1 skipped, count is 2 and row 2 is the old first message.
        messageList.setSelection(count);
        markRead();
    }

    @Override
    public void addMessage(TIMMessage message) {

        // The read mark is sent first, even when the message is null or cannot be converted.
        markRead();
        if (message != null) {
            BaseMessage baseMessage = MessageFactory.create(message);
            if (baseMessage == null) return;
            adapter.appendMessage(baseMessage);
            messageList.setSelection(adapter.getCount() - 1);
            if (MessageTypes.isRangeType(BangUtils.parseBangId(peerIdentify)) && !message.isSelf()) {

            }
        } else {
            // A null message clears the chat; if the peer was blocked, it is first removed from
            // the blacklist with no callback and a toast reports this.
            if (BlackListManager.getInstance().isBlocked(peerIdentify)) {
                BlackListManager.getInstance().removeFromBlackList(peerIdentify, null);
                CommonUtil.showToastRes(this, R.string.bang_im_shield_auto_del);
            }
            adapter.clear();
        }

    }

    @Override
    public void showDraft(TIMMessageDraft draft)
    {

    }

    @Override
    public void reset()
    {

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        chatPresenter.stop();
    }


    private void markRead()
    {
        chatPresenter.markRead();
    }
}
