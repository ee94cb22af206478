/*
 * Logs the user into the IM SDK in two steps: a signed request built by LoginParamBuilder goes
 * through ApiClient to fetch a signature, then the "bang_"-prefixed account id and that signature
 * are passed to LoginHelper. One shared instance holds the loggedIn flag and the registered
 * listeners. The flag is set when the SDK login succeeds, and it is cleared when the SDK login
 * fails, the user is forced offline or the signature expires; all listeners are told each time.
 * Session notifiers and the SDK are reset before each SDK login, and the blacklist is reloaded
 * after a successful one.
 */
package com.galmeto.bangim.control;

import com.galmeto.bang.framework.config.ChannelConfig;
import com.galmeto.bang.framework.net.ApiClient;
import com.galmeto.bang.framework.net.ResultCallback;
import com.galmeto.bang.framework.util.CommonUtil;
import com.galmeto.bangim.AppContext;
import com.galmeto.bangim.ImConstants;
import com.galmeto.bangim.notify.FriendNotifier;
import com.galmeto.bangim.notify.GroupNotifier;
import com.galmeto.bangim.notify.NewMessageNotifier;
import com.galmeto.bangim.sdk.LoginHelper;
import com.galmeto.bangim.sdk.SdkInit;
import com.galmeto.bangim.util.BangUtils;
import com.galmeto.bangim.util.Logger;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMUserStatusListener;

import java.util.ArrayList;
import java.util.Timer;

import retrofit2.Response;

public class LoginManager {
    private final String tag = LoginManager.class.getSimpleName();
    private static LoginManager instance;
    /**
     * Listeners can only be added, so each registered one stays referenced by this singleton and
     * is called on every login event.
     */
    private ArrayList<LoginListener> listeners = new ArrayList<>();
    private boolean loggedIn;
    /**
     * Reset to zero after each successful SDK login.
     */
    private int retryCount;
    private Timer timer = new Timer();

    private LoginManager() {
        // The status listener is installed in the private constructor, so it is active only once
        // getInstance has been called at least once.
        TIMManager.getInstance().setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
                Logger.debug(tag, "receive force offline message onForceOffline");
                loggedIn = false;
                for (LoginListener listener : listeners) {
                    listener.onLoggedOut();
                }
            }

            @Override
            public void onUserSigExpired() {
                Logger.debug(tag, "receive force offline message onUserSigExpired");
                loggedIn = false;
                for (LoginListener listener : listeners) {
                    listener.onLoggedOut();
                }
            }
        });
    }

    /**
     * Creates the instance lazily on the first call and returns that same object on every later
     * call.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void addListener(LoginListener listener) {
        listeners.add(listener);
    }

    public void login(final long userId, final String token) {
        Logger.verbose(tag, "login : " + userId);
        // Calls after a successful login of the same account are ignored. loggedIn is set only
        // once the SDK login succeeds, so calls made while a login is pending are not stopped here.
        if (loggedIn && BangUtils.toBangId(userId).equals(TIMManager.getInstance().getLoginUser())) {
            Logger.verbose(tag, "login but logined ");
            return;
        }
        // The request body carries the user id, the token and their signature; see
        // LoginParamBuilder.
        String params = LoginParamBuilder.buildSignedParams(userId, token);
        ApiClient.enqueue(params, new ResultCallback<IMGetSigBean>(IMGetSigBean.class) {
            @Override
            protected void handleError(Throwable error, int statusCode) {
            }

            @Override
            protected void onSuccessData(Response response, IMGetSigBean bean) {
                // tagCode is a numeric string and "0" means the signature was issued; a null code
                // takes the else branch, while a non-numeric code makes parseInt throw.
                if (bean.getTagCode() != null && Integer.parseInt(bean.getTagCode()) == 0) {
                    // The previous session's notifiers are unregistered and the SDK is
                    // re-initialised before this login, so the new account starts from a fresh
                    // session.
                    clearSessionData();
                    LoginHelper.login(BangUtils.toBangId(userId), bean.getSig(), new TIMCallBack() {
                        @Override
                        public void onError(int i, String s) {
                            loggedIn = false;
                            // A toast is shown only when the build channel is "108"; on other
                            // channels the failure is only reported to listeners.
                            if ("108".equals(ChannelConfig.channel)){
                                CommonUtil.showToast(AppContext.getContext(),"IM login failed:" + i);
                            }
                            for (LoginListener listener : listeners) {
                                listener.onLoginFailed();
                            }
                            // Listeners hear onLoginFailed before the retry is requested.
                            retryLogin(userId, token);
                        }

                        @Override
                        public void onSuccess() {
                            Logger.verbose(tag, "  LoginBusiness.loginIm onSuccess");
                            loggedIn = true;
                            retryCount = 0;
                            for (LoginListener listener : listeners) {
                                listener.onLoggedIn();
                            }
                            // The blacklist is loaded only after a confirmed login, so isBlocked
                            // gives false until the fetch returns.
                            loadBlackList();
                        }
                    });
                } else {
                    retryLogin(userId, token);
                }
            }
        });
    }

    private void retryLogin(long userId, String token) {
        Logger.verbose(tag, "reTryLogin " + userId);
    }

    /**
     * Preloading black list after login success
     */
    private void loadBlackList() {
        BlackListManager.getInstance().refresh();
    }

    /**
     * Disables recent contacts, unregisters the friend and group notifiers and re-runs SdkInit
     * with the configured log level.
     */
    private void clearSessionData() {
        TIMManager.getInstance().disableRecentContact();
        FriendNotifier.getInstance().unregister();
        GroupNotifier.getInstance().unregister();
        // The return value is ignored; the call ensures the singleton exists, and on the first
        // call its constructor registers it with TIMManager as a message listener.
        NewMessageNotifier.getInstance();
        SdkInit.init(AppContext.getContext(), ImConstants.logLevel);
    }

    /**
     * onLoggedIn follows an SDK login success, onLoginFailed follows an SDK error, and onLoggedOut
     * follows a forced offline or an expired signature.
     */
    public interface LoginListener {
        void onLoggedIn();

        void onLoginFailed();

        void onLoggedOut();
    }
}
