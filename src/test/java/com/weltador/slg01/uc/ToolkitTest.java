/*
 * These tests cover MainGame's static helpers: recursive delete, package version, the Wi-Fi check
 * and local notifications. Each test first launches MainGame, which sets up the context that
 * CJniToolkit reads through MainGame.s_AppContext. For notifications, static_NotifyAdd starts
 * NotificationService with an intent. deliverToService hands those intents to one service
 * instance, and the test then polls the notification manager for id 1024.
 */
package com.weltador.slg01.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

// Delete, version, Wi-Fi and local notifications.
@RunWith(RobolectricTestRunner.class)
public class ToolkitTest {
	private Context mApp;

	@Before
	public void launch() {
		Robolectric.buildActivity(MainGame.class).setup();
		mApp = RuntimeEnvironment.getApplication();
	}

	@Test
	public void deleteForAllRemovesTheTree() throws Exception {
		// The tree has a nested folder and files at two depths. DeleteForAll empties each folder
		// before deleting it, because File.delete fails on a folder that still has children.
		File tRoot = new File(mApp.getFilesDir(), "res");
		new File(tRoot, "a/b").mkdirs();
		new File(tRoot, "a/b/c.png").createNewFile();
		new File(tRoot, "d.txt").createNewFile();
		MainGame.static_DeleteForAll(tRoot.getPath());
		assertFalse(tRoot.exists());
	}

	@Test
	public void versionIsTheManifestVersionName() {
		// The version comes back as bytes. 1.0 is the versionName that the package manager reports
		// for this build.
		assertEquals("1.0", new String(MainGame.static_GetPackageVersion()));
	}

	/**
	 * Sets each network's private type name by reflection, WIFI or MOBILE according to its type,
	 * so a check that compares names sees the type that was set.
	 */
	private static ConnectivityManager namedNetworks() {
		ConnectivityManager tConnectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo tInfo : tConnectivity.getAllNetworkInfo()) {
			ReflectionHelpers.setField(tInfo, "mTypeName",
					tInfo.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}
		return tConnectivity;
	}

	@Test
	public void wifiOnlyWhenAWifiNetworkIsConnected() {
		ConnectivityManager tConnectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Registers a connected Wi-Fi network next to the defaults before the networks are named.
		shadowOf(tConnectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		namedNetworks();
		assertTrue(MainGame.static_IsWifi());
	}

	@Test
	public void mobileAloneIsNoWifi() {
		for (NetworkInfo tInfo : namedNetworks().getAllNetworkInfo()) {
			// With Robolectric's default networks, only the mobile one is connected, so there is
			// no Wi-Fi.
			assertEquals(tInfo.getType() == ConnectivityManager.TYPE_MOBILE, tInfo.isConnected());
		}
		assertFalse(MainGame.static_IsWifi());
	}

	// Hands each message that static_NotifyAdd sent on to one running NotificationService, as Android would.
	private static void deliverToService() {
		// setupService creates the service and runs its onCreate. Each queued start intent must
		// target NotificationService, and it is passed to onStartCommand with flags 0 and start id
		// 1.
		NotificationService tService = Robolectric.setupService(NotificationService.class);
		Intent tStart;
		while ((tStart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			assertEquals(NotificationService.class.getName(), tStart.getComponent().getClassName());
			tService.onStartCommand(tStart, 0, 1);
		}
	}

	/**
	 * Polls up to 25 times, 100 ms apart, for about 2.5 seconds in all, and returns null if
	 * notification 1024 never appears.
	 */
	private Notification shownWithinTwoTicks() throws InterruptedException {
		NotificationManager tManager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < 25 && shadowOf(tManager).getNotification(1024) == null; i++) {
			Thread.sleep(100);
		}
		return shadowOf(tManager).getNotification(1024);
	}

	@Test
	public void notificationShowsOnceItsTimeHasPassed() throws Exception {
		// The last argument is a delay of 60000 ms, so nothing may show right after delivery.
		MainGame.static_NotifyAdd(7, "体力已满", "快回来战斗", 60000);
		deliverToService();
		assertNull(shownWithinTwoTicks());

		// Moves the main looper's clock 61 seconds ahead, one second past the delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		Notification tShown = shownWithinTwoTicks();
		assertEquals("体力已满", tShown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("快回来战斗", tShown.extras.getString(Notification.EXTRA_TEXT));
		Intent tOpens = shadowOf(tShown.contentIntent).getSavedIntent();
		assertEquals(MainGame.class.getName(), tOpens.getComponent().getClassName());
		// A message that has been shown leaves the service's queue.
		assertTrue(NotificationService.m_MessageAdd.isEmpty());
	}

	@Test
	public void removedNotificationsAreDroppedFromTheQueue() {
		// Two messages share id 7. Removing id 7 drops both of them from the queue and keeps id 8,
		// without starting the service.
		MainGame.static_NotifyAdd(7, "a", "a", 60000);
		MainGame.static_NotifyAdd(8, "b", "b", 60000);
		MainGame.static_NotifyAdd(7, "c", "c", 60000);
		deliverToService();
		MainGame.static_NotifyRemove(7);
		assertEquals(1, NotificationService.m_MessageAdd.size());
		assertEquals(8, NotificationService.m_MessageAdd.get(0).getSpecialID());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		// Removing with -1 empties the whole queue, again without starting the service.
		MainGame.static_NotifyRemove(-1);
		assertTrue(NotificationService.m_MessageAdd.isEmpty());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}
}
