/*
 * Runs a live camera-and-microphone broadcast on a GLSurfaceView. The surface callbacks open the
 * camera when the surface is created, build the push engine when the surface changes, and close
 * the camera when it is destroyed. The configured camera is handed to a PreviewEngine, which is
 * linked to a PushEngine; AudioCapture is given the same engine. Pushes start and stop on
 * BackgroundExecutor tasks, and cameraLock serializes camera open/close with push start/stop. The
 * previewing and pushing flags gate most public calls, so a push can begin only after the surface
 * has produced a camera preview and an engine.
 */
package com.galmeto.bang.push.capture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.galmeto.bang.framework.api.AppEnvironment;
import com.galmeto.bang.framework.config.ChannelConfig;
import com.galmeto.bang.framework.util.BackgroundExecutor;
import com.galmeto.bang.framework.util.CommonUtil;
import com.galmeto.bang.push.PushSettings;
import com.galmeto.engine.live.PreviewEngine;
import com.galmeto.engine.push.BaseEngine;
import com.galmeto.engine.push.PushEngine;
import com.galmeto.engine.push.PushParam;

import java.util.ArrayList;
import java.util.List;

public class PushVideoLive {

	private static final String TAG = PushVideoLive.class.getSimpleName();
	
	private PushCallback listener;
	
	private Context context;
	private GLSurfaceView glSurfaceView;
	private SurfaceHolder surfaceHolder;
	/**
	 * isLandscape compares this with Configuration.ORIENTATION_LANDSCAPE, so any other value is
	 * treated as portrait; the default 1 equals Configuration.ORIENTATION_PORTRAIT.
	 */
	private int screenOrientation = 1;
	private String pushUrl;
	private int qualityLevel = 2;	// 清晰度设置，默认 2
	
	private PreviewEngine previewEngine = null;
	/**
	 * Set and cleared by the surface callbacks; createPushEngine, focusOnTouch, resumeAutoFocus
	 * and calcFocusRect do nothing while it is false.
	 */
	private boolean surfaceReady = false; 						// 指定Surface可操作
	private final Object cameraLock = new Object(); 			// 互斥对象用于同步 camera 的分配与释放
	private Camera camera; 										// 相机
	private int cameraId = -1; 									// 相机 id
	private int cameraFacing; 									// 摄像头方向
	private Camera.Size previewSize; 							// 预览大小
	private int previewFormat; 									// 预览格式 YUV
	private AudioCapture audioThread = null;					// 声音捕获线程并发送数据
	private PushEngine	pushEngine = null;						// 推送流引擎
	/**
	 * Set true only after startPreview returns in openCamera and cleared in closeCamera;
	 * startPush, switchCamera, setFlashMode and createPushEngine all require it.
	 */
	private boolean previewing = false;							// 正在预览
	/**
	 * Set by beginPush from the engine's return code and by two of the engine messages, cleared by
	 * endPush; mute and mirror changes act only while it is true.
	 */
	private boolean pushing = false;							// 正在推流
	private boolean ready = false;
	private boolean switchingCamera = false; 					// 切换相机状态
	private boolean inBackground = false;
	/**
	 * setFlashMode compares each request with this value, so a request for the state already
	 * recorded does nothing.
	 */
	private boolean flashOn = false;							// 闪光灯开启
	/**
	 * Kept so beginPush can send the current mute state to a newly started push.
	 */
	private boolean muted = false; 								// 静音
	private boolean mirrored = true; 							// 前置摄像头翻转到镜像模式
	
	/**
	 * openCamera resets the minimum per camera facing; with the maximum fixed at 1280, a back
	 * camera accepts only 1280-wide sizes and a front camera accepts widths from 640 to 1280.
	 */
	private int previewMinWidth = 1280; 					// 预览最小尺寸
	private int previewMaxWidth = 1280; 					// 预览最大尺寸

	/**
	 * These counters are only cleared, by resetState, when a preview engine is created.
	 */
	private boolean initialized = false; 						// 初始化
	private int lastCameraId = -1; 								// 上一次 cameraId
	private int frameCount = 0; 								// 帧数量
	private long startTime = 0; 								// 初始化开始时间
	private long lastTime = 0; 									// 上一次更新时间
	
	/**
	 * The PreviewEngine is created here and the surface callback registered, so the camera opens
	 * as soon as the surface is created.
	 */
	public PushVideoLive(Context context, GLSurfaceView glSurfaceView, int screenOrientation, PushCallback listener) {
		this.context = context;
		this.glSurfaceView = glSurfaceView;
		this.screenOrientation = screenOrientation;
		this.listener = listener;
		setupSurfaceView();
	}
	
	/**
	 *  替换SurfaceView；<br>
	 * @param surfaceView
	 * @Warning 只能同时存在一个SurfaceView,之前使用的SurfaceView需要主动注销SurfaceHolder.Callback;<br>
	 */
	public void setSurfaceView(GLSurfaceView surfaceView) {
		// createPreviewEngine builds a PreviewEngine only when none exists, so the current one is
		// kept and only the holder callback is attached to the new view.
		glSurfaceView = surfaceView;
		setupSurfaceView();
	}

	public void setScreenOrientation(int iOrientation) {
		screenOrientation = iOrientation;
	}

	private void setupSurfaceView() {
		// 设置 glsurface 保持屏幕常亮
		glSurfaceView.setKeepScreenOn(true);
		surfaceHolder = glSurfaceView.getHolder();
		surfaceHolder.addCallback(surfaceCallback);
		// Keeps this surface below the window so other views can draw over the preview.
		glSurfaceView.setZOrderOnTop(false);
		createPreviewEngine();
	}
	
	private void createPreviewEngine() {
		if(previewEngine == null) {
			previewEngine = new PreviewEngine(context,glSurfaceView);
			// Each new preview engine starts with quality level 2 and cleared counters.
			resetState(); 
		}
	}
	
	/**
	 * 打开相机
	 */
	private void openCamera() {
		// -1 means the device reports no camera; otherwise this is the stored id, forced into
		// range.
		cameraId = chooseCameraId();
		// 该手机不存在摄像头
		if (cameraId < 0) {
			if (listener != null) {
				listener.onCameraError(cameraId);
			}
		} else { 
			synchronized (cameraLock) {
				try {
					// Camera.open throws when the camera cannot be opened, for example when
					// another process holds it; the listener is told and nothing further is
					// configured.
					camera = Camera.open(cameraId);
				} catch (Exception e) {
					if (listener != null) {
						listener.onCameraError(cameraId);
					}
					e.printStackTrace();
					return;
				}
				
				if (camera == null) { // 打开相机失败
					if (listener != null) {
						listener.onCameraError(cameraId);
					}
					return;
				}
				
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(cameraId, info);
	
				try {
					Parameters params = camera.getParameters();
					// Resets the recorded flash state for the newly opened camera.
					flashOn = false;
					setFlashMode(params, flashOn);
					cameraFacing = info.facing;
					
					if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {// 前置摄像头
						previewMinWidth = 640;
					} else {
						previewMinWidth = 1280;
					}
					
					List<Camera.Size> sizeList = params.getSupportedPreviewSizes();
					
					// Takes the first listed size whose width is in range and whose ratio is
					// exactly 16:9. For 1280x720, 1280/16 and 720/9 are both 80, so it matches;
					// 1280x960 does not. If none matches, the camera's default size stays and
					// previewSize is not updated.
					for (int i = 0; i < sizeList.size(); i++) {
						Log.e(TAG, "size:" + sizeList.get(i).width + " "+sizeList.get(i).height);
						if(sizeList.get(i).width >= previewMinWidth 
								&& sizeList.get(i).width <= previewMaxWidth 
								&& sizeList.get(i).width * 1.0 / 16 == sizeList.get(i).height * 1.0 / 9) {
								params.setPreviewSize(sizeList.get(i).width, sizeList.get(i).height);
							previewSize = params.getPreviewSize();	
							break;
							
						} 
					}
					params.setPreviewFormat(ImageFormat.NV21);// UV 分量交替
					if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {// 后置摄像头
						// Continuous video focus is set only for the back camera; resumeAutoFocus
						// restores this mode after a tap focus.
						params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
					}
					
					// Read back after setting so the push engine's video format is what the
					// parameters report.
					previewFormat = params.getPreviewFormat();
					camera.setParameters(params);
					
					
					// Rotation table: landscape uses 180 mirrored for front and 0 for back;
					// portrait uses 270 mirrored for front and 90 for back. adjustPreviewSize
					// applies the same table.
					if(isLandscape()) {
						if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) { 
							previewEngine.setCamera(camera, cameraId, PreviewEngine.PREVIEW_ROTATION_180, true); 
						} else {
							previewEngine.setCamera(camera, cameraId, PreviewEngine.PREVIEW_ROTATION_0, false);
						}
					} else {
						if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
							previewEngine.setCamera(camera, cameraId, PreviewEngine.PREVIEW_ROTATION_270, true); 
						} else {
							previewEngine.setCamera(camera, cameraId, PreviewEngine.PREVIEW_ROTATION_90, false); 
						}
					}

					// previewing is set only once startPreview has returned, which
					// createPushEngine relies on.
					camera.startPreview();
					previewing = true;
					
					// 设置美白等级、美肤等级
					setCameraBrightness(PushSettings.getInstance().getWhiteLevel(cameraId));
					setCameraContrast(PushSettings.getInstance().getSoftenLevel(cameraId));
				} catch (Exception e) {
					e.printStackTrace();
					// Any configuration failure releases the camera before the error is reported.
					closeCamera();
					if (listener != null) {
						listener.onCameraError(cameraId);
					}
				} 
			}
		}
	}
	
	/**
	 * 关闭相机
	 */
	public void closeCamera() {
		// Flash off, preview stopped and frame callback removed; release runs in finally even if
		// those steps throw, and the field is nulled so later calls see no camera.
		if (camera != null) { 
			synchronized (cameraLock) {
				try {
					// resetFlash acts only while previewing is true, so it must run before
					// previewing is cleared; its nested lock on cameraLock is reentrant on this
					// thread.
					resetFlash(); 
					camera.stopPreview(); 
					camera.setPreviewCallbackWithBuffer(null); 
					previewing = false;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					camera.release(); 
					camera = null;
				}
			}
		}
	}

	/**
	 * Clears background mode whenever an engine exists, while runInBackground requires an active
	 * push.
	 */
	public void runInForeground() {
		if(pushEngine != null) {
			inBackground = false;
			if (listener != null) {
				listener.onBackgroundStateChanged(false);
			}
			
			pushEngine.setRunBackGround(false);
		}
	}
	
	public void runInBackground() {
		if(pushEngine != null && pushing) {
			inBackground = true;
			if (listener != null) {
				listener.onBackgroundStateChanged(true);
			}
			pushEngine.setRunBackGround(true);
		} 
	}
	
	/**
	 * 开始推流
	 * 
	 * @param pushUrl
	 */ 
	public void startPush(String pushUrl) {
		Log.i(TAG, "startPush ---- pushUrl = " + pushUrl + " ** mIsOnPreviewing = " + previewing
				+ " ** mPushEngine = " + pushEngine + " ** mIsPushing = " + pushing);

		// pushUrl is stored before scheduling so beginPush reads it on the executor thread; a
		// second call during a push is ignored.
		if(!TextUtils.isEmpty(pushUrl) && previewing && pushEngine != null && !pushing) {
			this.pushUrl = pushUrl;
			BackgroundExecutor.getInstance().execute(new Runnable() {
				public void run() {
					beginPush();
				}
			});
		} 
	}

	/**
	 * 停止推流
	 */
	public void stopPush() {
		Log.i(TAG, "--- --- stopPush ---- ");
		// Scheduled without checks; endPush itself handles the case where nothing is pushing.
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				endPush();
			}
		});
	}
	
	private void beginPush() {
		Log.i(TAG, "onStartPush ---- mPushUrl = " + pushUrl + " ** mIsOnPreviewing = " + previewing
				+ " ** mPushEngine = " + pushEngine + " ** mIsPushing = " + pushing + " ** network none = " 
			+ (CommonUtil.getNetworkType(context) == 0)
				);

		if(pushUrl != null) {
			synchronized (cameraLock) {
				// With no network (type 0) the push is skipped without notifying the listener.
				if(CommonUtil.getNetworkType(context) > 0) { 
					if(pushEngine != null && !pushing) {
						
						// The preview engine is linked to the current engine before the push is
						// started.
						previewEngine.setPushEngine(pushEngine);
						int ret = pushEngine.startPush(pushUrl);
					
						if(audioThread == null) {
							audioThread = AudioCapture.getInstance();
						}
						
						audioThread.setEngine(pushEngine);
						// A Thread may be started only once, so a thread past NEW is reused with
						// the new engine rather than started again. A refused push starts no capture.
						if(ret == 0 && audioThread.getState() == Thread.State.NEW) {
							audioThread.start();
						}
						
						// A return of 0 is treated as success, anything else as failure reported
						// through onPushFailed.
						if (ret != 0) {
							pushing = false;
							if(listener != null) {
								listener.onPushFailed();//推流失败
							}
						} else {
							pushing = true; 
						}
						// Replays the stored mute state now that pushing is known; after a failure
						// pushing is false, so both calls do nothing.
						setMuted(muted);
						setMirrored(mirrored);
						
					}  
				}  
			}
		} 
	}
	
	private void endPush() { 
		Log.i(TAG, "onStopPush ---- " + " ** mIsPushing = " + pushing + " ** mAudioRecord =" + audioThread );
		// Runs under cameraLock so it cannot interleave with beginPush.
		synchronized (cameraLock) {
			if(audioThread != null) {
				// stopRecording is called only during an active push, but the audio reference is
				// always dropped.
				if (pushing) {
					audioThread.stopRecording();
				}
				audioThread = null;
			} 
			
			// The engine is only stopped, not destroyed, so it can be reused for the next
			// startPush.
			if (pushEngine != null) {
				if(pushing) {
					pushEngine.stopPush();
				}
			}
			
			pushing = false;
			
		}
	}
	
	public boolean isPushing() {
		return pushing;
	}
	
	/**
	 * 切换相机
	 */
	public void switchCamera() { 
		// Ignored until a preview exists or while another switch is running.
		if (!previewing || switchingCamera) { 
			return;
		}
		
		switchingCamera = true;
		int numCameras = getCameraCount(context);
		if (numCameras == 1) { // 只有一个摄像头
			return;
		}
		// For example, with 2 cameras and id 1, (1 + 1) % 2 gives 0. Saving the id matters because
		// openCamera reads it back through chooseCameraId.
		cameraId = (cameraId + 1) % numCameras; // 循环切换
		PushSettings.getInstance().setCameraId(cameraId);
		// The current camera is released before the new id is opened.
		closeCamera();
		openCamera();
		
		if (pushEngine != null) {
			// The engine gets the new camera's preview size; in portrait the rotate values 3 for
			// front and 1 for back match those createPushEngine uses.
			pushEngine.setPreviewSize(previewSize.width, previewSize.height);
			if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				if(!isLandscape()) {
					pushEngine.setVideoRotate(3);
				}
			} else {
				if(!isLandscape()) {
					pushEngine.setVideoRotate(1);
				}
			}
		}
		
		if(listener != null) {
			if(cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				listener.onFrontCameraSelected();// 前置 camera
			} else {
				listener.onBackCameraSelected();// 后置 camera
			}
		}
		
		switchingCamera = false;
	}
	
	/**
	 * 重置闪光灯
	 */
	private void resetFlash() {
		// Turns the torch off only if flashOn records it on; an exception is reported as
		// onFlashOff.
		if (camera != null && previewing) {
			synchronized (cameraLock) {
				try {
					Parameters params = camera.getParameters();
					setFlashMode(params, false);
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onFlashOff();
					}
				}
			}
		}
	}
	
	/**
	 * 设置闪光灯状态
	 * 
	 * @param params
	 * @param on
	 */
	private void setFlashMode(Parameters params, boolean on) {
		if (camera != null && previewing && params != null && on != flashOn) {
			try {
				List<String> flashModes = params.getSupportedFlashModes();
				// Torch mode must be listed; otherwise onFlashUnsupported fires and flashOn is
				// left unchanged.
				if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
					if (on) {
						params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					} else {
						params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					}
					camera.setParameters(params);
					flashOn = on;
					if (listener != null) {
						if (on) {
							listener.onFlashOn();
						} else {
							listener.onFlashOff();
						}
					}
				} else {
					if (listener != null) {
						listener.onFlashUnsupported();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (listener != null) {
					listener.onFlashOff();
				}
			}
		}
	}
	
	/**
	 * Outside a push setMuted does nothing, so muted keeps its old value.
	 */
	public void toggleMute() {
		setMuted(!muted);
	}

	/**
	 * 设置静音
	 * 
	 * @param mute
	 */
	private void setMuted(boolean mute) {
		// muted changes only after the engine is told, so it always matches the last value sent
		// during a push.
		if(pushEngine != null && pushing) {
			pushEngine.setPushMuted(mute);
			muted = mute;
			if (muted) {
				listener.onMicOff();
			} else {
				listener.onMicOn();
			}
		}
	}
	
	public void toggleMirror() {
		setMirrored(!mirrored);
	}

	/**
	 * 设置镜像
	 * 
	 * @param mirror
	 */
	private void setMirrored(boolean mirror) {
		// Mirroring applies only to the front camera and only when the requested value differs
		// from the current one.
		if(pushEngine != null && pushing) {
			if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				if(mirror != mirrored) {
					previewEngine.setFlipHorizontal(mirror); 
					mirrored = mirror;
					if (mirrored) {
						listener.onMirrorOn();
					} else {
						listener.onMirrorOff();
					}
				}
			}
		}
	}
	
	/**
	 * 设置亮度
	 */
	public void setCameraBrightness(int brightness) {
		// Values outside 0..100 are ignored; a valid level is stored under the current camera id
		// and reported to the listener.
		if (previewEngine != null) { 
			if (brightness >= 0 && brightness <= 100) { 
				PushSettings.getInstance().setWhiteLevel(cameraId, brightness); 
				if (listener != null) {
					listener.onWhiteLevelChanged(brightness);// 美白等级
				}
			}
		}
	}

	/**
	 * 设置美肤等级
	 */
	public void setCameraContrast(int contrast) {
		// Same range check and per-camera storage as setCameraBrightness, for the soften level.
		if (previewEngine != null) {
			if (contrast >= 0 && contrast <= 100) { 
				PushSettings.getInstance().setSoftenLevel(cameraId, contrast);
				if (listener != null) {
					listener.onSoftenLevelChanged(contrast);// 美肤等级
				}
			}
		}
	}
	
	/**
	 * 设置清晰度
	 * @param iQualityLevel 传值 1 2 3，超出范围设置无效
	 */
	private void setQualityLevel(int iQualityLevel) {
		// Levels outside 1..3 are ignored.
		if (iQualityLevel > 0 && iQualityLevel <= 3) {
			if (previewEngine != null) {
				if (qualityLevel != iQualityLevel) {
					qualityLevel = iQualityLevel;
				}
			}
		}
	}
	
	/**
	 * 重置推流
	 */
	private void resetState() {
		setQualityLevel(2);// 传值 1 2 3
			lastTime = 0;
			frameCount = 0;
			startTime = 0;
			initialized = false;
			lastCameraId = -1;
	}
	
	// surface 回调接口
	private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.e(TAG, "---PushVideoLive  surfaceCreated");
			// Callbacks from a holder other than the current one, such as a view replaced through
			// setSurfaceView, are ignored.
			if (holder == surfaceHolder) {
				surfaceReady = true;
				openCamera();
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			Log.e(TAG, "---PushVideoLive  surfaceChanged  width : " + width + " height : " + height);
			if (holder == surfaceHolder) {
				// Runs on every size change; createPushEngine builds an engine only when none
				// exists and a preview is running, and background mode is cleared.
				createPushEngine();
				previewEngine.setPushEngine(pushEngine);
				if(pushEngine != null){
					pushEngine.setRunBackGround(false);
				}
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.e(TAG, "---PushVideoLive  surfaceDestroyed");
			if (holder == surfaceHolder) {
				// Only the camera is closed; the push engine is kept.
				surfaceReady = false;
				closeCamera();
			} 
		}
	};
	
	/**
	 * The tap-focus result is not used; this callback exists to pass to Camera.autoFocus.
	 */
	Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {

				@Override
				public void onAutoFocus(boolean success, Camera camera) {
				}
			};
	
	/**
	 * 点击屏幕聚焦
	 */
	public void focusOnTouch(MotionEvent event) {
		
		if (event == null || camera == null || glSurfaceView == null || !surfaceReady || !previewing) {
			return;
		}
		
		try {
			// The focus area is 300 units wide and the metering area 1.5 times that, 450 units.
			Rect focusRect = calcFocusRect(event.getX(), event.getY(), 1f);
			Rect meteringRect = calcFocusRect(event.getX(), event.getY(), 1.5f);

			if (focusRect == null || meteringRect == null) {
				return;
			}
			
			 Camera.Parameters params = this.camera.getParameters();
			List<String> supportedFocusModes = params.getSupportedFocusModes();
			// Switching to FOCUS_MODE_AUTO leaves continuous focus; resumeAutoFocus switches back.
			if (supportedFocusModes != null && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

				if (params.getMaxNumFocusAreas() > 0) {
					List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
					// 1000 is the largest weight a Camera.Area accepts.
					focusAreas.add(new Camera.Area(focusRect, 1000));
					params.setFocusAreas(focusAreas);
				}

				if (params.getMaxNumMeteringAreas() > 0) {
					List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
					meteringAreas.add(new Camera.Area(meteringRect, 1000));
					params.setMeteringAreas(meteringAreas);
				}
				
				camera.setParameters(params);
				camera.autoFocus(autoFocusCallback);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 恢复连续对焦
	 */
	public void resumeAutoFocus() {
		if (camera == null || !surfaceReady || !previewing) {
			return;
		}
		
		try {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(cameraId, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				Camera.Parameters params = camera.getParameters();
				// Pending auto focus is cancelled before returning the back camera to continuous
				// video focus; front cameras are left as they are.
				camera.cancelAutoFocus();
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				camera.setParameters(params);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Maps a view coordinate to the camera's -1000..1000 area space. For a 1080-wide view, x 540
	 * gives 540/1080*2000-1000 = 0, so left -150 and right 150. At x 1080 the centre is 1000, left
	 * is 850 and right is clamped to 1000, so the area shrinks to 150; at x 0 left is clamped to
	 * -1000 and right becomes -700, keeping the full size.
	 */
	private Rect calcFocusRect(float touchX, float touchY, float coefficient) {
	
		if (null == glSurfaceView || !surfaceReady) {
			return null;
		}
		
		int FOCUS_AREA_SIZE = 300;
		// intValue truncates, so 300 * 1.5 gives 450.
		int areaSize = Float.valueOf(FOCUS_AREA_SIZE * coefficient).intValue();

		int centerX = (int) (touchX / glSurfaceView.getWidth() * 2000 - 1000);
		int centerY = (int) (touchY / glSurfaceView.getHeight() * 2000 - 1000);

		int left = clampValue(centerX - areaSize / 2, -1000, 1000);
		int	right = clampValue(left + areaSize, -1000, 1000);
		int top = clampValue(centerY - areaSize / 2, -1000, 1000);
		int bottom = clampValue(top + areaSize, -1000, 1000);

		return new Rect(left, top, right, bottom);
	}
	
	/**
	 * Expects min <= max; the max check runs first.
	 */
	private int clampValue(int x, int min, int max) {
		if (x > max) {
			return max;
		}
		if (x < min) {
			return min;
		}
		return x;
	}
	
	/**
	 * 调整预览尺寸
	 */
	public void adjustPreviewSize() {
		// Only allowed before a push starts, because the push engine is rebuilt below.
		if (camera != null && surfaceHolder != null && previewEngine != null && previewing && !pushing) {
			
			int width;
			int height;
			
			if(isLandscape()) {
				height = AppEnvironment.shortSide - CommonUtil.getStatusBarHeight(context);
				// Integer 16:9 width. For example, shortSide 1080 minus a 72px status bar gives
				// height 1008 and width 1008*16/9 = 1792.
				width = height * 16 / 9;
				surfaceHolder.setFixedSize(width, height);
			} else {
				// Portrait uses the full short side as width; for 1080 the height is 1080*16/9 =
				// 1920.
				width = AppEnvironment.shortSide;
				height = width * 16 / 9;
				surfaceHolder.setFixedSize(width, height);
			}
			
			BackgroundExecutor.getInstance().execute(new Runnable() {
				public void run() {
					
					// Above API 18 the PreviewEngine constants are used; otherwise 0 or 90 is
					// passed with mirroring for the front camera.
					if (Build.VERSION.SDK_INT > 18){
						if (isLandscape()) {
							if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
								previewEngine.setRotation(PreviewEngine.PREVIEW_ROTATION_180, true);
							} else {
								previewEngine.setRotation(PreviewEngine.PREVIEW_ROTATION_0, false);
							}
						} else {
							if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) { 
								previewEngine.setRotation(PreviewEngine.PREVIEW_ROTATION_270, true);
							} else {
								previewEngine.setRotation(PreviewEngine.PREVIEW_ROTATION_90, false);
							}
						}
					} else {
						if(isLandscape()) {
							previewEngine.setRotation(0, cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT);
						} else {
							previewEngine.setRotation(90, cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT);
						}
					}
					
					// The engine is destroyed first because createPushEngine does nothing while
					// one exists.
					releasePushEngine();
					createPushEngine();
				}
			});
		} 
	}
	
	/**
	 * 释放预览引擎
	 */
	private void releasePreviewEngine() {
		// Only the reference is dropped; no teardown method is called on the preview engine.
		if(previewEngine != null) {
			previewEngine = null;
		}
	}
	
	/**
	 * 释放推流引擎
	 */
	private void releasePushEngine() {
		if (pushEngine != null) {
			// The message listener is detached before the engine is destroyed, then the field is
			// nulled so createPushEngine builds a fresh engine.
			pushEngine.setOnMessageListener(null);
			pushEngine.destoryEngine();
			pushEngine = null;
		}
	}
	

	
	/**
	 * 选择相机
	 * 没有摄像头返回 -1
	 */
	private int chooseCameraId() {
		// An out-of-range stored id falls back to 0 and is saved; for example, stored 3 with 2
		// cameras becomes 0.
		int cameraId = PushSettings.getInstance().getCameraId();
		int numCameras = getCameraCount(context);
		if(numCameras <= 0) {
			cameraId = -1;
		} else {
			if (cameraId < 0 || cameraId >= numCameras) {
				cameraId = 0;
			}
			PushSettings.getInstance().setCameraId(cameraId);
		}
		return cameraId;
	}
	
	/**
	 * 创建推流引擎
	 */
	private void createPushEngine() { 
		// Needs a created surface and a running preview, because the encoder settings below come
		// from the open camera.
		if (!surfaceReady || !previewing || camera == null) { 
			return;
		}
		
		if (pushEngine == null) {
			
			VideoQuality resolutionConfig = PushSettings.getInstance().getResolutionConfig();
			// The configured width sets the video size: for 1280, tempHeight is 1280*9/16 = 720,
			// giving 1280x720 in landscape and 720x1280 in portrait.
			int resolution = resolutionConfig.getWidth();
			
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(cameraId, info); 
			
			PushParam param = new PushParam();
			param.setEncodeType(2);
			if (Build.VERSION.SDK_INT > 18) {
				// Push mode is 2 above API 18, otherwise 1; an explicit video rotation is set only
				// in mode 1 with portrait orientation.
				param.setPushMode(2);
			} else {
				param.setPushMode(1);
			}
			// The audio channel and sample rate are read from AudioCapture, so it must exist
			// first.
			ensureAudioThread();
			param.setAudioBitRate(40000);
			param.setAudioChannel(audioThread.getChannelConfig());
			param.setAudioSampleRate(audioThread.getSampleRate());
			param.setVideoBitRate(resolutionConfig.getBitrate());
			
			// 视频质量
			param.setCrf(26);
			// 视频格式，取决于预览设置
			param.setVideoFormat(previewFormat);
			param.setVideoFrameRate(20);
			// previewSize comes from the size chosen in openCamera.
			param.setPreviewHeight(previewSize.height);
			param.setPreviewWidth(previewSize.width);
			int tempHeight = resolution * 9 / 16;
			if(isLandscape()) {
				param.setVideoHeight(tempHeight);
				param.setVideoWidth(resolution);
			} else { // 旋转角度
				if(param.getPushMode() == 1) {
					if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						param.setVideoRotate(3);
					} else {
						param.setVideoRotate(1);
					}
				}
				
				param.setVideoHeight(resolution);
				param.setVideoWidth(tempHeight);
			}
			

			param.setProfile(3);  
			param.setDynamicRate(false);
			if (ChannelConfig.debug) {
				param.setLogFlag(2);
			} 
			
			pushEngine = new PushEngine(); 
			// The return code is only logged; the engine is kept and wired up whatever it returns.
			int result = pushEngine.createEngine(param);	
			pushEngine.setChangeBitRate(false);
			pushEngine.setOnMessageListener(pushMessageListener);
			
			Log.d(TAG, "711=========  pushEngine.createEngine ret = " + result);
		} 
		
	}


	private boolean isLandscape() {
		return screenOrientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	private void ensureAudioThread() {
		if(audioThread == null) {
			audioThread = AudioCapture.getInstance();
		}
	}

	
	/**
	 * 相机的数目
	 * @param context  
	 */
	@SuppressLint("NewApi")
	private int getCameraCount(Context context) {
		/**
		 *  android 2.3 以下
		 */
		if(Build.VERSION.SDK_INT <= 8) {
			// Before API 9 only camera presence can be checked, so the count is 1 if any camera
			// feature is listed and 0 otherwise.
			PackageManager pm = context.getPackageManager();
			FeatureInfo[] features = pm.getSystemAvailableFeatures();
			for (FeatureInfo f : features) {
				if (PackageManager.FEATURE_CAMERA_ANY.equals(f.name)) {
					return 1;
				}
			}
			return 0;
		} else {
			return Camera.getNumberOfCameras();
		}
	}
	
	private BaseEngine.OnPushMessageListener pushMessageListener = new BaseEngine.OnPushMessageListener() {
		public void onPushMessage(int what, Object msg1, Object msg2) {

			// Five codes are handled and any other is ignored; two of them also set pushing to
			// true, which enables mute and mirror changes.
			switch (what) {
			case 268435456: //推流成功
				pushing = true;
				if (listener != null) {
					listener.onPushSuccess();
				}
				break;
			case 268435461:
				if (listener != null) {
					listener.onPushReconnected();
				}
				break;
			case 268435462:
				if (listener != null) {
					listener.onPushReconnectFailed();
				}
				break;
			case 268435463:
				if (listener != null) {
					listener.onPushFailed();
				}
				break;
			case 268435468:
				pushing = true;
				if (listener != null) { 
					// msg1 must be an Integer for this cast to succeed.
					int pktSize = (Integer) msg1;
					listener.onAudioPushed(pktSize);
				}
				break;
			default:
			}
		}
	};
	
	/**
	 * endPush runs directly here, not on the executor, and the holder callback is removed before
	 * the holder reference is dropped; afterwards the callbacks and listener are null, so the
	 * object cannot be reused.
	 */
	public void release() {
		endPush();
		closeCamera();
		releasePreviewEngine();
		releasePushEngine();
			
		if(glSurfaceView!=null) {
			glSurfaceView = null;
		}
		if (surfaceHolder != null && surfaceCallback != null) {
			surfaceHolder.removeCallback(surfaceCallback);
		}
		if(surfaceHolder!=null) {
			surfaceHolder = null;
		}
		if(surfaceCallback!=null){
			surfaceCallback = null;
		}
		if(autoFocusCallback!=null) {
			autoFocusCallback = null;
		}
		if(pushMessageListener!=null) {
			pushMessageListener = null;
		}
		
		if(listener!=null) {
			listener = null;
		}
	}
	
}
