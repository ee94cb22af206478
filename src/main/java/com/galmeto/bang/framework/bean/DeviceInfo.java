/*
 * Collects device and app details into public string fields when constructed with a Context. These
 * are the IMEI, the model with whitespace stripped, the OS release, the app version code, the
 * screen size in pixels and a MAC address read from shell output. deviceUid comes from
 * SettingManager in its field initializer, which runs before the constructor body. readMacAddress
 * runs a shell command through execAndFind and trims the matching line. toString prints every
 * field for logging.
 */
package com.galmeto.bang.framework.bean;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.galmeto.bang.framework.api.SettingManager;
import com.galmeto.bang.framework.util.CommonUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class DeviceInfo {
    public String imei;
    public String screenWidth;
    public String screenHeight;
    public String model;
    public String versionName;
    public String release;
    public String deviceUid = SettingManager.getInstance().getDeviceUid();
    public String osType;
    public String osRelease;
    public String appVersion;
    public String mac;

    public DeviceInfo(Context context) {
        // getDeviceId throws SecurityException when the app lacks the phone-state permission; the
        // catch leaves imei null and lets the remaining fields fill in.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        model = android.os.Build.MODEL;
        if (!TextUtils.isEmpty(model)) {
            // Removes every whitespace run, so "A B 1" becomes "AB1".
            model = model.replaceAll("\\s*", "");
        }
        osType = String.valueOf(2);
        osRelease = Build.VERSION.RELEASE;
        appVersion = String.valueOf(CommonUtil.getVersionCode(context));
        screenWidth = String.valueOf(context.getResources().getDisplayMetrics().widthPixels);
        screenHeight = String.valueOf(context.getResources().getDisplayMetrics().heightPixels);
        mac = readMacAddress();
    }

    /**
     * Returns "net error" when no output line contains HWaddr, and "" when running the command
     * throws. Otherwise it returns the text after HWaddr minus the line's last character; e.g.
     * "HWaddr AB " gives substring(6, 9), which is " AB".
     */
    public static String readMacAddress() {
        String result = "";
        result = execAndFind("busybox ifconfig", "HWaddr");
        if (result == null) {
            result = "net error";
        } else if (result.length() > 0 && result.contains("HWaddr")) {
            result = result.substring(result.indexOf("HWaddr") + 6, result.length() - 1);
        }
        return result;
    }

    // Returns the first output line containing find, null if none does, or "" on failure.
    private static String execAndFind(String cmd, String find) {
        String result = "";
        try {
            Process process = Runtime.getRuntime().exec(cmd);
            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            BufferedReader input = new BufferedReader(ir);
            String line;
            while ((line = input.readLine()) != null) {
                if (line.contains(find)) {
                    break;
                }
            }
            result = line;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }


    @Override
    public String toString() {
        return "DeviceInfo{" +
                "imei='" + imei + '\'' +
                ", screenWidth='" + screenWidth + '\'' +
                ", screenHeight='" + screenHeight + '\'' +
                ", model='" + model + '\'' +
                ", versionName='" + versionName + '\'' +
                ", release='" + release + '\'' +
                ", deviceUid='" + deviceUid + '\'' +
                ", osType='" + osType + '\'' +
                ", osRelease='" + osRelease + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", mac='" + mac + '\'' +
                '}';
    }
}
