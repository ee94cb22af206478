/*
 * Logs a user in to the IM SDK, building the SDK user from the shared account type and app id plus
 * the given identifier. A null identifier or signature returns at once without the callback ever
 * running.
 */
package com.galmeto.bangim.sdk;

import com.galmeto.bangim.ImConstants;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMUser;

public class LoginHelper {

    public static void login(String identification, String usersig, TIMCallBack callback) {
        if (identification == null || usersig == null) return;

        TIMUser user = new TIMUser();
        user.setAccountType(String.valueOf(ImConstants.accountType));
        user.setAppIdAt3rd(String.valueOf(ImConstants.sdkAppId));
        user.setIdentifier(identification);
        TIMManager.getInstance().login(ImConstants.sdkAppId, user, usersig, callback);
    }
}
