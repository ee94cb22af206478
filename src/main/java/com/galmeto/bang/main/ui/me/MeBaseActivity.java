/*
 * Base for these screens: onCreate sets getLayoutId as the content view, then runs initView and
 * initData in that order, so subclass code after super.onCreate can use the views. The navigation
 * helpers retarget the activity's own Intent, so its extras travel along.
 */
package com.galmeto.bang.main.ui.me;

import android.content.Intent;
import android.os.Bundle;

import com.galmeto.bang.framework.ui.activity.BaseActivity;

public abstract class MeBaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initView(savedInstanceState);
        initData();
    }

    public void forwardTo(Class<?> pClass) {
        Intent intent = getIntent();
        intent.setClass(this, pClass);
        startActivity(intent);
    }

    public void navigateToWithExtras(Class<?> pClass, Bundle pBundle) {
        Intent intent = getIntent();
        intent.setClass(this, pClass);
        // Merges the bundle into the extras the intent already carries; equal keys are replaced.
        intent.putExtras(pBundle);
        startActivity(intent);
    }

    public abstract int getLayoutId();

    public abstract void initView(Bundle savedInstanceState);

    public abstract void initData();
}
