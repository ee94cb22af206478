/*
 * Collects a phone number, sends an SMS code to it, and opens VerifyCodeActivity when the server
 * accepts. The "phoneSmsType" extra picks the title (1 for binding a new phone, anything else for
 * changing one) and the type sent to the server. A TextWatcher on the input cuts any over-length
 * or non-digit character, enables Next at exactly 11 characters and disables it below that, and
 * shows the clear button whenever there is text. initData wires listeners onto views that initView
 * looks up, so initView must run first.
 */
package com.galmeto.bang.main.ui.me;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

import java.util.regex.Pattern;

import retrofit2.Response;

public class PhoneActivity extends MeBaseActivity {

    /**
     * Read from the launching intent in initView, falling back to 1 when the extra is missing.
     */
    private int smsType = 1;

    private EditText phoneInput; //输入的手机号码

    private Button nextButton;

    private ImageButton deleteButton;

    @Override
    public int getLayoutId() {
        return R.layout.bang_phone_activity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        smsType = getIntent().getIntExtra("phoneSmsType", 1);
        phoneInput = (EditText) findViewById(R.id.edt_input);
        nextButton = (Button) findViewById(R.id.nextButton);
        deleteButton = (ImageButton) findViewById(R.id.btn_delete);
        TextView title = (TextView) findViewById(R.id.kk_title_text);
        if (smsType == 1) {
            title.setText(R.string.bang_bind_new_phone);
        }else {
            title.setText(R.string.bang_change_phone);
        }
        final ImageView backBtn = (ImageView) findViewById(R.id.left_bt);
        backBtn.setImageResource(R.drawable.bang_go_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneInput.setText("");
            }
        });

        phoneInput.addTextChangedListener(new TextWatcher() {
            // Set by onTextChanged, which runs before afterTextChanged for the same edit, so it
            // holds the text whose length is checked below.
            private CharSequence lastText;
            private int selStart,selEnd;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lastText = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A rejected edit is undone by cutting from just before the cursor to the
                // selection end. After a 12th digit typed at the end, selStart and selEnd are both
                // 12, so the range 11 to 12 removes that digit.
                selStart=phoneInput.getSelectionStart();
                selEnd = phoneInput.getSelectionEnd();
                if (lastText.length() > 11) {
                    s.delete(selStart - 1, selEnd);
                    int tempSelection = selStart;
                    // Writing the text back runs this watcher again on the shortened text.
                    phoneInput.setText(s);
                    phoneInput.setSelection(tempSelection);
                    //判断如果手机长度超过11个，就不往输入框输入内容,并且截去末尾字符
                }else if (lastText.length() == 11) {
                    //只能输入数字
                    nextButton.setEnabled(true);
                    // Within the length limit a non-digit is cut the same way: typing "a" after
                    // "138" gives "138a", which fails the match and becomes "138" again.
                    boolean noNumber = !isAllDigits(s.toString());
                    if(noNumber && s.length() > 0) {
                        s.delete(selStart - 1, selEnd);
                        int tempSelection = selStart;
                        phoneInput.setText(s);
                        phoneInput.setSelection(tempSelection);
                    }
                } else {
                    //不能点击按钮
                    nextButton.setEnabled(false);
                    boolean noNumber = !isAllDigits(s.toString());
                    if(noNumber && s.length() > 0) {
                        s.delete(selStart - 1, selEnd);
                        int tempSelection = selStart;
                        phoneInput.setText(s);
                        phoneInput.setSelection(tempSelection);
                    }
                }
                if(s.length() > 0) {
                    //取消按钮设置为可见
                    deleteButton.setVisibility(View.VISIBLE);
                }else {
                    //取消按钮设置为不可见
                    deleteButton.setVisibility(View.GONE);
                }
            }

            // The pattern also matches the empty string, so a cleared field counts as all digits.
            public boolean isAllDigits(String str) {
                return Pattern.compile("[0-9]*").matcher(str).matches();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitPhone();
            }
        });
    }

    /**
     * Only a tag code of 0 moves on to the code screen. Any other code is shown as the message
     * ErrorCodes maps it to, and handleError leaves the screen unchanged.
     */
    private void submitPhone() {
        //发送验证码。 返回结果成功跳转至VerifyCodeActivity
        int sendType = (smsType == 3) ? 1 : smsType;
        ApiClient.enqueue(RequestBuilder.sendSmsCode(phoneInput.getText().toString().trim(), sendType),
                new ResultCallback<BaseBean>(BaseBean.class) {
                    @Override
                    protected void handleError(Throwable throwable, int errorCode) {

                    }

                    @Override
                    protected void onSuccessData(Response<RawResponse> response, BaseBean result) {
                        int tag = Integer.valueOf(result.getTagCode());
                        if (tag == 0) {
                            //跳转至verifycodeactivity
                            String smsNum = phoneInput.getText().toString().trim();
                            Bundle bundle = new Bundle();
                            // VerifyCodeActivity receives the trimmed number, the original smsType
                            // and phoneSmsChange set to true.
                            bundle.putString("phoneSmsNum", smsNum);
                            bundle.putInt("phoneSmsType", smsType);
                            bundle.putBoolean("phoneSmsChange", true);
                            navigateToWithExtras(VerifyCodeActivity.class, bundle);
                        }else {
                            CommonUtil.showToast(PhoneActivity.this, ErrorCodes.getErrorMessage(tag));
                        }
                    }
                });

    }
}
