/*
 * Holds app settings read from a JSON file cached as app_config.txt: share texts, a room share
 * URL, a splash URL with start and end times, and an egg switch. The constructor parses the cached
 * file if it exists and otherwise loads resource defaults. ConfigDownloader later refreshes the
 * file and calls parse again on the same object.
 */
package com.galmeto.bang.framework.config;

import android.content.Context;

import com.galmeto.bang.framework.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig {
    static org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(AppConfig.class);


    private String shareAppDownload;

    private String shareBangContent;
    private String shareBangTitle;

    private String roomShareSiteUrl;

    private String splashUrl;
    private long splashStart, splashEnd;

    private boolean bangEggSwitch;

    public AppConfig(Context context) {
        // Without a cache directory nothing is loaded, and every field keeps its Java default,
        // with the share texts null.
        if (context.getCacheDir() != null && context.getCacheDir().getPath() != null) {
            String file = context.getCacheDir().getPath() + "/app_config.txt";
            log.info(file);
            File appConfigFile = new File(file);
            if (appConfigFile.exists()) {
                parse(context, ConfigDownloader.readFile(appConfigFile));
            } else {
                loadDefaults(context);
            }
        }

    }


    public void parse(Context context, String localData) {
        final String BOM = "\uFEFF";

        try {
            // A leading byte order mark would make JSONObject fail, so that first character is
            // dropped.
            if (localData != null && localData.startsWith(BOM)) {
                localData = localData.substring(1);
            }
            // Defaults are set before parsing so a malformed file still leaves the resource share
            // texts in place. Fields assigned before an exception keep their new values, and later
            // ones keep their old values.
            loadDefaults(context);
            JSONObject jsonObject = new JSONObject(localData);
            shareBangContent = optString(jsonObject, "share_bang_content", this.shareBangContent);
            shareBangTitle = optString(jsonObject, "share_bang_title", this.shareBangTitle);

            // Splash values fall back to fixed defaults rather than current values, so a file
            // without them clears a splash set by an earlier parse.
            splashUrl = optString(jsonObject, "kk_splash_url", null);
            splashStart = optLong(jsonObject, "kk_splash_start", 0);
            splashEnd = optLong(jsonObject, "kk_splash_end", 0);

            bangEggSwitch = optBoolean(jsonObject, "kk_bang_egg_switch", false);
            roomShareSiteUrl = optString(jsonObject, "kk_room_share_site_url", roomShareSiteUrl);

            shareAppDownload = optString(jsonObject, "kk_share_app_download", shareAppDownload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void loadDefaults(Context context) {
        shareBangContent = context.getString(R.string.kk_share_bang_content);
        shareBangTitle = context.getString(R.string.kk_share_bang_title);
        bangEggSwitch = false;
    }

    public String getShareTitle() {
        return shareBangTitle;
    }

    public String getSplashUrl() {
        return splashUrl;
    }

    public long getSplashStart() {
        return splashStart;
    }

    public long getSplashEnd() {
        return splashEnd;
    }

    public boolean isBangEggSwitch() {
        return bangEggSwitch;
    }

    public String getRoomShareSiteUrl() {
        return roomShareSiteUrl;
    }

    private String optString(JSONObject jsonObject, String name, String defValue) {
        String ret = null;
        if (jsonObject.has(name)) {
            try {
                ret = jsonObject.getString(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A key that is absent, or whose read fails, yields defValue.
        return ret != null ? ret : defValue;
    }

    private long optLong(JSONObject jsonObject, String name, long defValue) {
        long ret = defValue;
        if (jsonObject.has(name)) {
            try {
                ret = jsonObject.getLong(name);
            } catch (JSONException e) {
                e.printStackTrace();
                // A value that cannot be read as a long gives 0, not defValue; for example
                // "kk_splash_start":"soon" gives 0.
                ret = 0;
            }
        }
        return ret;
    }

    private boolean optBoolean(JSONObject jsonObject, String name, boolean defValue) {
        boolean ret = defValue;
        if (jsonObject.has(name)) {
            try {
                ret = jsonObject.getBoolean(name);
            } catch (JSONException e) {
                e.printStackTrace();
                ret = false;
            }
        }
        return ret;
    }


}
