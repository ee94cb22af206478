package com.galmeto.bang.framework.upload;

import org.json.JSONObject;

/**
 * Callback for a single upload started by UploadManager.upload.
 */
public interface UploadCallback {

    /**
     * 上传成功回调
     *
     * @param url 文件url
     */
    void onSuccess(String url, String thumbUrl, String objectKey);

    /**
     * 失败回调
     *
     * @param throwable 错误原因
     * @param jsonObject 错误原因
     */
    void onFailure(Throwable throwable, JSONObject jsonObject);

    /**
     * Receives progress as a whole percentage. For example, 512 of 1024 bytes sent gives 50.
     */
    public void onProgress(int progress);
}
