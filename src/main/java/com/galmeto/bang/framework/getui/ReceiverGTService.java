/*
 * Receives callbacks from the Getui push SDK service. Each transmitted message is acknowledged to
 * the SDK, then decoded from bytes, parsed into a PushBean and handed to NotificationUtil for
 * display. When the SDK delivers a client id for a signed-in user with no stored session id, the
 * id is reported to the server. On success the user and client pairing is stored so later
 * callbacks skip the report.
 */
package com.galmeto.bang.framework.getui;

import android.content.Context;
import android.text.TextUtils;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.galmeto.bang.framework.api.RequestBuilder;
import com.galmeto.bang.framework.api.SettingManager;
import com.galmeto.bang.framework.bean.BaseBean;
import com.galmeto.bang.framework.bean.PushBean;
import com.galmeto.bang.framework.net.ApiClient;
import com.galmeto.bang.framework.net.RawResponse;
import com.galmeto.bang.framework.net.ResultCallback;
import com.galmeto.bang.framework.util.JsonUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

/**
 * 继承 GTIntentService 接收推送消息
 */
public class ReceiverGTService extends GTIntentService {
    private Logger logger = LoggerFactory.getLogger("ReceiverGTService");

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        // 发送第三方回执
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
        logger.info("onReceiveMessageData", "result = " + result);

        if (payload != null) {
            // Decodes with the platform default charset, so the JSON payload must be in a
            // compatible encoding.
            String data = new String(payload);

            logger.info("onReceiveMessageData", "data = " + data);
            NotificationUtil.handlePush(context, JsonUtils.fromJson(data, PushBean.class));
        }
    }

    @Override
    public void onReceiveClientId(Context context, final String clientid) {
        logger.info("onReceiveClientId -> " + "clientid = " + clientid);
        // Any stored session id stops the report here, whatever client id it was built from.
        if (!TextUtils.isEmpty(SettingManager.getInstance().getSessionId())) {
            return;
        }
        // Before sign-in nothing is reported. The stored value has the form userId_clientid.
        if (!SettingManager.getInstance().isLoggedIn()) {
            return;
        }
        // Example: user id 42 and client id abc give "42_abc".
        final String sessionId = SettingManager.getInstance().getLoginResult().getUserId() + "_" + clientid;
        if (!TextUtils.equals(SettingManager.getInstance().getSessionId(), sessionId)) {
            ApiClient.enqueue(RequestBuilder.reportPushClientId(clientid), new ResultCallback<BaseBean>(BaseBean.class) {
                @Override
                protected void onSuccessData(Response<RawResponse> response, BaseBean data) {
                    logger.info("UpdateUserInfoUrl clientid = " + data.getTagCode());
                    // Stored only after the server accepts the report; errors are ignored, so the
                    // next client-id callback tries again.
                    SettingManager.getInstance().setSessionId(sessionId);
                }

                @Override
                protected void handleError(Throwable throwable, int i) {
                }
            });
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        logger.info("onReceiveCommandResult -> " + (cmdMessage.toString()));
    }
}
