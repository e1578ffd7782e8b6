/*
 * Schedules story notifications as exact RTC alarms that broadcast to
 * NotificationBroadcastReciever. As an Otto bus subscriber, each ScheduleTopic sets one alarm for
 * the first qualifying upcoming story node, then three reminders one day, one week and two weeks
 * ahead. Each alarm is identified by an intent action string from getAlarmInt, and cancelAllAlarms
 * walks through those strings to cancel them.
 */
package com.tordazo.lifelinebase;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.squareup.otto.Subscribe;
import com.tordazo.lifelineengine.BusProvider;
import com.tordazo.lifelineengine.EngineManager;
import com.tordazo.lifelineengine.NotificationSchedulerInterface;
import com.tordazo.lifelineengine.data.SequenceNode;
import com.tordazo.lifelineengine.topics.ScheduleTopic;

import java.util.ArrayList;
import java.util.Date;

public class NotificationSchedulerPhoneImpl implements NotificationSchedulerInterface {

	private Context context;

	/**
	 * One minute in milliseconds; nodes due sooner than this get no alarm.
	 */
	private final int MIN_NODE_DELAY = 1000 * 60;
	private static NotificationSchedulerInterface mSharedInstance;

	private int mAlarmInt = 0;

	public NotificationSchedulerPhoneImpl(Context context) {
		this.context = context;
	}

	/**
	 * Registering on the bus is what makes scheduleNotifications run when a ScheduleTopic is
	 * posted; this happens once, on first creation.
	 */
	public static NotificationSchedulerInterface sharedInstance(Context context) {
		if( mSharedInstance == null ){
			mSharedInstance = new NotificationSchedulerPhoneImpl(context);
			BusProvider.getInstance().register(mSharedInstance);
		}
		return mSharedInstance;
	}

	/**
	 * Node types listed here never get a notification and don't count toward notification IDs.
	 */
	private boolean shouldIgnoreSequenceNode(SequenceNode node) {
		switch (node.getType()) {
			case SequenceNode.NodeTypeUnknown:
			case SequenceNode.NodeTypeUndefined:
			case SequenceNode.NodeTypeChoice:
			case SequenceNode.NodeTypeMusicStart:
			case SequenceNode.NodeTypeMusicEnd:
			case SequenceNode.NodeTypeCountdown:
			case SequenceNode.NodeTypeUrlLink:
			case SequenceNode.NodeTypeInterface:
			case SequenceNode.NodeTypeEndInterface:
			case SequenceNode.NodeTypeHulkOut:
			case SequenceNode.NodeTypeHulkIn:
			case SequenceNode.NodeTypePlacement:
				return true;
			default:
				return false;
		}
	}

	@Override
	@Subscribe
	public void scheduleNotifications(ScheduleTopic scheduleTopic) {
		int notificationId = 0;
		ArrayList<SequenceNode> sequenceNodes = scheduleTopic.sequenceNodes;
		Date date = new Date();
		PendingIntent mAlarmSender;
		AlarmManager am;
		for ( SequenceNode node : sequenceNodes ) {
			if( shouldIgnoreSequenceNode( node ) == false )
			{
				// The ID counts every non-ignored node seen, including those skipped as too soon,
				// so the third such node gets ID 3.
				notificationId++;
				// Nodes that are past or nearly due give a small or negative delay and are passed
				// over in favour of the next node.
				long delayLength = node.getAvailableTime() - System.currentTimeMillis();
				if( delayLength > MIN_NODE_DELAY )
				{
					String message = EngineManager.getInstance( context ).lookUpWord( "story_incoming_message" );
					Intent toSend = new Intent(context, NotificationBroadcastReciever.class);
			  		toSend.putExtra("relatedWaypoint", node.getRelatedWaypoint());
			  		toSend.putExtra("message", message);
			  		if( node.getStyle() != null )
			  			toSend.putExtra("style", node.getStyle());
			  		toSend.putExtra("id", notificationId);

					int alarmInt = getAlarmInt();
			  		// With request code 0 everywhere, PendingIntents differ only by action, so a
			  		// fresh action keeps this alarm from replacing an earlier one;
			  		// FLAG_UPDATE_CURRENT refreshes the extras when an action is reused.
			  		toSend.setAction( "" + alarmInt );

			  		mAlarmSender = PendingIntent.getBroadcast(context, 0, toSend, PendingIntent.FLAG_UPDATE_CURRENT);

			  		am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

					if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ){
						// setExact keeps the alarm at the node's time on API 19 and above, where
						// set may be deferred.
						am.setExact(AlarmManager.RTC, node.getAvailableTime(), mAlarmSender);
					} else {
						am.set(AlarmManager.RTC, node.getAvailableTime(), mAlarmSender);
					}

					// only the next incoming message gets a notification
					break;
				}
			}

		}

		// now schedule 3 notifications for taylor to reach out
		int[] timing = { 24, 24 * 7, 24 * 7 * 2 };

		for( int i = 0; i < timing.length; i++ )
		{
			notificationId++;
			int alarmInt = getAlarmInt();
			Intent notificationIntent = new Intent(context, NotificationBroadcastReciever.class);
			String message = EngineManager.getInstance( context ).lookUpWord( "story_taylor_needs_you" );

			notificationIntent.putExtra( "id", notificationId );
			notificationIntent.putExtra( "message", message );
			notificationIntent.putExtra( "style", "system" );
			notificationIntent.setAction( "" + alarmInt );

			mAlarmSender = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

			// Converts hours to milliseconds: 24 gives 86,400,000 ms and 336 gives 1,209,600,000
			// ms, which still fits in an int.
			long triggerMS = (long)(timing[i] * 60 * 1000 * 60);
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
				am.setExact( AlarmManager.RTC, System.currentTimeMillis() + triggerMS, mAlarmSender);
			} else {
				am.set( AlarmManager.RTC, System.currentTimeMillis() + triggerMS, mAlarmSender);
			}
		}
	}

	@Override
	public void cancelAllNotifications() {
		NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears notifications already shown; pending alarms are cancelled separately by
		// cancelAllAlarms.
		nMgr.cancelAll();
	}

	/**
	 * Cycles through 1 to 101: after the counter passes 100 it restarts at 1.
	 */
	public int getAlarmInt() {
		if (mAlarmInt > 100) {
			mAlarmInt = 0;
		}
		mAlarmInt += 1;
		return mAlarmInt;
	}

	@Override
	public void cancelAllAlarms() {

		// Cancels actions "0" to "101", every action that getAlarmInt can issue.
		for (int x = 0; x <= 101; x++) {

			Intent toSend = new Intent(context, NotificationBroadcastReciever.class);
			toSend.setAction("" + x);
			// An intent rebuilt with the same component, action and request code matches the
			// PendingIntent set earlier, which is what AlarmManager.cancel needs.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, toSend, PendingIntent.FLAG_UPDATE_CURRENT);

			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(pendingIntent);
		}
	}
}
