package com.onegravity.k10.activity.message.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.k10.contacts.ActivityHelper;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.free.R;

/**
 * CommonWebView - adds some extra gloss to the {@link WebView}.
 * This class is intended to be extended.
 */
public abstract class CommonWebView extends WebView {
	
	public static boolean isSingleColumnLayoutSupported() {
		// True only for API levels 8 to 10.
		return Build.VERSION.SDK_INT > 7 && Build.VERSION.SDK_INT < 11;
	}

	public CommonWebView(Context context) {
		super(context);
        init(context);
	}

	public CommonWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
        init(context);
	}
	
	public CommonWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        init(context);
	}

    @SuppressLint("NewApi")
	protected WebSettings init(Context context) {
        // Enable vertical scrollbar
        setVerticalScrollBarEnabled(true);
        setVerticalScrollbarOverlay(true);
        setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        setLongClickable(true);
        
        if (isDarkMessage()) {
        	setBackgroundResource(R.drawable.background_holo_dark);
        	// The solid color replaces the drawable set just before, giving an opaque black
        	// background.
        	setBackgroundColor(0xFF000000);
        }
        
        WebSettings webSettings = getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);	// don't read from cache
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // Applies only because built-in zoom was enabled on the line above.
        disableDisplayZoomControls(webSettings);
        webSettings.setJavaScriptEnabled(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Text zoom in percent is font size times the zoom factor, rounded; a product of 112.5
        // becomes 113.
        float zoom = K10Application.getFontSizes().getMessageViewContentPercent() * (ActivityHelper.getTextZoomFactor());
        webSettings.setTextZoom(Math.round(zoom));
        
        // Works together with the viewport meta tag written in setText.
        webSettings.setUseWideViewPort(true);
        // autofit width: a page wider than the view is zoomed out to the view's width
        webSettings.setLoadWithOverviewMode(K10Application.isAutofitWidth());
        
        setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        setWebViewClient(new ActivityHelper.CustomWebViewClient());
        
        return webSettings;
    }

	/**
	 * The message body is dark with the dark theme when the settings show dark messages.
	 */
	private static boolean isDarkMessage() {
		return K10Application.getAppTheme().isDark() && K10Application.isShowDarkMessage();
	}

	@SuppressLint("InlinedApi")
	private void disableDisplayZoomControls(WebSettings webSettings) {
		PackageManager pm = getContext().getPackageManager();
		boolean hasMultiTouch = 
			pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH) || 
			pm.hasSystemFeature(PackageManager.FEATURE_FAKETOUCH_MULTITOUCH_DISTINCT);
        // On-screen zoom buttons are shown only on devices without multitouch, where pinch zoom is
        // unavailable.
        webSettings.setDisplayZoomControls(hasMultiTouch == false);
	}
    
	/**
	 * Block image loading if the user hasn't allowed images for HTML mails.
	 * 
	 * @param blockImages	If true the image loading is blocked, otherwise not
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint({ "NewApi", "InlinedApi" })
	protected void blockImageLoading(boolean blockImages) {
		WebSettings settings = getSettings();
		if (settings != null) {
			// exceptions thrown here are ignored
			try {
				// Network loads are blocked together with images.
				settings.setBlockNetworkLoads(blockImages);
			} catch (Exception e) {}
			settings.setBlockNetworkImage(blockImages);
			// Automatic image loading is always the inverse of blocking.
			settings.setLoadsImagesAutomatically(!blockImages);
		}
	}
	
	/**
	 * Set text as Html in the WebView (in an HTML body tag, prefixed by an
	 * HTML head tag).
	 * 
	 * @param htmlText	The html content as string
	 * @param unblockImages Displays remote images if set to true.
	 */
	public void setText(String htmlText, boolean unblockImages) {
		StringBuffer content = new StringBuffer()
				.append("<html>")
				.append("<head>")
		                 // make page fit width where available
		                 .append("<meta name=\"viewport\" content=\"width=device-width\"/>")
		                 ;
		// replace the message body's colors when the dark theme shows dark messages
		if (isDarkMessage()) {
			// Forces black background, white text and fixed link colors over the message's own
			// styles.
			content.append("<style type=\"text/css\">* { background: black !important; color: white !important }:link, :link * { color: #CCFF33 !important }:visited, :visited * { color: #551A8B !important }</style> ");
		}
		content				
				.append(cssStylePre())
				.append("</head>")
				.append("<body>")
				.append(htmlText)
				.append("</body>")
				.append("</html>");
		// Set before loading, so the blocking applies to this page.
		blockImageLoading(!unblockImages);
		
		// The base URL is the custom scheme of the client installed in init.
		loadDataWithBaseURL(ActivityHelper.CustomWebViewClient.CUSTOM_SCHEME, content.toString(), "text/html", "utf-8", null);
	}
	
	/**
	 * Styles only pre elements with class k10mail; pre-wrap keeps line breaks but wraps long
	 * lines.
	 */
	private String cssStylePre() {
		String fontName = K10Application.isFixedWidthFont() ? "monospace" : "sans-serif";
		return "<style type=\"text/css\"> "
				+ "pre.k10mail {"
				+ "white-space: pre-wrap; "
				+ "word-wrap:break-word; " 
				+ "font-family: " + fontName + "; "
				+ "margin-top: 0px"
				+ "}"
				+ "</style>";
	}

}
