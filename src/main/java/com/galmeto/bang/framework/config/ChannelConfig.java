/*
 * Keeps process-wide channel and build flags in static fields, and init fills them from the
 * installed APK. readChannelFromApk scans the APK's zip entries for the first name that starts
 * with META-INF/KKChannel. It splits that name on underscores and takes the second and third parts
 * as channel and sub-channel.
 */
package com.galmeto.bang.framework.config;

import android.content.Context;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelConfig {

    public static String channel;
    public static String subChannel;

    public static boolean isRelease = true;
    public static boolean debug = true;

    static String CHANNEL_PREFIX = "KKChannel";
    public static int appVersionCode = 10040;

    public static boolean testMode = false;
    public static boolean logEnabled = true;

    public static void init(Context context, Boolean debug){
        // the argument is ignored, debug stays enabled
        ChannelConfig.debug = true;
        readChannelFromApk(context);

    }

    private static void readChannelFromApk(Context context) {
        String sourceDir = context.getApplicationInfo().sourceDir;
        String channelPrefix = "META-INF/" + CHANNEL_PREFIX;
        String channelNamePrefix = "";
        ZipFile zipfile = null;
        try {
            // Only entry names are read; the channel is carried in the name, not in the entry's
            // content.
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.startsWith(channelPrefix)) {
                    channelNamePrefix = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        // Example: META-INF/KKChannel_305_12 gives channel 305 and sub-channel 12, and
        // KKChannel_a_b_c gives a and b. No entry, a read error or fewer than three parts leave
        // both at 0.
        String[] split = channelNamePrefix.split("_");
        String channel = "0";
        String subChannel = "0";

        if (split != null && split.length >= 3) {
            channel = split[1];
            subChannel = split[2];
        }

        ChannelConfig.channel = channel;
        ChannelConfig.subChannel = subChannel;
    }
}
