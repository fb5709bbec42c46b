/*
 * Runs as a background service that turns queued NotificationMessage objects into system
 * notifications once their time has passed. onStart takes each message from its intent extra and
 * appends it to the shared queue. A daemon timer started in onCreate checks the queue every
 * second, and GetNextMsg hands the first due message to showNotification through m_Message. At
 * most one notification is shown per tick, and all of them use the same notification id.
 */
package com.weltador.slg01.uc;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;

@SuppressLint("NewApi") 
public class NotificationService  extends Service
{
	/**
	 * Static queue shared by onStart, which appends, and the timer thread, which removes, so
	 * every use holds its lock.
	 */
	static List<NotificationMessage> m_MessageAdd = Collections.synchronizedList(new ArrayList<NotificationMessage>());	
	public NotificationService() {
	}
	public NotificationService(Context context) {
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	Timer timer = null;
	@Override
	public void onCreate() {
		super.onCreate();
        // Daemon timer that checks first at once and then every 1000 ms, until onDestroy cancels
        // it.
        timer = new Timer(true);
        timer.schedule(new TimerTask(){

			@Override
			public void run() {
				if (GetNextMsg()) {
					showNotification();
				}	
			}
        }, 0, 1000);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
	    if (intent != null) {
	    	NotificationMessage message = (NotificationMessage) intent.getSerializableExtra("com.weltador.slg01.uc");
	    	m_MessageAdd.add(message);
	    }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}
	
	NotificationMessage m_Message = null;
	/**
	 * Takes the first queued message whose time is earlier than now, removes it and stores it in
	 * m_Message. Other due messages wait for later ticks, so two messages that are both due appear
	 * one second apart.
	 */
	public boolean GetNextMsg() {
		long currentTime = System.currentTimeMillis();
		synchronized (m_MessageAdd) {
	    	int listSize = m_MessageAdd.size();
	    	if (listSize > 0) {
	    		for (int i = 0; i < listSize; i++) {
	    			if (m_MessageAdd.get(i).getTime() < currentTime) {
	    				m_Message = m_MessageAdd.get(i);
	    				m_MessageAdd.remove(i);
	    				return true;
	    			}
	    		}
	    	}
		}
    	return false;
	}
	
	@SuppressWarnings("deprecation")
	public void showNotification()
	{
		Context mainContext = Cocos2dxActivity.getContext();
    	Intent intent = new Intent(mainContext, MainGame.class);
    	PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);
    	
    	NotificationManager tNotifyManager = (NotificationManager)mainContext.getSystemService(Context.NOTIFICATION_SERVICE);
    	
    	// API levels above 15 use Notification.Builder. Older ones fill in the fields of a bare
    	// Notification.
    	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
    		Notification n = new Notification.Builder(mainContext)
    			.setAutoCancel(true)
    			.setContentTitle(m_Message.getTitle())
        		.setContentText(m_Message.getMsg())
        		.setContentIntent(pIntent)
        		.setSmallIcon(R.drawable.icon_uc)
        		.setWhen(m_Message.getTime()).build();
    		// The fixed id 1024 makes each notification replace the previous one instead of
    		// stacking.
    		tNotifyManager.notify(1024, n);
    	} else {
    		Notification n = new Notification();
    		n.icon = R.drawable.icon_uc;
    		n.when = m_Message.getTime();
    		n.defaults = Notification.DEFAULT_SOUND;
    		n.flags = Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;
    		n.setLatestEventInfo(this, m_Message.getTitle(), m_Message.getMsg(), pIntent);
    		tNotifyManager.notify(1024, n);
    	}
	}
	
}
