package com.onegravity.k10.activity.message.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;

/**
 * The web view of a message body up to API level 18: long lines are narrowed to the screen
 * width.
 */
public class MessageWebViewApi18 extends CommonWebView {

	public MessageWebViewApi18(Context context) {
		super(context);
	}

	public MessageWebViewApi18(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected WebSettings init(Context context) {
		WebSettings webSettings = super.init(context);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		return webSettings;
	}
}
