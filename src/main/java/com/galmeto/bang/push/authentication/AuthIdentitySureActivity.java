/*
 * Supplies the card-specific hooks for AuthPhotoSureActivity: the temporary file path, the upload
 * type, the source bitmap (the back image held by AuthStateManager) and a 90° counter-clockwise
 * rotation. It also sets where the uploaded object key is stored and makes AuthInfoSureActivity
 * the next screen.
 */
package com.galmeto.bang.push.authentication;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.f.a.c_2;
import com.galmeto.bang.framework.api.AppEnvironment;

public class AuthIdentitySureActivity extends AuthPhotoSureActivity {

    @Override
    protected String getTempPhotoPath() {
        return AppEnvironment.pictureDir + "tempApplyIdentity.jpeg";
    }

    @Override
    protected void saveObjectKey(String objectKey) {
        // AuthInfoSureActivity requires the card photo's key to be non-empty before submitting.
        AuthStateManager.getInstance().setCardPhotoKey(objectKey);
    }

    @Override
    protected synchronized void releaseBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        // The stored back image is cleared whether or not it is the same object as bitmap.
        AuthStateManager.getInstance().setBackImage(null);
    }

    @Override
    protected void goToNext() {
        logger.debug("ApplyIdentitySure", "goToNext");
        Intent intent = new Intent(this, AuthInfoSureActivity.class);
        startActivity(intent);
    }

    @Override
    protected int getUploadType() {
        return 10;
    }

    @Override
    protected Bitmap loadCachedBitmap() {
        return AuthStateManager.getInstance().getBackImage();
    }

    @Override
    protected Bitmap transformBitmap(Bitmap source) {
        Bitmap bmpRotate = null;

        try {
            int width = source.getWidth();
            int height = source.getHeight();

            //先创建Matrix对象
            Matrix m = new Matrix();
            //执行Matrix对象的旋转操作，逆时针90度，这个api的参数可以控制角度
            m.postRotate(-90);
            // The rotation swaps width and height, so a 1920 x 1080 capture becomes 1080 x 1920.
            // Passing true filters the resampled pixels.
            bmpRotate = Bitmap.createBitmap(source, 0, 0, width, height, m, true);
        } catch (Exception e) {
            e.printStackTrace();
            if (bmpRotate != null && !bmpRotate.isRecycled()) {
                bmpRotate.recycle();
                bmpRotate = null;
            }
        }

        // If createBitmap throws, the unrotated source is returned instead of null.
        return bmpRotate != null ? bmpRotate : source;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles bitmap only when it is a different object from the stored back image. When they
        // are the same, the stored image stays in place for AuthInfoSureActivity to display.
        if (loadCachedBitmap() != bitmap) {
            bitmap.recycle();
        }
    }

    @Override
    public void reportUploadEvent() {
        c_2.a(this, "stream_identify_uploadpic2");
    }
}
