/*
 * Registers each fragment with the app's event bus from onCreate to onDestroy. It also gives the
 * fragment helpers for view lookup and string resources, and empty room hooks that subclasses may
 * override.
 */
package com.galmeto.bang.framework.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.galmeto.bang.framework.bus.EventBusHelper;
import com.galmeto.bang.framework.bus.EventWrapper;
import com.galmeto.bang.framework.util.AppInfo;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of every fragment: receives the bus events (onReceiver, on the main thread) while created.
 */
public class BaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusHelper.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        EventBusHelper.getInstance().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiver(EventWrapper.MessageEvent messageEvent) {
    }

    /**
     * Usable before the view exists (in onCreate): a fragment that builds its view in onCreate
     * hands the same view back from onCreateView.
     */
    public View findViewById(int id) {
        // Without a view yet, it falls back to calling onCreateView with a null container; if that
        // returns null, the lookup gives null.
        View view = getView() != null ? getView() : onCreateView(LayoutInflater.from(getActivity()), null, null);
        return view != null ? view.findViewById(id) : null;
    }

    public String getResString(int resId) {
        return AppInfo.getString(resId);
    }

    /**
     * Empty by default; subclasses override the hooks they need.
     */
    public void onStopAll() {
    }

    public void onRoomPause() {
    }
}
