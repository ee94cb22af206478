/*
 * Shows which QQ, Weibo and phone accounts are bound to the user and lets each row bind or unbind.
 * onResume calls loadBindState, which fetches the bound accounts; on tag code 0, applyBindState
 * resets every label and flag and then fills them from the reply. The QQ and Weibo rows either
 * start a ShareSDK authorization through PlatformAuth and send the platform user id and name to
 * the server, or open showUnbindDialog when already bound. The phone row opens PhoneActivity or
 * VerifyCodeActivity. Each successful bind or unbind calls loadBindState again, and the bound
 * flags the click handlers read are written only by applyBindState.
 */
package com.galmeto.bang.main.ui.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.galmeto.bang.R;
import com.galmeto.bang.framework.api.ErrorCodes;
import com.galmeto.bang.framework.api.RequestBuilder;
import com.galmeto.bang.framework.bean.BaseBean;
import com.galmeto.bang.framework.bean.BoundAccountBean;
import com.galmeto.bang.framework.net.ApiClient;
import com.galmeto.bang.framework.net.RawResponse;
import com.galmeto.bang.framework.net.ResultCallback;
import com.galmeto.bang.framework.share.auth.PlatformAuth;
import com.galmeto.bang.framework.util.CommonUtil;
import com.galmeto.bang.framework.widget.CustomDialog;

import java.util.HashMap;

import retrofit2.Response;

public class BindActivity extends MeBaseActivity{
    private TextView qqName;
    private TextView weiboName;
    private ProgressBar qqProgressBar;
    private ProgressBar weiboProgressBar;
    private TextView phoneName;
    private ProgressBar phoneProgressBar;
    private RelativeLayout qqBindView;
    private RelativeLayout weiboBindView;
    private RelativeLayout phoneBindView;

    /**
     * Set from the phone account in applyBindState and passed unmasked to VerifyCodeActivity; it
     * keeps its old value if a later reply has no phone account.
     */
    private String phoneNumber;
    /**
     * dialog and okButton hold the most recent unbind dialog; each showUnbindDialog call replaces
     * them.
     */
    CustomDialog dialog;
    Button okButton;

    //记录认证类型
    private boolean qqBound = false;
    private boolean weiboBound = false;
    private boolean phoneBound = false;
    /**
     * otherBound marks a type-20 account with a nickname. It has no row on this screen, but it
     * counts as a remaining account when deciding whether QQ or Weibo may be unbound.
     */
    private boolean otherBound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running on every resume re-reads the state, so the rows reflect any change made while
        // another activity was in front.
        loadBindState();
    }

    private void loadBindState() {
        ApiClient.enqueue(RequestBuilder.getBindStatus(),new ResultCallback<BoundAccountBean>(BoundAccountBean.class) {
            @Override
            protected void handleError(Throwable error, int statusCode) {

            }

            @Override
            protected void onSuccessData(Response<RawResponse> response, BoundAccountBean bean) {
                logger.debug(bean.toString());

                // The tag code arrives as a string, and a non-numeric value makes parseInt throw
                // NumberFormatException. Code 0 is success; any other code is shown through
                // ErrorCodes.
                int tagCode = Integer.parseInt(bean.getTagCode());
                if (tagCode == 0)
                    applyBindState(bean);
                else
                    CommonUtil.showToast(BindActivity.this, ErrorCodes.getErrorMessage(tagCode));

            }
        });
    }

    private void applyBindState(BoundAccountBean bean) {
        // This is the only place the progress bars are hidden, so they disappear only after the
        // first successful reply.
        qqProgressBar.setVisibility(View.GONE);
        weiboProgressBar.setVisibility(View.GONE);
        phoneProgressBar.setVisibility(View.GONE);

        // Every label and flag is reset before the loop, so an account the server no longer lists
        // shows as unbound instead of keeping its old name.
        qqName.setText(getString(R.string.bang_goto_bind));
        weiboName.setText(getString(R.string.bang_goto_bind));
        phoneName.setText(getString(R.string.bang_goto_bind));

        qqBound = false;
        weiboBound = false;
        phoneBound = false;
        otherBound = false;

        // Type 1 fills the QQ row, 2 the Weibo row and -4 the phone row, and 20 sets otherBound;
        // other types are skipped. An entry with an empty nickname, or an empty number for -4,
        // leaves its row unbound.
        for (BoundAccountBean.BoundAccountsBean account : bean.getBoundAccounts()) {
            switch (account.getType()) {
                case 1:
                    if (!TextUtils.isEmpty(account.getNickname())) {
                        qqName.setText(account.getNickname());
                        qqBound = true;
                    }

                    break;
                case 2:
                    if (!TextUtils.isEmpty(account.getNickname())) {
                        weiboName.setText(account.getNickname());
                        weiboBound = true;
                    }

                    break;
                case -4:
                    if (!TextUtils.isEmpty(account.getPhoneNum())) {
                        phoneNumber = account.getPhoneNum();
                        // The pattern keeps the first three and last four digits of an 11-digit
                        // run and masks the middle four, so 12345678901 becomes 123****8901. A
                        // string with no such run is shown unchanged.
                        String mask = "$1****$2";
                        String reg = "(\\d{3})\\d{4}(\\d{4})";
                        String result = phoneNumber.replaceAll(reg, mask);
                        phoneName.setText(result);
                        phoneBound = true;
                    }

                    break;
                case 20:
                    if (!TextUtils.isEmpty(account.getNickname()))
                        otherBound = true;

                    break;
            }
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.bang_bind_account;
    }

    /**
     * initView must run before initData and before any reply reaches applyBindState, since both
     * use the views found here.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        ImageView backButton = (ImageView) findViewById(R.id.left_bt);
        backButton.setImageResource(R.drawable.bang_go_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleText = (TextView) findViewById(R.id.kk_title_text);
        titleText.setText(R.string.bang_bind);

        qqName = (TextView) findViewById(R.id.qq_name);

        weiboName = (TextView) findViewById(R.id.weibo_name);
        qqProgressBar = (ProgressBar) findViewById(R.id.qq_progress_bar);
        weiboProgressBar = (ProgressBar) findViewById(R.id.weibo_progress_bar);
        phoneName = (TextView) findViewById(R.id.phone_name);
        phoneProgressBar = (ProgressBar) findViewById(R.id.phone_progress_bar);
        qqBindView = (RelativeLayout) findViewById(R.id.qq_bind_view);
        weiboBindView = (RelativeLayout) findViewById(R.id.weibo_bind_view);
        phoneBindView = (RelativeLayout) findViewById(R.id.phone_bind_view);

    }

    @Override
    public void initData() {
        qqBindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.f.a.c_2.a(BindActivity.this, "account_blinding_QQ");
                // QQ may be unbound only while Weibo or the type-20 account is also bound. The
                // phone binding does not count, so a user with only QQ and phone bound gets
                // bang_bind_error.
                if (qqBound) {
                    if (weiboBound || otherBound)
                        showUnbindDialog(1);
                    else
                        CommonUtil.showToastRes(BindActivity.this, R.string.bang_bind_error);

                } else {
                    // On a completed authorization, the platform's stored user id and user name
                    // are sent with bindThirdAccount; authorization errors and cancels do nothing.
                    PlatformAuth.authorizeQq(new PlatformActionListener() {
                        @Override
                        public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                            ApiClient.enqueue(RequestBuilder.bindThirdAccount(platform.getDb().getUserId(), platform.getDb().getUserName()), new ResultCallback<BaseBean>(BaseBean.class) {
                                @Override
                                protected void handleError(Throwable error, int statusCode) {

                                }

                                @Override
                                protected void onSuccessData(Response<RawResponse> response, BaseBean bean) {
                                    int tagCode = Integer.parseInt(bean.getTagCode());
                                    if (tagCode == 0) {
                                        CommonUtil.showToastRes(BindActivity.this, R.string.bang_bind_success);
                                        // Reloading sets qqBound from the server, so the next tap
                                        // on this row offers unbinding.
                                        loadBindState();
                                    } else {
                                        // On a rejected bind, the QQ platform is logged out
                                        // through PlatformAuth before any message appears. Code
                                        // 30010012 gets its own text from ErrorCodes, and every
                                        // other code gets bang_bind_fail.
                                        PlatformAuth.logout(ShareSDK.getPlatform(QQ.NAME));
                                        if (tagCode == 30010012)
                                            CommonUtil.showToast(BindActivity.this, ErrorCodes.getErrorMessage(tagCode));
                                        else
                                            CommonUtil.showToastRes(BindActivity.this, R.string.bang_bind_fail);
                                    }
                                }
                            });

                        }

                        @Override
                        public void onError(Platform platform, int i, Throwable throwable) {

                        }

                        @Override
                        public void onCancel(Platform platform, int i) {

                        }
                    });

                }
            }
        });

        weiboBindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.f.a.c_2.a(BindActivity.this, "account_blinding_weibo");
                // Weibo may be unbound only while QQ or the type-20 account is bound; the phone
                // binding again does not count.
                if (weiboBound){
                    if (qqBound || otherBound)
                        showUnbindDialog(2);
                    else
                        CommonUtil.showToastRes(BindActivity.this, R.string.bang_bind_error);
                } else {
                    // This follows the QQ flow, but the server call is updateThirdAccount and the
                    // failure path logs out the SinaWeibo platform.
                    PlatformAuth.authorizeSinaWeibo(new PlatformActionListener() {
                        @Override
                        public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                            ApiClient.enqueue(RequestBuilder.updateThirdAccount(platform.getDb().getUserId(), platform.getDb().getUserName()), new ResultCallback<BaseBean>(BaseBean.class) {
                                @Override
                                protected void handleError(Throwable error, int statusCode) {

                                }

                                @Override
                                protected void onSuccessData(Response<RawResponse> response, BaseBean bean) {
                                    int tagCode = Integer.parseInt(bean.getTagCode());
                                    if (tagCode == 0) {
                                        CommonUtil.showToastRes(BindActivity.this, R.string.bang_bind_success);
                                        loadBindState();
                                    } else {
                                        PlatformAuth.logout(ShareSDK.getPlatform(SinaWeibo.NAME));
                                        if (tagCode == 30010012)
                                            CommonUtil.showToast(BindActivity.this, ErrorCodes.getErrorMessage(tagCode));
                                        else
                                            CommonUtil.showToastRes(BindActivity.this, R.string.bang_bind_fail);
                                    }
                                }
                            });

                        }

                        @Override
                        public void onError(Platform platform, int i, Throwable throwable) {

                        }

                        @Override
                        public void onCancel(Platform platform, int i) {

                        }
                    });

                }
            }
        });

        phoneBindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.f.a.c_2.a(BindActivity.this, "account_blinding_phone");
                Bundle bundle = new Bundle();
                // A bound phone is sent with type 2 and the stored unmasked number; an unbound one
                // is sent with type 1 and no number.
                if (phoneBound) {
                    bundle.putInt("phoneSmsType", 2);
                    bundle.putString("phoneSmsNum", phoneNumber);
                    bundle.putBoolean("phoneSmsChange", false);
                    navigateToWithExtras(VerifyCodeActivity.class, bundle);
                } else {
                    bundle.putInt("phoneSmsType", 1);
                    navigateToWithExtras(PhoneActivity.class, bundle);
                }
            }
        });

    }

    /**
     * type 1 is QQ and 2 is Weibo, matching the account type codes in applyBindState. Any other
     * value leaves the message texts unset, and the OK button then neither unbinds nor closes the
     * dialog.
     */
    public void showUnbindDialog(final int type) {
        dialog = new CustomDialog(this, 300, 200, R.layout.kk_layout_dialog,
                R.style.Theme_KKDialog);
        dialog.setCanceledOnTouchOutside(false);
        TextView messageText = (TextView) dialog.findViewById(R.id.message);
        TextView textInfo = (TextView) dialog.findViewById(R.id.text);
        okButton = (Button) dialog.findViewById(R.id.dialog_button_ok);
        Button cancelButton = (Button) dialog.findViewById(R.id.dialog_button_cancel);
        switch (type) {
            case 1:
                messageText.setText(R.string.not_bind_qq_title);
                textInfo.setText(R.string.not_bind_qq_info);
                break;
            case 2:
                messageText.setText(R.string.not_bind_weibo_title);
                textInfo.setText(R.string.not_bind_weibo_info);
                break;
        }

        okButton.setText(R.string.not_bind_phone);
        cancelButton.setText(R.string.not_bind_phone_cancel);
        okButton.setTextColor(getResources().getColor(R.color.kk_custom_dialog_btn_stake_color));

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (type) {
                    case 1:
                        // The logout runs before the server call, so it takes effect even if the
                        // unbind request later fails or errors.
                        PlatformAuth.logout(ShareSDK.getPlatform(QQ.NAME));
                        ApiClient.enqueue(RequestBuilder.unbindAccount(1), new ResultCallback<BaseBean>(BaseBean.class) {
                            @Override
                            protected void handleError(Throwable error, int statusCode) {

                            }

                            @Override
                            protected void onSuccessData(Response<RawResponse> response, BaseBean bean) {
                                // Success reloads the bind state, which clears qqBound and resets
                                // the QQ row label.
                                if (Integer.parseInt(bean.getTagCode()) == 0) {
                                    CommonUtil.showToastRes(BindActivity.this, R.string.bang_unbind_success);
                                    loadBindState();
                                } else
                                    CommonUtil.showToastRes(BindActivity.this, R.string.bang_unbind_fail);

                            }
                        });

                        // The dialog closes without waiting for the reply, so the outcome shows
                        // only as a toast and the refreshed rows.
                        dialog.dismiss();

                        break;
                    case 2:
                        PlatformAuth.logout(ShareSDK.getPlatform(SinaWeibo.NAME));
                        ApiClient.enqueue(RequestBuilder.unbindAccount(2), new ResultCallback<BaseBean>(BaseBean.class) {
                            @Override
                            protected void handleError(Throwable error, int statusCode) {

                            }

                            @Override
                            protected void onSuccessData(Response<RawResponse> response, BaseBean bean) {
                                if (Integer.parseInt(bean.getTagCode()) == 0) {
                                    CommonUtil.showToastRes(BindActivity.this, R.string.bang_unbind_success);
                                    loadBindState();
                                } else
                                    CommonUtil.showToastRes(BindActivity.this, R.string.bang_unbind_fail);

                            }
                        });

                        dialog.dismiss();

                        break;
                }

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
