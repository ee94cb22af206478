/*
 * Converts between numeric user ids and the "bang_"-prefixed IM account ids, and formats a time in
 * seconds into a short label for a conversation.
 */
package com.galmeto.bangim.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BangUtils {
    public static String toBangId(long userId) {
        return "bang_" + userId;
    }

    /**
     * Removes every "bang_" and parses the rest: "bang_42" gives 42, while "abc" is logged and
     * gives -1. A null id throws NullPointerException.
     */
    public static long parseBangId(String id) {
        long uid = -1;
        try {
            uid = Long.parseLong(id.replaceAll("bang_", ""));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return uid;
    }

    public static String formatTime(Context context, long timeSec) {
        // Zero means there is no time, and it gives an empty label.
        if (timeSec == 0) {
            return "";
        } else {
            String conversationTime;
            long timeMs = timeSec * 1000;
            long now = System.currentTimeMillis();
            long interval = now - timeMs;
            Date nowDate = new Date(now);
            Date otherDate = new Date(timeMs);
            // Compares the day of month and the month in local time.
            boolean sameDay = (nowDate.getDate() == otherDate.getDate()) && (nowDate.getMonth() == otherDate.getMonth());
            if (sameDay) {
                conversationTime = new SimpleDateFormat("HH:mm", Locale.CHINA).format(timeMs);
            } else if (now / 86400000L - timeMs / 86400000L == 1) {
                conversationTime = new SimpleDateFormat("\u6628\u5929 HH:mm", Locale.CHINA).format(timeMs);
            } else if (nowDate.getYear() == otherDate.getYear()) {
                conversationTime = new SimpleDateFormat("MM/dd HH:mm", Locale.CHINA).format(timeMs);
            } else {
                // Times from an earlier year show only the full date, with no clock time.
                conversationTime = new SimpleDateFormat("yyyy/MM/dd",Locale.CHINA).format(timeMs);
            }
            return conversationTime;
        }
    }
}
