/*
 * Manages one live push: it loads the native push library, builds a PushVideoLive engine around a
 * preview surface, asks the server for a push address and hands the assembled URL to the engine.
 * Calls must follow the order init, setup, requestPushUrl, then startPush once onPushUrlReady has
 * fired; release clears everything, and setup is needed again afterwards. The URL, push code and
 * engine are state shared between the network reply and later start and stop calls, and every
 * engine call is skipped while no engine exists.
 */
package com.galmeto.bang.push.capture;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;

import com.galmeto.bang.framework.bean.PushStreamAddressBean;
import com.galmeto.bang.framework.net.ApiClient;
import com.galmeto.bang.framework.net.RawResponse;
import com.galmeto.bang.framework.net.ResultCallback;
import com.galmeto.bang.framework.api.RequestBuilder;

import retrofit2.Response;

public class PushStreamManager {
	private static PushStreamManager instance;
	private static final String TAG = PushStreamManager.class.getSimpleName();
	private org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(getClass().getSimpleName());

	/**
	 * Built by setup and set back to null by release, so it is null before the first setup and
	 * after each release.
	 */
	private PushVideoLive engine;	
	private long roomId ;
	private int mode;
	private GLSurfaceView previewView;
	private String pushUrl;
	private PushCallback callback;
	/**
	 * The CDN type that requestPushUrl sends; requestPushUrlForCdn can send a different one
	 * without changing this field.
	 */
	private int cdnType = 2;
	/**
	 * Set by init and passed to each engine that setup builds, so init has to run first.
	 */
	private Context context;
	/**
	 * Stored only after a reply with tag code 0; it keeps the last successful value until a later
	 * success replaces it.
	 */
	private String pushCode;
	
	/**
	 * Creates the shared manager lazily on the first call and returns that same instance
	 * afterwards.
	 */
	public static PushStreamManager getInstance() {
		if (instance == null) {
			synchronized (PushStreamManager.class) {
				if (instance == null) {
					instance = new PushStreamManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Call this before setup, which passes the stored context to the engine.
	 */
	public void init(Context context){
		this.context = context;
		loadNativeLibrary();
	}
	
	/**
	 * A missing library is swallowed here, so init still finishes when the native part cannot be
	 * loaded.
	 */
	private static void loadNativeLibrary() {
		try {
			System.loadLibrary("pushengine");
		} catch (UnsatisfiedLinkError e) {
			// The engine's stand-in (stubs/java) has no native part.
		}
	}
	
	/**
	 * Each call builds a fresh engine from the stored context and overwrites the previous engine
	 * reference without releasing it.
	 */
	public void setup(long roomId, GLSurfaceView previewView,int mode, PushCallback callback){
		this.roomId = roomId;
		this.mode = mode;
		this.previewView = previewView;
		this.callback = callback;
		engine = new PushVideoLive(context, previewView, mode, callback);
	}
	
	/**
	 * The mode is stored even before setup; it reaches an engine only if one exists now.
	 */
	public void setMode(int mode){
		this.mode = mode;
		if(engine != null)
			engine.setScreenOrientation(mode);
	}
	
	/**
	 * Does nothing before setup or after release. The surface is attached and made visible before
	 * the engine is told it runs in the foreground.
	 */
	public void startPreview(){
		if(engine != null && previewView != null){
			engine.setSurfaceView(previewView);
			
			if(previewView.getVisibility() != View.VISIBLE){
				previewView.setVisibility(View.VISIBLE);
			}

			engine.runInForeground();
		}
	}
	
	/**
	 * The engine is moved to the background and its camera closed before the surface is hidden.
	 */
	public void stopPreview(){
		if(engine != null && previewView != null){
			engine.runInBackground();
			engine.closeCamera();
			previewView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Clearing the old URL first makes startPush do nothing until a new URL arrives. The request
	 * uses the default cdnType of 2.
	 */
	public void requestPushUrl() {
		logger.debug("request requestPushUrl 111 ");
		pushUrl = null;
		requestPushUrlForCdn(cdnType);
	}
	
	public void requestPushUrlForCdn(int cdnType) {
		if(callback!= null){
			// Listeners hear about the request before it is queued. The answer arrives later
			// through the callback below.
			callback.onRequestPushUrl();
		}
		logger.debug("request requestPushUrl  222  cdnType = " + cdnType);
		// The reply is parsed as PushStreamAddressBean; network failures arrive in handleError
		// with an error code instead.
		ApiClient.enqueue(RequestBuilder.getRoomStatus(cdnType), new ResultCallback<PushStreamAddressBean>(
				PushStreamAddressBean.class){
			@Override
			protected void onSuccessData(Response<RawResponse> response, PushStreamAddressBean data) {
				// A null tag code reports nothing to the callback. Code 0 means success, and any
				// other code is passed on as a failure.
				if(null != data.getTagCode()){
					int tagCode = Integer.parseInt(data.getTagCode());
					if (tagCode == 0) {
						// The push URL is the stream base, a slash, then the push code.
						String pushUrl = data.getPushStream() + "/"
								+ data.getPushCode();
						setPushUrl(pushUrl, data.getRedirect(), data.getCdnType());
						// The push code is kept apart from the URL so getPushCode can return it
						// later.
						pushCode = data.getPushCode();
						if(callback != null){
							callback.onPushUrlReady(data.getWsAddress(),data.getActorInfo());
						}
					}else{
						if(callback != null)
							callback.onPushError(Integer.parseInt(data.getTagCode()));
					}
				}
			}
			
			@Override
			protected void handleError(Throwable e, int errorCode) {
				if(callback != null)
				callback.onPushError(errorCode);
			}
		});
	}
	
	private void setPushUrl(String pushUrl, int redirect,
			int cdnType) {
		// Only the URL is kept here. A null URL leaves the previous one in place.
		if (pushUrl != null) {
			this.pushUrl = pushUrl;
		}
	}
	
	public String getPushCode(){
		return pushCode;
	}
	
	public void startPush(){
		logger.debug("PushManager startPush --->  mPushUrl = " + pushUrl + "  **  isPushing() = "
				+ isPushing());
		// Repeat calls while pushing, or calls before a URL has arrived, do nothing.
		if (pushUrl != null && !isPushing()) {
			if(callback != null){
				callback.onStartPush();
			}
			// The URL is only set by a successful reply, which needs a prior setup to have an
			// engine here.
			engine.startPush(pushUrl);
		}
	}
	
	public void stopPush(boolean isFinish){
		logger.debug("PushManager startPush --->  mPushVideoLive = " + engine);
			if (engine != null && isPushing()) {
				// The engine stops either way. onStopPush is only reported when isFinish is true.
				if(callback != null && isFinish){
					callback.onStopPush();
				}
				engine.stopPush();
		}
	}
	
	/**
	 * Reports false while there is no engine, so the stop and start guards treat a released
	 * manager as idle.
	 */
	public boolean isPushing() {
		if (engine != null) {
			return engine.isPushing();
		}
		return false;
	}
	
	public void switchCamera() {
		if (engine != null) {
			engine.switchCamera();
		}
	}

	public void toggleMute() {
		if (engine != null) {
			engine.toggleMute();
		}
	}

	public void toggleMirror() {
		if (engine != null) {
			engine.toggleMirror();
		}
	}
	
	/**
	 * Touches are forwarded so the engine can focus the camera at the touched point.
	 */
	public void onTouchEvent(MotionEvent event){
		if (engine != null) {
			engine.focusOnTouch(event);
		}
	}
	
	public void resumeAutoFocus(){
		if(engine != null){
			engine.resumeAutoFocus();
		}
	}
	
	public void adjustPreviewSize(){
		if(engine != null){
			engine.adjustPreviewSize();
		}
	}
	
	public void release(){
		// -1 marks no room and no mode. Call setup again before preview or push.
		roomId = -1;
		mode = -1;
		callback = null;
		previewView = null;
		pushUrl = null;
		if(engine != null){
			// The engine is released before its reference is dropped, so its resources are freed
			// rather than left to the old object.
			engine.release();
			engine = null;
		}
		
	}
}
