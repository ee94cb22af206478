/*
 * Shows the captured card image and two inputs whose last values are restored from this activity's
 * preferences. The next button stays disabled until both trimmed inputs are non-empty, and each
 * InputLimitWatcher re-evaluates that after every edit. On submit, the inputs are saved, the two
 * photo keys in AuthStateManager and the network are checked, and the request is enqueued behind a
 * loading dialog. On success, or for one specific tag code, the flow returns to AuthGuideActivity
 * and this screen finishes. Only a success also refreshes the auth state and recycles and clears
 * both shared bitmaps.
 */
package com.galmeto.bang.push.authentication;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.f.a.c_2;
import com.galmeto.bang.R;
import com.galmeto.bang.framework.api.ErrorCodes;
import com.galmeto.bang.framework.api.RequestBuilder;
import com.galmeto.bang.framework.bean.BaseBean;
import com.galmeto.bang.framework.net.ApiClient;
import com.galmeto.bang.framework.net.RawResponse;
import com.galmeto.bang.framework.net.ResultCallback;
import com.galmeto.bang.framework.ui.activity.BaseActivity;
import com.galmeto.bang.framework.util.CommonUtil;
import com.galmeto.bang.framework.widget.BangTitleBar;
import com.galmeto.bang.framework.widget.LoadingDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Response;

/**
 * Final step: the name and ID number are submitted together with the keys of the two photos
 * uploaded by earlier steps.
 */
public class AuthInfoSureActivity extends BaseActivity {

    private EditText nameInput;
    private EditText idInput;
    private TextView nextButton;
    private ImageView identityView;
    private BangTitleBar titleBar;

    /**
     * name and identityNo hold the trimmed values from the last submit, and these are the values
     * sent in the request.
     */
    private String name;
    private String identityNo;
    private final int stepIndex = 1;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bang_auth_identity_sure_activity);

        nameInput = (EditText) findViewById(R.id.input_name);
        idInput = (EditText) findViewById(R.id.input_no);
        nextButton = (TextView) findViewById(R.id.go_next);
        identityView = (ImageView) findViewById(R.id.identity_view);
        titleBar = (BangTitleBar) findViewById(com.galmeto.bang.push.R.id.top_view);
        titleBar.setTitle(getString(R.string.main_apply_new_identity_sure_note));

        // The keys "name" and "identy" must match those written in submitInfo. On first launch
        // loadPref returns null for both.
        name = loadPref("name");
        nameInput.setText(name);

        identityNo = loadPref("identy");
        idInput.setText(identityNo);

        // An empty pattern leaves filtering off, so each watcher only caps its field at 100
        // characters.
        idInput.addTextChangedListener(new InputLimitWatcher(idInput, "", 100));
        nameInput.addTextChangedListener(new InputLimitWatcher(nameInput, "", 100));
        nextButton.setOnClickListener(nextClickListener);

        titleBar.setLeftButton(com.galmeto.bang.push.R.drawable.bang_title_back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });

        // The back image is the card photo stored by AuthIdentityScanActivity. A recycled or
        // absent image is skipped and identityView is left unchanged.
        Bitmap iv = AuthStateManager.getInstance().getBackImage();
        if (iv != null && !iv.isRecycled()) {
            identityView.setImageBitmap(iv);
        }
        // The restored text was set before the watchers were added, so no watcher has run yet.
        // This call sets the button's first state.
        updateNextButton();
    }


    private void savePref(String key, String value) {
        SharedPreferences preference = getPreferences(MODE_PRIVATE);
        // commit writes synchronously on the calling thread, so the values are stored before the
        // checks that follow.
        preference.edit().putString(key, value).commit();
    }

    private String loadPref(String key) {
        SharedPreferences preference = getPreferences(MODE_PRIVATE);
        // getPreferences returns a file private to this activity, and the method returns null for
        // a key that was never saved.
        return preference.getString(key, null);
    }

    private View.OnClickListener nextClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.go_next) {
                c_2.a(AuthInfoSureActivity.this, "stream_identify_checkname");
                submitInfo();
            }
        }
    };

    /**
     * The inputs are saved before any check, so they survive a failed check or request and are
     * restored the next time this screen opens.
     */
    private void submitInfo() {
        String sNo = idInput.getText().toString().trim();
        String sName = nameInput.getText().toString().trim();

        identityNo = sNo;
        name = sName;
        savePref("name", sName);
        savePref("identy", sNo);


        // Checks run in order: hand photo, then card photo, then network. The first failure shows
        // its message and stops.
        String handPhotoKey = AuthStateManager.getInstance().getHandPhotoKey();
        if (TextUtils.isEmpty(handPhotoKey)) {
            messageHandler.sendMessage(messageHandler.obtainMessage(1,
                    getString(R.string.main_apply_new_card_check_photo)));
            return;
        }

        String cardPhotoKey = AuthStateManager.getInstance().getCardPhotoKey();
        if (TextUtils.isEmpty(cardPhotoKey)) {
            messageHandler.sendMessage(messageHandler.obtainMessage(1,
                    getString(R.string.main_apply_new_card_check_identity)));
            return;
        }

        // A network type of 0 is treated as no connection, and the request is not sent.
        if (CommonUtil.getNetworkType(this) == 0) {
            CommonUtil.showToastRes(this, com.galmeto.bang.push.R.string.bang_error_no_network);
            return;
        }

        showLoading();
        ApiClient.enqueue(RequestBuilder.submitIdentity(identityNo, name, cardPhotoKey, handPhotoKey), new ResultCallback<BaseBean>(BaseBean.class) {
            @Override
            protected void handleError(Throwable t, int statusCode) {
                logger.info("onHttpFailure");
                hideLoading();
                CommonUtil.showToastRes(AuthInfoSureActivity.this, R.string.bang_send_request_failed);
            }

            @Override
            protected void onSuccessData(Response<RawResponse> response, BaseBean data) {
                hideLoading();
                logger.info("onHttpSuccess");
                // Both the HTTP status and the body's code must indicate success.
                if (response.isSuccessful() && ErrorCodes.isSuccess(data)) {
                    AuthStateManager.getInstance().refreshAfterAuth();

                    // The shared bitmaps are recycled and set to null so no later screen can draw
                    // a recycled bitmap taken from AuthStateManager.
                    Bitmap frontBitmap = AuthStateManager.getInstance().getFrontImage();
                    Bitmap backBitmap = AuthStateManager.getInstance().getBackImage();
                    if (frontBitmap != null) {
                        if (!frontBitmap.isRecycled()) frontBitmap.recycle();
                        AuthStateManager.getInstance().setFrontImage(null);
                    }

                    if (backBitmap != null) {
                        if (!backBitmap.isRecycled()) backBitmap.recycle();
                        AuthStateManager.getInstance().setBackImage(null);
                    }

                    Intent intent = new Intent(AuthInfoSureActivity.this, AuthGuideActivity.class);
                    startActivity(intent);
                    finish();

                } else {
                    CommonUtil.showToast(AuthInfoSureActivity.this, ErrorCodes.getErrorMessage(Integer.parseInt(data.getTagCode())));

                    // For this tag code the error toast is still shown. The state is then set to
                    // AUTHENTICATE_PASS and the flow leaves as on success, but without recycling
                    // the bitmaps.
                    if (String.valueOf(30050003).equals(data.getTagCode())) {
                        AuthStateManager.getInstance().updateState(AuthStateManager.AUTHENTICATE_PASS);
                        Intent intent = new Intent(AuthInfoSureActivity.this, AuthGuideActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });
    }

    /**
     * The dialog is created once and reused. Back can cancel it but an outside touch cannot, and
     * the isShowing check avoids showing it twice.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(true);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Example: an id of "  123 " with an empty name stays disabled, because both trimmed values
     * must be non-empty.
     */
    private void updateNextButton() {
        boolean enable = false;

        String sNo = idInput.getText().toString().trim();
        String sName = nameInput.getText().toString().trim();

        if (!TextUtils.isEmpty(sNo) && sNo.length() > 0) {
            enable = true;
        }

        if (TextUtils.isEmpty(sName)) {
            enable = false;
        }

        if (enable) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }

    }

    /**
     * Watches one EditText. onTextChanged strips pattern matches and moves the caret to the end,
     * and afterTextChanged trims any text beyond maxLength and then refreshes the next button.
     */
    class InputLimitWatcher implements TextWatcher {
        private Pattern pattern;
        private int maxLength = 0;
        private int wrapLength = 0;
        int cutPosition = 0;
        private EditText target;


        public InputLimitWatcher(EditText edt, String patternStr, int max) {
            // With an empty or null pattern, pattern stays null and filter returns its input
            // unchanged.
            if (!TextUtils.isEmpty(patternStr)) {
                pattern = Pattern.compile(patternStr);
            }
            maxLength = max;
            target = edt;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            wrapLength = before + count;

            if (target != null) {
                String origin = target.getText().toString();
                String filtered = filter(origin);

                // setText re-enters this watcher, so it is only called when filtering changed the
                // text. The nested call then finds nothing to strip.
                if (!origin.equals(filtered)) {
                    target.setText(filtered);
                }
                target.setSelection(target.length());
                // From here on, wrapLength is the full text length, which is what afterTextChanged
                // compares with maxLength.
                wrapLength = target.length();
            }


        }

        @Override
        public void afterTextChanged(Editable s) {
            // The caret was moved to the end in onTextChanged, so cutPosition is the text length.
            // Example: a paste that takes the text to 105 characters deletes 100 to 105, leaving
            // 100. The delete re-enters the watcher, which then sees 100 and stops.
            if (maxLength > 0 && wrapLength > maxLength) {
                cutPosition = target.getSelectionEnd();
                s.delete(maxLength, cutPosition);
            }

            updateNextButton();
        }

        public String filter(String string) {
            String output = string;
            if (pattern != null) {
                Matcher m = pattern.matcher(string);
                output = m.replaceAll("");
            }
            return output;
        }
    }

    /**
     * Only message 1 is handled, and its obj must be the String to show in the toast.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    CommonUtil.showToast(getApplicationContext(), (String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };
}
