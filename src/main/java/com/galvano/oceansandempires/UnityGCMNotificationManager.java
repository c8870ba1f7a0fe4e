/*
 * Builds and posts Android status-bar notifications for a Unity game, plus small helpers the game
 * side can call. Each of the three posting methods follows the same path. It can skip posting when
 * this app's process is in the foreground, then wraps the package's launch intent in a
 * PendingIntent and holds a short CPU wake lock. On Android O and later it creates or reuses the
 * one shared high-importance channel, then fills a NotificationCompat builder and posts. The plain
 * and big-text variants post under a shared tag and group, then call
 * sendStackNotificationIfNeeded, which posts an inbox-style group summary under the fixed id
 * TYPE_STACK once at least two grouped notifications are active.
 */
package com.galvano.oceansandempires;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import com.galvano.gnss.resources.R;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UnityGCMNotificationManager {

    private static final String TAG = "Unity";

    /**
     * Channel id and user-visible name shared by every channel this class creates; creating a
     * channel whose id already exists updates that channel instead of adding a second one, so each
     * post can safely call createNotificationChannel again.
     */
    static final String channelID = "channel";
    static final String channelName = "Channel Name";

    /**
     * Used both as the group key and as the notify tag; a notification's identity is tag plus id,
     * so cancelling one of these needs the same tag and number.
     */
    static final String GROUP_KEY_INGAME = "group_key_ingame";
    /**
     * Id of the group summary; sendStackNotificationIfNeeded leaves it out when counting, so the
     * summary never counts itself. Under the shared tag, a caller's message number equal to this
     * value would replace the summary.
     */
    public static final int TYPE_STACK = -1000;

    /**
     * Acquires the CPU wake lock through PushWakeLock and schedules a one-shot Timer that releases
     * it five seconds later. The task also cancels its own timer so the timer thread ends after
     * that single run. Each call creates a separate Timer.
     */
    public static void playWakeLock(Context paramContext) {
        PushWakeLock.acquireCpuWakeLock(paramContext);        

        // Timer로 WakeLock 해제.
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                PushWakeLock.releaseCpuLock();
                timer.cancel();
            }

        };

        // 만료 시 수행될 TimerTask 및 수행될 시간(5초)을 지정하여 타이머 예약
        int defTimeOut = 5000;
        timer.schedule(task, defTimeOut);
    }

    /**
     * Looks up the drawable named ic_noti in the app's own package at run time; getIdentifier
     * returns 0 when no drawable of that name exists.
     */
    public static int getSmallIconID(Context paramContext) {
        String strIconID = "ic_noti";
        
        Log.d(TAG, "getSmallIconID = " + strIconID);
        
        return paramContext.getResources().getIdentifier(strIconID, "drawable", paramContext.getPackageName());
    }

    /**
     * Same run-time lookup for ic_noti_large; callers decode the returned id into the large-icon
     * Bitmap.
     */
    public static int getBigIconID(Context paramContext) {
        String strIconID = "ic_noti_large";
        
        Log.d(TAG, "getBigIconID = " + strIconID);
        
        return paramContext.getResources().getIdentifier(strIconID, "drawable", paramContext.getPackageName());
    }

    /**
     * Posts a plain notification whose title and body are parsed as HTML. paramMessageNo under the
     * shared tag identifies it, so posting the same number again replaces the earlier
     * notification. With isConsiderInApp true and the app in the foreground nothing is posted; a
     * missing launch intent or notification service only logs a warning.
     */
    public static void showNotification(Context paramContext, String paramTitle, String paramMessage, int paramMessageNo, boolean isConsiderInApp)
    {
    	Log.d(TAG, "showNotification");
    	
    	if(isConsiderInApp && isAppForeground(paramContext))
    	{
    		// 앱이 포그라운드이면 알림을 표시하지 않는다.
    	}
    	else
    	{
            Intent intent = paramContext.getPackageManager().getLaunchIntentForPackage(paramContext.getPackageName());
            if (intent == null)
            {
            	Log.w(TAG, "[showNotification] intent is Null");
            }
            else
            {
            	// The millisecond clock, truncated to int, is the PendingIntent request code, so
            	// each post gets its own PendingIntent rather than sharing one that
            	// FLAG_UPDATE_CURRENT would rewrite.
            	int requestID = (int) System.currentTimeMillis();
                // NEW_TASK lets the activity start from a non-Activity context; CLEAR_TOP with
                // SINGLE_TOP brings an existing instance of the launch activity forward instead of
                // stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    		PendingIntent pendingIntent = PendingIntent.getActivity(paramContext, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    		NotificationManager notificationManager = (NotificationManager) paramContext.getSystemService(Context.NOTIFICATION_SERVICE);
	    		if(notificationManager == null)
	    		{
	    			Log.w(TAG, "[showNotification] NotificationManager is Null");
	    		}
	    		else
	    		{
	    			// The wake lock is taken only once posting is certain, and its own timer
	    			// releases it.
	    			playWakeLock(paramContext);
	    			
	    			NotificationCompat.Builder builder;
	    	        // From O on, importance comes from the channel; below O the builder's
	    	        // priority, category and visibility do that job and the channel id passed to
	    	        // the builder is not used.
	    	        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
	
	    	            NotificationChannel notificationChannel = new NotificationChannel(channelID,
	    	                    channelName, NotificationManager.IMPORTANCE_HIGH);
	
	    	            notificationManager.createNotificationChannel(notificationChannel);
	
	    	            builder = new NotificationCompat.Builder(paramContext.getApplicationContext(), notificationChannel.getId());
	    	        } else {
	    	            builder = new NotificationCompat.Builder(paramContext.getApplicationContext(), channelID);
		    	        
		    	        builder.setPriority(Notification.PRIORITY_MAX);
	                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
	                    {
	                        builder.setCategory(Notification.CATEGORY_MESSAGE);
	                        builder.setVisibility(Notification.VISIBILITY_PUBLIC);
	                    }
	    	        }
	    	        
	    	        int SmallPushIconID         = getSmallIconID(paramContext);
	    	        int BigPushIconID           = getBigIconID(paramContext);

	    	        builder.setSmallIcon(SmallPushIconID);
                    builder.setLargeIcon(BitmapFactory.decodeResource(paramContext.getResources(), BigPushIconID));

                    builder.setContentIntent(pendingIntent);
		    	    // Title and body are joined on two lines as plain text, with HTML tags
		    	    // stripped by the fromHtml round trip.
		    	    builder.setTicker(Html.fromHtml(paramTitle).toString() + '\n' + Html.fromHtml(paramMessage).toString());
		    	    builder.setContentText(Html.fromHtml(paramMessage));
		    	    builder.setContentTitle(Html.fromHtml(paramTitle));
		    	    builder.setWhen(System.currentTimeMillis());
		    	    // Tapping the notification dismisses it.
		    	    builder.setAutoCancel(true);
		    	    builder.setGroup(GROUP_KEY_INGAME);
		    	    // Sound, vibration and lights.
		    	    builder.setDefaults(Notification.DEFAULT_ALL);

		    	    // Posting under the group tag and group key is what lets the summary step find
		    	    // this notification among the active ones.
		    	    notificationManager.notify(GROUP_KEY_INGAME, paramMessageNo, builder.build());
                    // An empty pushJson is passed here, so a summary built now carries an empty
                    // pushJson extra on its intent.
                    sendStackNotificationIfNeeded(paramContext, paramTitle, paramMessage, "");
	    		}
            }
    	}
    }

    /**
     * pushJson travels as the extra of that name to the launch activity and to the group summary's
     * intent.
     */
    public static void sendNotification_BigText(Context paramContext, String paramTitle, String paramMessage, int paramMessageNo, boolean isConsiderInApp, String pushJson) {
    	// Same flow as showNotification, but with BigTextStyle, brown title and green body in font
    	// tags, and the pushJson extra on the launch intent.
    	Log.d(TAG, "sendNotification_BigText");
    	
    	if(isConsiderInApp && isAppForeground(paramContext))
    	{
    		// 앱이 포그라운드이면 알림을 표시하지 않는다.
    	}
    	else
    	{
	    	Intent notificationIntent = paramContext.getPackageManager().getLaunchIntentForPackage(paramContext.getPackageName());
	        if (notificationIntent == null) {
	        	Log.w(TAG, "[sendNotification_BigText] Intent is Null");
            }
	        else
            {
                // A per-call request code keeps each notification's PendingIntent and its pushJson
                // extra separate; with one shared code, FLAG_UPDATE_CURRENT would give older
                // notifications the newest extra.
                int requestID = (int) System.currentTimeMillis();
                notificationIntent.putExtra("pushJson", pushJson);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent contentIntent = PendingIntent.getActivity(paramContext, requestID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    
                NotificationManager notifManager = (NotificationManager) paramContext.getSystemService(Context.NOTIFICATION_SERVICE);
                if(notifManager == null)
                {
                	Log.w(TAG, "[sendNotification_BigText] NotificationManager is Null");
                }
                else
                {
                	playWakeLock(paramContext);
                	
                	NotificationCompat.Builder mBuilder;
    	        	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
    	        	{
    	        		int importance = NotificationManager.IMPORTANCE_HIGH;
    					
    					NotificationChannel mChannel = new NotificationChannel(channelID, channelName, importance);
    					
    					notifManager.createNotificationChannel(mChannel);
    					
    					mBuilder = new NotificationCompat.Builder(paramContext, mChannel.getId());
    	        	}
    	        	else
    	        	{
    	        		mBuilder = new NotificationCompat.Builder(paramContext, channelID);
    			    	        
    			    	mBuilder.setPriority(Notification.PRIORITY_MAX);
    			    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
    		            {
    		                mBuilder.setCategory(Notification.CATEGORY_MESSAGE);
    		                mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
    		            }
    	        	}
    		    	NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
    		    	// The title goes into the font tag unescaped, so markup inside it is rendered;
    		    	// only the message text is escaped through TextToHTML.
    		    	bigText.setBigContentTitle(Html.fromHtml("<font color='#6B2E03'>" + paramTitle + "</font>"));
    		    	
    		    	String newText = "";
    	    		String newSummaryText = "";
    		    	
    		    	// Text before the first '∥' is the body and text after it is the summary, e.g.
    		    	// "Hello∥Fleet" gives body Hello and summary Fleet. The limit -1 keeps a
    		    	// trailing empty part, so "Hello∥" still yields two elements and element 1 is
    		    	// empty. Anything after a second '∥' is dropped.
    		    	int indexOf = paramMessage.indexOf('∥');
    		    	if (indexOf <= -1)
    		    	{
    		    		newText = TextToHTML(paramMessage);
    		    	} else
    		    	{
    		    		String[] newMessage = paramMessage.split("∥", -1);
        	    		newText = TextToHTML(newMessage[0]);
        	    		newSummaryText = TextToHTML(newMessage[1]);
    		    	}
    	    		
    	    		Log.d(TAG, "original Text = " + paramMessage);
    	    		Log.d(TAG, "Push Text = " + newText);
    	    		Log.d(TAG, "Summary Text = " + newSummaryText);
    	    		
    	    		bigText.bigText(Html.fromHtml("<font color='#4C654C'>" + newText + "</font>"));
    	    		// With no summary part, or an empty one, the title becomes the summary line.
    	    		if (newSummaryText.isEmpty())
    	    		{
    	    			newSummaryText = paramTitle;
    	    		}
    	    		
    	    		bigText.setSummaryText(Html.fromHtml(newSummaryText));

	                // Accent color given to setColor as a plain int.
	                int color = 0xE17609;
	                int SmallPushIconID         = getSmallIconID(paramContext);
	                int BigPushIconID           = getBigIconID(paramContext);

                    mBuilder.setSmallIcon(SmallPushIconID);
                    mBuilder.setLargeIcon(BitmapFactory.decodeResource(paramContext.getResources(), BigPushIconID));

                    mBuilder.setStyle(bigText);
    	    		mBuilder.setColor(color);
    	    		
    	    		// The ticker here is only the raw title, unlike showNotification, which joins
    	    		// title and body.
    	    		mBuilder.setTicker(paramTitle);
    	            mBuilder.setContentTitle(Html.fromHtml("<font color='#6B2E03'>" + paramTitle + "</font>"));
    	            mBuilder.setContentText(Html.fromHtml("<font color='#4C654C'>" + newText + "</font>"));
                    mBuilder.setContentIntent(contentIntent);
    	            mBuilder.setDefaults(Notification.DEFAULT_ALL);
                    mBuilder.setAutoCancel(true);
                    mBuilder.setGroup(GROUP_KEY_INGAME);

    	            // Posts under the shared tag and caller's number, then refreshes the group
    	            // summary with this pushJson.
    	            notifManager.notify(GROUP_KEY_INGAME, paramMessageNo, mBuilder.build());
                    sendStackNotificationIfNeeded(paramContext, paramTitle, paramMessage, pushJson);
                }
            }
    	}
    }
    

    /**
     * Posts a notification that shows paramCaptureBitmap both expanded and as the large icon. It
     * sets no group and posts without a tag under paramCaptureNo, so it neither joins the group
     * nor triggers the summary. No activity flags are added to its launch intent.
     */
    public static void sendNotification_BigPicture(Context paramContext, String paramTitle, String paramMessage, Bitmap paramCaptureBitmap, int paramCaptureNo, boolean isConsiderInApp, String pushJson) {
    	Log.d(TAG, "sendNotification_BigPicture");
    	
    	if(isConsiderInApp && isAppForeground(paramContext))
    	{
    		// 앱이 포그라운드이면 알림을 표시하지 않는다.
    	}
    	else
    	{
	    	Intent intent = paramContext.getPackageManager().getLaunchIntentForPackage(paramContext.getPackageName());
	        if (intent == null) {
	        	Log.w(TAG, "[sendNotification_BigPicture] Intent is Null");
            }
	        else
	        {
	        	intent.putExtra("pushJson", pushJson);
	        	// A per-call request code keeps this PendingIntent and its pushJson extra apart
	        	// from those of other posts.
	        	int requestID = (int) System.currentTimeMillis();
	        	PendingIntent contentIntent = PendingIntent.getActivity(paramContext, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

	        	NotificationManager notifManager = (NotificationManager) paramContext.getSystemService(Context.NOTIFICATION_SERVICE);
	        	if(notifManager == null)
	        	{
	        		Log.w(TAG, "[sendNotification_BigPicture] NotificationManager is Null");
                }
	        	else
	        	{
	        		playWakeLock(paramContext);
	        		
	        		NotificationCompat.Builder mBuilder;
	        	    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

	        	        NotificationChannel notificationChannel = new NotificationChannel(channelID,
	        	                channelName, NotificationManager.IMPORTANCE_HIGH);

	        	        notifManager.createNotificationChannel(notificationChannel);

	        	        mBuilder = new NotificationCompat.Builder(paramContext.getApplicationContext(), notificationChannel.getId());
	        	    } else {
	        	        mBuilder = new NotificationCompat.Builder(paramContext.getApplicationContext(), channelID);
	    	        	    
	    		    	mBuilder.setPriority(Notification.PRIORITY_MAX);
	                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
	                    {
	                        mBuilder.setCategory(Notification.CATEGORY_MESSAGE);
	                        mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
	                    }
	        	    }

	                int SmallPushIconID         = getSmallIconID(paramContext);
	                int BigPushIconID           = getBigIconID(paramContext);

	                // Title and text set here as plain strings are replaced by the colored HTML
	                // versions further down.
	                mBuilder.setSmallIcon(SmallPushIconID)
                        .setLargeIcon(BitmapFactory.decodeResource(paramContext.getResources(), BigPushIconID))
	        	            .setTicker(paramTitle)
	        	            .setContentTitle(paramTitle)
	        	            .setContentText(paramMessage)
	        	            .setAutoCancel(true);  // 클릭시삭제

	        	    // Replaces the large icon set just above with the captured bitmap.
	        	    mBuilder.setLargeIcon(paramCaptureBitmap);

	        	    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
	        	    bigPictureStyle.setBigContentTitle(Html.fromHtml("<font color='#6B2E03'>" + paramTitle + "</font>"));
		    		
		    		String newText = "";
		    		// Only the text before the first '∥' is used; with no separator, element 0 is
		    		// the whole message.
		    		String[] newMessage = paramMessage.split("∥", -1);
		    		
		    		newText = TextToHTML(newMessage[0]);
		    		bigPictureStyle.setSummaryText(Html.fromHtml("<font color='#4C654C'>" + newText + "</font>"));
		    		
	        	    // 전달받은 이미지로 BigPicture Notification 생성
	        	    bigPictureStyle.bigPicture(paramCaptureBitmap);
	        	    mBuilder.setStyle(bigPictureStyle);

	        	    int color = 0xE17609;
	        	    mBuilder.setColor(color);
                    mBuilder.setContentIntent(contentIntent);
	        	    mBuilder.setDefaults(Notification.DEFAULT_ALL);
                    
	        	    // Overwrites the plain title and text from the chain above with the colored
	        	    // HTML versions.
	        	    mBuilder.setContentTitle(Html.fromHtml("<font color='#6B2E03'>" + paramTitle + "</font>"));
	        	    mBuilder.setContentText(Html.fromHtml("<font color='#4C654C'>" + newText + "</font>"));

	        	    // Posted without a tag, so this id lives apart from the tagged group ids; a
	        	    // cancel for it must also omit the tag.
	        	    notifManager.notify(paramCaptureNo, mBuilder.build());
                }
            }
    	}
    }

    /**
     * Counts active notifications in the shared group, leaving out the summary itself. When there
     * are at least two, it posts an inbox-style summary under the shared tag and TYPE_STACK,
     * replacing any earlier one. Returns at once below Android M, where getActiveNotifications is
     * not available. With a single grouped notification nothing is posted, and an earlier summary
     * is left as it is.
     */
    private static void sendStackNotificationIfNeeded(Context context, String title, String body, String pushJson) {
        Log.d(TAG, "sendStackNotificationIfNeeded");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager == null)
        {
            Log.w(TAG, "[sendStackNotificationIfNeeded] NotificationManager is Null");
            return;
        }

        // Get active notifications
        ArrayList<StatusBarNotification> notifications = new ArrayList<>();
        // Filter our new grouped notifications only
        for (StatusBarNotification sbn:notificationManager.getActiveNotifications()){
            // Both conditions are needed: the group key picks this class's notifications, and the
            // id check stops the summary from being listed in itself.
            if (GROUP_KEY_INGAME.equals(sbn.getNotification().getGroup())
                    && sbn.getId() != TYPE_STACK)
            {
                notifications.add(sbn);
            }
        }

        // Build summary info into InboxStyle template
        if(notifications.size()>1)
        {
            NotificationCompat.Builder mStackBuilder;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            {
                NotificationChannel mChannel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_HIGH);

                notificationManager.createNotificationChannel(mChannel);

                mStackBuilder = new NotificationCompat.Builder(context.getApplicationContext(), mChannel.getId());
            }
            else
            {
                // Below O the summary's alerting comes from these builder settings; the channel id
                // is not used.
                mStackBuilder = new NotificationCompat.Builder(context, channelID);
                mStackBuilder.setPriority(Notification.PRIORITY_MAX);
                mStackBuilder.setCategory(Notification.CATEGORY_MESSAGE);
                mStackBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
            }
            // The title comes from the notification just posted, and the text holds the count,
            // e.g. three grouped notifications give "3 new messages".
            mStackBuilder.setContentTitle(title)
                    .setContentText(notifications.size() + " new messages");

            NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
            for (StatusBarNotification sbn:notifications){
                // Each line is taken from the bigText extra, which only BigTextStyle notifications
                // carry. Plain ones from showNotification add no line but still count toward the
                // total.
                Object bigTextExtra = sbn.getNotification().extras.get("android.bigText");
                String stackNotificationLine = bigTextExtra != null ? bigTextExtra.toString() : null;
                if (stackNotificationLine != null)
                {
                    style.addLine(stackNotificationLine);
                }
            }
            style.setSummaryText(notifications.size() + " new messages");
            mStackBuilder.setStyle(style);

            // Specify which group this notification belongs to
            mStackBuilder.setGroup(GROUP_KEY_INGAME).setGroupSummary(true);

            // Set color
            int color = 0x1189B0;
            mStackBuilder.setColor(color);

            int SmallPushIconID         = getSmallIconID(context);
            mStackBuilder.setSmallIcon(SmallPushIconID);

            mStackBuilder.setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_HIGH);


            // Create pending intent, mention the Activity which needs to be triggered when notification is clicked.
            PackageManager pm = context.getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
            if (intent == null) {
                Log.w(TAG, "[sendStackNotificationIfNeeded] intent is null");
            }else {
                intent.putExtra("pushJson", pushJson);
                // Request code 0 is fixed, so every summary shares one PendingIntent and
                // FLAG_UPDATE_CURRENT replaces its pushJson with the latest value.
                PendingIntent contentIntent = PendingIntent.getActivity(
                        context, 0,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                mStackBuilder.setContentIntent(contentIntent);

                Notification grpNotification = mStackBuilder.build();
                // Same as setDefaults on the builder: all default alerts.
                grpNotification.defaults = Notification.DEFAULT_ALL;
                // Same tag and id every time, so the summary is replaced in place rather than
                // duplicated.
                notificationManager.notify(GROUP_KEY_INGAME, TYPE_STACK, grpNotification);
            }
        }
    }

    /**
     * Cancels every notification this app has posted, summary included. It gets the service
     * through UnityPlayer.currentActivity, so that activity must already be set.
     */
    public static void clearAllNotifications()
    {
    	NotificationManager notifManager = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
    	if(notifManager == null)
    	{
    		Log.w(TAG, "[clearAllNotifications] NotificationManager is Null");
        }
    	else
    	{
    		notifManager.cancelAll();
    	}
    }

    /**
     * From Lollipop on, returns the ic_noti drawable found by name; below that, the ic_launcher id
     * from the R resources class.
     */
    private int getNotificationIcon(Context paramContext) 
    {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? paramContext.getResources().getIdentifier("ic_noti", "drawable", paramContext.getPackageName()) : R.drawable.ic_launcher;
    }

    /**
     * Decodes the drawable and returns a filtered copy at half its width and height, each
     * truncated to int, e.g. 101x60 becomes 50x30. Returns null when decoding yields no bitmap.
     */
    public static Bitmap resize(Context paramContext, int paramId) {
        Bitmap image;
        Bitmap resize;

        image = BitmapFactory.decodeResource(paramContext.getResources(), paramId);
        
        if (image != null) {
            double newwidth = image.getWidth() * 0.5;
            double newheight = image.getHeight() * 0.5;
            
            resize = Bitmap.createScaledBitmap(image, (int) newwidth, (int) newheight, true);

            return resize;
        } else {
            return null;
        }
    }

    /**
     * Returns true when any running process at foreground importance lists this package in its
     * pkgList. The inner break ends the package scan, and the result check then ends the process
     * scan. Without an ActivityManager the answer is false.
     */
    public static Boolean isAppForeground(Context paramContext)
    {
    	Boolean result = false;
		
		ActivityManager am = (ActivityManager)paramContext.getSystemService(Context.ACTIVITY_SERVICE);
		
		if(am != null)
		{
			List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
			for(ActivityManager.RunningAppProcessInfo appProcessInfo : procInfos)
			{
				if(appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
				{
					for(String activeProcess : appProcessInfo.pkgList)
					{
						if(activeProcess.equals(paramContext.getPackageName()))
						{
							result = true;
							
							break;
						}
					}
					
					if (result == true)
					{
						break;
					}
				}
			}
		}
		else
		{
			Log.w(TAG, "[isAppForeground] ActivityManager is null");
		}
		
		return result;
    }
    
    /**
     * Escapes only '>', '<' and '&', so "A<B & C" becomes "A&lt;B &amp; C". A null input throws
     * inside the try, is logged, and null is returned.
     */
    public static String TextToHTML(String s) {
        String str = null;
        try {
            StringBuffer out = new StringBuffer("");
            for (int i = 0, len = s.length(); i < len; i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '>': out.append("&gt;"); break;
                    case '<': out.append("&lt;"); break;
                    case '&': out.append("&amp;"); break;
                    default: out.append(c); break;
                }
            }
            str = out.toString();
        } catch (Exception e) {
        	Log.w(TAG, "TextToHTML Exception", e);
        }

        return str;
    }
}
