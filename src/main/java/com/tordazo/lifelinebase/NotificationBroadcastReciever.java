/*
 * For each broadcast it receives, posts a notification whose text is the intent's "message" extra
 * and whose id is its "id" extra; tapping it opens StoryActivity.
 */
package com.tordazo.lifelinebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

/**
 * Shows the notification of an alarm that NotificationSchedulerPhoneImpl set; opening it returns
 * to the story.
 */
public class NotificationBroadcastReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent story = new Intent(context, StoryActivity.class);
        // NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TOP brings an
        // existing StoryActivity forward by clearing the activities above it instead of stacking a
        // new one.
        story.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, which is updated in place.
        PendingIntent open = PendingIntent.getActivity(context, 0, story, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(intent.getStringExtra("message"))
                .setContentIntent(open)
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing "id" extra falls back to 0, and posting with an id that is already shown
        // replaces that notification rather than adding another.
        manager.notify(intent.getIntExtra("id", 0), builder.build());
    }
}
