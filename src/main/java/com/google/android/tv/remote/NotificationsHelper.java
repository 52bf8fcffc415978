/*
 * Builds the notifications for the remote-control service and its bug-report flow. The ongoing
 * notification opens HomeActivity when tapped and has a close action that broadcasts
 * KILL_SERVICE_ACTION. The three bug-report builders differ only in title, text and intent, and
 * all hand these to one private builder that wraps the intent as a PendingIntent for a service.
 */
package com.google.android.tv.remote;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.belrivik.uptv.activity.HomeActivity;

import com.belrivik.uptv.R;

public class NotificationsHelper {

    /**
     * Broadcast action fired by the close button on the ongoing notification; OnWifiChangedService
     * sends the same action to shut the listener down.
     */
    public static final String KILL_SERVICE_ACTION = "com.google.android.tv.remote.KILL_SERVICE";
    /**
     * Extra key, set to EXTRA_BUGREPORT_SEND on the captured notification's intent and to
     * EXTRA_BUGREPORT_CANCEL on the capturing one's.
     */
    static final String EXTRA_BUGREPORT = "com.google.android.tv.remote.bug_report";
    static final String EXTRA_BUGREPORT_SEND = "send";
    static final String EXTRA_BUGREPORT_CANCEL = "cancel";
    public static int NOTIFICATION_ID = 369;
    public static int BUG_REPORT_NOTIFICATION_ID = 370;

    public static Notification createNotification(Context context, String details) {

        String header = context.getString(R.string.app_name);
        PendingIntent launchIntent = createLaunchIntent(context);
        PendingIntent killerIntent = createKillerIntent(context);

        int resourceId;
        // Above KitKat the close action gets the light icon; on KitKat and below it gets the dark
        // one.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            resourceId = R.drawable.ic_notifications_remotestop_light;
        } else {
            resourceId = R.drawable.ic_notifications_remotestop_dark;
        }
        // High priority, with a content intent and a single close action; auto-cancel is not set,
        // so tapping the body leaves the notification showing.
        NotificationCompat.Builder builder = new
                NotificationCompat.Builder(context)
                .setContentTitle(header)
                .setSmallIcon(R.drawable.logo_a)
                .setColor(context.getResources().getColor(R.color.remote_input_background))
                .setContentText(details)
                .setContentIntent(launchIntent)
                .addAction(resourceId,
                        context.getResources().getString(R.string.close_remote_control),
                        killerIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        return builder.build();
    }

    private static PendingIntent createKillerIntent(Context context) {
        Intent killIntent = new Intent(KILL_SERVICE_ACTION);
        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse the matching
        // PendingIntent and refresh its extras rather than creating new ones.
        return PendingIntent
                .getBroadcast(
                        context,
                        0,
                        killIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent createLaunchIntent(Context context) {
        Intent launchIntent = new Intent(context, HomeActivity.class);
        return PendingIntent.getActivity(context,
                0,
                launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Auto-cancels on tap and plays the default sound, and the given intent is wrapped with
     * getService, so it must target a service. Extras do not count when PendingIntents are
     * matched, so the capturing and captured intents resolve to one PendingIntent, and
     * FLAG_UPDATE_CURRENT leaves the extra from the latest build in it.
     */
    private static Notification createBugReportNotification(Context context, Intent intent, CharSequence title,
                                                            CharSequence text) {
        return new NotificationCompat.Builder(context)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(context.getResources().getColor(R.color.remote_input_background))
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(PendingIntent.getService(context, 0,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
    }

    public static Notification createBugReportCapturedNotification(Context context) {
        Intent intent = new Intent(context, ClientListenerService.class)
                .putExtra(EXTRA_BUGREPORT, EXTRA_BUGREPORT_SEND);
        CharSequence title = context.getText(R.string.title_success);
        CharSequence text = context.getText(R.string.share_bugreport);
        return createBugReportNotification(context, intent, title, text);
    }

    public static Notification createBugReportCapturingNotification(Context context) {
        Intent intent = new Intent(context, ClientListenerService.class)
                .putExtra(EXTRA_BUGREPORT, EXTRA_BUGREPORT_CANCEL);
        CharSequence title = context.getText(R.string.title_capturing);
        CharSequence text = context.getText(R.string.cancel_bugreport);
        return createBugReportNotification(context, intent, title, text);
    }

    public static Notification createBugReportFailedNotification(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        CharSequence title = context.getText(R.string.title_failed);
        CharSequence text = "";
        Notification notification = createBugReportNotification(context, intent, title, text);
        // The shared builder makes only service PendingIntents, so the content intent is replaced
        // with the activity PendingIntent from createLaunchIntent; the empty text leaves just the
        // failure title.
        notification.contentIntent = createLaunchIntent(context);
        return notification;
    }
}
