/*
 * Lets the user enter a six-digit SMS code for the phone number passed in the intent, then either
 * binds or changes that phone, or verifies the code and moves on to PhoneActivity. initView reads
 * the extras phoneSmsType, phoneSmsNum and phoneSmsChange and sets up the title, the masked-number
 * tip and the buttons. initData wires the input filter and buttons and may press the get-code
 * button itself. sendCode requests a code and starts a 60-second countdown; the countdown runs on
 * a Timer thread and updates the button through countdownHandler on the main thread.
 */
package com.galmeto.bang.main.ui.me;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.bang.R;
import com.galmeto.bang.framework.api.ErrorCodes;
import com.galmeto.bang.framework.api.RequestBuilder;
import com.galmeto.bang.framework.bean.BaseBean;
import com.galmeto.bang.framework.net.ApiClient;
import com.galmeto.bang.framework.net.RawResponse;
import com.galmeto.bang.framework.net.ResultCallback;
import com.galmeto.bang.framework.util.CommonUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import retrofit2.Response;

/**
 * 输入验证码
 */
public class VerifyCodeActivity extends MeBaseActivity {

    /**
     * Comes from the phoneSmsType extra, default 0. The value 1 selects the bind title and the
     * bindPhone request; any other value selects the change title and the changePhone request. The
     * values 1 and 3 also trigger an automatic get-code press.
     */
    private int smsType;
    private String phoneNumber;
    /**
     * When true, the default, the next button sends the code with submitCode and is labelled save.
     * When false, it verifies the code with verifyCodeAndNext and is labelled next.
     */
    private boolean isPhoneChange = true;
    /**
     * True only until initData finishes. The get-code press made inside initData therefore starts
     * the countdown without sending a request, while later presses send one.
     */
    private boolean firstSend = true;
    private EditText codeInput;
    private ImageButton deleteButton;
    private Button nextButton;

    private Button getCodeButton;
    /**
     * Starting value of the countdown in seconds; each successful send restarts from it.
     */
    private int countdownTotal = 60;// 获取验证码改变时间

    /**
     * Decremented and tested on the timer thread; the main thread only receives its value as a
     * string inside messages.
     */
    private int countdown;
    private Timer timer;
    private TimerTask countdownTask;

    /**
     * Created with no looper argument, so it attaches to the thread that builds the activity, the
     * main thread, and the button updates happen there. Message what 1 shows the remaining seconds
     * followed by a suffix and keeps the button disabled. Message what 2 restores the retry text,
     * enables the button and cancels the timer.
     */
    Handler countdownHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String data = (String) msg.obj;
            switch (msg.what) {
                case 1:
                    getCodeButton.setText(data + getString(R.string.again_verify_code));
                    getCodeButton.setEnabled(false);
                    break;
                case 2:
                    getCodeButton.setText(R.string.get_retry_verify_code_ret);
                    getCodeButton.setEnabled(true);
                    timer.cancel();
                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.kk_user_verifycode;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        smsType = getIntent().getIntExtra("phoneSmsType", 0);
        phoneNumber = getIntent().getStringExtra("phoneSmsNum");
        isPhoneChange = getIntent().getBooleanExtra("phoneSmsChange", true);

        ImageView leftImageButton = findViewById(R.id.left_bt);
        TextView title = findViewById(R.id.kk_title_text);

        leftImageButton.setImageResource(R.drawable.bang_go_back);
        leftImageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        if (smsType == 1) {
            title.setText(R.string.bang_bind_new_phone);
        } else {
            title.setText(R.string.bang_change_phone);
        }

        // For each run of 11 digits, the first three and last four are kept and the middle four
        // become asterisks, so 13812345678 becomes 138****5678. Text without such a run is left as
        // it is.
        String phone = phoneNumber.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
        TextView phoneTip = findViewById(R.id.bang_verify_tip);
        phoneTip.setText(highlightPhone(getString(R.string.bang_verify_tip, phone), phone));

        codeInput = findViewById(R.id.edt_input);
        deleteButton = findViewById(R.id.btn_delete);
        nextButton = findViewById(R.id.nextButton);
        getCodeButton = findViewById(R.id.get_code_button);
        getCodeButton.setText(R.string.get_verify_code_ret);

        if (isPhoneChange) {
            nextButton.setText(R.string.kk_game_introduce_save);
        } else {
            nextButton.setText(R.string.bang_next);
        }
    }

    private SpannableStringBuilder highlightPhone(String str, String phone) {
        // Colours the masked number inside the formatted tip. The span starts where the masked
        // number first appears and always covers 11 characters, the length of a masked 11-digit
        // number, so the tip has to contain it.
        int start = str.indexOf(phone);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(str);
        // 高亮11位的手机号
        stringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.kk_ff7c7c)), start, start + 11, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return stringBuilder;
    }

    @Override
    public void initData() {
        // The watcher caps the code at six characters and allows only digits. An extra or
        // non-digit character is removed by deleting the character before the cursor. The next
        // button is enabled only while the text seen in onTextChanged is exactly six characters
        // long.
        codeInput.addTextChangedListener(new TextWatcher() {
            private CharSequence lastText;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lastText = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Selection is read after the edit, so selectionStart sits just past the character
                // just typed, and selectionStart - 1 is that character.
                this.selectionStart = codeInput.getSelectionStart();
                this.selectionEnd = codeInput.getSelectionEnd();
                if (lastText.length() > 6) {
                    // 删除多余输入的字
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    // Writing the trimmed text back with setText runs this watcher again on the
                    // shorter text, and that second pass updates the next and delete buttons for
                    // the new length.
                    codeInput.setText(s);
                    codeInput.setSelection(tempSelection);
                } else if (lastText.length() == 6) {
                    nextButton.setEnabled(true);
                    if (!isDigits(s.toString()) && s.length() > 0) {
                        s.delete(selectionStart - 1, selectionEnd);
                        int tempSelection = selectionStart;
                        codeInput.setText(s);
                        codeInput.setSelection(tempSelection);
                    }
                } else {
                    nextButton.setEnabled(false);
                    if (!isDigits(s.toString()) && s.length() > 0) {
                        s.delete(selectionStart - 1, selectionEnd);
                        int tempSelection = selectionStart;
                        codeInput.setText(s);
                        codeInput.setSelection(tempSelection);
                    }
                }
                // The clear button is shown only while there is text to clear.
                if (s.length() > 0) {
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    deleteButton.setVisibility(View.GONE);
                }
            }

            /**
             * 是否只含数字
             */
            public boolean isDigits(String str) {
                // The pattern also matches an empty string, which is why the callers check for
                // non-empty text before deleting.
                Pattern pattern = Pattern.compile("[0-9]*");
                return pattern.matcher(str).matches();
            }
        });

        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断来源
                if (isPhoneChange) {
                    submitCode();
                } else {
                    verifyCodeAndNext();
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeInput.setText("");
            }
        });

        // 如果是绑定或者修改过来的 直接获取验证码
        if (smsType == 1 || smsType == 3)
            getCodeButton.performClick();

        // Cleared after the automatic press above, so only that press takes the countdown-only
        // path in sendCode.
        firstSend = false;

    }

    /**
     * 绑定 || 更换手机 提交验证码
     */
    private void submitCode() {
        logger.info("code submitted");
        String code = codeInput.getText().toString();

        // smsType 1 binds this phone, and every other value changes to it. Both paths treat
        // tagCode 0 as success, show the same success toast and open BindActivity; any other code
        // shows the ErrorCodes message.
        if (smsType == 1) {
            ApiClient.enqueue(RequestBuilder.bindPhone(phoneNumber, code), new ResultCallback<BaseBean>(BaseBean.class) {
                @Override
                protected void handleError(Throwable error, int tag) {

                }

                @Override
                protected void onSuccessData(Response<RawResponse> raw, BaseBean data) {
                    int tagCode = Integer.parseInt(data.getTagCode());
                    if (tagCode == 0) {
                        CommonUtil.showToastRes(VerifyCodeActivity.this, R.string.bang_bind_success);
                        forwardTo(BindActivity.class);
                    } else {
                        CommonUtil.showToast(VerifyCodeActivity.this, ErrorCodes.getErrorMessage(tagCode));
                    }
                }
            });
        } else {
            ApiClient.enqueue(RequestBuilder.changePhone(phoneNumber, code), new ResultCallback<BaseBean>(BaseBean.class) {
                @Override
                protected void handleError(Throwable error, int tag) {

                }

                @Override
                protected void onSuccessData(Response<RawResponse> raw, BaseBean data) {
                    int tagCode = Integer.parseInt(data.getTagCode());
                    if (tagCode == 0) {
                        CommonUtil.showToastRes(VerifyCodeActivity.this, R.string.bang_bind_success);
                        forwardTo(BindActivity.class);
                    } else {
                        CommonUtil.showToast(VerifyCodeActivity.this, ErrorCodes.getErrorMessage(tagCode));
                    }
                }
            });
        }

    }

    private void sendCode() {
        if (firstSend) {
            startCountdown(countdownTotal);
        } else {

            // The send request carries type 1 when this screen came with type 3, and smsType
            // itself otherwise, so 1 and 3 send the same value.
            int type = smsType == 3 ? 1 : smsType;

            ApiClient.enqueue(RequestBuilder.sendSmsCode(phoneNumber, type), new ResultCallback<BaseBean>(BaseBean.class) {
                @Override
                protected void handleError(Throwable error, int tag) {

                }

                @Override
                protected void onSuccessData(Response<RawResponse> raw, BaseBean data) {
                    // The countdown starts only after the server returns tagCode 0. On any other
                    // code the button stays enabled and a toast shows the ErrorCodes message.
                    int errorCode = Integer.valueOf(data.getTagCode());
                    if (errorCode == 0) {
                        startCountdown(countdownTotal);
                    } else {
                        CommonUtil.showToast(VerifyCodeActivity.this, ErrorCodes.getErrorMessage(errorCode));
                    }
                }
            });
        }
    }

    /**
     * 校验验证码后进入手机号页面
     */
    private void verifyCodeAndNext() {
        // The code is trimmed before verifying. On success PhoneActivity opens with phoneSmsType
        // 3, a value this screen sends as 1 when it requests codes.
        String code = codeInput.getText().toString().trim();
        ApiClient.enqueue(RequestBuilder.verifySmsCode(phoneNumber, code, smsType), new ResultCallback<BaseBean>(BaseBean.class) {
            @Override
            protected void handleError(Throwable error, int tag) {

            }

            @Override
            protected void onSuccessData(Response<RawResponse> raw, BaseBean data) {
                int tagCode = Integer.parseInt(data.getTagCode());
                if (tagCode == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("phoneSmsType", 3);
                    navigateToWithExtras(PhoneActivity.class, bundle);
                } else {
                    CommonUtil.showToast(VerifyCodeActivity.this, ErrorCodes.getErrorMessage(tagCode));
                }
            }
        });
    }

    /**
     * 按秒倒数
     */
    private void startCountdown(int count) {
        // Each run decrements first and the first run is immediate. Starting from 60, the button
        // therefore shows 59 at once and counts down to 1. About 59 seconds after the start the
        // count reaches 0, and message 2 enables the button again.
        countdown = count;
        // Daemon timer thread; its task runs off the main thread, so it touches no views and sends
        // messages to countdownHandler instead.
        timer = new Timer(true);
        countdownTask = new TimerTask() {
            public void run() {
                countdown--;
                if (countdown == 0) {
                    Message m = new Message();
                    m.what = 2;
                    countdownHandler.sendMessage(m);
                } else {
                    Message m = new Message();
                    m.what = 1;
                    m.obj = countdown + "";
                    countdownHandler.sendMessage(m);
                }
            }
        };
        // Runs every 1000 ms with no initial delay; only countdownHandler cancels the timer, on
        // message 2.
        timer.schedule(countdownTask, 0, 1000);
    }
}
