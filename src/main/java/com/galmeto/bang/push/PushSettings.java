/*
 * A process-wide store for streaming preferences, kept in the private SharedPreferences file
 * "setting". init must be called with a non-null context before getInstance, and each call
 * replaces the instance. Camera id, sticker id and four beauty levels are read once at
 * construction and cached in fields. The setters update the cache and the stored value together.
 * The video resolution is fixed at P360 and never saved.
 */
package com.galmeto.bang.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.galmeto.bang.framework.exception.CallOrderException;
import com.galmeto.bang.push.capture.VideoQuality;

public class PushSettings {
    private final String tag = PushSettings.class.getSimpleName();

    private static PushSettings instance = null;
    private final String prefName = "setting";

    private final String keyCameraId = "saved_camera_id";
    /**
     * Defaults to 1 when nothing is stored. A camera id of 1 selects the front beauty levels, and
     * any other value selects the back ("bank") levels.
     */
    private int cameraId;

    private final String keyBankWhiteLevel = "bank_room_beauty_white_level";
    private final String keyBankSoftenLevel = "bank_room_beauty_soften_level";
    private final String keyFrontWhiteLevel = "front_room_beauty_white_level";
    private final String keyFrontSoftenLevel = "front_room_beauty_soften_level";
    private final String keyFollowGiftInfo = "key_follow_gift_animation_info";
    private final String keyStickerId = "share_current_select_tietu_id";
    private int stickerId=-1;

    private static Context appContext;

    private SharedPreferences prefs;

    private int defaultResolution = VideoQuality.P360.getCode();

    private int frontWhiteLevel=50;
    private int frontSoftenLevel=50;
    private int bankWhiteLevel=0;
    private int bankSoftenLevel=0;

    public PushSettings(Context context) {
        prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

            }
        });
        // The beauty levels read back what their setters stored; unset, they keep the field values
        // (front 50, back 0).
        loadSettings(context);
    }

    public static void init(Context context) {
        if (context == null) {
            throw new CallOrderException("init()", PushSettings.class);
        }
        appContext = context;
        // Callers that kept an earlier instance keep using that older object.
        instance = new PushSettings(appContext);
    }

    public static PushSettings getInstance() {
        if (instance == null) {
            // Thrown when init has not run yet.
            throw new IllegalStateException("call " + "init()" + " first.");
        }
        return instance;
    }

    protected void loadSettings(Context context) {
        cameraId = prefs.getInt(keyCameraId, 1);
        stickerId = prefs.getInt(keyStickerId, -1);
        // Falling back to the field's current value works because field initializers have already
        // run when the constructor calls this.
        frontWhiteLevel = prefs.getInt(keyFrontWhiteLevel, frontWhiteLevel);
        frontSoftenLevel = prefs.getInt(keyFrontSoftenLevel, frontSoftenLevel);
        bankWhiteLevel = prefs.getInt(keyBankWhiteLevel, bankWhiteLevel);
        bankSoftenLevel = prefs.getInt(keyBankSoftenLevel, bankSoftenLevel);
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(keyCameraId, cameraId);
        // apply writes the camera id asynchronously, while the level setters below use commit,
        // which blocks until the write finishes.
        editor.apply();
        this.cameraId = cameraId;
    }

    public int getDefaultResolution() {
        return defaultResolution;
    }

    public VideoQuality getResolutionConfig() {
        return VideoQuality.fromCode(getDefaultResolution());
    }

    public void setWhiteLevel(int cameraId, int value) {
        // Example: setWhiteLevel(0, 30) goes to setBankWhiteLevel, which stores 30 in
        // bankWhiteLevel and under keyBankWhiteLevel; getWhiteLevel(0) then returns 30.
        if (cameraId == 1) {
            setFrontWhiteLevel(value);
        } else setBankWhiteLevel(value);
    }

    public int getWhiteLevel(int cameraId) {
        return cameraId==1?getFrontWhiteLevel():getBankWhiteLevel();
    }

    /**
     * Same routing as setWhiteLevel: id 1 goes to the front level and anything else to the back
     * level.
     */
    public void setSoftenLevel(int cameraId, int value) {
        if (cameraId == 1) {
            setFrontSoftenLevel(value);
        } else setBankSoftenLevel(value);
    }

    public int getSoftenLevel(int cameraId) {
        return cameraId==1?getFrontSoftenLevel():getBankSoftenLevel();
    }

    public int getFrontWhiteLevel() {
        return frontWhiteLevel;
    }

    public void setFrontWhiteLevel(int level) {
        frontWhiteLevel = level;
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(keyFrontWhiteLevel, level);
        edit.commit();
    }

    public int getBankWhiteLevel() {
        return bankWhiteLevel;
    }

    public void setBankWhiteLevel(int level) {
        bankWhiteLevel = level;
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(keyBankWhiteLevel, level);
        edit.commit();
    }

    public int getFrontSoftenLevel() {
        return frontSoftenLevel;
    }

    public void setFrontSoftenLevel(int level) {
        frontSoftenLevel = level;
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(keyFrontSoftenLevel, level);
        edit.commit();
    }

    public int getBankSoftenLevel() {
        return bankSoftenLevel;
    }

    public void setBankSoftenLevel(int level) {
        bankSoftenLevel = level;
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(keyBankSoftenLevel, level);
        edit.commit();
    }
}
