/*
 * Drives a camera preview through a KKImage bound to a GLSurfaceView and lets the caller pick one
 * of twelve color filters by number. The constructor must run first, since the other methods work
 * on the KKImage it creates. setCamera hands the camera over, setPushEngine links the preview to a
 * PushEngine, and the rotation and flip setters pass straight through. setEffectType builds the
 * filter and records its number, which setParameter checks so that beauty settings are applied
 * only while the contrast filter of type 1 is active.
 */
package com.galmeto.engine.live;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.galmeto.engine.live.lib.KKImage;
import com.galmeto.engine.live.lib.KKImageBluesFilter;
import com.galmeto.engine.live.lib.KKImageContrastFilter;
import com.galmeto.engine.live.lib.KKImageCrossProcessFilter;
import com.galmeto.engine.live.lib.KKImageFilter;
import com.galmeto.engine.live.lib.KKImageFreshFilter;
import com.galmeto.engine.live.lib.KKImageJuicyFilter;
import com.galmeto.engine.live.lib.KKImageLomoFilter;
import com.galmeto.engine.live.lib.KKImageOldMovieFilter;
import com.galmeto.engine.live.lib.KKImageRetroFilter;
import com.galmeto.engine.live.lib.KKImageVioletFilter;
import com.galmeto.engine.live.lib.KKImageVividFilter;
import com.galmeto.engine.live.lib.KKImageWarmFilter;
import com.galmeto.engine.live.lib.Rotation;
import com.galmeto.engine.push.PushEngine;

public class PreviewEngine {

    private KKImage mPreview;

    private static String TAG = "PushEngine";

    /**
     * Degree constants for the rotation arguments; setRotation turns its int into a Rotation with
     * Rotation.fromInt.
     */
    public static int PREVIEW_ROTATION_0 = 0;
    public static int PREVIEW_ROTATION_90 = 90;
    public static int PREVIEW_ROTATION_180 = 180;
    public static int PREVIEW_ROTATION_270 = 270;

    private Context mContext;
    private KKImageFilter mFilter;
    /**
     * Number of the last filter chosen through setEffectType, 0 until then; setParameter compares
     * it with 1 to know that mFilter is a KKImageContrastFilter.
     */
    private int mEffectType;

    public PreviewEngine(Context context, GLSurfaceView previewView) {
        // 视频预览显示
        mPreview = new KKImage(context);
        mPreview.setGLSurfaceView(previewView);
        mContext = context;
    }

    /**
     * 视频预览和本地推流设置Camera
     */
    public void setCamera(Camera camera, int idDefaultCamera, int previewRotation, boolean flipHorizontal) {
        // Forwards the rotation and flip to KKImage together with the stored context and a fixed
        // false.
        mPreview.setUpCamera(camera, previewRotation, flipHorizontal, false, mContext);
    }

    public void setPushEngine(PushEngine renderer){
        Log.i(TAG, "PreviewEngine: setPushEngine");
        System.out.println("PreviewEngine: setPushEngine");
        mPreview.setPushEngine(renderer);
    }

    /**
     * 视频渲染角度渲染
     */
    public void setRotation(int orientation, boolean flipHorizontal) {
        if (null != mPreview) {
            // Rotation.fromInt converts the int orientation; the third argument is always false
            // here.
            mPreview.setRotation(Rotation.fromInt(orientation), flipHorizontal, false);
        }
    }

    // 是否翻转
    public void setFlipHorizontal(boolean flipHorizontal){
        mPreview.setFlipHorizontal(flipHorizontal);
    }

    public void setEffectType(int id){
        // An id outside 0 to 11 makes createFilterForType throw IllegalStateException after this
        // assignment, so mEffectType holds the new id while mFilter and the preview's filter stay
        // as they were.
        mEffectType = id;
        mFilter = createFilterForType(mEffectType);
        if (null != mFilter) {
            // Each call builds a fresh filter instance and installs it, even when the id is the
            // same as before.
            mPreview.setFilter(mFilter);
        }
    }

    /**
     * 设置美颜参数
     */
    public void setParameter(EffectParam param){
        if (param == null) {
            Log.e(TAG, "param is null!");
            return;
        }

        // Both tests are needed: only case 1 of createFilterForType yields a
        // KKImageContrastFilter, which is what makes the cast below valid. Any other param kind or
        // effect type is ignored without a log.
        if (param instanceof EffectParam.BeautyParam && 1 == mEffectType) {
            EffectParam.BeautyParam beautyParam = (EffectParam.BeautyParam) param;
            KKImageContrastFilter contrastFilter = (KKImageContrastFilter) mFilter;
            contrastFilter.setBright(beautyParam.bright);
            contrastFilter.setRed(beautyParam.red);
            // The values are set on the same object that setEffectType passed to
            // mPreview.setFilter, not on a copy.
            contrastFilter.setStrenght(beautyParam.strength);
        }

    }

    /**
     * Maps 0 to 11 to a new filter instance: 0 is the plain KKImageFilter and 1 the contrast
     * filter. Any other number, such as 12 or -1, throws instead of returning null.
     */
    private KKImageFilter createFilterForType(int filterType) {
        KKImageFilter filter;
        switch (filterType) {
            case 0:
                filter = new KKImageFilter();
                break;
            case 1:
                filter = new KKImageContrastFilter(2.0f);
                break;
            case 2:
                filter = new KKImageOldMovieFilter();
                break;
            case 3:
                filter = new KKImageJuicyFilter();
                break;
            case 4:
                filter = new KKImageBluesFilter();
                break;
            case 5:
                filter = new KKImageCrossProcessFilter();
                break;
            case 6:
                filter = new KKImageFreshFilter();
                break;
            case 7:
                filter = new KKImageLomoFilter();
                break;
            case 8:
                filter = new KKImageRetroFilter();
                break;
            case 9:
                filter = new KKImageVividFilter();
                break;
            case 10:
                filter = new KKImageVioletFilter();
                break;
            case 11:
                filter = new KKImageWarmFilter();
                break;
            default:
                throw new IllegalStateException("No filter of that type!");
        }
        return filter;

    }
}
