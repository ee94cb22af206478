// Stand-in for the Getui push SDK's PushManager: records the receiver service; a run or test hands in the client id and messages, delivered to it on the calling thread.
package com.igexin.sdk;

import android.content.Context;

import com.igexin.sdk.message.GTTransmitMessage;

import java.util.ArrayList;
import java.util.List;

public class PushManager {

	private static final PushManager instance = new PushManager();

	private Context context;
	private Class<? extends GTIntentService> serviceClass;
	private String clientId;
	private final List<String> feedback = new ArrayList<String>();

	public static PushManager getInstance() {
		return instance;
	}

	/**
	 * userServiceClass is ignored and no push service is started, unlike Getui, which starts the
	 * service class given here.
	 */
	public void initialize(Context context, Class<?> userServiceClass) {
		this.context = context.getApplicationContext();
	}

	/** Records the receiver; a client id already handed in is delivered to it now. */
	public void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
		this.context = context.getApplicationContext();
		this.serviceClass = serviceClass;
		if (clientId != null) {
			service().onReceiveClientId(this.context, clientId);
		}
	}

	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
		feedback.add(taskid + "/" + messageid + "/" + actionid);
		return true;
	}

	/** Run/test call: the client id the push service assigns; delivered once a receiver is registered. */
	public void receiveClientId(String clientid) {
		clientId = clientid;
		if (serviceClass != null) {
			service().onReceiveClientId(context, clientid);
		}
	}

	/** Run/test call: a transmitted message; returns false when no receiver is registered. */
	public boolean receiveMessage(String taskId, String messageId, byte[] payload) {
		if (serviceClass == null) {
			return false;
		}
		service().onReceiveMessageData(context, new GTTransmitMessage("", taskId, messageId, payload, context.getPackageName(), clientId));
		return true;
	}

	/** Run/test call: feedback sent so far, each as "taskid/messageid/actionid". */
	public List<String> getFeedback() {
		return feedback;
	}

	private GTIntentService service() {
		try {
			return serviceClass.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
