/*
 * Opens a camera with the chosen facing when the SurfaceView's surface is created and picks
 * preview and picture sizes against the screen's short and long sides. It then resizes the view to
 * the preview's ratio and records a fit mode. takePicture asks for a JPEG, and its callback starts
 * a PictureDecodeThread that decodes it, rotates it 90 degrees (mirrored for the front camera),
 * crops it to the scaled clip rectangle and hands it to the CaptureListener. Open, shoot and
 * decode failures go to the same listener. surfaceDestroyed stops and releases the camera, so each
 * new surface opens it again.
 */
package com.galmeto.bang.push.authentication;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.galmeto.bang.framework.api.AppEnvironment;

import java.util.List;

import org.slf4j.LoggerFactory;

public class CameraPreview  implements  PreviewCallback, Callback {

    org.slf4j.Logger logger = LoggerFactory.getLogger(CameraPreview.class);

    protected SurfaceView surfaceView;
    private Camera camera;

    /**
     * Set by chooseSizes and cleared in surfaceDestroyed, so each new surface chooses again.
     */
    private Size previewSize;
    private Size pictureSize;
    /**
     * The screen's long side, while targetWidth is the short side. Because the display is turned
     * 90 degrees, the checks match a camera size's width to this field and its height to
     * targetWidth.
     */
    protected int targetHeight = 0;
    protected int targetWidth = 0;
    /**
     * Crop area in the targetWidth by targetHeight coordinate space, which cropBitmap scales to
     * the bitmap. Null means no cropping.
     */
    private Rect clipRect;

    private final String tag = CameraPreview.class.getSimpleName();

    /**
     * Both methods are called on the decode thread. onError can also be called on the thread that
     * called takePicture, or on the one that created the surface when the camera fails to open.
     */
    public static interface CaptureListener {
        public void onCaptured(Bitmap bitmap);
        public void onError(Exception exception, String desc);
    }

    /**
     * Keeps JPEG decoding off the camera callback. width and height are the preview size read in
     * onPictureTaken.
     */
    public class PictureDecodeThread extends Thread
    {
        private int width;
        private int height;
        private byte[] data;
        public PictureDecodeThread(byte[] data, int width , int height)
        {
            this.width = width;
            this.height = height;
            this.data = data;
        }


        @Override
        public void run() {

            // Missing or empty bytes end the thread with an error and no bitmap.
            if(data == null || data.length == 0) {
                if(callback != null) {
                    callback.onError(null, "data\u03aa0");
                }
                return;
            }

            Bitmap  mBitmap = null;

            try {
                // The base decodeJpeg ignores both size arguments, passed here as height then
                // width, and decodes the full JPEG.
                mBitmap = decodeJpeg(data, height, width);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                mBitmap = null;
            }

            if(mBitmap != null) {
                logger.debug("onPictureTakedSuccess"," MyThrad mBitmap w : " + mBitmap.getWidth() + " | h : " + mBitmap.getHeight());
                if(callback != null) {
                    // cropBitmap can return null, and that null is passed to onCaptured unchanged.
                    callback.onCaptured(cropBitmap(mBitmap));
                }
            } else {
                if(callback != null) {
                    callback.onError(null, "bitmap\u03aanull");
                }
            }
        }
    }

    public void setClipRect(Rect clipRect) {
        this.clipRect = clipRect;
    }

    public int getClipHeight() {

        return clipRect == null ? 0 : clipRect.height();
    }


    /**
     * Mirrors the image left to right for the front camera, then turns it 90 degrees in one
     * filtered createBitmap, so a 4000x3000 source comes back 3000x4000. The source is recycled
     * only when a different bitmap was made. If createBitmap throws, the source is returned as it
     * was.
     */
    protected Bitmap rotateBitmap(Bitmap src) {

        Bitmap scaleBitmap = null;
        Bitmap efectBitmap = null;

        try {
            int w = src.getWidth();
            int h = src.getHeight();
            Matrix matrix = new Matrix();
            if(facing == FACING_FRONT) {
                matrix.postScale(-1, 1);
            }

            matrix.postRotate(90);

            scaleBitmap = Bitmap.createBitmap(src, 0, 0, w, h, matrix, true);

        } catch (Exception e) {
            e.printStackTrace();
            if(efectBitmap != null && !efectBitmap.isRecycled())
            {
                efectBitmap.recycle();
                efectBitmap = null;
            }

        }

        try {
            if(scaleBitmap != null && scaleBitmap != src && !src.isRecycled())
            {
                src.recycle();
                src = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        return scaleBitmap == null ? src : scaleBitmap;
    }


    /**
     * Same numbers CameraInfo.facing uses for back and front, since openCamera compares them
     * directly.
     */
    private static final int FACING_BACK = 0;
    private static final int FACING_FRONT = 1;
    private static final int FACING_EXTERNAL = 2;


    /**
     * 0:视频以不变形且完整模式显示
     * 1:设备的分辨率标准高于拍照的分辨率，按照分辨率的比例缩放视频，再按此比例裁剪视频
     * 2:设备的分辨率标准低于拍照的分辨率。直接将视频弄成全局模式
     * */
    private int fitMode = 0;

    /**
     * Front by default. openCamera reads it only when a surface is created, while rotateBitmap and
     * applyFocusMode read it each time they run.
     */
    private int facing = FACING_FRONT;

    public void setFacing(int facing) {
        this.facing = facing;

    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
	protected Camera openCamera() throws Exception {

        Camera mCameranNew = null;

        int numCameras = Camera.getNumberOfCameras();
        CameraInfo info = new CameraInfo();
        // Opens the first camera whose facing matches. With no match the result is null, and
        // openAndStartPreview then starts nothing and reports no error.
        for (int i = 0; i < numCameras; i++) {
            Camera.getCameraInfo(i, info);
            if(info.facing == facing) {
                mCameranNew = Camera.open(i);
                break;
            }
        }

        return mCameranNew;
    }

    @SuppressLint("NewApi")
	private void configureCamera(Camera camera, SurfaceHolder holder) throws Exception {

        // The display is attached first, then the parameters are read, edited and written back
        // once, then orientation and callback are set, all before startPreview. chooseSizes also
        // resizes the SurfaceView on the way.
        camera.setPreviewDisplay(holder);
        Camera.Parameters parameters = camera.getParameters();
        applyFocusMode(parameters);
        chooseSizes(parameters);
        camera.setParameters(parameters);
        applyDisplayOrientation(camera);
        // Frames go to onPreviewFrame, which does nothing with them.
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @SuppressLint("NewApi")
	private void chooseSizes(Camera.Parameters parameters) {

        List<Size> pictureSizes = parameters.getSupportedPictureSizes();
        List<Size> videoSizes = parameters.getSupportedPreviewSizes();


        // This block runs once. Preview selection comes first because the picture checks read
        // previewSize. A picture size that passes isMatchingPictureSize ends only the picture
        // search; both sizes are then applied and the view is resized.
        do {
            // Tried in order: an exact match to the screen, the same-ratio size from
            // isBetterPreviewCandidate, the smallest covering size from isPreviewWithinTarget, and
            // the largest size.
            if(videoSizes.size() > 0) {
                previewSize = null;
                Size maybeBest = null;
                Size bestSize = null;
                Size largestSize = null;

                for(int i = 0; i < videoSizes.size(); i++) {
                    Size size = videoSizes.get(i);
                    logger.info(tag, "initCamera previewSize,width: "+size.width+" | height"+ size.height);


                    if (isExactPreviewSize(size)) {
                        previewSize = size;
                        break;
                    }

                    if (isBetterPreviewCandidate(maybeBest, size)) {
                        maybeBest = size;
                    }

                    if (isPreviewWithinTarget(bestSize, size)) {
                        bestSize = size;
                    }

                    if (isLargerPreviewCandidate(largestSize, size)) {
                        largestSize = size;
                    }

                }
                // if match, use it,
                if (previewSize == null && maybeBest != null) {
                    previewSize = maybeBest;
                }
                // else use the best.
                if (previewSize == null && bestSize != null) {
                    previewSize = bestSize;
                }
                // or  use the biggest.
                if (previewSize == null && largestSize  != null) {
                    previewSize = largestSize;
                }
            }

            // Tried in order: a size passing isMatchingPictureSize, a size with the preview's
            // ratio from isBetterPictureCandidate, and the largest size.
            if(pictureSizes.size() > 0) {
                pictureSize = null;
                Size maybeBest = null;
                Size largestSize = null;

                for(int i = 0; i < pictureSizes.size(); i++) {
                    Size size = pictureSizes.get(i);
                    logger.info(tag, "initCamera PictrueSize,width: "+size.width+" | height"+ size.height);

                    // a matching picture size ends the picture search
                    if(isMatchingPictureSize(size)) {
                        pictureSize = size;
                        break;
                    }

                    if(isBetterPictureCandidate(maybeBest, size)) {
                        maybeBest = size;
                    }

                    if (isLargerPreviewCandidate(largestSize, size)) {
                        largestSize = size;
                    }
                }

                // if match, use it,
                if (pictureSize == null && maybeBest  != null) {
                    pictureSize = maybeBest;
                }
                // or  use the biggest.
                if (pictureSize == null && largestSize  != null) {
                    pictureSize = largestSize;
                }
            }


        }while(false);

        // An empty size list leaves that size unset on the parameters, so the camera keeps its own
        // value.
        if(previewSize != null) {
            logger.info(tag, "selected preview size,width: "+previewSize.width+" | height"+ previewSize.height);
            parameters.setPreviewSize(previewSize.width, previewSize.height);
        }
        if(pictureSize != null) {
            logger.info(tag, "selected picture size,width: "+pictureSize.width+" | height"+ pictureSize.height);
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
        }

        adjustPreviewLayout(previewSize);

    }


    /**
     * Keeps the view's width at targetWidth and sets its height from the preview's ratio, with
     * previewSize.width as the long side. Take a 1080x1920 screen. Preview 1280x720 gives
     * 1080*1280/720 = 1920, fit mode 0. Preview 1440x1080 gives 1440, below 1920, so mode 1 sets
     * height 1920 and width 1080*1920/1440 = 1440, wider than the screen. Preview 2560x1080 gives
     * 2560, mode 2, a 1080x2560 view taller than the screen.
     */
    protected void adjustPreviewLayout(Size previewSize) {

        float surfaceViewWidth = targetWidth;
        float surfaceViewHeight = (float) targetWidth * previewSize.width / previewSize.height;
        if(surfaceViewHeight == targetHeight) {
            fitMode = 0;

        } else if (surfaceViewHeight < targetHeight) {
            fitMode = 1;
            surfaceViewHeight = targetHeight;
            surfaceViewWidth = (float) previewSize.height * surfaceViewHeight / previewSize.width;
        } else {
            fitMode = 2;
        }

        // The SurfaceView's parent must be a FrameLayout for this cast.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
        lp.width = (int) surfaceViewWidth;
        lp.height = (int) surfaceViewHeight;
        surfaceView.setLayoutParams(lp);
        surfaceView.postInvalidate();
    }

    /**
     * Accepts a picture with the preview's width-to-height ratio, checked by cross products. With
     * no current best the reference width is 0, so for a 1920x1080 preview a 3840x2160 picture
     * passes because |1920-0| > |1920-2160|.
     */
    private boolean isBetterPictureCandidate(Size bestPicture ,Size newPicture)
    {
        boolean bReturn =false;

        int h = newPicture.height;
        int w = newPicture.width;

        int bestWidth=0;

        if(w * previewSize.height == h * previewSize.width) {
            if(bestPicture != null)
                bestWidth=bestPicture.width;
            if(Math.abs(previewSize.width - bestWidth) > Math.abs(previewSize.width - newPicture.height)){
                bReturn =true;
            }
        }

        return bReturn;
    }

    /**
     * Compares cross products with previewSize, so no division is done. previewSize must be
     * non-null when this runs.
     */
    private boolean isMatchingPictureSize(Size newPicture) {
        return newPicture.width * previewSize.width == newPicture.height * previewSize.height;
    }



    /**
     * The display is turned 90 degrees, so a 1920x1080 camera size matches a 1080 by 1920 target.
     */
    private boolean isExactPreviewSize(Size newPreview)  {
        return    (newPreview.height == targetWidth  && newPreview.width == targetHeight);
    }

    /**
     * Needs the screen's ratio, w/h equal to targetHeight/targetWidth by cross products. On a
     * 1080x1920 screen with no best, 1280x720 passes because |1080-0| > |1080-720|. A later
     * 1920x1080 then replaces it because |1080-1280| > |1080-1080|.
     */
    private boolean isBetterPreviewCandidate(Size bestPreview, Size newPreview)
    {
        boolean bReturn =false;

        int h = newPreview.height;
        int w = newPreview.width;

        int bestWidth=0;

        if(targetHeight * h == w * targetWidth) {
            if(bestPreview != null)
                bestWidth=bestPreview.width;
            if(Math.abs(targetWidth  - bestWidth) > Math.abs(targetWidth  - newPreview.height)){
                bReturn =true;
            }
        }

        return bReturn;
    }


    /**
     * Accepts a size that covers the screen both ways and is no larger than the current best in
     * either, or any covering size while the best does not cover. On a 1080x1920 screen, after
     * 1920x1080 is taken, 2560x1440 is refused since 1440-1080 > 1080-1080.
     */
    private boolean isPreviewWithinTarget(Size bestPreview, Size newPreview) {
        return    (newPreview.height >= targetWidth
                && (newPreview.height - targetWidth <= (bestPreview == null ? 0 : bestPreview.height) - targetWidth
                || (bestPreview == null ? 0 : bestPreview.height) < targetWidth)
                && newPreview.width >= targetHeight
                && (newPreview.width - targetHeight <= (bestPreview == null ? 0 : bestPreview.width) - targetHeight
                || (bestPreview == null ? 0 : bestPreview.width) < targetHeight));
    }

    /**
     * The first size always passes; later ones must be strictly wider and at least as tall.
     * Picture sizes use this check too.
     */
    private boolean isLargerPreviewCandidate(Size bestPreview, Size newPreview)
    {
        return   (bestPreview == null || newPreview.width > bestPreview.width && newPreview.height >= bestPreview.height);
    }


    @SuppressLint("NewApi")
	protected void applyDisplayOrientation(Camera camera) {
        // Fixed at 90 degrees, the same turn rotateBitmap gives the captured image.
        camera.setDisplayOrientation(90);
    }

    protected void applyFocusMode(Camera.Parameters parameters) {
        // The front camera keeps its default focus mode.
        if (facing != FACING_FRONT) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
    }

    public void takePicture() {
        // Does nothing when no camera is open, and a throwing takePicture is reported to the
        // listener instead.
        if(camera != null) {
            try {
                // Only the JPEG callback is given, with no shutter or raw callback.
                camera.takePicture(null, null, pictureCallback);
            } catch (Exception e) {
                e.printStackTrace();
                if(callback != null) {
                    callback.onError(e, "take exception");
                }
            }
        }
    }

    private PictureCallback pictureCallback =  new PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // Null bytes end here without calling the listener.
            if (data != null) {
                Camera.Parameters parameters = camera.getParameters();
                // The decode thread receives the preview size, not the picture size.
                Size resolution = parameters.getPreviewSize();
                new PictureDecodeThread(data, resolution.width, resolution.height).start();
            }
        }
    };


    protected Bitmap decodeJpeg(byte[] data, int width, int height) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    private CaptureListener callback;

    /**
     * Registers for surface events at once, so the camera opens when the surface is created. The
     * target sizes are the screen's short and long sides.
     */
    public CameraPreview(SurfaceView surfaceview) {

        this.surfaceView = surfaceview;
        this.surfaceView.getHolder().addCallback(this);
        surfaceview.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        targetWidth = AppEnvironment.shortSide;
        targetHeight = AppEnvironment.longSide;
    }

    /**
     * Rotates first, then crops to the clip rectangle scaled from screen to bitmap. The rotated
     * bitmap is recycled once a separate crop exists.
     */
    protected Bitmap cropBitmap(Bitmap bitmap) {

        if(bitmap == null)
            return null;


        bitmap =  rotateBitmap(bitmap);

        if(bitmap == null) {
            return null;
        }

        Bitmap cropBitmap = null;

        try {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            // With no clip rectangle or any zero size, the rotated bitmap is returned uncropped.
            if(clipRect == null || targetHeight == 0 || targetWidth == 0 || bitmapWidth == 0 || bitmapHeight == 0 || clipRect.width() == 0 || clipRect.height() == 0) {
                return bitmap;
            } else {

                // 1. calc  scale.
                float bitmapScale = 0;
                // Modes 0 and 2 scale by width, mode 1 by height. Example: a 3000-wide bitmap in
                // mode 0 on a 1080-wide screen gives 3000/1080 ≈ 2.78, so a clip left of 100
                // becomes about 278.
                if(fitMode == 0 || fitMode == 2 ) {
                    bitmapScale = (float) bitmapWidth / targetWidth ;
                } else {
                    bitmapScale = (float) bitmapHeight / targetHeight ;
                }

                // 2. fix the rect,
                float left  = bitmapScale * clipRect.left;
                float top   = bitmapScale * clipRect.top;
                float width = bitmapScale * clipRect.width();
                float height= bitmapScale * clipRect.height();

                boolean resetW = false;
                boolean resetH = false;


                // An area running past the right edge is trimmed to it, and one starting past the
                // edge falls back to the full width. Example: bitmap 3000 wide, left 2800, width
                // 400 gives width 200. Height below works the same way.
                if(left + width > bitmapWidth) {
                    if(left > bitmapWidth) {
                        left = 0;
                        width = bitmapWidth;
                        resetW = true;
                    } else {
                        width = bitmapWidth - left ;
                        resetW = true;
                    }
                }


                if(top + height > bitmapHeight) {
                    if(top > bitmapHeight) {
                        top = 0;
                        height = bitmapHeight;
                        resetH = true ;
                    } else {
                        height = bitmapHeight - top ;
                        resetH = true ;
                    }
                }


                try {
                    // Coordinates are cut to int. If createBitmap throws, null is returned and the
                    // rotated bitmap is left unrecycled.
                    cropBitmap = Bitmap.createBitmap(bitmap, (int)left, (int)top, (int)width, (int)height);
                } catch (Exception e) {
                    e.printStackTrace();
                    if(cropBitmap != null && !cropBitmap.isRecycled()) {
                        cropBitmap.recycle();
                    }
                    cropBitmap = null;
                }

                try {
                    if(cropBitmap != null &&  cropBitmap != bitmap && !bitmap.isRecycled()) {
                        bitmap.recycle();
                        bitmap = null;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }



                logger.debug(tag, "cat bitmap [isSurfaceMore : " + fitMode + " , resetW : " + resetW + ",resetH : " + resetH +", fullW : " + targetWidth + ", fullH : " + targetHeight + "] [rect | x : "+ clipRect.left + ", y : " + clipRect.top + ", width : " + clipRect.width() + ", height : " + clipRect.height() + "] [new | x : "+ left + ", y : " + top + ", width : " + width + ", height : " + height + "]");


            }

        } catch (Exception e) {
	     	e.printStackTrace();
            // Any other exception makes the result null.
            return null;
	    }

        return cropBitmap;

    }

    @Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
        openAndStartPreview(holder);
	}

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        // The preview callback is removed before the preview stops and the camera is released.
        if(camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
        }
        camera = null;
        // Cleared so the next surface chooses sizes afresh.
        previewSize = null;
    }

    private void openAndStartPreview(SurfaceHolder surfaceHolder) {

        // Any failure while opening or configuring is reported to the listener. A camera opened
        // before a configure failure stays in the field and is released in surfaceDestroyed.
        try {
            // Runs on the thread that delivers surfaceCreated.
            camera = openCamera();

            if (camera != null) {
                configureCamera(camera, surfaceHolder);
                camera.startPreview();
            }

        } catch (Exception e) {

            e.printStackTrace();
            if(callback != null) {
                callback.onError(e, "open exception");
            }
        }
    }

    @Override
	public void onPreviewFrame(byte[] data, Camera camera){
		
	}

	/**
	 * Read whenever errors or pictures are delivered, including from the decode thread, so set it
	 * before the surface appears or takePicture is called.
	 */
	public void setCaptureListener(CaptureListener callback) {
		this.callback = callback;
	}
}
