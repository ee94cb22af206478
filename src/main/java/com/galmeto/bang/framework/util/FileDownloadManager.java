/*
 * Enqueues a download with the system DownloadManager. Each call registers its own receiver on the
 * application context and reacts only to the id of its own download. On completion the receiver
 * unregisters itself and passes the file's Uri to the listener, which must not be null.
 */
package com.galmeto.bang.framework.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.galmeto.bang.framework.Framework;

/**
 * Downloads a file through the system DownloadManager, which shows title and description in its
 * notification.
 */
public class FileDownloadManager {
    private static final FileDownloadManager instance = new FileDownloadManager();

    public interface OnDownloadListener {
        void onDownComplete(Uri uri);
    }

    public static FileDownloadManager getInstance() {
        return instance;
    }

    public void download(String url, final OnDownloadListener listener, String title, String desc) {
        final Context context = Framework.getApplication();
        final DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setDescription(desc);
        // The id returned by enqueue is what ties the completion broadcast to this request.
        final long downloadId = manager.enqueue(request);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // The broadcast is sent for every finished download; other ids are ignored and the
                // receiver stays registered.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                    return;
                }
                context.unregisterReceiver(this);
                // The Uri is null when the download did not succeed.
                listener.onDownComplete(manager.getUriForDownloadedFile(downloadId));
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
}
