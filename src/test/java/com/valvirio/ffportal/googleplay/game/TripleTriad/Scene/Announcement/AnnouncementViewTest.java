/*
 * Tests the web overlay laid over the running card game. A TripleTriadActivity is started before
 * each test. Then an AnnouncementView is given a container and bounds, loaded with a URL, HTML or
 * posted form data, and checked for placement, link routing, the delayed ready flag, scrolling,
 * back navigation and teardown. Work the view posts to the main thread shows up only after the
 * looper is idled.
 */
package com.valvirio.ffportal.googleplay.game.TripleTriad.Scene.Announcement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valvirio.ffportal.googleplay.game.TripleTriad.TripleTriadActivity;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** The web overlay over the running game. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnnouncementViewTest.PostRecordingWebView.class)
public class AnnouncementViewTest {
	/** Robolectric's web view does not record postUrl: this one does. */
	@Implements(WebView.class)
	public static class PostRecordingWebView extends ShadowWebView {
		/**
		 * Last URL and body given to postUrl. Both stay null until a post happens.
		 */
		public String postedUrl;
		public byte[] postedData;

		@Implementation
		protected void postUrl(String url, byte[] data) {
			postedUrl = url;
			postedData = data;
		}
	}

	private TripleTriadActivity game;

	@Before
	public void startGame() {
		// setReady must come first: without it the activity finishes at once and creates no game,
		// as gameWithoutSetReadyFinishesAtOnce shows.
		TripleTriadActivity.setReady();
		game = Robolectric.buildActivity(TripleTriadActivity.class, new Intent()).setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private AnnouncementView open(AnnouncementView view) {
		// initContainer runs before setBounds, because the bounds are written onto the container's
		// translation and layout params, as the assertions read.
		view.initContainer();
		view.setBounds(10, 20, 300, 200);
		return view;
	}

	@Test
	public void overlayLoadsItsUrlAtItsBoundsAndRoutesLinks() {
		AnnouncementView view = open(new AnnouncementView());
		view.setUrl("https://news.example/today");
		view.initWebView();
		view.show();
		idle();
		// The container is added to the activity's android.R.id.content view.
		assertSame(game.getWindow().getDecorView().findViewById(android.R.id.content), view.container.getParent());
		assertEquals(View.VISIBLE, view.container.getVisibility());
		// Bounds map x to translationX, y to translationY, and width and height to layout params.
		// For example, (10, 20, 300, 200) gives translationX 10 and width 300.
		assertEquals(10f, view.container.getTranslationX(), 0f);
		assertEquals(300, view.container.getLayoutParams().width);
		assertEquals("https://news.example/today", shadowOf(view.webView).getLastLoadedUrl());
		assertEquals(WebSettings.LOAD_DEFAULT, view.webView.getSettings().getCacheMode());

		view.setBounds(30, 40, 200, 100);
		// A second setBounds takes effect only after the looper runs.
		idle();
		assertEquals(30f, view.container.getTranslationX(), 0f);
		assertEquals(40f, view.container.getTranslationY(), 0f);
		assertEquals(100, view.container.getLayoutParams().height);

		WebViewClient client = shadowOf(view.webView).getWebViewClient();
		// With external links off, http and https links stay in the web view (false), even with an
		// @ in the path. A mailto link is handed out as ACTION_SENDTO.
		assertFalse(client.shouldOverrideUrlLoading(view.webView, "https://news.example/more"));
		assertFalse(client.shouldOverrideUrlLoading(view.webView, "https://news.example/team@2026"));
		assertTrue(client.shouldOverrideUrlLoading(view.webView, "mailto:support@news.example"));
		assertEquals(Intent.ACTION_SENDTO, shadowOf(game).getNextStartedActivity().getAction());
		// With external links on, http links leave the overlay too, as ACTION_VIEW.
		view.setExternalLinks(true);
		assertTrue(client.shouldOverrideUrlLoading(view.webView, "https://news.example/more"));
		assertEquals(Intent.ACTION_VIEW, shadowOf(game).getNextStartedActivity().getAction());

		client.onPageFinished(view.webView, "https://news.example/today");
		// Page readiness lags onPageFinished by 500 ms: it is still false at 499 ms and true at
		// 500 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
		assertFalse(view.isPageReady());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertTrue(view.isPageReady());

		// With only canScrollDown set, isScrollable is false. It turns true once the page is
		// scrolled to y 50, and positioned stays false.
		view.canScrollDown = true;
		assertFalse(view.isScrollable());
		view.webView.scrollTo(0, 50);
		assertTrue(view.isScrollable());
		assertFalse(view.positioned);

		shadowOf(view.webView).setCanGoBack(true);
		// When the web view can go back, handleBack returns true, and one goBack reaches the web
		// view after the looper runs.
		assertTrue(view.handleBack());
		idle();
		assertEquals(1, shadowOf(view.webView).getGoBackInvocations());

		view.hide();
		idle();
		assertEquals(View.INVISIBLE, view.container.getVisibility());
		// destroyWebView nulls the field and removes the web view from the container.
		view.destroyWebView();
		idle();
		assertNull(view.webView);
		assertEquals(0, view.container.getChildCount());
	}

	@Test
	public void htmlIsLoadedAsGivenAndPostDataIsPosted() {
		AnnouncementView html = open(new AnnouncementView(false));
		html.loadHtml("<p>Tournament</p>");
		html.initWebView();
		idle();
		// The HTML comes back unchanged as the data passed to loadDataWithBaseURL.
		assertEquals("<p>Tournament</p>", shadowOf(html.webView).getLastLoadDataWithBaseURL().data);

		AnnouncementView post = open(new AnnouncementView());
		post.loadHtml("<p>ignored</p>");
		// Post data wins over HTML set earlier. The view posts to the URL with a form body of
		// ttuserid=<id>&k=<key>.
		post.setPostData("https://news.example/member", "12", "ab");
		post.initWebView();
		idle();
		PostRecordingWebView posted = (PostRecordingWebView) shadowOf(post.webView);
		assertEquals("https://news.example/member", posted.postedUrl);
		assertEquals("ttuserid=12&k=ab", new String(posted.postedData, StandardCharsets.UTF_8));
	}
}
