/*
 * Lists the user's one-to-one conversations plus two fixed peers, keeps them sorted, and opens
 * IMChatActivity for a tapped row. ConversationPresenter delivers the initial list through
 * showConversations and later messages through updateMessage. Both methods rebuild or edit the
 * shared conversations list and then re-sort it through onConnectionChanged. The adapter reads
 * that same list, so every change only needs a notify to appear on screen.
 */
package com.galmeto.bang.main.ui.im;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.bang.R;
import com.galmeto.bang.framework.ui.activity.BaseActivity;
import com.galmeto.bangim.message.MessageFactory;
import com.galmeto.bangim.message.TimConversation;
import com.galmeto.bangim.presenter.ConversationPresenter;
import com.galmeto.bangim.util.BangUtils;
import com.galmeto.bangim.view.ConversationView;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupCacheInfo;
import com.tencent.TIMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IMConversationActivity extends BaseActivity implements ConversationView
{
    private Logger logger = LoggerFactory.getLogger("IMConversationActivity");
    private ListView listView;
    private ConversationPresenter presenter;
    private ConversationAdapter adapter;
    /**
     * The adapter holds this list by reference, so every change below edits it in place and then
     * notifies the adapter; onItemClick positions also index into it.
     */
    private List<TimConversation> conversations = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_conversation);
        initViews();
        presenter = new ConversationPresenter(this);
        presenter.loadConversations();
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
        title.setText(R.string.bang_im_message);
        listView = (ListView) findViewById(R.id.lvList);
        adapter = new ConversationAdapter(this, conversations);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Positions map straight into conversations because the adapter is built over this
                // same list.
                TimConversation conversation = conversations.get(position);
                TIMConversationType type = conversation.getType();
                String identify = conversation.getPeer();

                Intent intent = new Intent(IMConversationActivity.this, IMChatActivity.class);
                // The keys "type" and "identify" are the ones IMChatActivity reads in onCreate.
                intent.putExtra("type", type);
                intent.putExtra("identify", identify);
                startActivity(intent);
            }
        });


    }


    @Override
    public void showConversations(List<TIMConversation> conversations)
    {
        this.conversations.clear();
        for (TIMConversation conversation : conversations) {
            // Only C2C conversations with a non-empty peer are kept; every other type falls to the
            // empty default branch and is dropped.
            switch (conversation.getType()) {
                case C2C:
                    if (!TextUtils.isEmpty(conversation.getPeer())) {
                        this.conversations.add(new TimConversation(conversation));
                    }
                    break;
                       default:

            }
        }
        addDefaultConversations();
        // Sorts and refreshes the list, as updateMessage does.
        onConnectionChanged();
    }

    // Make sure the two fixed conversations (ids 52 and 53) are always listed
    private void addDefaultConversations()
    {
        // Peers are compared with the ids BangUtils.toBangId builds from 52 and 53. A fixed entry
        // is added only when no loaded conversation already has that peer, so repeated calls after
        // a clear add no duplicates.
        boolean has52 = false;
        boolean has53 = false;
        if (conversations != null) {
            for (TimConversation conversation : conversations) {
                if (conversation.getPeer().equals(BangUtils.toBangId(52L))) {
                    has52 = true;
                }
                if (conversation.getPeer().equals(BangUtils.toBangId(53L))) {
                    has53 = true;
                }
            }
        }

        if (!has52) {
            // A null SDK conversation gives a placeholder entry whose peer is set by hand.
            TimConversation conversation = new TimConversation(null);
            conversation.setPeer(BangUtils.toBangId(52L));
            conversations.add(conversation);
        }

        if (!has53) {
            TimConversation conversation = new TimConversation(null);
            conversation.setPeer(BangUtils.toBangId(53L));
            conversations.add(conversation);
        }
    }

    @Override
    public void updateMessage(TIMMessage message)
    {
        // A null message only redraws the list without changing it.
        if (message == null){
            adapter.notifyDataSetChanged();
            return;
        }
        logger.error("getType : " + message.getConversation().getType()); //获取会话类型
        logger.error("getPeer : " + message.getConversation().getPeer()); //获取会话对象
        logger.error("getIdentifer : " + message.getConversation().getIdentifer()); //获取会话标识
        // Messages whose conversation has no peer are ignored, which matches the filter in
        // showConversations.
        if (TextUtils.isEmpty(message.getConversation().getPeer())) {
            return;
        }



        logger.error("getUnreadMessageNum : " + message.getConversation().getUnreadMessageNum()); //获取会话未读数

        TimConversation conversation = new TimConversation(message.getConversation());
        // If a listed entry equals the new wrapper under TimConversation.equals, that entry is
        // reused so its own state is kept, and it is removed so it can be re-added. Otherwise the
        // new wrapper is the one added.
        Iterator<TimConversation> iterator = conversations.iterator();
        while (iterator.hasNext()) {
            TimConversation c = iterator.next();
            if (conversation.equals(c)) {
                conversation = c;
                iterator.remove();
                break;
            }
        }
        conversation.setLastMessage(MessageFactory.create(message));
        // Appending at the end is fine because onConnectionChanged sorts the whole list before
        // redrawing.
        conversations.add(conversation);
        onConnectionChanged();
    }

    @Override
    public void refresh()
    {

    }

    @Override
    public void removeGroup(String identifier)
    {
        Iterator<TimConversation> iterator = conversations.iterator();
        while (iterator.hasNext()) {
            TimConversation group = iterator.next();
            // Entries without a peer are skipped; only the first match is removed, and the adapter
            // is notified only when something was removed.
            if (group.getPeer() != null && group.getPeer().equals(identifier)) {
                iterator.remove();
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void updateGroup(TIMGroupCacheInfo info)
    {

    }

    @Override
    public void onConnectionChanged()
    {
        // The order comes from TimConversation's natural ordering through Collections.sort.
        Collections.sort(conversations);
        adapter.notifyDataSetChanged();
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        // Unread counts are read live, so a redraw shows those cleared in the chat.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        presenter.stop();
    }
}
