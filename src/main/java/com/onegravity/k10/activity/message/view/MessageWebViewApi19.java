package com.onegravity.k10.activity.message.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;

/**
 * The web view of a message body from API level 19 (KitKat) on, where narrow columns are gone:
 * the text is auto-sized instead.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class MessageWebViewApi19 extends CommonWebView {

	public MessageWebViewApi19(Context context) {
		super(context);
	}

	public MessageWebViewApi19(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected WebSettings init(Context context) {
		WebSettings webSettings = super.init(context);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
		return webSettings;
	}
}
