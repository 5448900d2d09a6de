/*
 * Shows an announcement page in a WebView laid over the activity that GameSystem returns. Callers
 * set it up through setters such as setUrl, loadHtml, setPostData, setExternalLinks and setBounds.
 * They then call initContainer before initWebView, because initWebView adds the web view to
 * container. Every view change is posted to one main-thread Handler, so the posted jobs run in the
 * order they were queued. The page callbacks and the scroll listener write pageLoaded, pageReady
 * and canScrollDown; isPageReady and isScrollable read them.
 */
package com.valvirio.ffportal.googleplay.game.TripleTriad.Scene.Announcement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.valvirio.ffportal.googleplay.ui.activity.BaseActivity;

import unnamed.GameSystem;
import unnamed.ScrollListener;
import unnamed.ScrollWebView;

public class AnnouncementView extends BaseActivity {
	public int left = 0;
	public int top = 0;
	public int width = 0;
	public int height = 0;
	public boolean transparentBackground;
	public boolean pageLoaded;
	public boolean pageReady;
	public boolean positioned= false;	
	public String url = null;
	public int reserved = 0;	
	public boolean unusedFlag = false;
	public boolean externalLinks = false;
	public boolean canScrollDown = false;
	public ScrollWebView webView = null;
	public FrameLayout container = null;
	/**
	 * Because this handler is bound to the main looper, every view change runs on the UI thread,
	 * whatever thread calls these methods.
	 */
	public Handler handler = new Handler(Looper.getMainLooper());
	public boolean hasHtml = false;
	public String htmlData;
	public boolean usePost = false;
	public String postUrl;
	public String userId;
	public String userKey;
	
	public void onAnnouncementClosed() {		
	}
		
	/**
	 * Only hides the container; the web view and its page stay in place. container is set only by
	 * initContainer's posted job, so this has to be queued after that job.
	 */
	public void hide() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				container.setVisibility(View.INVISIBLE);
			}			
		});
	}
	
	// opens the url in the default browser
	public final void openUrl(String url) {
		// Starts the browser from the activity held by GameSystem, not from this object.
		Activity activity = GameSystem.getInstance().getActivity();
		Uri u = Uri.parse(url);
		Intent i = new Intent(Intent.ACTION_VIEW, u);
		activity.startActivity(i);
	}
	
	// opens a new email composition screen
	public final void sendEmail(String url) {
		Activity activity = GameSystem.getInstance().getActivity();
		Uri u = Uri.parse(url);
		Intent i = new Intent(Intent.ACTION_SENDTO, u);
		activity.startActivity(i);
	}
	
	/**
	 * Returns true even when there is no history, so the back press always counts as handled. The
	 * actual goBack runs later on the UI thread.
	 */
	public boolean handleBack() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (webView.canGoBack()) {
					webView.goBack();				
				}				
			}			
		});
		return true;
	}
	
	public void setExternalLinks(boolean externallinks) {
		externalLinks = externallinks;
	}
	
	public AnnouncementView() {
		transparentBackground = true;
		positioned = false;
		canScrollDown = false;
	}
	
	public AnnouncementView(boolean transparentBackground) {
		this.transparentBackground = transparentBackground;
		positioned = false;
		canScrollDown = false;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	/**
	 * Makes initWebView load htmlData instead of url. usePost is cleared because initWebView
	 * checks usePost before anything else.
	 */
	public void loadHtml(String data) {
		hasHtml = true;
		usePost = false;
		htmlData = new String(data);
		handler.post(new Runnable() {
			@Override
			public void run() {				
			}			
		});		
	}
	
	/**
	 * A POST takes priority over both url and htmlData in initWebView, so calling this after
	 * loadHtml replaces the HTML.
	 */
	public void setPostData(String url, String Id, String key) {
		usePost = true;
		postUrl = url;
		userId = Id;
		userKey = key;		
	}
	
	public void show() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				container.setVisibility(View.VISIBLE);
			}			
		});
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void initWebView() {
		// Both flags are cleared at once, before the job is posted, so isPageReady reports false
		// as soon as a new load is requested.
		pageLoaded = false;
		pageReady = false;
		handler.post(new Runnable() {
			@Override
			public void run() {
				Activity activity = GameSystem.getInstance().getActivity();
				webView = new ScrollWebView(activity);
				webView.setVerticalScrollbarOverlay(true);
				webView.getSettings().setLoadWithOverviewMode(true);
				webView.getSettings().setUseWideViewPort(false);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setSupportZoom(false);
				webView.getSettings().setBuiltInZoomControls(false);
				webView.getSettings().setSaveFormData(false);
				webView.getSettings().setGeolocationEnabled(true);
				webView.getSettings().setDomStorageEnabled(true);
				webView.getSettings().setAllowFileAccess(true);
				// A background color of 0 is fully transparent, so the container's background
				// shows through.
				webView.setBackgroundColor(0);
				webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
				webView.setWebChromeClient(new WebChromeClient());				
				// A cached copy is used only while it has not expired; otherwise the page is loaded
				// from the network.
				webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			    webView.setWebViewClient(new WebViewClient() {					    	
					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
					}

					@Override
					public void onPageFinished(WebView view, String url) {
				        super.onPageFinished(view, url);	
				        // canScrollDown is measured first, and pageReady turns true 500 ms later.
				        // Callers polling isPageReady therefore see a scroll state that has
				        // already been measured.
				        pageLoaded = true;
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (pageLoaded && (webView != null)) {
									canScrollDown = webView.canScrollVertically(1);
								}								
							}				
						});		
						handler.postDelayed(new Runnable() {							
							@Override
							public void run() { pageReady = true; }
						}, 500);
					}
					
					@Override
					public void onPageCommitVisible(WebView view, String url) {
						super.onPageCommitVisible(view, url);
						// This callback sets the same state as onPageFinished, so whichever of the
						// two fires first marks the page as loaded.
						pageLoaded = true;
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (pageLoaded && (webView != null)) {
									canScrollDown = webView.canScrollVertically(1);
								}								
							}				
						});		
						handler.postDelayed(new Runnable() {							
							@Override
							public void run() { pageReady = true; }
						}, 500);
					}
					
					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)  {
					}
					
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// With externalLinks set, any URL containing "http" or "@" leaves the app
						// through openUrl. Otherwise "@" URLs that are not web links open the mail
						// composer and the rest load in this view.
						if ((url.indexOf("http") != -1) || (url.indexOf("@") != -1)) {
							if (externalLinks) {
								openUrl(url);
								return true;
							}
						}						
						if ((url.indexOf("@") != -1) && !url.startsWith("http")) {
							sendEmail(url);
							return true;
						} 
						return false;
					}
					
			    });    
			    // The web view fills the container. The container's size is the width and height
			    // read when this job runs, so calling setBounds before initWebView gives the first
			    // size; otherwise the size is 0×0.
			    container.addView(webView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			    FrameLayout.LayoutParams layout =
			    		new FrameLayout.LayoutParams(width, height);
			    container.setLayoutParams(layout);
			    // addContentView places the container on top of the activity's existing content.
			    activity.addContentView(container, layout);			    
			    if (usePost) {
			    	// resumeTimers restarts the WebView timers for the whole process, in case they
			    	// were paused earlier.
			    	webView.resumeTimers();
			    	webView.onResume();
			    	// Example: with userId "42" and userKey "abc", the body is
			    	// "ttuserid=42&k=abc".
			    	String postData = "ttuserid=" + userId + "&k=" + userKey;
			    	webView.postUrl(postUrl, postData.getBytes());
			    }
			    else {
			    	if (!hasHtml) {
			    		webView.loadUrl(url);
			    	}
			    	else {
			    		webView.loadDataWithBaseURL(null, htmlData, "text/html;charset=utf-8", "UTF-8", null);
			    	}
			    }			    
			    webView.setScrollListener(new ScrollListener() {
					@Override
					public void onScroll() {    
						// Any scroll marks the panel as not positioned; setBounds sets positioned
						// back to true.
						positioned = false;
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (pageLoaded && (webView != null)) {
									canScrollDown = webView.canScrollVertically(1);
								}								
							}				
						});		
					}		    	
			    });
			}			
		});		
	}	

	public void destroyWebView() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Clearing pageLoaded first makes any canScrollDown check still in the queue skip
				// the web view.
				pageLoaded = false;
				if (webView != null) {
					container.removeView(webView);
					webView.stopLoading();
					webView.setWebChromeClient(null);
					webView.setWebViewClient(null);
					webView.destroy();
					webView = null;
				}
				// The container is kept for reuse and only hidden, so initWebView can add a new
				// web view to it.
				container.setVisibility(View.INVISIBLE);
			}			
		});
	}
	
	public boolean isPageReady() {
		return pageReady;
	}
	
	public boolean isScrollable() {
		// Returns true when the user has scrolled by a positive amount, or when the page cannot
		// scroll further down. For example, a page shorter than the panel returns true at once.
		// Call it only between initWebView and destroyWebView, because it reads webView directly.
		return ((webView.isScrolled() && (webView.getScrollAmount() > 0)) || !canScrollDown);
	}

	/**
	 * The fields are set on the caller's thread, and the posted job reads them when it runs. If
	 * setBounds is called again before that, the later values are used.
	 */
	public void setBounds(final int left, final int top, final int width, final int height) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
		positioned = true;
		handler.post(new Runnable() {
			@Override
			public void run() {				
				// The position is applied as a translation, so the layout params below change only
				// the size.
				container.setTranslationX(AnnouncementView.this.left);
				container.setTranslationY(AnnouncementView.this.top);
			    FrameLayout.LayoutParams layout =  
			    		new FrameLayout.LayoutParams(AnnouncementView.this.width, AnnouncementView.this.height);
			    container.setLayoutParams(layout);				
			}			
		});	
	}

	public void initContainer() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Activity activity = GameSystem.getInstance().getActivity();
				// The container is built with the application context rather than the activity
				// itself.
				container = new FrameLayout(activity.getApplicationContext());
				if (transparentBackground) {
					container.setBackgroundColor(Color.TRANSPARENT);
				}
				else {
					container.setBackgroundColor(Color.WHITE);
				}
			}			
		});
	}
	
}
