/*
 * Reuses the capture flow of AuthPhotoActivity for the identity card, with its own layout, the
 * back camera and a card overlay sized from the screen's short side. The parent's onCreate calls
 * initViews before it creates cameraHelper, so the clip rect is set from a pre-draw listener that
 * only runs on the first draw, after cameraHelper exists. A captured bitmap is stored as the back
 * image in AuthStateManager. A handler message then opens AuthIdentitySureActivity with an
 * available-height extra, and a null capture goes to the parent's onError toast.
 */
package com.galmeto.bang.push.authentication;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.f.a.c_2;
import com.galmeto.bang.R;
import com.galmeto.bang.framework.api.AppEnvironment;
import com.galmeto.bang.framework.util.CommonUtil;

public class AuthIdentityScanActivity extends AuthPhotoActivity {

    private ImageButton takePhotoButton;
    private Button backButton;
    private LinearLayout surfaceParent;
    private RelativeLayout surfacePool;
    private ImageView scanIcon;

    private final float previewHeightRatio = 1.5728477f;
    private final float topRatio = 0.5726316f;
    private final float avatarRatio = 0.37263158f;
    private final float avatarWidthRatio = 0.9717514f;

    /**
     * Set by layoutOverlay, which uses it both for the preview container's height and for the scan
     * icon's margin and size.
     */
    private int previewHeight = 0;

    @Override
    protected void initViews() {
        setContentView(R.layout.bang_auth_card_scan_activity);
        takePhotoButton = (ImageButton) findViewById(R.id.take_photo);
        backButton = (Button) findViewById(R.id.btn_back);
        surfaceParent = (LinearLayout) findViewById(R.id.layout_surface_parent);
        surfacePool = (RelativeLayout) findViewById(R.id.layout_surface_pool);
        scanIcon = (ImageView) findViewById(R.id.scan_icon_avator);

        backButton.setOnClickListener(scanClickListener);
        takePhotoButton.setOnClickListener(scanClickListener);

        bindSurfaceView(R.id.surface_view);
        layoutOverlay();

    }

    private void layoutOverlay() {
        // Example: with a 1080 px short side and dp2px(72.5) returning 218, (1080 - 218) *
        // 1.5728477 = 1355.79, which is truncated to 1355 px.
        previewHeight = (int) ((AppEnvironment.shortSide - CommonUtil.dp2px(this, 72.5f)) * previewHeightRatio);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) surfaceParent.getLayoutParams();
        params.height = previewHeight;
        surfaceParent.setLayoutParams(params);

        surfacePool.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @SuppressLint("NewApi")
            @Override
            public boolean onPreDraw() {
                // The listener removes itself on its first call so the clip rect is computed once.
                // Returning false cancels that one draw pass.
                surfacePool.getViewTreeObserver().removeOnPreDrawListener(this);

                int paddingTop = CommonUtil.dp2px(AuthIdentityScanActivity.this, 42.5f);
                // The clip rect keeps the pool's measured size but starts 42.5 dp below its top
                // edge, in the coordinates that getX and getY report.
                int y = (int) (surfacePool.getY() + paddingTop);

                Rect rect = new Rect((int) surfacePool.getX(), y, (int) (surfacePool.getX() + surfacePool.getMeasuredWidth()),
                        y + surfacePool.getMeasuredHeight());
                cameraHelper.setClipRect(rect);

                return false;
            }
        });

        // Continuing the 1355 px example: the top margin is 1355 * 0.5726316 = 775.9, giving 775,
        // and the height is 504.92, giving 504. The icon width is 504.92 * 0.9717514 = 490.7,
        // giving 490.
        float top = previewHeight * topRatio;
        float width = previewHeight * avatarRatio;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scanIcon.getLayoutParams();
        layoutParams.setMargins(0, (int) top, 0, 0);
        layoutParams.width = (int) (width * avatarWidthRatio);
        layoutParams.height = (int) width;
        scanIcon.setLayoutParams(layoutParams);
    }

    @Override
    protected int getCameraFacing() {
        return Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    private View.OnClickListener scanClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.take_photo) {
                c_2.a(AuthIdentityScanActivity.this, "stream_identify_takepic2");
                takePhoto();
            } else if (view.getId() == R.id.btn_back) {
                finish();
            }
        }
    };


    /**
     * Navigation is posted through this handler, so the next activity is started on the main
     * looper that this field was created on.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    Intent intent = new Intent(AuthIdentityScanActivity.this, AuthIdentitySureActivity.class);
                    intent.putExtra("key.image.height", getAvailableHeight());
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCaptured(Bitmap bitmap) {
        if (bitmap != null) {
            AuthStateManager.getInstance().setBackImage(bitmap);
            // The bitmap is stored before message 2 is sent because AuthIdentitySureActivity reads
            // it back from AuthStateManager through loadCachedBitmap.
            resultHandler.sendEmptyMessage(2);
        } else {
            onError(null, null);
        }
    }

    /**
     * Example: a long side of 1920, a status bar of 72 and 120 dp at density 3 (360 px) give 1920
     * - 72 - 360 = 1488.
     */
    private int getAvailableHeight() {
        return AppEnvironment.longSide - AppEnvironment.statusBarHeight - CommonUtil.dp2px(this, 120f);
    }
}
