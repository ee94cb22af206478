/*
 * Hosts a WebView screen that loads the URL from the launching intent, titled from the same
 * intent, and shows an animated progress view until the page is far enough along. Links matching a
 * few app schemes are never loaded in the page: handleUrl hands them to the system as ACTION_VIEW
 * intents, both at launch and from WebClient. Page scripts reach the app through JsBridge,
 * registered as the JavaScript object "Application". Its user-data and screen-opening calls first
 * check the current page's host through isOwnPage. The url field is rewritten on each page start,
 * so that check follows the page being loaded, and fillUserParams must run before scripts ask for
 * user info.
 */
package com.galmeto.bang.framework.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galmeto.bang.framework.R;
import com.galmeto.bang.framework.api.SettingManager;
import com.galmeto.bang.framework.config.Endpoint;
import com.galmeto.bang.framework.ui.view.popup.RoomPopup;
import com.galmeto.bang.framework.util.CommonUtil;
import com.galmeto.bang.framework.widget.BangAnimProgress;
import com.galmeto.bang.framework.widget.BangTitleBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class H5ViewActivity extends BaseActivity {

    /**
     * Limit for the WebView app cache: 1024 * 1024 * 8 = 8,388,608 bytes (8 MiB), passed to
     * setAppCacheMaxSize in onCreate.
     */
    public final static Long MAX_CACHE_SIZE = 1024L * 1024 * 8;

    private BangTitleBar titleBar;
    private BangAnimProgress progressView;
    private RoomPopup popup;
    private WebView webView;

    /**
     * Address of the page last started. It is set from the intent, then rewritten by
     * WebClient.onPageStarted, and read by isOwnPage from the JavaScript bridge thread, hence
     * volatile.
     */
    private volatile String url;
    /**
     * Login details served to the app's own pages as JSON by getUserInfo; refilled from
     * SettingManager by fillUserParams.
     */
    private HashMap<String, String> userParams = new HashMap<>();

    private ValueCallback<Uri> uploadCallback;
    /**
     * Callback from onShowFileChooser waiting for the chooser result; onActivityResult completes
     * and clears it for request code 100.
     */
    private ValueCallback<Uri[]> uploadCallbackAboveL;

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled", "InlinedApi"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_webviewer);

        // An empty or missing url shows an error toast and sets nothing else up, so webView stays
        // null; this is why the lifecycle methods null-check it.
        url = getIntent().getStringExtra("url");
        logger.info("url=" + url);
        if (TextUtils.isEmpty(url)) {
            CommonUtil.showToastRes(this, R.string.bang_send_request_failed);
        } else {
            // A native-scheme url is launched externally and the activity finishes, but setup
            // still runs; isFinishing() below then keeps the page from loading.
            if (handleUrl(url)) {
                finish();
            }

            // Must come first, since every following line dereferences webView.
            initViews();

            webView.getSettings().setJavaScriptEnabled(true);

            webView.setClickable(true);
            webView.setDownloadListener(new DownloadHandler());
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setSupportZoom(true);
            webView.setWebViewClient(new WebClient());
            webView.setWebChromeClient(new WebChrome());
            // Exposes JsBridge's @JavascriptInterface methods to page scripts as
            // window.Application.
            webView.addJavascriptInterface(new JsBridge(), "Application");

            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setAppCacheEnabled(true);

            // LOAD_DEFAULT uses cached resources while they are valid and the network otherwise.
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.getSettings().setAppCacheMaxSize(MAX_CACHE_SIZE);

            // Returning true consumes every long press, so the WebView's own long-press handling,
            // such as text selection, never runs.
            webView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });

            // Starts with no layer; JsBridge.openHardware can later switch the page to a hardware
            // layer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.setLayerType(View.LAYER_TYPE_NONE, null);
            }
            try {
                // Appends the marker and the app's version name to the stock user agent with no
                // separator, so pages can detect the app. If the package lookup fails, the stock
                // agent is kept.
                String userAgent = webView.getSettings().getUserAgentString() + "KKGAME Native/"
                        + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                logger.info("set useragent = " + userAgent);
                webView.getSettings().setUserAgentString(userAgent);
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            }
            // Filled before the first load so getUserInfo has values when the page asks.
            fillUserParams();

            // Skipped when handleUrl has already finished the activity for a native url.
            if (!isFinishing() && !TextUtils.isEmpty(url)) {
                webView.loadUrl(url);
            }
        }
    }

    private void initViews() {
        titleBar = (BangTitleBar) findViewById(R.id.top_view);

        progressView = (BangAnimProgress) findViewById(R.id.progress_center);
        // Retry after a load failure (see WebClient.onReceivedError) just reloads the current
        // page.
        progressView.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });
        progressView.startLoading();

        popup = new RoomPopup(findViewById(R.id.root_view));

        // The WebView starts invisible and the progress view loading; WebChrome.onProgressChanged
        // swaps them as progress arrives.
        webView = (WebView) findViewById(R.id.webview);
        webView.setVisibility(View.INVISIBLE);

        titleBar.setTitle(getIntent().getStringExtra("title"));
        titleBar.setLeftButton(R.drawable.bang_title_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    // Native urls are handed to the system and not loaded in the page
    private boolean handleUrl(String url) {
        if (UrlChecker.isNativeUrl(url)) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            // Returns true even when no app can open the link, so callers still keep the WebView
            // from loading it.
            return true;
        }

        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (webView != null) {
            // Lets the loaded page react to the screen returning to the foreground; onPause
            // mirrors it with the page's onPause hook.
            webView.loadUrl("javascript:window.androidApp.onResume()");
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView's history first and only closes the screen from its first
        // page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        logger.debug("onPause");

        if (webView != null) {
            webView.loadUrl("javascript:window.androidApp.onPause()");
        }
    }

    @SuppressWarnings("NullableProblems")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Request code 100 matches onShowFileChooser. parseResult turns the chooser result
            // into the Uri array, null on cancel, and the callback is cleared so the next chooser
            // starts fresh.
            if (requestCode == 100 && uploadCallbackAboveL != null) {
                uploadCallbackAboveL.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                uploadCallbackAboveL = null;
            }

        } else {
            if (requestCode == 1 && uploadCallbackAboveL != null) {
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();

                uploadCallback.onReceiveValue(result);
                uploadCallback = null;
            }
        }
    }

    /**
     * Routes navigation through handleUrl and turns load errors into the retry screen.
     */
    private class WebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            logger.info("onPageStarted..." + url);
            // Recording each new page's address here keeps isOwnPage in step with the page the
            // WebView is actually loading.
            H5ViewActivity.this.url = url;
            // Catches native urls that never pass through shouldOverrideUrlLoading, such as one
            // reached by loadUrl; the page load itself is not stopped here.
            handleUrl(url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            logger.error("onreceiveerror : " + errorCode + " , " + description + " , " + failingUrl);

            // Hides the page and switches the progress view to its failure state, whose retry
            // button reloads.
            webView.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            progressView.showLoadFailed();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            logger.info("shouldOverrideUrlLoading...url=" + url);
            // True tells the WebView not to load the url because it went to another app; false
            // lets it load in place.
            return handleUrl(url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            logger.info("onReceivedSslError...");

            // Cancelling makes every certificate error abort the load instead of proceeding.
            handler.cancel();
        }
    }

    /**
     * Downloads are not handled in-app: the link goes to whichever app handles ACTION_VIEW for it,
     * and the MIME type and size are ignored.
     */
    private class DownloadHandler implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri address = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, address);
            startActivity(intent);
        }
    }

    static class UrlChecker {
        public static boolean isNativeUrl(String url) {
            return !TextUtils.isEmpty(url)
                    && (url.startsWith("bang://room?userid=")
                    || url.startsWith("mqqwpa://im/chat?chat_type=")
                    || url.startsWith("bang://namecard?userid="));
        }
    }

    private class WebChrome extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, final int progress) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    logger.info("onProgressChanged->" + progress);
                    // Progress runs from 0 to 100. At 74 or above the page is shown, and below it
                    // the spinner; e.g. 80 reveals the page, and a new load reporting 10 hides it
                    // again.
                    if (progress >= 74) {
                        showContent();
                    } else {
                        showProgress();
                    }
                }
            });

            super.onProgressChanged(view, progress);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // Every JavaScript prompt() is cancelled; returning true stops the WebView from
            // showing its own dialog.
            result.cancel();

            return true;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // The WebView expects each callback to get exactly one value, so a still-pending one
            // is answered with null before being replaced.
            if (uploadCallbackAboveL != null) {
                uploadCallbackAboveL.onReceiveValue(null);
                uploadCallbackAboveL = null;
            }
            uploadCallbackAboveL = filePathCallback;

            // The chooser intent is built from the page's accept types. If no app can handle it,
            // the callback is dropped and false hands the request back to the WebView's default
            // handling.
            Intent intent = fileChooserParams.createIntent();
            try {
                startActivityForResult(intent, 100);
            } catch (ActivityNotFoundException e) {
                uploadCallbackAboveL = null;
                return false;
            }

            return true;
        }

    }

    /**
     * Methods callable from page scripts as window.Application.*; the WebView invokes them on a
     * background thread, so view changes are posted with runOnUiThread.
     */
    private class JsBridge {

        @JavascriptInterface
        public void complete(boolean isSuccess) {
            // Closes the screen whatever the outcome; isSuccess only changes the log line.
            if (isSuccess) {
                logger.info("comment success");
            } else {
                logger.error("comment failed//");
            }

            finish();
        }

        @JavascriptInterface
        @SuppressLint("DefaultLocale")
        public void startVideo(String videoAddress) {
            logger.info("startVideo videoAddress = " + videoAddress);
            if (null != videoAddress) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String type = "";
                // The MIME subtype comes from the case-insensitive file extension; e.g. "Clip.MOV"
                // gives "video/mov". Any other extension leaves the type as "video/" with no
                // subtype.
                if (videoAddress.toLowerCase().endsWith(".mp4")) {
                    type = "mp4";
                } else if (videoAddress.toLowerCase().endsWith(".3gp")) {
                    type = "3gp";
                } else if (videoAddress.toLowerCase().endsWith(".mov")) {
                    type = "mov";
                } else if (videoAddress.toLowerCase().endsWith(".wmv")) {
                    type = "wmv";
                }
                intent.setDataAndType(Uri.parse(videoAddress), "video/" + type);
                // A missing player shows a toast instead of crashing the screen.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    CommonUtil.showToast(H5ViewActivity.this, R.string.bang_media_play_failed);
                }
            }
        }

        @JavascriptInterface
        public void openHardware() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                logger.info("close hardware");
                // Posted to the UI thread because this method runs on the bridge thread and views
                // may only be touched on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    }
                });
            }
        }

        @JavascriptInterface
        public String getUserInfo() {
            logger.debug("getUserInfo");

            // Pages on other hosts get an empty JSON object instead of the login data.
            String params = isOwnPage() ? buildParamsJson() : "{}";
            logger.info("userInfo==" + params);

            return params;
        }

        @JavascriptInterface
        public void startCustomActivity(String activityPath, String[] name, String[] value) {
            logger.debug("startCustomActivity " + activityPath);
            // Only the app's own pages may open screens; other pages get a silent return.
            if (!isOwnPage()) {
                return;
            }
            Intent intent;

            try {
                // activityPath must be a fully qualified class name; an unknown name is logged and
                // nothing starts.
                intent = new Intent(H5ViewActivity.this, Class.forName(activityPath));
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // name and value are paired by index; names past the end of value and pairs with an
            // empty side are skipped. A value that parses as a long is stored as one, e.g. "42"
            // becomes 42L, and any other value, e.g. "abc", stays a string.
            if (null != name && name.length > 0 && null != value) {
                for (int i = 0; i < name.length; i++) {
                    if (i < value.length && !TextUtils.isEmpty(name[i]) && !TextUtils.isEmpty(value[i])) {
                        try {
                            logger.info("put:" + name[i] + " , " + value[i]);
                            intent.putExtra(name[i], Long.valueOf(value[i]));
                        } catch (Exception e) {
                            intent.putExtra(name[i], value[i]);
                        }
                    }
                }
            }
            startActivity(intent);
        }

        @JavascriptInterface
        public void sharePage(String title, String content, String shareUrl, String img) {
            // Only logs the share request; nothing is shared.
            logger.info("sharePage : content=" + content + ",shareUrl=" + shareUrl + ",title=" + title + ",imageUrl=" + img);
        }

        @JavascriptInterface
        public void startLiveRoom() {
            finish();
        }

        @JavascriptInterface
        public void notify(String name) {
            logger.info("notify:" + name);
        }

        @JavascriptInterface
        public void onTicketPurchased(final int bang) {
            logger.debug("onTicketPurchased:" + bang);
        }
    }


    /**
     * Takes a snapshot of the current login from SettingManager, with every value as a string.
     * clear() runs first so a refill never keeps stale keys, and later login changes are not seen
     * until this runs again.
     */
    private void fillUserParams() {
        userParams.clear();
        userParams.put("userId", String.valueOf(SettingManager.getInstance().getLoginResult().getUserId()));
        userParams.put("token", SettingManager.getInstance().getLoginResult().getToken());
        userParams.put("sex", String.valueOf(SettingManager.getInstance().getLoginResult().getGender()));
        userParams.put("avatarUrl", SettingManager.getInstance().getLoginResult().getPortrait());
        userParams.put("nickName", SettingManager.getInstance().getLoginResult().getNickname());
        userParams.put("phoneNumber", SettingManager.getInstance().getPhoneNumber());
        userParams.put("isActor", String.valueOf(SettingManager.getInstance().getLoginResult().getActorTag()));
        userParams.put("appId", String.valueOf(10));
    }

    // Only the app's own pages get the user's data and open the app's screens
    private boolean isOwnPage() {
        // Compares only the host, not scheme, port or path, against the hosts of the two endpoint
        // URLs; a url with no host, like about:blank, fails.
        String host = Uri.parse(url).getHost();
        return host != null && (host.equals(Uri.parse(Endpoint.BANG_H5_SHARE_URL.getUrl()).getHost())
                || host.equals(Uri.parse(Endpoint.BANG_H5_HELP_URL.getUrl()).getHost()));
    }

    private String buildParamsJson() {
        JSONObject params = new JSONObject();
        // JSONObject.put drops a key whose value is null, so a missing token or phone number is
        // left out of the JSON rather than sent as null.
        for (Map.Entry<String, String> e : userParams.entrySet()) {
            {
                try {
                    params.put(e.getKey(), e.getValue());
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return params.toString();
    }

    private void showContent() {
        webView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
    }

    private void showProgress() {
        // INVISIBLE rather than GONE keeps the WebView laid out while it loads behind the progress
        // view.
        webView.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (null != webView) {
            // With true, disk cache files are removed as well as the in-memory cache.
            webView.clearCache(true);
        }
    }

}
