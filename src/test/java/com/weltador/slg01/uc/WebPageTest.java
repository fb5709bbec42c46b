/*
 * Each test launches MainGame, opens a page through static_OpenUrl, and checks the single WebView
 * child of m_webLayout and the m_webView field. The layout string holds six numbers: top, bottom,
 * left and right margins, then width and height. Closing removes and destroys the view. The
 * WebViewClient's link handling is checked by calling shouldOverrideUrlLoading directly.
 */
package com.weltador.slg01.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The web page over the game: open with margins and size, the page's link rules, close.
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
	private static final String PAGE = "https://example.com/notice";
	private MainGame mGame;

	@Before
	public void launch() {
		mGame = Robolectric.buildActivity(MainGame.class).setup().get();
	}

	@Test
	public void openShowsThePageWithMarginsAndSize() {
		// This string maps to top 10, bottom 20, left 30 and right 40, with a width of 300 and a
		// height of 200. After the open, static_IsOpenWebDone is expected to return 11.
		MainGame.static_OpenUrl(PAGE, "10,20,30,40,300,200");
		assertEquals(1, mGame.m_webLayout.getChildCount());
		WebView tWeb = (WebView) mGame.m_webLayout.getChildAt(0);
		assertEquals(PAGE, shadowOf(tWeb).getLastLoadedUrl());
		FrameLayout.LayoutParams tParams = (FrameLayout.LayoutParams) tWeb.getLayoutParams();
		assertEquals(10, tParams.topMargin);
		assertEquals(20, tParams.bottomMargin);
		assertEquals(30, tParams.leftMargin);
		assertEquals(40, tParams.rightMargin);
		assertEquals(300, tParams.width);
		assertEquals(200, tParams.height);
		assertEquals(11, MainGame.static_IsOpenWebDone());
	}

	@Test
	public void closeRemovesAndDestroysThePage() {
		// A width and height of -1 equal ViewGroup.LayoutParams.MATCH_PARENT.
		MainGame.static_OpenUrl(PAGE, "0,0,0,0,-1,-1");
		WebView tWeb = (WebView) mGame.m_webLayout.getChildAt(0);
		MainGame.static_CloseUrl();
		assertEquals(0, mGame.m_webLayout.getChildCount());
		assertTrue(shadowOf(tWeb).wasDestroyCalled());
		assertNull(mGame.m_webView);
	}

	@Test
	public void newPageReplacesTheShownOne() {
		MainGame.static_OpenUrl(PAGE, "0,0,0,0,-1,-1");
		WebView tFirst = mGame.m_webView;
		// Opening again without closing destroys the first view and leaves only one child.
		MainGame.static_OpenUrl("https://example.com/second", "0,0,0,0,-1,-1");
		assertEquals(1, mGame.m_webLayout.getChildCount());
		assertTrue(shadowOf(tFirst).wasDestroyCalled());
	}

	// The game thread asks to close and then opens a new page before the UI thread runs either.
	@Test
	public void closeThenOpenFromTheGameThreadShowsOnlyTheNewPage() throws InterruptedException {
		MainGame.static_OpenUrl(PAGE, "0,0,0,0,-1,-1");
		WebView tFirst = mGame.m_webView;
		// Both calls come from a thread other than the main one, and their effect shows only once
		// the main looper runs the queued work.
		Thread tGame = new Thread(new Runnable() {
			@Override
			public void run() {
				MainGame.static_CloseUrl();
				MainGame.static_OpenUrl("https://example.com/second", "0,0,0,0,-1,-1");
			}
		});
		tGame.start();
		tGame.join();
		long tStart = System.currentTimeMillis();
		shadowOf(Looper.getMainLooper()).idle();
		// Idling must return within 5 seconds. After that, the first view is destroyed and the
		// only child shows the second page.
		assertTrue(System.currentTimeMillis() - tStart < 5000);
		assertTrue(shadowOf(tFirst).wasDestroyCalled());
		assertEquals(1, mGame.m_webLayout.getChildCount());
		assertEquals("https://example.com/second", shadowOf(mGame.m_webView).getLastLoadedUrl());
	}

	@Test
	public void nonNetworkUrlOpensNothing() {
		// A file: URL adds no view.
		MainGame.static_OpenUrl("file:///sdcard/page.html", "0,0,0,0,-1,-1");
		assertEquals(0, mGame.m_webLayout.getChildCount());
	}

	@Test
	public void pageReloadsItsOwnUrlOpensOthersOutsideAndIgnoresTel() {
		MainGame.static_OpenUrl(PAGE, "0,0,0,0,-1,-1");
		WebView tWeb = (WebView) mGame.m_webLayout.getChildAt(0);
		WebViewClient tClient = shadowOf(tWeb).getWebViewClient();
		Application tApp = RuntimeEnvironment.getApplication();

		// Loading about:blank first means the last loaded URL only goes back to PAGE if the client
		// reloads it in the WebView itself.
		tWeb.loadUrl("about:blank");
		assertTrue(tClient.shouldOverrideUrlLoading(tWeb, PAGE));
		assertEquals(PAGE, shadowOf(tWeb).getLastLoadedUrl());
		assertNull(shadowOf(tApp).getNextStartedActivity());

		// A tel: link is consumed without starting anything.
		assertTrue(tClient.shouldOverrideUrlLoading(tWeb, "tel:10086"));
		assertNull(shadowOf(tApp).getNextStartedActivity());

		// Any other network link is passed to an outside app with a view intent, and the WebView
		// stays on PAGE.
		assertTrue(tClient.shouldOverrideUrlLoading(tWeb, "https://example.com/other"));
		Intent tView = shadowOf(tApp).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tView.getAction());
		assertEquals("https://example.com/other", tView.getDataString());
		assertEquals(PAGE, shadowOf(tWeb).getLastLoadedUrl());

		// A link that no installed app handles is dropped, and the game goes on.
		shadowOf(tApp).checkActivities(true);
		// checkActivities(true) makes Robolectric throw for an intent that no activity resolves. A
		// true result and no started activity then show that the client absorbs that failure.
		assertTrue(tClient.shouldOverrideUrlLoading(tWeb, "market://details?id=game"));
		assertNull(shadowOf(tApp).getNextStartedActivity());
	}
}
