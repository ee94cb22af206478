/*
 * Shows one chat's messages in a list, picking a sent or a received row layout for each message
 * and binding time headers, text, system links, images and send state into it. The adapter keeps
 * its own message list instead of using ArrayAdapter's storage, and the add, clear, count and
 * lookup methods synchronize on the adapter. Time headers come from a chain of anchor messages:
 * each message is checked against the last one that started a header. Outgoing image rows start a
 * Handler loop that refreshes the upload percentage every 100 ms until the send finishes or fails.
 */
package com.galmeto.bang.main.ui.im;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.bang.R;
import com.galmeto.bang.framework.ui.activity.H5ViewActivity;
import com.galmeto.bang.framework.widget.CircleImageView;
import com.galmeto.bang.framework.widget.ColorClickableSpan;
import com.galmeto.bang.framework.util.CommonUtil;
import com.galmeto.bangim.MessageTypes;
import com.galmeto.bangim.message.BaseMessage;
import com.galmeto.bangim.message.CustomMessage;
import com.galmeto.bangim.message.ImageMessage;
import com.galmeto.bangim.message.SystemMessage;
import com.galmeto.bangim.message.TextMessage;
import com.galmeto.bangim.util.BangUtils;
import com.galmeto.bangim.util.Logger;
import com.tencent.TIMImage;
import com.tencent.TIMImageElem;
import com.tencent.TIMImageType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChatDetailAdapter extends ArrayAdapter {

    private Context context;
    private LayoutInflater inflater;
    private final String TAG = ChatDetailAdapter.class.getSimpleName();
    /**
     * Colour of the clickable link text that appendLinkSpan adds to system messages.
     */
    private final int linkColor = Color.parseColor("#ff8582");


    /**
     * Backing list for every row; getCount, getItem and getView read from it, so the list
     * ArrayAdapter holds itself goes unused.
     */
    private ArrayList<BaseMessage> messages = new ArrayList<>();
    /**
     * Last message whose checkExpired returned true (the first message always qualifies); null
     * means the header flags must be rebuilt from the start.
     */
    private BaseMessage lastTimeAnchor;
    /**
     * Checked first in sendReadReceipt; while it is false that method returns at once.
     */
    private boolean readReceiptEnabled = false;

    /**
     * Routes ListView lookups to the same synchronized list that getCount sizes.
     */
    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }


    public ChatDetailAdapter(Context context) {
        // The resource id -1 is never inflated, because getView is overridden and inflates its own
        // layouts.
        super(context, -1);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public synchronized void clear() {
        super.clear();
        messages.clear();
        notifyDataSetChanged();
    }

    /**
     * Rebuilds every header flag, because the chain starts at the first message and new messages
     * at the front change which later ones start a header.
     */
    public synchronized void prependMessages(List<BaseMessage> messageArray) {
        messages.addAll(0, messageArray);
        updateTimeFlags();
        notifyDataSetChanged();
    }

    /**
     * Checks only the new message against the current anchor, so appending costs one check instead
     * of a pass over the whole list.
     */
    public synchronized void appendMessage(BaseMessage message) {
        messages.add(message);
        if (lastTimeAnchor == null) {
            // With no anchor yet (an empty list, or after clear), a full pass makes the new
            // message the first anchor.
            updateTimeFlags();
        } else {
            if (message.checkExpired(lastTimeAnchor.getMessage())) {
                lastTimeAnchor = message;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Reorders only; the expired flags from the earlier order are not recomputed here.
     */
    public synchronized void sortMessages() {
        Collections.sort(messages, new Comparator() {
            @Override
            public int compare(final Object o1, final Object o2) {
                return compareByTimestamp((BaseMessage) o1, (BaseMessage) o2);
            }

            /**
             * 比较两条记录的时间顺序
             * 
             * @param o1
             *            第1条消息
             * @param o2
             *            第2条消息
             * @return 两条消息的时间差，负数表示第1条消息早于第2条消息
             */
            public int compareByTimestamp(final BaseMessage o1, final BaseMessage o2) {
                int compare = 0;
                // If either side or its inner message is null the pair compares as equal, so those
                // entries keep their relative order under the stable sort.
                if (o1 != null && o2 != null && o1.message != null && o2.message != null) {
                    // Example: timestamps 100 and 160 give -60, so the first message sorts
                    // earlier.
                    compare = (int) (o1.message.timestamp() - o2.message.timestamp());
                }
                return compare;

            }
        });

        notifyDataSetChanged();
    }

    /**
     * Walks the list in order, passing each message the current anchor's message; the first gets
     * null, and any message that returns true becomes the next anchor.
     */
    private void updateTimeFlags() {
        Logger.debug(TAG, "setTimeFlag");
        lastTimeAnchor = null;
        for (BaseMessage message : messages) {
            if (lastTimeAnchor == null) {
                message.checkExpired(null);
                lastTimeAnchor = message;
            } else {
                if (message.checkExpired(lastTimeAnchor.getMessage())) {
                    lastTimeAnchor = message;
                }
            }
        }
    }

    public List<BaseMessage> getMessages() {
        // Returns the live backing list, so callers that change it bypass the lock and
        // notifyDataSetChanged.
        return messages;
    }

    @Override
    public synchronized int getCount() {
        return messages.size();
    }

    // 两方发来的消息类型，种类
    @Override
    public synchronized int getItemViewType(int position) {
        final BaseMessage message = messages.get(position);
        int itemViewType = 0;
        if (message instanceof CustomMessage && ((CustomMessage) message).getKind() == 2) {
            if (message.isSelf()) {
                itemViewType = 3;
            } else {
                itemViewType = 4;
            }
        } else {
            if (message.isSelf()) {
                itemViewType = 0;
            } else {
                itemViewType = 1;
            }
        }
        return itemViewType;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay above the highest type returned (4), or ListView's recycler would get an
        // out-of-range type.
        return 5;
    }

    public synchronized BaseMessage getMessage(int position) {
        return messages.get(position);
    }

    @Override
    public synchronized void remove(Object object) {
        messages.remove(object);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Gift types 3 and 4 share the holders of 0 and 1. A recycled view is reused only when its
        // tag's holder reports the same type.
        switch (getItemViewType(position)) {
        case 3:
        case 0:
            if (convertView != null && isHolderOfType(convertView.getTag(), 0)) {
                break;
            }
            convertView = inflater.inflate(R.layout.bang_im_detail_send_item, null);
            convertView.setTag(new SendViewHolder(convertView));
            break;
        case 4:
        case 1:
            if (convertView != null && isHolderOfType(convertView.getTag(), 1)) {
                break;
            }
            convertView = inflater.inflate(R.layout.bang_im_detail_rec_item, null);
            convertView.setTag(new ReceiveViewHolder(convertView));
            break;
        default:
            break;
        }
        // The switch covers every type getItemViewType returns, so the tag here is always the
        // holder that was just created or checked.
        if (convertView.getTag() instanceof ViewHolder) {
            ((ViewHolder) convertView.getTag()).bind(getMessage(position));
        }
        return convertView;
    }

    // 判断复用的 tag 是否为指定类型的 ViewHolder
    private boolean isHolderOfType(Object tag, int viewType) {
        // Only 0 and 1 are ever passed in, matching what the two holders report; any other value
        // never matches.
        boolean matched = false;
        if (tag != null) {
            switch (viewType) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                if (tag instanceof ViewHolder && ((ViewHolder) tag).getViewType() == viewType) {
                    matched = true;
                }
                break;
            default:
                break;
            }
        }
        return matched;
    }

    /**
     * Binds outgoing messages: text with a sending or failed indicator, or an image with an upload
     * progress overlay.
     */
    private class SendViewHolder implements ViewHolder {
        private TextView timeView;
        private CircleImageView headView;
        private TextView contentView;
        private ImageView stateView;
        private ProgressBar sendingView;
        private RelativeLayout imageLayer;
        private ImageView imageView;
        private RelativeLayout loadingMask;
        private TextView progressView;

        public SendViewHolder(View root) {
            timeView = (TextView) root.findViewById(R.id.time);
            headView = (CircleImageView) root.findViewById(R.id.head);
            headView.setDrawBackground(false);
            contentView = (TextView) root.findViewById(R.id.content);
            stateView = (ImageView) root.findViewById(R.id.state);
            sendingView = (ProgressBar) root.findViewById(R.id.sending);
            imageLayer = (RelativeLayout) root.findViewById(R.id.rlImageLayer);
            imageView = (ImageView) root.findViewById(R.id.ivImage);
            loadingMask = (RelativeLayout) root.findViewById(R.id.rlLoadingMask);
            progressView = (TextView) root.findViewById(R.id.tvProgress);
        }

        @Override
        public int getViewType() {
            return 0;
        }

        @Override
        public void bind(final BaseMessage msg) {

            // Only messages flagged during the anchor pass show a time header.
            timeView.setVisibility(msg.isExpired() ? View.VISIBLE : View.GONE);
            timeView.setText(BangUtils.formatTime(context, msg.getMessage().timestamp()));

            if (msg instanceof ImageMessage) {
                showImageMessage(msg);
            } else {

                contentView.setVisibility(View.VISIBLE);
                imageLayer.setVisibility(View.GONE);
                contentView.setText(msg.getSummary());
                // Set again on every bind, so a recycled row never keeps the listener of the
                // message it showed before.
                contentView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        onContentLongClick(contentView, msg.getSummary().toString());
                        return true;
                    }
                });

                // Invalid, deleted and failed messages show the state icon, sending shows the
                // spinner, and success hides both; any other status leaves both as the recycled
                // row had them.
                switch (msg.getMessage().status()) {
                case Invalid:
                case HasDeleted:
                case SendFail:
                    stateView.setVisibility(View.VISIBLE);
                    sendingView.setVisibility(View.GONE);
                    break;
                case Sending:
                    stateView.setVisibility(View.GONE);
                    sendingView.setVisibility(View.VISIBLE);
                    break;
                case SendSucc:
                    stateView.setVisibility(View.GONE);
                    sendingView.setVisibility(View.GONE);
                    break;
                default:
                    break;
                }
            }
            headView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The send side passes the conversation identifier, while the receive side
                    // passes the peer.
                    sendReadReceipt(msg, msg.message.getConversation().getIdentifer());
                }
            });
        }

        private void showImageMessage(final BaseMessage msg) {
            // Resets every overlay first, so a recycled row only shows what this message's status
            // turns on below.
            contentView.setVisibility(View.GONE);
            imageLayer.setVisibility(View.VISIBLE);
            stateView.setVisibility(View.GONE);
            sendingView.setVisibility(View.GONE);
            loadingMask.setVisibility(View.GONE);
            String url = "";
            // Assumes the first element of an image message is an image element; the cast throws
            // otherwise.
            final TIMImageElem element = (TIMImageElem) msg.getMessage().getElement(0);

            if (element.getPath() != null && !element.getPath().isEmpty()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Reads only the file's size without allocating a bitmap; when decoding fails,
                // both sizes stay -1 and the landscape branch is taken.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(element.getPath(), options);
                // Portrait pictures get a 104x140 dp box; landscape and square ones get 137x105
                // dp.
                if (options.outHeight > options.outWidth) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageLayer.getLayoutParams();
                    layoutParams.height = CommonUtil.dp2px(context, 140.0F);
                    layoutParams.width = CommonUtil.dp2px(context, 104.0F);
                    imageLayer.setLayoutParams(layoutParams);
                } else {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageLayer.getLayoutParams();
                    layoutParams.height = CommonUtil.dp2px(context, 105.0F);
                    layoutParams.width = CommonUtil.dp2px(context, 137.0F);
                    imageLayer.setLayoutParams(layoutParams);
                }
                Glide.with(context).load(element.getPath()).dontAnimate().into(imageView);

                if (new File(element.getPath()).exists()) {
                    url = element.getPath();
                } else {
                    url = "";
                }
            }

            switch (msg.getMessage().status()) {
            case SendFail:
                // Ends the progress loop for this message; the Handler's what is the unique id cut
                // to an int.
                handler.removeMessages((int) msg.getMessage().getMsgUniqueId());
                stateView.setVisibility(View.VISIBLE);
                break;
            case Sending:
                loadingMask.setVisibility(View.VISIBLE);
                if (element.getUploadingProgress() <= 100) {
                    // Starts at most one loop per message id, so rebinding the same row while it
                    // uploads does not stack pollers.
                    if (!handler.hasMessages((int) msg.getMessage().getMsgUniqueId())) {
                        UploadHolder holder = new UploadHolder();
                        holder.progressView = progressView;
                        holder.element = element;
                        Message message = new Message();
                        message.what = (int) msg.getMessage().getMsgUniqueId();
                        message.obj = holder;
                        handler.sendMessage(message);
                    }
                }
                // At 100 the label keeps its last value and the overlay stays up until the status
                // turns to SendSucc.
                if (element.getUploadingProgress() < 100) {
                    progressView.setText(element.getUploadingProgress() + "%");
                }
                break;
            case SendSucc:
                handler.removeMessages((int) msg.getMessage().getMsgUniqueId());
                // With no local file (for example, a sent image loaded from history), size and
                // picture come from the server's thumbnail entry.
                if (element.getPath() == null || element.getPath().isEmpty()) {
                    List<TIMImage> imgList = element.getImageList();
                    for (TIMImage timImage : imgList) {
                        if (timImage.getType() == TIMImageType.Thumb) {
                            if (timImage.getHeight() > timImage.getWidth()) {
                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageLayer
                                        .getLayoutParams();
                                layoutParams.height = CommonUtil.dp2px(context, 140.0F);
                                layoutParams.width = CommonUtil.dp2px(context, 104.0F);
                                imageLayer.setLayoutParams(layoutParams);
                            } else {
                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageLayer
                                        .getLayoutParams();
                                layoutParams.height = CommonUtil.dp2px(context, 105.0F);
                                layoutParams.width = CommonUtil.dp2px(context, 137.0F);
                                imageLayer.setLayoutParams(layoutParams);
                            }
                            Glide.with(context).load(timImage.getUrl()).dontAnimate().into(imageView);
                        }
                        // Prefers the local path found above; the original-size URL is used only
                        // when that is empty.
                        if (timImage.getType() == TIMImageType.Original && url.isEmpty()) {
                            url = timImage.getUrl();
                        }
                    }
                }
                break;
            default:
                break;
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
    }

    /**
     * Binds incoming messages: plain text, system notices with a link, gifts, images, or a
     * not-supported notice.
     */
    private class ReceiveViewHolder implements ViewHolder {
        private TextView timeView;
        private CircleImageView headView;
        private TextView contentView;
        private ImageView imageView;
        private RelativeLayout imageLayer;

        public ReceiveViewHolder(View root) {
            timeView = (TextView) root.findViewById(R.id.time);
            headView = (CircleImageView) root.findViewById(R.id.head);
            headView.setDrawBackground(false);
            contentView = (TextView) root.findViewById(R.id.content);
            imageView = (ImageView) root.findViewById(R.id.ivImage);
            imageLayer = (RelativeLayout) root.findViewById(R.id.rlImageLayer);
        }

        @Override
        public int getViewType() {
            return 1;
        }

        @Override
        public void bind(final BaseMessage msg) {

            // Visibility and text are reset up front, so a row recycled from an image message
            // shows its text view again.
            timeView.setText(BangUtils.formatTime(context, msg.getMessage().timestamp()));
            timeView.setVisibility(msg.isExpired() ? View.VISIBLE : View.GONE);
            contentView.setText(msg.getSummary());
            contentView.setVisibility(View.VISIBLE);
            imageLayer.setVisibility(View.GONE);

            if (msg instanceof CustomMessage) {
                final CustomMessage customMessage = (CustomMessage) msg;
                // Kind 1 is rebuilt as a SystemMessage so its summary and link replace the default
                // text. Kind 2 (gift) keeps its summary.
                if (customMessage.getKind() == 1) {
                    final SystemMessage systemMessage = new SystemMessage(msg.getMessage());
                    contentView.setText(systemMessage.getSummary());
                    appendLinkSpan(contentView, systemMessage);
                }
            } else if (msg instanceof ImageMessage) {
                showImageMessage(msg);
            } else if (msg instanceof TextMessage) {
                contentView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        onContentLongClick(contentView, msg.getSummary().toString());
                        return true;
                    }
                });
            } else {
                // Replaces the summary for any message type this adapter does not render.
                contentView.setText(context.getString(R.string.bang_im_not_support));
            }
            headView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the peer of the conversation as the identifier that gets checked.
                    sendReadReceipt(msg, msg.message.getConversation().getPeer());
                }
            });
        }

        // 显示图片
        private void showImageMessage(BaseMessage msg) {
            contentView.setVisibility(View.GONE);
            imageLayer.setVisibility(View.VISIBLE);
            // Receives never use a local path, so size and picture always come from the server's
            // thumbnail entry.
            List<TIMImage> imgList = ((TIMImageElem) msg.getMessage().getElement(0)).getImageList();
            for (TIMImage timImage : imgList) {
                if (timImage.getType() == TIMImageType.Thumb) {
                    if (timImage.getHeight() > timImage.getWidth()) {
                        // The cast needs this layout's image box to sit in a RelativeLayout; the
                        // send layout's box is cast to FrameLayout params.
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageLayer.getLayoutParams();
                        layoutParams.height = CommonUtil.dp2px(context, 140.0F);
                        layoutParams.width = CommonUtil.dp2px(context, 104.0F);
                        imageLayer.setLayoutParams(layoutParams);

                    } else {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageLayer.getLayoutParams();
                        layoutParams.height = CommonUtil.dp2px(context, 105.0F);
                        layoutParams.width = CommonUtil.dp2px(context, 137.0F);
                        imageLayer.setLayoutParams(layoutParams);
                    }
                    Glide.with(context).load(timImage.getUrl()).dontAnimate().into(imageView);
                }
                if (timImage.getType() == TIMImageType.Original) {
                    timImage.getUrl();
                }
            }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
    }

    /**
     * getView compares getViewType to decide whether a recycled row can be reused, so each holder
     * must report the type of the layout it inflated: 0 for the send layout, 1 for the receive
     * layout.
     */
    interface ViewHolder {
        int getViewType();

        void bind(BaseMessage msg);
    }

    private void sendReadReceipt(BaseMessage msg, String identifier) {
        // Returns early when receipts are off, the message or its conversation is missing, or the
        // parsed identifier is outside the range types.
        if (!readReceiptEnabled || msg.message == null ||
                msg.message.getConversation() == null || !MessageTypes.isRangeType(BangUtils.parseBangId(identifier))) {
            return;
        }
    }

    // 为系统消息追加可点击的链接文字
    private CharSequence appendLinkSpan(TextView tv, final SystemMessage systemMessage) {
        // Starts from the summary already on the view, so the caller must set the text before
        // calling.
        SpannableStringBuilder builder = new SpannableStringBuilder(tv.getText().toString());
        String highlighter = systemMessage.getHighlighter();
        // Falls back to the "view more" string when the message gives no link label.
        if (TextUtils.isEmpty(highlighter)) {
            highlighter = context.getString(R.string.bang_im_msg_view_more);
        }
        ColorClickableSpan clickableSpan = null;
        // Type 1 opens the URL in the in-app web page, type 2 hands it to any app through
        // ACTION_VIEW, and any other type leaves the text unchanged.
        switch (systemMessage.getType()) {
        case 1:
            // Without LinkMovementMethod the TextView would not send touches to the ClickableSpan.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
             clickableSpan = new ColorClickableSpan() {

                @Override
                public void onClick(View widget) {
                    Logger.verbose(TAG, "to webview :" + systemMessage.getUrl());
                    Intent intent = new Intent(context, H5ViewActivity.class);
                    intent.putExtra("url", systemMessage.getUrl());
                    intent.putExtra("title", systemMessage.getTitle());
                    context.startActivity(intent);
                }
            };
            clickableSpan.setColor(linkColor);
            // Example: a 5-character summary and a 4-character label put the span on 5 to 9,
            // covering only the label.
            final int start = tv.getText().length();
            builder.append(highlighter);
            final int end = start + highlighter.length();
            builder.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(builder);
            break;
        case 2:
            tv.setMovementMethod(LinkMovementMethod.getInstance());
             clickableSpan = new ColorClickableSpan() {

                @Override
                public void onClick(View widget) {
                    Logger.verbose(TAG, "to app :" + systemMessage.getUrl());
                    try {
                        Uri uri = Uri.parse(systemMessage.getUrl());
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            };
            final int start1 = tv.getText().length();
            builder.append(highlighter);
            clickableSpan.setColor(linkColor);
            final int end1 = start1 + highlighter.length();
            builder.setSpan(clickableSpan, start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(builder);
            break;
        default:
            break;
        }
        return null;
    }

    /**
     * Pairs the progress label with the image element being uploaded, so the Handler can read
     * progress and write the label without the row.
     */
    private static class UploadHolder {
        public TextView progressView;
        public TIMImageElem element;
    }

    /**
     * Polls upload progress every 100 ms by reposting itself with the same what and obj. The loop
     * stops when bind sees SendFail or SendSucc and calls removeMessages for that id, when the
     * upload reaches 100, or when the label leaves the window (a closed chat, a row dropped from
     * the list); a later bind of the row starts it again.
     * Handler() binds to the looper of the thread that builds the adapter, so construction needs a
     * thread with a Looper, such as the main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each tick reads progress from the element, so the label follows the upload without
            // rebinding the row.
            UploadHolder holder = (UploadHolder) msg.obj;
            // 加载进度
            if (holder != null) {
                if (holder.progressView != null && holder.element.getUploadingProgress() < 100) {
                    holder.progressView.setText(holder.element.getUploadingProgress() + "%");
                }
            }
            Logger.error(TAG, "-- msg.what " + msg.what + "; getUploadingProgress() " + holder.element.getUploadingProgress());
            // The repost keeps the same what, so hasMessages and removeMessages in bind can still
            // find the running loop by message id. Example: at 42 the label reads "42%" and the
            // next tick runs 100 ms later.
            if (holder.element.getUploadingProgress() < 100 && ViewCompat.isAttachedToWindow(holder.progressView)) {
                Message message = new Message();
                message.what = msg.what;
                message.obj = msg.obj;
                handler.sendMessageDelayed(message, 100);
            }
        }
    };

    private void onContentLongClick(View anchor, String text) {

    }
}
