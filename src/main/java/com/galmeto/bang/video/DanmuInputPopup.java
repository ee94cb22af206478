/*
 * Supplies the content of a bottom pop-up in which the user types a comment to send. createView()
 * inflates the layout and routes both the send button and the keyboard's send action through
 * sendText(), clearing the field afterwards. A TextWatcher keeps pendingText equal to the field's
 * text and enables the send button only when there is text. Because pendingText lives on the
 * object, a draft left in the field is put back the next time createView() runs on the same
 * instance. The remaining overrides give the host full width, wrapped height, zero offsets, an
 * animation style and a transparent background.
 */
package com.galmeto.bang.video;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeto.bang.R;
import com.galmeto.bang.framework.ui.view.popup.PopupContent;
import com.galmeto.bang.framework.util.CommonUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DanmuInputPopup implements PopupContent {
    private Logger logger = LoggerFactory.getLogger(DanmuInputPopup.class);

    private Context context;
    private View popupView;
    /**
     * Draft text that outlives a single view; it becomes "" whenever the field is cleared,
     * including after each send.
     */
    private String pendingText;
    private TextView sendButton;
    private EditText inputField;

    private OnTextSendListener listener;

    public void setListener(OnTextSendListener listener) {
        this.listener = listener;
    }

    /**
     * The context is used for inflating the layout, getting the input-method service, showing the
     * toast and loading resources.
     */
    DanmuInputPopup(Context c) {
        this.context = c;
    }

    @Override
    public View createView() {
        popupView = LayoutInflater.from(context).inflate(R.layout.kk_video_chat_pop, null);
        sendButton = (TextView) popupView.findViewById(R.id.btn_send_top);
        inputField = (EditText) popupView.findViewById(R.id.edit_content);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is cleared even when sendText() rejected the text or no listener was
                // set.
                sendText(inputField.getText().toString());
                inputField.setText("");
            }
        });

        // Returning true marks every touch as consumed, so the EditText's own onTouchEvent is not
        // called for touches on the field.
        inputField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                }
                return true;
            }
        });

        // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from opening its full-screen extract editor in
        // landscape, and IME_ACTION_SEND makes the action key report IME_ACTION_SEND, which the
        // listener below handles.
        inputField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI
                | EditorInfo.IME_ACTION_SEND);
        inputField.setInputType(InputType.TYPE_CLASS_TEXT);
        inputField.setOnEditorActionListener(new EditText.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEND:
                        sendText(inputField.getText().toString());
                        inputField.setText("");
                        break;
                    case EditorInfo.IME_ACTION_UNSPECIFIED:
                        break;
                }
                // Returning false reports the action as not consumed, so the framework still
                // applies its default handling after the send.
                return false;
            }
        });
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field rather than the Editable argument; both hold the same text here.
                if (!TextUtils.isEmpty(inputField.getText())) {
                    pendingText = inputField.getText().toString();
                    sendButton.setEnabled(true);
                } else {
                    pendingText = "";
                    sendButton.setEnabled(false);
                }
            }
        });

        // The watcher is already attached, so setText() here also runs afterTextChanged(), which
        // writes the same value back to pendingText. The cursor is placed after the restored
        // draft.
        if (!TextUtils.isEmpty(pendingText)) {
            inputField.setText(pendingText);
            inputField.setSelection(pendingText.length());
            sendButton.setEnabled(true);
        } else {
            sendButton.setEnabled(false);
        }
        // toggleSoftInput() flips the keyboard's visibility, showing it if it is hidden, and runs
        // on every createView() call.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return popupView;
    }

    /**
     * Empty or null text never reaches the listener and shows a hint toast instead. Non-empty text
     * with no listener set is dropped without feedback.
     */
    private void sendText(String msg) {
        if (!TextUtils.isEmpty(msg) && listener != null) {
            listener.onTextSend(msg);
        }
        if (TextUtils.isEmpty(msg)) {
            CommonUtil.showToastRes(context, R.string.kk_danma_tip);
        }
    }

    @Override
    public void onRelease() {

    }

    @Override
    public int getYOffset() {
        return 0;
    }

    @Override
    public int getTouchOffset() {
        return 0;
    }

    @Override
    public int getWidth() {
        // Returns layout constants rather than pixel sizes: full width and content height.
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public Drawable getBackground() {
        // A color resource loaded through getDrawable() comes back as a ColorDrawable.
        return context.getResources().getDrawable(R.color.transparent);
    }

    public static interface OnTextSendListener {
        void onTextSend(String msg);
    }
}
