/*
 * Uploads one local file to an OSS bucket and reports the result through an UploadCallback.
 * upload() builds a client whose requests are signed by the app's own server and derives an object
 * key from the file type, the time and the signed-in user. It then starts an async put and
 * forwards its progress as a percentage. On success a public URL and a 100-pixel-wide thumbnail
 * URL are built. Type -1 reports straight away; any other type is first registered with the server
 * through saveToServer. Instance fields carry state from upload() to these callbacks.
 */
package com.galmeto.bang.framework.upload;

import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.galmeto.bang.framework.Framework;
import com.galmeto.bang.framework.api.RequestBuilder;
import com.galmeto.bang.framework.api.SettingManager;
import com.galmeto.bang.framework.bean.InsertToDBBean;
import com.galmeto.bang.framework.config.Endpoint;
import com.galmeto.bang.framework.config.ServerSetting;
import com.galmeto.bang.framework.net.ApiClient;
import com.galmeto.bang.framework.net.RawResponse;
import com.galmeto.bang.framework.net.ResultCallback;
import com.galmeto.bang.framework.net.ServiceFactory;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class UploadManager {
    /**
     * Created lazily by getInstance; the constructor stays public, so other instances can also
     * exist.
     */
    private static UploadManager instance;

    /**
     * Every upload() call rewrites these fields, and the completion and server callbacks read them
     * when they fire, so they always reflect the latest call.
     */
    private UploadTask item;
    private UploadCallback callback;
    private String url;
    private String thumbUrl;
    private String objectKey;
    /**
     * Handle of the most recent put, kept so cancel() can stop it.
     */
    private OSSAsyncTask uploadTask;

    public static synchronized UploadManager getInstance() {
        if (instance == null) {
            instance = new UploadManager();
        }
        return instance;
    }

    protected final Logger logger = LoggerFactory.getLogger("UploadManager");

    public UploadManager() {
    }

    public void upload(UploadTask item, UploadCallback callback) {
        this.item = item;
        this.callback = callback;

        OSSCustomSignerCredentialProvider credentialProvider;

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数

        OSSLog.enableLog();

        // The SDK passes in the string to sign, which is sent to the app server in a blocking
        // request; the "signature" field of the returned JSON data is the result.
        credentialProvider = new OSSCustomSignerCredentialProvider() {
            @Override
            public String signContent(String content) {
                // 请求自己的服务器对content签名
                String signature = null;
                try {
                    Response<RawResponse> response = ServiceFactory.createService(Endpoint.HTTP_SERVER.getUrl()).fetchEntrance(RequestBuilder.submitFeedback(content)).execute();
                    if (response.isSuccessful()) {
                        String str = new String(response.body().data);
                        JSONObject jsonObject = new JSONObject(str);
                        // optString yields an empty string when the key is absent; an unsuccessful
                        // response, an I/O error or malformed JSON leaves signature null.
                        signature = jsonObject.optString("signature");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return signature;
            }
        };

        final OSSClient client = new OSSClient(Framework.getApplication(), ServerSetting.url("http://oss-cn-hangzhou.aliyuncs.com"), credentialProvider, conf);

        // 构造上传请求
        objectKey = generateObjectKey();
        PutObjectRequest put = new PutObjectRequest("newbang", objectKey, this.item.getPath());

        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                updateProgress(request, currentSize, totalSize);
            }

            public void updateProgress(PutObjectRequest request, final long currentSize, final long totalSize) {
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                // The product is computed as a long before the cast, so large files don't
                // overflow; for example, 512 of 2048 bytes gives 25.
                UploadManager.this.callback.onProgress((int) ((currentSize * 100) / totalSize));
            }
        });

        uploadTask = client.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                onUploadSuccess(request, result);
            }

            @Override
            public void onFailure(PutObjectRequest request, final ClientException clientExcepion, final ServiceException serviceException) {
                onUploadFailure(request, clientExcepion, serviceException);
            }

            public void onUploadSuccess(PutObjectRequest request, PutObjectResult result) {
                // Builds the public URL from bucket and key; the thumbnail URL adds an OSS
                // image-processing parameter that resizes to width 100.
                url = client.presignPublicObjectURL("newbang", objectKey);
                thumbUrl = url + "?x-oss-process=image/resize,w_100";
                Log.d("PutObject", "UploadSuccess");
                if (UploadManager.this.item.getType() == -1) { // 仅上传
                    if (UploadManager.this.callback != null) {
                        UploadManager.this.callback.onSuccess(url, thumbUrl, objectKey);
                    }
                } else {
                    // Every type other than -1 is reported to the server first, and the callback
                    // fires only after that report returns.
                    saveToServer();
                }
            }

            public void onUploadFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }

                // Error details are only logged; the callback always receives two nulls.
                if (UploadManager.this.callback != null) {
                    UploadManager.this.callback.onFailure(null, null);
                }
            }
        });
    }

    /**
     * Keys have the form <prefix>yyyyMMdd/HH/<userId>_mmssSS<ext>. Types 0, 5, 10 and 15 get
     * image/, 100 gets video/, 200 gets audio/, and any other type gets no prefix. Example: user
     * 42 uploading "/sdcard/a.jpg" as type 0 gets
     * image/<date>/<hour>/42_<minutes><seconds><millis>.jpg.
     */
    private String generateObjectKey() {
        String objectKey = "";
        if ((item.getType() == 0 || item.getType() == 5 || item.getType() == 10 || item.getType() == 15)) { // 图片
            objectKey += "image/";
        }
        if ((item.getType() == 100)) { // 视频
            objectKey += "video/";
        }
        if ((item.getType() == 200)) { // 语音
            objectKey += "audio/";
        }
        // Splitting on "-" gives three parts: the date, the hour, and the minutes, seconds and
        // milliseconds run together.
        String[] arr = new SimpleDateFormat("yyyyMMdd-HH-mmssSS", Locale.CHINA).format(new Date(System.currentTimeMillis())).split("-");
        objectKey += arr[0] + "/" + arr[1] + "/" + SettingManager.getInstance().getLoginResult()
            .getUserId() + "_" + arr[2];
        // The extension is taken from the last dot, dot included, so the path must contain one; a
        // login result must also exist to supply the user id above.
        return objectKey += item.getPath().substring(item.getPath().lastIndexOf("."));
    }

    private void saveToServer() {
        ApiClient.enqueue(RequestBuilder.reportContent(objectKey, item.getType()), new ResultCallback<InsertToDBBean>(InsertToDBBean.class) {
            @Override
            protected void onSuccessData(Response<RawResponse> response, InsertToDBBean data) {
                logger.info(data.toString());
                // A tag code of "0" means the server stored the record; any other numeric code is
                // reported as a failure with null arguments.
                if (Integer.parseInt(data.getTagCode()) == 0) {
                    if (callback != null) {
                        callback.onSuccess(url, thumbUrl, objectKey);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(null, null);
                    }
                }
            }

            @Override
            protected void handleError(Throwable t, int status) {
                if (callback != null) {
                    callback.onFailure(null, null);
                }
            }
        });
    }

    public void cancel() {
        if (uploadTask != null) {
            // Does nothing if no upload has started; only the latest put is cancelled.
            uploadTask.cancel();
        }
    }
}
