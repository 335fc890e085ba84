/*
 * Reports a job status change twice: as a broadcast intent that other components can receive, and
 * as a status-bar notification for the three upload statuses it recognises. Every notification is
 * posted under the same id, so a newer status replaces the previous one in the bar instead of
 * stacking. Tapping the notification opens the main menu activity.
 */
package com.prilero.androidshared.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.jallalio.courier.root.R;
import com.cymelia.courier.activity.MainMenuActivity;
import com.cymelia.courier.model.xerox.Job;

/**
 * Class to manage Notifications for a job (success, failure, etc)
 *
 *
 */
public class NotificationHelper {

    public static void broadcastJobStatusChange(Context context, Job job, int changedStatus)
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.cymelia.courier.notification.upload");

        // A null job still sends the broadcast, just without the job_id and job_status extras.
        if (job != null)
        {
            broadcastIntent.putExtra("job_id", job.id);
            broadcastIntent.putExtra("job_status", changedStatus);
        }

        context.sendBroadcast(broadcastIntent);
        showNotificationBar(context, job, changedStatus);
    }

    public static void showNotificationBar(Context context, Job job, int changedStatus)
    {
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        int textId;
        int notifyIconId;
        // Only VERIFIED, FAILURE and PENDING pick a text and an icon; any other status returns
        // before the NotificationManager is used.
        switch (changedStatus)
        {
            // TODO: possibly differnet messages for different job types (upload vs printjob)
            case Job.VERIFIED: // upload succeeded
                textId = R.string.upload_succesful;
                notifyIconId = R.drawable.android_landing_sent_notif_icon;
                break;
            case Job.FAILURE: // upload failed
                textId = R.string.upload_failure;
                notifyIconId = R.drawable.android_landing_failed_notif_icon;
                break;
            case Job.PENDING: // upload initiated
                textId = R.string.upload_initiated;
                notifyIconId = R.drawable.android_landing_sending_notif_icon;
                break;
            default:
                // don't show notification bar alert for any other statuses
                return;
        }

        String text = context.getText(textId).toString();
        Notification notification = new Notification(notifyIconId, text, System.currentTimeMillis());
        // Auto-cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        Intent historyIntent = new Intent(context, MainMenuActivity.class);
        // CLEAR_TOP reuses an existing main menu instance by closing the activities above it
        // rather than stacking another copy.
        historyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, historyIntent, 0);

        // set the info in the notification bar
        String docName = "";

        // Without a job the title stays empty; with a job, job.document must be non-null.
        if (job != null)
        {
            docName = job.document.name;
        }

        // The title is the document name, the body is the status text, and the pending intent runs
        // on tap.
        notification.setLatestEventInfo(context, docName, text, pendingIntent);

        // Send the notification.
        notificationManager.notify(R.string.upload_notification, notification);
    }
}
