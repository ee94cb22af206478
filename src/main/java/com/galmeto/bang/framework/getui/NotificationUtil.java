/*
 * Turns a parsed push payload into a system notification whose tap opens an app screen. handlePush
 * picks a builder path from the payload type, and both paths wrap a SchemeManager intent in a
 * PendingIntent. They post through a NotificationManager that is cached in a static field on first
 * use. The hash of the message text serves as both the PendingIntent request code and the
 * notification id, so a later push with identical text replaces the earlier notification and its
 * tap target.
 */
package com.galmeto.bang.framework.getui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.galmeto.bang.framework.R;
import com.galmeto.bang.framework.api.SettingManager;
import com.galmeto.bang.framework.bean.PushBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationUtil {
    /**
     * Fetched lazily from the first Context that posts a notification and reused for every later
     * post.
     */
    private static NotificationManager notificationManager;
    private static Logger logger = LoggerFactory.getLogger("NotificationUtil");

    public static void handlePush(Context context, PushBean bean) {
        logger.info("PushBean = " + bean.toString());
        // Only "playing" and "launch" are acted on; any other type is logged and produces no
        // notification.
        if (bean.getType().equals("playing")) {
            showPlayingNotification(bean, context);
        } else if (bean.getType().equals("launch")) { // 通知启动
            showLaunchNotification(bean, context);
        }
    }

    private static void showLaunchNotification(PushBean bean, Context context) {
        // Launch pushes always route through the loading screen with the main URI, whatever id the
        // payload carries.
        Intent notificationIntent = SchemeManager.createLoadingIntent(context, Uri.parse("bang://main"));
        // With FLAG_UPDATE_CURRENT and the message hash as request code, two pushes carrying the
        // same text share one PendingIntent, whose extras are refreshed to the newest intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, bean.getMsg().hashCode(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(bean.getTitle()).setContentText(bean.getMsg()).setContentIntent(contentIntent).setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_DEFAULT).setOngoing(false).setAutoCancel(true).setDefaults(Notification.DEFAULT_SOUND).setSmallIcon(R.drawable.launcher);

        Notification notification = builder.build();
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(bean.getMsg().hashCode(), notification);
    }

    private static void showPlayingNotification(PushBean bean, Context context) {
        // A stored login result means the user is signed in, so the tap opens the room screen
        // directly; otherwise it goes through the loading screen, carrying the same room URI.
        boolean openApp = SettingManager.getInstance().getLoginResult() != null;

        // Uses the internal galmeto.bang scheme. The room id comes straight from the payload.
        Uri uri = Uri.parse("galmeto.bang://room?roomid=" + bean.getId());

        Intent notificationIntent = openApp ? SchemeManager.createRoomIntent(context, uri) : SchemeManager.createLoadingIntent(context, uri);
        PendingIntent contentIntent = PendingIntent.getActivity(context, bean.getMsg().hashCode(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(bean.getTitle()).setContentText(bean.getMsg()).setContentIntent(contentIntent).setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_DEFAULT).setOngoing(false).setAutoCancel(true).setDefaults(Notification.DEFAULT_SOUND).setSmallIcon(R.drawable.launcher);

        Notification notification = builder.build();
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // Posting with an id that is already shown updates that notification in place instead of
        // adding a second one.
        notificationManager.notify(bean.getMsg().hashCode(), notification);
    }
}
