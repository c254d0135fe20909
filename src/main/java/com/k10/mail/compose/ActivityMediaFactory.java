/*
 * Builds an editor API bound to one activity by wrapping it in an ActivityProxy and pairing it
 * with a K10MediaFactory for the given account.
 */
package com.k10.mail.compose;

import android.app.Activity;

import com.k10.mail.api.ActivityProxy;
import com.k10.mail.api.EditorApi;
import com.onegravity.k10.Account2;

public final class ActivityMediaFactory extends EditorApi {

	private static final long serialVersionUID = 6603130913441565004L;

	public ActivityMediaFactory(final Activity activity, final Account2 account) {
		super(activity, new ActivityProxy(activity), new K10MediaFactory(activity, account));
	}
	
}
