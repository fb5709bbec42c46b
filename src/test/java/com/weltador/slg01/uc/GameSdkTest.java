/*
 * Each test launches MainGame under Robolectric, calls its static entry points or key handling,
 * and checks the result. Most checks read the lines that the UC SDK stub logs under the tag
 * "UCGameSDK". The SDK is one shared instance returned by defaultSDK, holding the session id, the
 * logout listener and the pending payment answer. Tests reach private stub fields such as the
 * logout listener through ReflectionHelpers, so they can send the notices the SDK would push.
 */
package com.weltador.slg01.uc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.info.OrderInfo;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

// Launch, the UC SDK jobs (login, logout notices, back key, role data, payment) and onDestroy.
@RunWith(RobolectricTestRunner.class)
public class GameSdkTest {
	private ActivityController<MainGame> mController;
	private MainGame mGame;

	/**
	 * setup drives the activity through create, start and resume to a visible state, so every test
	 * begins with the SDK already initialised by the launch.
	 */
	@Before
	public void launch() {
		mController = Robolectric.buildActivity(MainGame.class).setup();
		mGame = mController.get();
	}

	/**
	 * Collects only the message text of the log items under the stub's tag, in logging order, so
	 * tests can match whole lines with contains.
	 */
	private static List<String> sdkLog() {
		List<String> tLines = new ArrayList<String>();
		for (ShadowLog.LogItem tItem : ShadowLog.getLogsForTag("UCGameSDK")) {
			tLines.add(tItem.msg);
		}
		return tLines;
	}

	/**
	 * Returns the last matching line, not the first, so a later call's line wins over an earlier
	 * one with the same prefix; null means no line matched, which tests check with assertNull.
	 */
	private static String sdkLogStarting(String tPrefix) {
		String tFound = null;
		for (String tLine : sdkLog()) {
			if (tLine.startsWith(tPrefix)) {
				tFound = tLine;
			}
		}
		return tFound;
	}

	@Test
	public void launchSetsUpWindowViewsAndSdk() throws Exception {
		// The flags are tested bit by bit because the window may carry other flags as well.
		int tFlags = mGame.getWindow().getAttributes().flags;
		assertTrue((tFlags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue((tFlags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		ViewGroup tContent = mGame.findViewById(android.R.id.content);
		assertTrue(tContent.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertEquals(mGame.m_webLayout, tContent.getChildAt(1));
		// The config chooser and its sizes are private fields of the surface view, so they are
		// read by reflection. The expected 5,6,5 is a 16-bit colour buffer without alpha, with a
		// 16-bit depth buffer and an 8-bit stencil buffer.
		Object tChooser = ReflectionHelpers.getField(tContent.getChildAt(0), "mEGLConfigChooser");
		int[] tSizes = new int[6];
		String[] tNames = { "mRedSize", "mGreenSize", "mBlueSize", "mAlphaSize", "mDepthSize", "mStencilSize" };
		for (int i = 0; i < 6; i++) {
			tSizes[i] = (Integer) ReflectionHelpers.getField(tChooser, tNames[i]);
		}
		assertArrayEquals(new int[] { 5, 6, 5, 0, 16, 8 }, tSizes);
		assertTrue(sdkLog().contains("setLogoutNotifyListener"));
		assertTrue(sdkLog().contains("setOrientation LANDSCAPE"));
		assertTrue(sdkLog().contains("setLoginUISwitch USE_WIDGET"));
		// Matched by prefix because the stub's initSDK line goes on with the log level and debug
		// flag. The ids come from GameParamInfo.toString in the form cpId=,gameId=,serverId=.
		assertTrue(sdkLogStarting("initSDK cpId=56272,gameId=555340,serverId=0") != null);
		assertTrue(sdkLogStarting("UCGameSDK初始化接口返回数据 msg:init,code:0") != null);
	}

	@Test
	public void loginShowsFloatButtonAndGivesSid() {
		// Static fields can outlive a single test, so the login flag is reset first. The empty SDK
		// string that follows shows that no uid is handed to the game before login.
		MainGame.s_IsLoginWin = false;
		assertEquals(0, MainGame.static_SdkGetString().length);
		MainGame.static_SdkLoginXM();
		String tSid = UCGameSDK.defaultSDK().getSid();
		assertTrue(MainGame.s_IsLoginWin);
		assertEquals(tSid, MainGame.s_GameSDKUID);
		// After login, the string passed to the game is the stub's fresh session id followed by a
		// "|" separator.
		assertEquals(tSid + "|", new String(MainGame.static_SdkGetString()));
		assertTrue(sdkLog().contains("createFloatButton"));
		assertTrue(sdkLog().contains("showFloatButton 100,50,true"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void logoutNoticesInitOrLogInAgain() {
		// The launch stored this listener in the stub through setLogoutNotifyListener, and calling
		// it acts as the SDK's own notice.
		UCCallbackListener<String> tNotices = (UCCallbackListener<String>) ReflectionHelpers
				.getField(UCGameSDK.defaultSDK(), "mLogoutListener");
		MainGame.static_SdkLoginXM();
		String tFirstSid = MainGame.s_GameSDKUID;

		// A -11 notice makes the game log in again, and the stub gives every login a new random
		// id, so the uid changes.
		tNotices.callback(-11, "");
		String tSecondSid = MainGame.s_GameSDKUID;
		assertNotEquals(tFirstSid, tSecondSid);

		// A -2 notice logs out and removes the float button. The stub's logout clears the sid and
		// calls the same listener with code 0, and the uid stored by the game changes again.
		tNotices.callback(-2, "");
		assertTrue(sdkLog().contains("logout"));
		assertTrue(sdkLog().contains("destoryFloatButton"));
		assertNotEquals(tSecondSid, MainGame.s_GameSDKUID);

		// The log is cleared so that the assertions that follow only see lines from the -10
		// notice, which re-runs init but not login.
		ShadowLog.clear();
		tNotices.callback(-10, "");
		assertTrue(sdkLogStarting("initSDK") != null);
		assertNull(sdkLogStarting("login"));
	}

	@Test
	public void backKeyAsksTheSdkAndStayKeepsPlaying() {
		// The five-argument KeyEvent sets a repeat count of 1, and a repeated back key must not
		// open the exit dialog.
		KeyEvent tRepeat = new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 1);
		mGame.onKeyUp(KeyEvent.KEYCODE_BACK, tRepeat);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// A first back key-up is consumed and opens the SDK's exit dialog.
		assertTrue(mGame.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		AlertDialog tExit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(tExit.isShowing());
		// In the stub, the negative button answers -703. Idling the main looper runs whatever that
		// answer posted, and afterwards the game has neither finished nor killed its process.
		tExit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(mGame.isFinishing());
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void roleDataNeedsSixFields() throws Exception {
		// With five comma-separated fields, no role data is submitted.
		MainGame.static_SdkPayItemXM("101,Hero,12,3,7");
		assertNull(sdkLogStarting("submitExtendData"));

		// Six fields are traced as: 101 becomes roleId, Hero becomes roleName, 12 becomes
		// roleLevel, 7 becomes zoneId and Zone7 becomes zoneName. The fourth field, 3, appears in
		// none of the five keys, which the length check at the end confirms.
		MainGame.static_SdkPayItemXM("101,Hero,12,3,7,Zone7");
		String tLine = sdkLogStarting("submitExtendData loginGameRole ");
		JSONObject tRole = new JSONObject(tLine.substring("submitExtendData loginGameRole ".length()));
		assertEquals("101", tRole.getString("roleId"));
		assertEquals("Hero", tRole.getString("roleName"));
		assertEquals("12", tRole.getString("roleLevel"));
		assertEquals("7", tRole.getString("zoneId"));
		assertEquals("Zone7", tRole.getString("zoneName"));
		assertEquals(5, tRole.length());
	}

	@Test
	public void paymentPrintsTheOrderOnlyWhenPaid() {
		// System.out is swapped out to capture what the payment answer prints. The finally block
		// puts it back, so a failed assertion cannot leave later tests writing into the buffer.
		PrintStream tOut = System.out;
		ByteArrayOutputStream tPrinted = new ByteArrayOutputStream();
		System.setOut(new PrintStream(tPrinted, true));
		try {
			// With no answer set, the stub answers -500 with a null order, and the game must print
			// nothing.
			MainGame.s_SdkUcTools.ucSdkPay("101", "Hero", "12", 6, "order9");
			assertEquals("pay roleId=101,roleName=Hero,grade=12,amount=6,customInfo=order9", sdkLogStarting("pay "));
			assertEquals("", tPrinted.toString());

			// setPayAnswer only covers the next pay call. A code of 0 with an order makes the game
			// print the order's fields joined by commas, and the float 6.0f prints as 6.0.
			UCGameSDK.defaultSDK().setPayAnswer(0, new OrderInfo("UC42", 6.0f, 2, "alipay"));
			MainGame.s_SdkUcTools.ucSdkPay("101", "Hero", "12", 6, "order9");
			assertEquals("UC42,6.0,2,alipay", tPrinted.toString());
		} finally {
			System.setOut(tOut);
		}
	}

	@Test
	public void destroyKillsTheProcess() {
		// The lifecycle runs down in Android's order. ShadowProcess records the kill of the test's
		// own pid instead of ending the JVM.
		mController.pause().stop().destroy();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
