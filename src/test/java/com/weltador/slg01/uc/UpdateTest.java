/*
 * Each test serves a 50000-byte apk from a loopback HTTP server on a free port, where byte i holds
 * (byte) i, and records every request's Range header, with null when there is none. The server
 * honours the range unless mIgnoresRange is set. After MainGame launches with external storage
 * mounted, a test shows the update notice and clicks one of its buttons. It then runs the main
 * looper until the download thread posts an install intent or a toast. assertInstalls checks that
 * intent and that the process was killed.
 */
package com.weltador.slg01.uc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import org.cocos2dx.lib.Cocos2dxHelper;

// The update: the notice dialog, the download from a loopback server (resumed with Range), the
// network error, and the install.
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * The notice has four comma-separated parts, and the dialog's title comes from the first one.
	 */
	private static final String NOTICE = "发现新版本,请更新,更新,退出";
	private final byte[] mApk = new byte[50000];
	/**
	 * The handler adds to this list on the server's thread while the test reads it, so the list is
	 * copy-on-write.
	 */
	private final List<String> mRanges = new CopyOnWriteArrayList<String>();
	private HttpServer mServer;
	private boolean mIgnoresRange = false;

	@Before
	public void launch() throws IOException {
		for (int i = 0; i < mApk.length; i++) {
			mApk[i] = (byte) i;
		}
		// Port 0 lets the system pick a free port, which apkUrl then reads back.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/game.apk", new HttpHandler() {
			@Override
			public void handle(HttpExchange tExchange) throws IOException {
				String tRange = tExchange.getRequestHeaders().getFirst("Range");
				mRanges.add(tRange);
				// The digits of the Range header give the start offset. For example,
				// "bytes=20000-" gives 20000, which is answered with status 206 and the remaining
				// 30000 bytes; no range gives offset 0 and status 200.
				int tFrom = tRange == null || mIgnoresRange ? 0 : Integer.parseInt(tRange.replaceAll("\\D", ""));
				tExchange.sendResponseHeaders(tFrom == 0 ? 200 : 206, mApk.length - tFrom);
				tExchange.getResponseBody().write(mApk, tFrom, mApk.length - tFrom);
				tExchange.close();
			}
		});
		mServer.start();
		// The download target is under external storage, so that storage is reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildActivity(MainGame.class).setup();
	}

	@After
	public void stopServer() {
		mServer.stop(0);
	}

	private String apkUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/game.apk";
	}

	private static File downloaded() {
		return new File(Environment.getExternalStorageDirectory() + "/download", "game.apk");
	}

	/**
	 * Checks that the latest alert is the update notice, clicks the given button, and then runs
	 * the work the click posted to the main looper.
	 */
	private static void answerNotice(int tButton) {
		AlertDialog tNotice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本", shadowOf(tNotice).getTitle().toString());
		tNotice.getButton(tButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Runs the main looper until the download thread's answer arrives: an install or a toast.
	private static Intent waitForInstallOrToast() throws InterruptedException {
		// Makes up to 200 rounds 50 ms apart, about 10 seconds in all. Idling in each round runs
		// what the download thread posted. The result is the started activity's intent, or null on
		// a toast or a timeout.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent tStarted = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (tStarted != null || ShadowToast.getLatestToast() != null) {
				return tStarted;
			}
			Thread.sleep(50);
		}
		return null;
	}

	private static void assertInstalls(Intent tInstall, File tApk) {
		assertEquals(Intent.ACTION_VIEW, tInstall.getAction());
		assertEquals("file://" + tApk, tInstall.getDataString());
		assertEquals("application/vnd.android.package-archive", tInstall.getType());
		assertTrue((tInstall.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void yesDownloadsThenInstalls() throws Exception {
		MainGame.static_ShowNoticeUpdate(NOTICE, apkUrl(), "game.apk");
		answerNotice(DialogInterface.BUTTON_POSITIVE);
		ProgressDialog tProgress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("下载更新", shadowOf(tProgress).getTitle().toString());
		assertInstalls(waitForInstallOrToast(), downloaded());
		// The finished file must equal the served bytes exactly.
		assertArrayEquals(mApk, Files.readAllBytes(downloaded().toPath()));
	}

	// Leaves the first 20000 bytes of the apk as a part download, then asks for the update.
	private void startWithPart() throws IOException {
		// The download folder may not exist yet, so it is created before the part file is written.
		downloaded().getParentFile().mkdirs();
		FileOutputStream tPart = new FileOutputStream(downloaded());
		tPart.write(mApk, 0, 20000);
		tPart.close();
		MainGame.static_ShowNoticeUpdate(NOTICE, apkUrl(), "game.apk");
	}

	@Test
	public void partDownloadResumesFromItsSize() throws Exception {
		startWithPart();
		answerNotice(DialogInterface.BUTTON_POSITIVE);
		assertInstalls(waitForInstallOrToast(), downloaded());
		// The second recorded request must ask for the bytes from 20000 on, which is the size of
		// the part left on disk.
		assertEquals("bytes=20000-", mRanges.get(1));
		assertArrayEquals(mApk, Files.readAllBytes(downloaded().toPath()));
	}

	@Test
	public void serverThatIgnoresRangeReplacesThePart() throws Exception {
		// The server then answers 200 with the whole file. The final file must still equal the
		// apk, so the part is replaced and not appended to, which would give 70000 bytes.
		mIgnoresRange = true;
		startWithPart();
		answerNotice(DialogInterface.BUTTON_POSITIVE);
		assertInstalls(waitForInstallOrToast(), downloaded());
		assertArrayEquals(mApk, Files.readAllBytes(downloaded().toPath()));
	}

	@Test
	public void networkErrorShowsToast() throws Exception {
		// With the server stopped, the download cannot connect. The expected result is a toast
		// with no install, and the progress dialog closed.
		mServer.stop(0);
		MainGame.static_ShowNoticeUpdate(NOTICE, apkUrl(), "game.apk");
		answerNotice(DialogInterface.BUTTON_POSITIVE);
		assertNull(waitForInstallOrToast());
		assertEquals("下载错误,请检查网络状态并重启游戏!", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void noKillsTheProcess() {
		// The exit button kills the process, and no request reaches the server.
		MainGame.static_ShowNoticeUpdate(NOTICE, apkUrl(), "game.apk");
		answerNotice(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertTrue(mRanges.isEmpty());
	}

	@Test
	public void installClearsDownResAndStartsTheApk() throws Exception {
		// The ui subfolder makes downRes a tree. Installing must delete downRes as a whole and
		// then start the apk.
		File tDownRes = new File(Cocos2dxHelper.getCocos2dxWritablePath(), "downRes/ui");
		tDownRes.mkdirs();
		File tApk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "new.apk");
		tApk.createNewFile();
		MainGame.static_InstallApk(tApk.getParent(), "new.apk");
		assertFalse(tDownRes.getParentFile().exists());
		assertInstalls(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), tApk);
	}

	@Test
	public void installOfMissingFileDoesNothing() {
		File tDownRes = new File(Cocos2dxHelper.getCocos2dxWritablePath(), "downRes");
		tDownRes.mkdirs();
		// A missing apk changes nothing: downRes stays, no activity starts and the process lives.
		MainGame.static_InstallApk(RuntimeEnvironment.getApplication().getCacheDir().getPath(), "none.apk");
		assertTrue(tDownRes.exists());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
