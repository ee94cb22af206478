/*
 * Shows a relogin prompt when the app's event bus reports message type -65496 while the hosting
 * screen is resumed. The constructor registers with EventBusHelper, and release() must be called
 * to unregister, dismiss the dialog and drop the context. The dialog is static, so all handlers
 * share one instance and at most one is shown. One button logs out and opens the login screen; the
 * other retries login through the last authorised third-party platform and closes the dialog on
 * success.
 */
package com.galmeto.bang.framework.ui.activity;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.DialogInterface;

import cn.sharesdk.framework.Platform;

import com.galmeto.bang.framework.R;
import com.galmeto.bang.framework.api.RequestBuilder;
import com.galmeto.bang.framework.api.SettingManager;
import com.galmeto.bang.framework.bean.LoginResultBean;
import com.galmeto.bang.framework.bus.EventBusHelper;
import com.galmeto.bang.framework.bus.EventWrapper;
import com.galmeto.bang.framework.getui.SchemeManager;
import com.galmeto.bang.framework.net.ApiClient;
import com.galmeto.bang.framework.net.RawResponse;
import com.galmeto.bang.framework.net.ResultCallback;
import com.galmeto.bang.framework.share.auth.PlatformAuth;
import com.galmeto.bang.framework.util.CommonUtil;
import com.galmeto.bang.framework.widget.CustomDialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

public class TokenInvalidHandler {

    private Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Shared by all handlers; built on first use and reset to null by release() or by a successful
     * relogin, so the next prompt builds a fresh one.
     */
    private static CustomDialog loginDialog;
    /**
     * Must also be a LifecycleOwner, because onReceiver casts it to read the lifecycle state.
     */
    private Context context;

    public TokenInvalidHandler(Context context) {
        EventBusHelper.getInstance().register(this);
        this.context = context;
    }

    public void release() {
        EventBusHelper.getInstance().unregister(this);
        // Because loginDialog is static, releasing any handler also dismisses a dialog that
        // another handler showed.
        if (null != loginDialog && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
        loginDialog = null;
        this.context = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiver(EventWrapper.MessageEvent messageEvent) {
        logger.debug("onReceiver : " + messageEvent.message.getMsgType());
        switch (messageEvent.message.getMsgType()) {
            // invalid token reported by the http layer
            case -65496:
                // Events arriving while the screen is paused or stopped are dropped, not queued,
                // so no dialog appears over a background screen.
                if (((LifecycleOwner) context).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    showTokenInvalidDialog(context);
                }
                break;
            default:
                break;
        }
    }

    public void showTokenInvalidDialog(final Context context) {
        logger.debug("showTokenInvalieDialog");
        // The listeners capture this context only when the dialog is first built; later calls with
        // another context reuse that dialog and its original context.
        if (null == loginDialog) {
            CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(context);
            builder.setMessageRes(R.string.bang_error_http_invalid_token);
            builder.setNegativeButtonRes(R.string.kk_cancel,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            logoutAndNavigateLogin(context);
                        }
                    });
            builder.setPositiveButton(R.string.bang_relogin,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            relogin(context);
                        }
                    });
            // Not cancelable: the user must choose one of the two buttons.
            builder.setCancelable(false);
            loginDialog = builder.create();
        }

        // Repeated events while the dialog is visible do nothing.
        if (!loginDialog.isShowing())
            loginDialog.show();
    }

    private void logoutAndNavigateLogin(final Context context) {
        // Opens the login screen, clears the stored session, then posts message -65500 on the
        // event bus for other listeners.
        context.startActivity(SchemeManager.createLoginIntent(context));
        SettingManager.getInstance().logout();
        CommonUtil.postMessageEvent(-65500);
    }

    private void relogin(final Context context) {
        Platform authedPlatform = PlatformAuth.getLastAuthedPlatform();
        // With no previously authorised platform, nothing happens.
        if (null != authedPlatform) {
            ApiClient.enqueue(RequestBuilder.buildThirdLoginRequest(authedPlatform), new ResultCallback<LoginResultBean>(LoginResultBean.class) {
                @Override
                protected void handleError(Throwable t, int id) {
                    logger.error("onHttpFailure : " + t.getMessage());
                    // Failures before any reply show the login-failed text followed by the error
                    // id.
                    CommonUtil.showToast(context, context.getString(R.string.bang_login_failed) + String.valueOf(id));
                }

                @Override
                protected void onSuccessData(Response<RawResponse> response, LoginResultBean bean) {
                    if (response.isSuccessful()) {
                        // A successful HTTP reply is split by tag code: 30010011 is ignored
                        // silently, "00000000" stores the new login and closes the dialog, and any
                        // other code shows a failure toast with the HTTP status.
                        if (!String.valueOf(30010011).equals(bean.getTagCode())) {
                            if ("00000000".equals(bean.getTagCode())) {
                                logger.debug("login success");
                                if (null != loginDialog) {
                                    loginDialog.dismiss();
                                }
                                loginDialog = null;

                                SettingManager.getInstance().setLoginResult(bean);
                            } else {
                                CommonUtil.showToast(context, context.getString(R.string.bang_login_failed) + String.valueOf(response.code()));
                            }
                        }
                    } else {
                        logger.error("onHttp not Success : " + response.code());
                        CommonUtil.showToast(context, context.getString(R.string.bang_login_failed) + String.valueOf(response.code()));
                    }
                }
            });
        }
    }
}
