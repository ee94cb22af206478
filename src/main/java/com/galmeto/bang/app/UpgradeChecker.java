/*
 * Checks the server for a newer app version and reacts in the request's result callback. A lazily
 * created single instance sends the request through ApiClient. Failures, non-success replies and
 * an up-to-date version only raise a toast when showResult is set. A higher latest version code is
 * kept in upgradeInfo and shown in an UpgradeDialog whether or not showResult is set.
 */
package com.galmeto.bang.app;

import android.content.Context;
import android.text.TextUtils;

import com.galmeto.bang.R;
import com.galmeto.bang.framework.api.ErrorCodes;
import com.galmeto.bang.framework.api.RequestBuilder;
import com.galmeto.bang.framework.bean.UpgradeInfoBean;
import com.galmeto.bang.framework.net.ApiClient;
import com.galmeto.bang.framework.net.ResultCallback;
import com.galmeto.bang.framework.util.CommonUtil;
import com.galmeto.bang.framework.widget.UpgradeDialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

public class UpgradeChecker {
    private static UpgradeChecker instance;
    /**
     * Holds the last reply whose latest version code exceeded the installed one.
     */
    private UpgradeInfoBean upgradeInfo;
    private Logger log = LoggerFactory.getLogger(this.getClass());

    private UpgradeChecker() {
    }

    public static UpgradeChecker getInstance() {
        if (instance == null) {
            instance = new UpgradeChecker();
        }
        return instance;
    }

    public void checkVersion(final Context context, final boolean showResult) {
        log.debug("checkVersion " + showResult);
        ApiClient.enqueue(RequestBuilder.checkVersion(context), new ResultCallback<UpgradeInfoBean>(UpgradeInfoBean.class) {
            @Override
            protected void handleError(Throwable error, int statusCode) {
                log.debug("onHttpFailure " + statusCode);
                // With showResult false a failed check is only logged; otherwise the toast appends
                // the status code to the failure text.
                if (showResult) {
                    CommonUtil.showToast(context, context.getString(R.string.soft_check_failed) + ":" + statusCode);
                }
            }

            @Override
            protected void onSuccessData(Response response, UpgradeInfoBean body) {
                // An error or empty reply is no upgrade info; only a check the user asked for says so.
                if (!ErrorCodes.isSuccess(body)) {
                    if (showResult && !TextUtils.isEmpty(body.getTagCode())) {
                        // The reply's tag code string is parsed as an integer error code and
                        // mapped to its message.
                        CommonUtil.showToast(context, ErrorCodes.getErrorMessage(Integer.parseInt(body.getTagCode())));
                    }
                } else {
                    // Integer version codes are compared: a latest code of 10040 against an
                    // installed 10040 counts as up to date, while 10041 opens the dialog.
                    if (body.getLatestVersionCode() <= CommonUtil.getVersionCode(context)) {
                        if (showResult) {
                            CommonUtil.showToastRes(context, R.string.soft_check_newest);
                        }
                    } else {
                        upgradeInfo = body;
                        log.debug("showUpdateDialog");
                        UpgradeDialog dialog = new UpgradeDialog(context);
                        dialog.showUpgradeInfo(body);
                        dialog.create();
                        dialog.show();
                    }
                }
            }
        });
    }
}
