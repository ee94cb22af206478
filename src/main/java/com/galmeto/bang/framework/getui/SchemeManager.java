/*
 * Routes deep-link URIs to app screens and builds the Intents that launch them. handleIntent
 * normalises the internal galmeto.bang prefix to bang and passes the URI to jumpOut, which
 * launches something only for a signed-in user and returns false otherwise. openExternalIntent
 * hands a URI to whichever app handles it, except the bare main link. The factory methods resolve
 * activity classes by name at run time and return null when a class cannot be loaded.
 */
package com.galmeto.bang.framework.getui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.galmeto.bang.framework.api.SettingManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SchemeManager {
    private static Logger logger = LoggerFactory.getLogger("SchemeManager");

    public static boolean handleIntent(Context context, Intent intent) {
        boolean handled = false;
        if (intent != null && intent.getData() != null) {
            String dataSource = intent.getDataString();
            // String.replace rewrites every occurrence of "galmeto.bang" in the URI, not only the
            // scheme.
            if (dataSource.startsWith("galmeto.bang")) { // 内部scheme galmeto.bang 切换 bang
                dataSource = dataSource.replace("galmeto.bang", "bang");
            }
            handled = jumpOut(context, Uri.parse(dataSource));
        }
        return handled;
    }

    public static boolean openExternalIntent(Context context, Intent intent) {
        boolean handled = false;
        if (intent != null && intent.getData() != null) {
            // The main link is reported as not handled, so no external view is started for it and
            // the caller keeps control.
            if ("bang://main".equals(intent.getDataString())) {
                return handled;
            }
            Intent in = new Intent(Intent.ACTION_VIEW);
            in.setData(intent.getData());
            context.startActivity(in);
            handled = true;
        }
        return handled;
    }


    private static boolean jumpOut(Context context, Uri uri) {
        logger.debug("jumpOut " + uri);
        // Starts true so both signed-in branches report success; only the signed-out branch clears
        // it, and that branch launches nothing.
        boolean handled = true;
        if (SettingManager.getInstance().isLoggedIn()) {
            if (uri.toString().startsWith("bang://room")) {
                Intent in = new Intent(Intent.ACTION_VIEW);
                in.setData(uri);
                context.startActivity(in);
            } else {
                // Every other bang link opens the main activity with the URI attached as its data.
                context.startActivity(createMainIntent(context, uri));
            }
        } else {
            handled = false;
        }
        return handled;
    }

    public static Intent createRoomIntent(Context context, Uri uri) {
        Intent intent = null;
        try {
            // The class is loaded by name, so a missing class gives a printed stack trace and a
            // null return rather than an exception.
            Class<?> cls = Class.forName("com.galmeto.bang.framework.room.RoomActivity");
            intent = new Intent(context, cls);
            if (uri != null) {
                intent.setData(uri);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return intent;
    }

    public static Intent createMainIntent(Context context, Uri uri) {
        Intent intent = null;
        try {
            Class<?> cls = Class.forName("com.galmeto.bang.main.MainActivity");
            intent = new Intent(context, cls);
            if (uri != null) {
                intent.setData(uri);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return intent;
    }

    public static Intent createLoginIntent (Context context) {
        Intent intent = null;
        try {
            // Unlike the other factories, this one takes no URI and attaches no data.
            Class<?> cls = Class.forName("com.galmeto.bang.main.account.UserLogin");
            intent = new Intent(context, cls);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return intent;
    }

    public static Intent createLoadingIntent(Context context, Uri uri) {
        Intent intent = null;
        try {
            Class<?> cls = Class.forName("com.galmeto.bang.main.LoadingActivity");
            intent = new Intent(context, cls);
            if (uri != null) {
                intent.setData(uri);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return intent;
    }
}
