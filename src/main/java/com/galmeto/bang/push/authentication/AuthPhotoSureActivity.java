/*
 * Shows the photo held as AuthStateManager's front image for confirmation, uploads it, then opens
 * the identity scan screen. A Use click hides the button and saves the bitmap as a JPEG on a
 * BackgroundExecutor worker. The file then goes to UploadManager, which reports back through this
 * class's UploadCallback methods. Notes and the move to the next screen pass through the handler,
 * and progress text is posted to the note view. Leaving by Back recycles the bitmap and clears the
 * shared image. The protected methods choose the file path, upload type, key store, source image,
 * transform and next screen.
 */
package com.galmeto.bang.push.authentication;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.bang.R;
import com.galmeto.bang.framework.api.AppEnvironment;
import com.galmeto.bang.framework.ui.activity.BaseActivity;
import com.galmeto.bang.framework.upload.UploadCallback;
import com.galmeto.bang.framework.upload.UploadManager;
import com.galmeto.bang.framework.upload.UploadTask;
import com.galmeto.bang.framework.util.BackgroundExecutor;
import com.galmeto.bang.framework.util.CommonUtil;
import com.galmeto.bang.framework.util.TraceLog;

import org.json.JSONObject;

public class AuthPhotoSureActivity extends BaseActivity implements UploadCallback {

    /**
     * The image being confirmed, set in onCreate. The upload worker reads it while holding the
     * activity's monitor, and releaseBitmap recycles it under the same monitor.
     */
    protected Bitmap bitmap;

    private Button backButton;
    private Button useButton;
    private TextView uploadNote;
    private ImageView previewImage;

    private final int MSG_CLEAR_NOTE = 1;
    private final int MSG_SHOW_NOTE = 2;
    private final int MSG_GO_NEXT = 3;

    /**
     * Counts failed uploads for the life of the activity. Nothing in the class resets it, so once
     * it reaches 3 any later failure shows the failure note at once without retrying.
     */
    private int failureCount = 0;
    /**
     * Marks that an upload finished and the next screen was opened. onResume reads it to restore
     * this page when the user comes back.
     */
    private boolean uploadSucceeded = false;

    private boolean paused = false;

    /**
     * Bound to the looper of the thread that constructs the activity. showNote and onSuccess can
     * therefore send to it from the worker or the upload callbacks, and the views are still
     * changed on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        @SuppressLint("NewApi")
		public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_CLEAR_NOTE:
                    uploadNote.setText("");
                    break;

                case MSG_SHOW_NOTE:
                    String str = (String) msg.obj;
                    uploadNote.setText(str);
                    break;

                case MSG_GO_NEXT:
                    // Set before the next screen starts, so the onResume that follows the return
                    // sees it.
                    uploadSucceeded = true;
                    goToNext();
                    break;
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_back) {
                exitPage();
            } else if (v.getId() == R.id.btn_use) {
                reportUploadEvent();
                showNote(getString(R.string.main_apply_new_photo_uploading));
                // Hidden so the same photo cannot be sent twice at once. It comes back after the
                // final failure or on return from the next screen.
                useButton.setVisibility(View.GONE);

                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {

                        // The bitmap is read under the page's lock, which releaseBitmap takes too,
                        // so leaving the page cannot recycle it while it is saved; once it is
                        // recycled, nothing is saved or uploaded.
                        synchronized (AuthPhotoSureActivity.this) {
                            if (bitmap.isRecycled()) return;
                            Bitmap after = transformBitmap(bitmap);
                            // A transformed copy only goes to AuthStateManager as the back image.
                            // The file written below is always the untransformed bitmap.
                            if(bitmap != after) {
                                AuthStateManager.getInstance().setBackImage(after);
                            }

                            // JPEG at quality 60 to the fixed temp path, and every retry in
                            // onFailure re-uploads from this same path.
                            CommonUtil.saveBitmap(bitmap, getTempPhotoPath(), Bitmap.CompressFormat.JPEG, 60);
                        }
                        // Called after the lock is released, so the monitor is held only while the
                        // bitmap itself is read and saved.
                        uploadPhoto(getUploadType());
                    }
                });
            }
        }
    };

    /**
     * One fixed file name under AppEnvironment.pictureDir, used by the save step and by every
     * upload attempt.
     */
    protected String getTempPhotoPath() {
        return AppEnvironment.pictureDir + "tempApplyPhoto.jpeg";
    }

    /**
     * Called from onSuccess with the key the upload reported, before the move to the next screen.
     */
    protected void saveObjectKey(String objectKey) {
        AuthStateManager.getInstance().setHandPhotoKey(objectKey);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bang_auth_photo_sure_activity);

        backButton = (Button) findViewById(R.id.btn_back);
        useButton = (Button) findViewById(R.id.btn_use);
        uploadNote = (TextView) findViewById(R.id.upload_note);
        previewImage = (ImageView) findViewById(R.id.image_preview);

        backButton.setOnClickListener(clickListener);
        useButton.setOnClickListener(clickListener);
        // Without the extra this is 0, which applyPreviewHeight turns into wrap content.
        int height = getIntent().getIntExtra("key.image.height", 0);
        applyPreviewHeight(height);
        bitmap = loadCachedBitmap();
        // A null or recycled image means the capture failed: the failure note is shown and Use
        // stays hidden, so no upload can start.
        if (bitmap == null || bitmap.isRecycled()) {
            showNote(getString(R.string.main_apply_new_photo_take_failed));
            useButton.setVisibility(View.GONE);
        } else {
            previewImage.setImageBitmap(bitmap);
            useButton.setVisibility(View.VISIBLE);
        }
    }

    protected Bitmap loadCachedBitmap() {
        return AuthStateManager.getInstance().getFrontImage();
    }

    protected void goToNext() {
        TraceLog.log("ApplyPhotoSure", "goToNext");

        Intent intent = new Intent(this, AuthIdentityScanActivity.class);
        startActivity(intent);
    }

    /**
     * The cast requires image_preview's parent to be a LinearLayout. A height of 900 sets 900
     * pixels, and 0 sets WRAP_CONTENT.
     */
    private void applyPreviewHeight(int height) {
        if (height == 0) {
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) previewImage.getLayoutParams();
        layoutParams.height = height;
        previewImage.setLayoutParams(layoutParams);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;

        // Only after a successful upload: the note is cleared and Use shown again, so the photo
        // can be sent once more.
        if (uploadSucceeded) {
            uploadSucceeded = false;
            uploadNote.setText("");
            useButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back goes through exitPage, so the bitmap is released on this path too.
        exitPage();
    }

    private void showNote(String noteString) {
        // Goes through the handler so it can be called from the worker and the upload callbacks.
        handler.sendMessage(handler.obtainMessage(MSG_SHOW_NOTE, noteString));
    }

    private void uploadPhoto(int type) {
        // A fresh task for each attempt, built from the same path and type.
        UploadTask task = new UploadTask(getTempPhotoPath(), type);
        UploadManager.getInstance().upload(task, this);
    }

    protected int getUploadType() {
        return 5;
    }

    @SuppressLint("NewApi")
	private void exitPage() {
        // Release comes before finish. It waits for any save in progress, then recycles the
        // bitmap.
        releaseBitmap();
        finish();
    }

    /**
     * The shared front image is cleared as well, so nothing later reads this recycled bitmap
     * through AuthStateManager. It waits while the upload's worker saves the bitmap.
     */
    protected synchronized void releaseBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        AuthStateManager.getInstance().setFrontImage(null);
    }

    public void reportUploadEvent() {
        com.f.a.c_2.a(this, "stream_identify_uploadpic1");
    }

    /**
     * Returns its input, so in this class the click handler stores no back image.
     */
    protected Bitmap transformBitmap(Bitmap inBitmap) {
        return inBitmap;
    }

    @Override
    public void onProgress(final int progress) {
        TraceLog.log("onProgress : " + progress);

        // Progress is skipped when the view is not set. Otherwise the text is set on the view's
        // thread, e.g. progress 42 shows the uploading string followed by "42%".
        if (uploadNote != null) {
            uploadNote.post(new Runnable() {
                @Override
                public void run() {
                    uploadNote.setText(getString(R.string.main_apply_new_photo_uploading) + progress + "%");
                }
            });
        }
    }

    @Override
    public void onSuccess(String url, String thumbUrl, String objectKey) {
        TraceLog.log("onSuccess url " + url);
        TraceLog.log("onSuccess thumbUrl " + thumbUrl);

        // The key is stored before MSG_GO_NEXT is sent, so it is already in AuthStateManager when
        // the next screen starts.
        saveObjectKey(objectKey);
        handler.sendEmptyMessage(MSG_GO_NEXT);
    }

    @Override
    public void onFailure(Throwable throwable, JSONObject errorResponse) {
        TraceLog.log("onFailure  " + throwable);

        // retry the upload up to three times before giving up
        failureCount ++;
        // Starting from 0: failure one gives count 1 and a retry, failure two gives 2 and a retry,
        // failure three gives 3, the failure note and Use shown again.
        if (failureCount < 3) {
            uploadPhoto(getUploadType());
        } else {
            showNote(getString(R.string.main_apply_new_photo_upload_failed));
            // Posted to the button's thread, so the view is changed there whatever thread delivers
            // this callback.
            useButton.post(new Runnable() {
                @Override
                public void run() {
                    useButton.setVisibility(View.VISIBLE);
                }
            });
        }
    }
}
