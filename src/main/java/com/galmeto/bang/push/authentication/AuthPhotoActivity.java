/*
 * Camera capture screen that previews on a SurfaceView through CameraPreview, using the front
 * camera when the device has one, and stores the shot as the front image in AuthStateManager.
 * onCreate sets the layout, calls initViews, then builds cameraHelper from surfaceView, so any
 * override of initViews must call bindSurfaceView before returning. A pre-draw listener sizes the
 * overlay image and passes the overlay's bounds to cameraHelper as the clip rect. Capture results
 * and failures go through messageHandler, which either shows a toast or opens
 * AuthPhotoSureActivity with the clip height as an extra.
 */
package com.galmeto.bang.push.authentication;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.f.a.c_2;
import com.galmeto.bang.R;
import com.galmeto.bang.framework.ui.activity.BaseActivity;

public class AuthPhotoActivity extends BaseActivity implements CameraPreview.CaptureListener {

    private ImageButton takePhotoButton;
    private Button backButton;
    private SurfaceView surfaceView;
    private LinearLayout overLayout;
    private ImageView overImage;

    /**
     * Protected so that subclasses can set the clip rect and take pictures. It is still null while
     * initViews runs.
     */
    protected CameraPreview cameraHelper;

    /**
     * widthRatio sets the overlay image's width as a fraction of the overlay layout's width.
     * heightRatio sets its top margin as a fraction of the layout's height (150/900 ≈ 0.167).
     */
    private final float widthRatio = 0.52f;
    private final float heightRatio = 150 / 900f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bang_auth_photo_activity);
        // initViews has to run before CameraPreview is built, because the constructor takes
        // surfaceView and only bindSurfaceView assigns it.
        initViews();

        cameraHelper = new CameraPreview(surfaceView);
        cameraHelper.setCaptureListener(this);
        cameraHelper.setFacing(getCameraFacing());
    }

    protected void initViews() {
        takePhotoButton = (ImageButton) findViewById(R.id.take_photo);
        backButton = (Button) findViewById(R.id.btn_back);
        overLayout = (LinearLayout) findViewById(R.id.over_layout);
        overImage = (ImageView) findViewById(R.id.over_image);

        backButton.setOnClickListener(clickListener);
        takePhotoButton.setOnClickListener(clickListener);

        bindSurfaceView(R.id.surface_view);

        layoutOverlay();
    }

    /**
     * Subclasses with their own layout call this with the id of their own SurfaceView.
     */
    protected void bindSurfaceView(int id) {
        surfaceView = (SurfaceView) findViewById(id);
    }

    private void layoutOverlay() {

        overLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @SuppressLint("NewApi")
            @Override
            public boolean onPreDraw() {
                overLayout.getViewTreeObserver().removeOnPreDrawListener(this);

                // measure(0, 0) passes UNSPECIFIED specs, which gives the views their wanted size
                // when no layout pass has measured them yet.
                if (overLayout.getMeasuredHeight() == 0) {
                    overLayout.measure(0, 0);
                }

                if (overImage.getMeasuredHeight() == 0) {
                    overImage.measure(0, 0);
                }

                int observerHeight = overLayout.getMeasuredHeight();
                int observerWidth = overLayout.getMeasuredWidth();
                int imageWidth = overImage.getMeasuredWidth();
                int imageHeight = overImage.getMeasuredHeight();

                int targetWidth = (int) (widthRatio * observerWidth);
                // Example: a 1080 px wide layout gives a targetWidth of 561 (from 561.6). A 400 x
                // 300 image then gets a height of 300 * 561 / 400 = 420 by integer division, which
                // keeps its aspect ratio. A 1800 px high layout gives a 300 px top margin.
                int targetHeight = imageHeight * targetWidth / imageWidth;

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(targetWidth, targetHeight);
                params.setMargins(0, (int) (observerHeight * heightRatio), 0, 0);
                overImage.setLayoutParams(params);

                // The clip rect covers the whole overlay layout, offset by the layout's position
                // in its parent.
                Rect rect = new Rect((int) overLayout.getX(), (int) overLayout.getY(), (int) (observerWidth + overLayout.getX()), (int) (observerHeight + overLayout.getY()));
                cameraHelper.setClipRect(rect);

                // Returning false cancels this one draw pass. The new layout params request
                // another layout and draw.
                return false;
            }
        });

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.take_photo) {
                c_2.a(AuthPhotoActivity.this, "stream_identify_takepic1");
                takePhoto();
            } else if (view.getId() == R.id.btn_back) {
                finish();
            }
        }
    };

    /**
     * Does nothing if cameraHelper is null. Otherwise the shot arrives later through onCaptured.
     */
    protected void takePhoto() {
        if (cameraHelper != null) {
            cameraHelper.takePicture();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onCaptured(Bitmap bitmap) {

        if (bitmap != null) {
            AuthStateManager.getInstance().setFrontImage(bitmap);
            // The image is stored before message 2 is posted, so it is already in AuthStateManager
            // by the time the next screen starts.
            messageHandler.sendEmptyMessage(2);
        } else {
            onError(null, null);
        }

    }

    /**
     * Both arguments are ignored, so every failure, including a null capture, shows the same
     * take-failed message.
     */
    @Override
    public void onError(Exception e, String message) {
        messageHandler.sendMessage(messageHandler.obtainMessage(1,
                getString(R.string.main_apply_new_photo_take_failed)
        ));
    }

    /**
     * Subclasses can override this, and AuthIdentityScanActivity returns the back camera instead.
     */
    protected int getCameraFacing() {
        return hasFrontCamera() ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    private static boolean hasCameraFacing(final int facing) {
        // Camera.getNumberOfCameras and getCameraInfo exist only from API 9 (GINGERBREAD), so
        // older devices report no camera of either facing.
        if (getSdkVersion() < Build.VERSION_CODES.GINGERBREAD) {
            return false;
        }

        final int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, info);
            if (facing == info.facing) {
                return true;
            }
        }

        return false;
    }

    public static boolean hasFrontCamera() {
        return hasCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    //SDK版本号
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * dispatchMessage is overridden instead of handleMessage, so a Runnable attached to a message
     * is not run. Only the what value selects the action.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    Intent intent = new Intent(AuthPhotoActivity.this, AuthPhotoSureActivity.class);
                    // Passes 0 when cameraHelper is missing, and otherwise the clip height that
                    // the helper reports.
                    intent.putExtra("key.image.height", cameraHelper == null ? 0 : cameraHelper.getClipHeight());
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

}
