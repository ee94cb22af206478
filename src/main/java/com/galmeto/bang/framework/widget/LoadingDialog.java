/*
 * Shows a progress dialog whose content comes from the bang_progressdialog layout instead of
 * ProgressDialog's own views. The message is only stored by setMessage and is applied once when
 * onCreate builds the view, and each start passes this dialog to the static setShowing of the
 * pull2refresh util class with the same name.
 */
package com.galmeto.bang.framework.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galmeto.bang.framework.R;

/**
 * 显示正在加载内容的 Dialog.
 */
public class LoadingDialog extends ProgressDialog {
    private CharSequence message;
    private Context context;

    public LoadingDialog(Context context) {
        super(context, R.style.BangProgressDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the util class is given this dialog each time the dialog is
        // shown.
        com.galmeto.bang.framework.ui.view.pull2refresh.util.LoadingDialog.setShowing(this);
    }

    private void initView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.bang_progressdialog, null);
        TextView messageView = (TextView) contentView.findViewById(R.id.progress_loading_txt);
        // The message view is made visible only for a non-empty message; otherwise it keeps the
        // visibility set in the layout.
        if (!TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
        setContentView(contentView);
    }

    @Override
    public void setMessage(CharSequence message) {
        this.message = message;
    }
}
