/*
 * Keeps the identity verification status in state and refreshes it from the auth-info request
 * along three paths. fetchState polls every 10 s while the status is AUTHENTICATING.
 * refreshAfterAuth marks a submission as pending and polls every 60 s while the status is
 * AUTHENTICATING or STATUS_ERROR. refreshStateAsync makes one request, with an optional loading
 * dialog, and reports to a callback. Each path captures resets before its request and ignores a
 * reply from an older generation. Retries run on one Handler, which belongs to the looper of the
 * thread that first calls getInstance.
 */
package com.galmeto.bang.push.authentication;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.galmeto.bang.framework.api.RequestBuilder;
import com.galmeto.bang.framework.api.SettingManager;
import com.galmeto.bang.framework.bean.MessageBean;
import com.galmeto.bang.framework.bus.EventBusHelper;
import com.galmeto.bang.framework.bus.EventWrapper;
import com.galmeto.bang.framework.net.ApiClient;
import com.galmeto.bang.framework.net.RawResponse;
import com.galmeto.bang.framework.net.ResultCallback;
import com.galmeto.bang.framework.util.CommonUtil;
import com.galmeto.bang.framework.widget.LoadingDialog;
import com.galmeto.bang.push.authentication.bean.AuthStateBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

/**
 * Process-wide holder of the identity-auth state plus the photos and their upload keys being
 * submitted. Every change is broadcast on the event bus as a MessageBean with code -65529.
 */
public class AuthStateManager {
    Logger logger = LoggerFactory.getLogger(AuthStateManager.class);
    private static AuthStateManager instance;

    private Bitmap photoFront;
    private Bitmap photoBack;
    private String cardPhotoKey;
    private String handPhotoKey;
    private String rejectReason;

    /**
     * Set by init from the stored login result.
     */
    private long userId;
    /** Counts the resets, so a reply to a request made before the last reset is dropped. */
    private int resets;

    private AuthStateManager() {
    }

    public static AuthStateManager getInstance() {
        if (null == instance) {
            instance = new AuthStateManager();
        }
        return instance;
    }

    /**
     * Throws IllegalThreadStateException when called off the main thread. It starts fetchState
     * only while state is still NO_SUBMIT, so a second init after a status has loaded only rereads
     * the user id.
     */
    public void init() {
        if (!CommonUtil.isMainThread()) throw new IllegalThreadStateException("this must called on ui thread");
        userId = SettingManager.getInstance().getLoginResult().getUserId();
        if (state == NO_SUBMIT) fetchState();
    }

    /**
     * NO_SUBMIT is also the starting and reset value. STATUS_ERROR is also set locally when a
     * reply carries tag code 30050001.
     */
    public static final int NO_SUBMIT = -100;
    public static final int AUTHENTICATING = 0;
    public static final int AUTHENTICATE_PASS = 1;
    public static final int STATUS_ERROR = -2;

    /**
     * Last status seen by refreshAfterAuth. Separately from state, which the other paths also
     * write, it decides whether that loop posts a change and whether it keeps polling.
     */
    private int lastStatus = NO_SUBMIT;
    private int state = NO_SUBMIT;

    public int getState() {
        return state;
    }

    public String getCardPhotoKey() {
        return cardPhotoKey;
    }

    public void setCardPhotoKey(String cardPhotoKey) {
        this.cardPhotoKey = cardPhotoKey;
    }

    public Bitmap getBackImage() {
        return photoBack;
    }

    public void setBackImage(Bitmap back) {
        photoBack = back;
    }

    public String getRejectReason() {
        return rejectReason;
    }

    public Bitmap getFrontImage() {
        return photoFront;
    }

    public void setFrontImage(Bitmap front) {
        this.photoFront = front;
    }

    public String getHandPhotoKey() {
        return handPhotoKey;
    }

    public void setHandPhotoKey(String handPhotoKey) {
        this.handPhotoKey = handPhotoKey;
    }

    // Notifies subscribers that the auth state has changed
    private void postStateChanged() {
        final EventWrapper.MessageEvent event = new EventWrapper.MessageEvent();
        event.message = new MessageBean(-65529);
        EventBusHelper.getInstance().post(event);
    }

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the singleton. Both retry loops and the cancellation in reset go through it.
     */
    private Handler handler = new Handler();

    private void postDelayed(Runnable runnable, long delay) {
        handler.postDelayed(runnable, delay);
    }

    /**
     * Both polling loops are cancelled first so that a queued retry cannot refill state after the
     * reset, and a reply still in flight is dropped. Bitmaps are recycled and cleared, so images
     * returned earlier must not be drawn afterwards.
     */
    public void reset() {
        resets++;
        handler.removeCallbacks(fetchStateTask);
        handler.removeCallbacks(refreshAfterAuthTask);
        // No event is posted here, so subscribers learn of the reset only from the next change.
        state = NO_SUBMIT;
        lastStatus = NO_SUBMIT;
        rejectReason = null;
        if (null != photoFront && !photoFront.isRecycled())
            photoFront.recycle();
        if (null != photoBack && !photoBack.isRecycled())
            photoBack.recycle();
        photoFront = null;
        photoBack = null;
        handPhotoKey = null;
        cardPhotoKey = null;
    }

    /**
     * Stores only a different value. It then cancels both polling loops and posts a change, so
     * polling stops until fetchState or refreshAfterAuth runs again. Unlike reset it leaves resets
     * unchanged, so a reply already in flight can still overwrite the value.
     */
    public void updateState(int newState) {
        if (newState == state) return;
        state = newState;
        handler.removeCallbacks(fetchStateTask);
        handler.removeCallbacks(refreshAfterAuthTask);
        postStateChanged();
    }

    /**
     * 10 s between fetchState retries and 60 s between refreshAfterAuth retries.
     */
    private final int retryDelayMs = 10 * 1000;
    private final int refreshDelayMs = 60 * 1000;
    private Runnable fetchStateTask = new Runnable() {
        @Override
        public void run() {
            fetchState();
        }
    };

    /**
     * A failed call or a non-2xx response retries after 10 s. A successful reply stores the
     * status, or STATUS_ERROR for tag 30050001, and posts a change even when the value is
     * unchanged. For example, a reply with status 1 stores 1, posts and ends the loop.
     */
    private void fetchState() {
        final int generation = resets;
        ApiClient.enqueue(RequestBuilder.getAuthInfo(), new ResultCallback<AuthStateBean>(AuthStateBean.class) {
            @Override
            protected void handleError(Throwable error, int action) {
                logger.debug("onHttpFailure");
                if (generation != resets) return;
                postDelayed(fetchStateTask, retryDelayMs);
            }

            @Override
            protected void onSuccess(Response<RawResponse> rawResponse, AuthStateBean bean) {
                logger.debug("onHttpSuccess");
                if (generation != resets) return;
                if (rawResponse.isSuccessful()) {
                    // This tag code is reported as the error state
                    if (String.valueOf(30050001).equals(bean.getTagCode()))
                        state = STATUS_ERROR;
                    else {
                        // Only a normal reply replaces rejectReason; the error-tag branch keeps
                        // the previous reason.
                        state = bean.getStatus();
                        rejectReason = bean.getRejectReason();
                    }

                    postStateChanged();

                    // Any status other than AUTHENTICATING, including STATUS_ERROR, ends this
                    // loop.
                    if (state == AUTHENTICATING) {
                        postDelayed(fetchStateTask, retryDelayMs);
                    }
                } else {
                    postDelayed(fetchStateTask, retryDelayMs);
                }
            }
        });
    }

    private Runnable refreshAfterAuthTask = new Runnable() {
        @Override
        public void run() {
            refreshAfterAuth();
        }
    };

    /**
     * If state was not AUTHENTICATING, both state and lastStatus become AUTHENTICATING and a
     * change is posted; otherwise lastStatus keeps its old value. Starting from NO_SUBMIT, a reply
     * of 0 matches lastStatus, posts nothing and polls again in 60 s, while a reply of 1 stores 1,
     * posts and stops. Failures and non-2xx responses retry in 60 s. The tag code is not examined
     * on this path.
     */
    public void refreshAfterAuth() {
        if (state != AUTHENTICATING) {
            lastStatus = AUTHENTICATING;
            state = AUTHENTICATING;
            postStateChanged();
        }

        final int generation = resets;
        ApiClient.enqueue(RequestBuilder.getAuthInfo(), new ResultCallback<AuthStateBean>(AuthStateBean.class) {
            @Override
            protected void handleError(Throwable error, int action) {
                logger.debug(" refreshStateBecauseAuthCommited onHttpFailure");
                if (generation != resets) return;
                postDelayed(refreshAfterAuthTask, refreshDelayMs);
            }

            @Override
            protected void onSuccess(Response<RawResponse> rawResponse, AuthStateBean bean) {
                logger.debug("refreshStateBecauseAuthCommited onHttpSuccess");
                if (generation != resets) return;
                if (rawResponse.isSuccessful()) {
                    int stateNew = bean.getStatus();

                    if (lastStatus != stateNew) {
                        logger.debug("//////////////// state update : " + lastStatus + " -> " + stateNew);
                        lastStatus = stateNew;
                        state = stateNew;
                        postStateChanged();
                    }

                    // Unlike fetchState, this loop keeps polling for STATUS_ERROR as well as
                    // AUTHENTICATING.
                    if (lastStatus == STATUS_ERROR || lastStatus == AUTHENTICATING) {
                        postDelayed(refreshAfterAuthTask, refreshDelayMs);
                    }
                } else {
                    postDelayed(refreshAfterAuthTask, refreshDelayMs);
                }
            }
        });
    }

    /**
     * True only before any submission or while one is under review. Any other status, including a
     * pass or STATUS_ERROR, returns false.
     */
    public boolean canSubmitAuth() {
        return state == NO_SUBMIT || state == AUTHENTICATING;
    }

    /**
     * Any status except AUTHENTICATE_PASS, NO_SUBMIT and STATUS_ERROR included, counts as not
     * approved.
     */
    public boolean isNotApproved() {
        return getInstance().getState() != AuthStateManager.AUTHENTICATE_PASS;
    }

    /**
     * Makes one request with no retry. The dialog, when requested, is dismissed on every outcome.
     * The callback, which may be null, gets onResult with the current state or onFailure. A reply
     * outdated by reset goes to onFailure and leaves state alone.
     */
    public void refreshStateAsync(final Context context, final AuthStateCallback callback, boolean showDialog) {
        final LoadingDialog dialog = showDialog ? new LoadingDialog(context) : null;
        if (null != dialog) dialog.show();
        final int generation = resets;
        ApiClient.enqueue(RequestBuilder.getAuthInfo(), new ResultCallback<AuthStateBean>(AuthStateBean.class) {
            @Override
            protected void handleError(Throwable error, int action) {
                logger.debug("asyncRefreshState onHttpFailure");
                if (null != callback) callback.onFailure();
                if (null != dialog) dialog.dismiss();
            }

            @Override
            protected void onSuccess(Response<RawResponse> rawResponse, AuthStateBean bean) {
                logger.debug("asyncRefreshState onHttpSuccess");
                // A reply to a request made before a reset counts as a failure and leaves the state.
                if (rawResponse.isSuccessful() && generation == resets) {
                    // The error tag sets STATUS_ERROR without posting a change and keeps the old
                    // rejectReason.
                    if (String.valueOf(30050001).equals(bean.getTagCode()))
                        state = STATUS_ERROR;
                    else {
                        int stateNew = bean.getStatus();
                        String rejectReasonNew = bean.getRejectReason();

                        // rejectReason is replaced only together with a status change, so a new
                        // reason under the same status is not stored.
                        if (state != stateNew) {
                            logger.debug("asyncRefreshState new state : " + state + " -> " + stateNew);
                            state = stateNew;
                            rejectReason = rejectReasonNew;
                            postStateChanged();
                        }
                    }

                    // Reports state even when it did not change, so every successful reply hands
                    // the callback the current value.
                    if (null != callback) callback.onResult(state);
                    if (null != dialog) dialog.dismiss();

                } else {
                    if (null != callback) callback.onFailure();
                    if (null != dialog) dialog.dismiss();
                }
            }
        });
    }

    /**
     * onResult carries the state after a successful reply. onFailure covers transport errors,
     * non-2xx replies and replies outdated by reset.
     */
    public interface AuthStateCallback {
        void onResult(int state);

        void onFailure();
    }
}
