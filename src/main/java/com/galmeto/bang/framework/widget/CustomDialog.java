/*
 * Provides a Dialog subclass whose window can be sized in dp, together with DialogBuilder, which
 * collects a title, a message, up to two buttons, an optional checkbox and title alignment.
 * create() inflates bang_custom_dialog into a fresh CustomDialog, hides every part that has no
 * content, and wires the buttons so that they call their listener and then dismiss the dialog.
 * Message layout is adjusted in a posted Runnable, because the TextView's line count is known only
 * after layout. Touching outside never cancels any CustomDialog, because the override below
 * ignores its argument.
 */
package com.galmeto.bang.framework.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.bang.framework.R;
import com.galmeto.bang.framework.util.CommonUtil;

public class CustomDialog extends Dialog {
    private static int baseWidth = 160;
    private static int baseHeight = 120;

    /**
     * Returns the display's pixels per dp, used to turn dp sizes into window pixels.
     */
    private float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public CustomDialog(Context context) {
        super(context, R.style.Theme_KKDialog);
    }

    /**
     * Sets the content before changing the window attributes; a dlgWidth of 160 at density 2.0
     * gives lp.width = 320 px, and the window is then centered.
     */
    public CustomDialog(Context context, int dlgWidth, int dlgHeight, int contentViewId, int styleId) {
        super(context, styleId);

        setContentView(contentViewId);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();// 获得窗口参数
        float density = getDensity(context);

        lp.width = (int) (dlgWidth * density);
        lp.height = (int) (density * dlgHeight);

        lp.gravity = Gravity.CENTER;// 设置对话框的位置
        dialogWindow.setAttributes(lp);// 将属性设置给窗口
    }

    /**
     * Always passes false, so whatever the caller asks for, a touch outside a CustomDialog never
     * cancels it.
     */
    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(false);
    }

    /**
     * Stores settings until create(); each create() builds a new CustomDialog from the current
     * field values.
     */
    public static class DialogBuilder {
        private CharSequence title;
        private CharSequence message;
        /**
         * When non-empty, this takes precedence over the plain message in create().
         */
        private SpannableStringBuilder styledMessage;
        private String positiveText;
        private String negativeText;
        private OnClickListener positiveListener;
        private String checkBoxText;
        private OnClickListener negativeListener;
        private OnDismissListener dismissListener;
        private OnCancelListener cancelListener;
        private Context context;
        private boolean cancelable = true;
        private CustomDialog dialog;
        /**
         * Sets the checkbox's initial state and is then updated by the checkbox listener, so after
         * the user toggles it this field holds the latest state.
         */
        private boolean checked = false;
        private boolean checkBoxVisible = false;
        /**
         * Color resource ids, resolved in create() and applied to the buttons even when those
         * buttons are hidden.
         */
        private int positiveColor = R.color.text_pink;
        private int negativeColor = R.color.text_gray;

        /**
         * Title alignment: 0 keeps the layout's own gravity, 1 aligns left with 11 dp of start
         * padding, 2 aligns right; any other value only triggers an invalidate.
         */
        private int gravity = 0;

        public DialogBuilder(Context context) {
            this.context = context;
        }

        public DialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public void setPositiveColor(int positiveColor) {
            this.positiveColor = positiveColor;
        }

        public void setNegativeColor(int negativeColor) {
            this.negativeColor = negativeColor;
        }

        public DialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public DialogBuilder setMessageRes(int messageId) {
            if (context != null) {
                this.message = context.getString(messageId);
            }
            return this;
        }

        /**
         * A textId of 0 or less leaves the current positive text unchanged, but the listener is
         * still replaced.
         */
        public DialogBuilder setPositiveButton(int textId, OnClickListener listener) {
            if (context != null && textId > 0) {
                positiveText = context.getString(textId);
            }
            this.positiveListener = listener;
            return this;
        }

        public DialogBuilder setNegativeButton(String text, OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public DialogBuilder setNegativeButtonRes(int textId, OnClickListener listener) {
            if (context != null && textId > 0) {
                negativeText = context.getString(textId);
            }
            this.negativeListener = listener;
            return this;
        }

        /**
         * The Boolean is unboxed on assignment, so passing null throws a NullPointerException.
         */
        public DialogBuilder setCancelable(Boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public CustomDialog create() {
            // The field is overwritten on each create(), and the click, cancel and dismiss
            // handlers read this field, so they act on the most recently created dialog.
            dialog = new CustomDialog(context);
            View layout = LayoutInflater.from(context).inflate(R.layout.bang_custom_dialog, null);
            layout.setFocusable(true);
            TextView titleView = (TextView) layout.findViewById(R.id.title);
            TextView textView = (TextView) layout.findViewById(R.id.text);
            Button positiveBtn = (Button) layout.findViewById(R.id.positive_button);
            Button negativeBtn = (Button) layout.findViewById(R.id.negative_button);

            CheckBox checkBox = (CheckBox) layout.findViewById(R.id.checkbox);

            LinearLayout btnLayout = (LinearLayout) layout.findViewById(R.id.line_button_layout);

            if (checkBoxVisible) {
                checkBox.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(checkBoxText)) {
                    checkBox.setText(checkBoxText);
                }
            } else {
                checkBox.setVisibility(View.GONE);
            }
            // The initial state is applied before the listener is attached, so setting it here
            // does not pass back through onCheckedChanged.
            checkBox.setChecked(checked);

            checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checked = isChecked;
                }
            });


            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
            }

            if (gravity != 0) {
                if (gravity == 1) {
                    titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    titleView.setPadding(CommonUtil.dp2px(context, 11.0f), 0, 0, 0);
                } else if (gravity == 2) {
                    titleView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    titleView.setPadding(0, 0, 0, CommonUtil.dp2px(context, 11.0f));
                }
                titleView.invalidate();
            }

            if (!TextUtils.isEmpty(message) || !TextUtils.isEmpty(styledMessage)) {
                if (!TextUtils.isEmpty(styledMessage)) {
                    textView.setText(styledMessage);
                } else {
                    textView.setText(message);
                }

                // Posting defers this work until after layout; before layout getLineCount()
                // returns 0, and the one-line checks below would never match.
                textView.post(new Runnable() {
                    public void run() {

                        // Without a title the text gets 15 dp side margins, 25 dp on top and 13 dp
                        // below; if the checkbox is hidden as well, the bottom margin becomes 25
                        // dp and a single line is centered through layout gravity.
                        if (TextUtils.isEmpty(title)) {
                            int normalTop = CommonUtil.dp2px(context, 25.0f);
                            int normalBottom = CommonUtil.dp2px(context, 13.0f);
                            int normalLeft = CommonUtil.dp2px(context, 15.0f);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);//线性布局
                            lp.setMargins(normalLeft, normalTop, normalLeft, normalBottom);
                            // The params are applied once here and again after being changed, so
                            // the second setLayoutParams call is what makes the symmetric margins
                            // and centering take effect.
                            textView.setLayoutParams(lp);
                            if (checkBox.getVisibility() == View.GONE) {
                                lp.setMargins(normalLeft, normalTop, normalLeft, normalTop);
                                if (textView.getLineCount() == 1) {
                                    //如果文字只有一行就居中显示
                                    lp.gravity = Gravity.CENTER_HORIZONTAL;
                                }
                                textView.setLayoutParams(lp);
                            }
                        } else if (textView.getLineCount() == 1 && checkBox.getVisibility() == View.GONE) {

                            //如果文字只有一行就居中显示
                            textView.setGravity(Gravity.CENTER_HORIZONTAL);
                        }
                    }
                });
            }

            // The button bar is shown while either button has text.
            if (TextUtils.isEmpty(positiveText)) {
                positiveBtn.setVisibility(View.GONE);
                btnLayout.setVisibility(View.GONE);
            } else {
                positiveBtn.setVisibility(View.VISIBLE);
                positiveBtn.setText(positiveText);
                btnLayout.setVisibility(View.VISIBLE);
            }
            positiveBtn.setTextColor(context.getResources().getColor(positiveColor));
            if (TextUtils.isEmpty(negativeText)) {
                negativeBtn.setVisibility(View.GONE);
                // Recomputed from the positive text, so an empty negative button does not hide a
                // bar that a non-empty positive button needs.
                btnLayout.setVisibility(TextUtils.isEmpty(positiveText) ? View.GONE : View.VISIBLE);
            } else {
                negativeBtn.setVisibility(View.VISIBLE);
                negativeBtn.setText(negativeText);
                btnLayout.setVisibility(View.VISIBLE);
            }
            negativeBtn.setTextColor(context.getResources().getColor(negativeColor));

            positiveBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (positiveListener != null) {
                        // The caller's listener runs first, then the dialog always dismisses, so a
                        // listener cannot keep the dialog open.
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                    dialog.dismiss();
                }
            });
            negativeBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (negativeListener != null) {
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                    dialog.dismiss();
                }
            });
            // Cancel (for example the back key when cancelable) notifies cancelListener and then
            // dismisses; the dismiss listener below fires for every dismissal, including button
            // presses.
            dialog.setOnCancelListener(new OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    if (cancelListener != null) {
                        cancelListener.onCancel(DialogBuilder.this.dialog);
                    }
                    DialogBuilder.this.dialog.dismiss();
                }
            });
            dialog.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (dismissListener != null) {
                        dismissListener.onDismiss(DialogBuilder.this.dialog);
                    }
                }
            });

            // With cancelable false, the back key no longer cancels; outside touches are already
            // blocked by the override above.
            dialog.setCancelable(cancelable);
            dialog.setContentView(layout);
            return dialog;
        }
    }

}
