/*
 * Adds small helpers for screens built on BaseFragmentActivity: a view lookup without a cast,
 * starting another activity by class, and posting a bus message.
 */
package com.galmeto.bang.framework.ui.activity;

import android.content.Intent;
import android.view.View;

import com.galmeto.bang.framework.util.CommonUtil;

/**
 * Base of the app's plain screens.
 */
public class BaseActivity extends BaseFragmentActivity {

    /**
     * The cast is unchecked: a wrong T fails with ClassCastException where the result is used, not
     * here.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    public void navigateTo(Class<?> pClass) {
        startActivity(new Intent(this, pClass));
    }

    /**
     * Posts a bus message of the given type to every registered receiver.
     */
    public void notifyMsgType(int msgType) {
        CommonUtil.postMessageEvent(msgType);
    }
}
