/*
 * Static helpers for toasts, unit conversion, network and device info, system bars, dialogs,
 * files, the clipboard and the city list. The only shared state is mainHandler, which posts toasts
 * and the delayed keyboard call to the main thread, so those helpers may be called from any
 * thread. getCityName reads the whole asset through readCityFile on every call and scans it in
 * order. The dialog helpers build and show an AlertDialog at once, so they need a context that can
 * host a window.
 */
package com.galmeto.bang.framework.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.galmeto.bang.framework.R;
import com.galmeto.bang.framework.bean.MessageBean;
import com.galmeto.bang.framework.bus.EventBusHelper;
import com.galmeto.bang.framework.bus.EventWrapper;
import com.galmeto.bang.framework.widget.NameCardDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;
import java.util.regex.Pattern;

public class CommonUtil {

    /**
     * Bound to the main looper when the class loads, so posts from worker threads run on the UI
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * May be called from any thread; the toast is shown on the main thread.
     */
    public static void showToast(final Context context, final String text) {
        // Off the main thread the call re-posts itself; the second run finds itself on the main
        // thread and shows the toast.
        if (!isMainThread()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showToast(context, text);
                }
            });
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same as showToastRes: the string is resolved on the calling thread, then handed to the
     * thread-aware showToast.
     */
    public static void showToast(Context context, int resId) {
        showToastRes(context, resId);
    }

    public static void showToastRes(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 1dp at density 1.5
        // gives 1.5 + 0.5 = 2.0, which casts to 2; without the 0.5 it would truncate to 1.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 0 no network, 1 wifi, 2 mobile (any other connected network).
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network and a network that is still connecting both count as 0.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Every connected type other than wifi, such as ethernet, falls into 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 put no condition on hiding; the view only supplies the window token.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Opens the soft keyboard for the focused view after delayMillis.
     */
    public static void showSoftInputDelayed(Context context, long delayMillis) {
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // toggleSoftInput flips the current state, so a keyboard that is already open when
                // the delay ends is closed instead.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }, delayMillis);
    }

    /**
     * 0 when the package cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 stands for an unknown version code.
            return 0;
        }
    }

    /**
     * ANDROID_ID, or a random UUID where the device has none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The fallback UUID is new on every call, so callers that need a stable id must store it
        // themselves.
        return TextUtils.isEmpty(id) ? UUID.randomUUID().toString() : id;
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimen(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimen(context, "navigation_bar_height");
    }

    public static int getNavigationBarWidth(Context context) {
        return getSystemDimen(context, "navigation_bar_width");
    }

    private static int getSystemDimen(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        // Identifier 0 means the platform defines no dimen by that name, and 0 px is returned
        // then.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Full screen: status and navigation bars hidden until swiped in.
     */
    public static void setImmersive(Activity activity) {
        // LAYOUT_* flags lay the content out as if the bars were absent, so it does not jump when
        // they appear. IMMERSIVE_STICKY lets a swipe show the bars only briefly.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Bars shown again, layout kept stable.
     */
    public static void setStableLayout(Activity activity) {
        // Setting the whole flag set replaces it, which clears the hide and fullscreen flags that
        // setImmersive added.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * A message with two buttons: leave (negativeText, onLeave) and retry (onRetry). Not
     * cancelable.
     */
    public static Dialog showRetryDialog(Context context, String message, String negativeText,
                                         DialogInterface.OnClickListener onLeave, DialogInterface.OnClickListener onRetry) {
        // The shown dialog is returned so the caller can dismiss it later.
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setNegativeButton(negativeText, onLeave)
                .setPositiveButton(R.string.kk_retry, onRetry)
                .setCancelable(false)
                .show();
    }

    /**
     * A message whose only button closes the activity the dialog belongs to.
     */
    public static void showExitDialog(final Context context, int messageRes) {
        new AlertDialog.Builder(context)
                .setMessage(messageRes)
                .setPositiveButton(R.string.bang_i_know, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only an Activity can be finished; with any other context the button just
                        // closes the dialog.
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                })
                .setCancelable(false)
                .show();
    }

    public static void postMessageEvent(int msgType) {
        // The MessageBean carries only a type code; subscribers to MessageEvent on EventBusHelper
        // receive it.
        EventWrapper.MessageEvent event = new EventWrapper.MessageEvent();
        event.message = new MessageBean(msgType);
        EventBusHelper.getInstance().post(event);
    }

    public static boolean isMainThread() {
        // A worker thread without a looper yields null here, which never equals the main looper.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Writes bitmap to path; false when the file cannot be written.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // The result of compress is passed straight through, and the finally block closes the
            // stream on every path.
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces whatever the clipboard held before.
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /**
     * Name of cityId in assets/city.dat (GBK JSON array of {id, parent_id, name}). Not found:
     * the default city text when useDefault, else null.
     */
    public static String getCityName(Context context, int cityId, boolean useDefault) {
        try {
            // If the read failed, the empty text makes the JSONArray constructor throw, so that
            // case also ends with the default city text or null.
            JSONArray cities = new JSONArray(readCityFile(context));
            for (int i = 0; i < cities.length(); i++) {
                JSONObject city = cities.getJSONObject(i);
                // The first match wins, so later entries with the same id are never reached.
                if (city.getInt("id") == cityId) {
                    return city.getString("name");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return useDefault ? context.getString(R.string.bang_default_city) : null;
    }

    /**
     * The whole "city.dat" asset as GBK text. Any exception yields an empty string.
     */
    public static String readCityFile(Context context) {
        try {
            InputStream is = context.getAssets().open("city.dat");
            byte[] bytes = new byte[is.available()];
            is.read(bytes);
            is.close();
            return new String(bytes, "gbk");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * True when text holds a run of more than six digits in a row (e.g. a phone number).
     */
    public static boolean hasMoreThanSixDigits(String text) {
        // The pattern is compiled on each call, and find() matches anywhere in the text.
        // "abc1234567" is true; "123-4567" is false because the dash breaks the run of digits.
        return Pattern.compile("\\d{7,}").matcher(text).find();
    }

    /**
     * Opens the user card of userId. actionListener and followListener may be null.
     */
    public static void showUserInfoPopup(Context context, long userId, NameCardDialog.NameCardListener actionListener,
                                         NameCardDialog.OnFollowChangeListener followListener) {
        NameCardDialog dialog = new NameCardDialog(context, userId);
        dialog.setActionListener(actionListener);
        dialog.setFollowListener(followListener);
        dialog.show();
    }
}
