/*
 * Wraps the rich text editor manager so that, unless AppInfo reports the full version, only a
 * fixed set of character effects can be applied. Any other effect, and the operations
 * a(RTEditText, LinkSpan), a(), b() and c(), show the activity's upgrade dialog instead of calling
 * the superclass. With the full version, every call passes straight through.
 */
package com.k10.mail.compose;

import android.os.Bundle;

import com.k10.mail.effects.Effect;
import com.k10.mail.effects.Effects;
import com.k10.contacts.AppInfo;
import com.onegravity.k10.coreui.regular.K10Activity;
import com.onegravity.rteditor.RTEditText;
import com.onegravity.rteditor.spans.LinkSpan;

import java.util.HashSet;
import java.util.Set;

/**
 * RT Editor that restricts actions to the free version (if the full version isn't installed)
 */
public final class RestrictedRichTextEditor<V, C extends com.onegravity.rteditor.spans.g<V>> extends com.onegravity.rteditor.f {
	
	/**
	 * Effects allowed without the full version: basic character styles, super- and subscript, font
	 * size, font colour and highlight.
	 */
	private static final Set<Effect> ALLOWED_ACTIONS = new HashSet<Effect>();
	static {
		ALLOWED_ACTIONS.add(Effects.BOLD);
		ALLOWED_ACTIONS.add(Effects.ITALIC);
		ALLOWED_ACTIONS.add(Effects.UNDERLINE);
		ALLOWED_ACTIONS.add(Effects.STRIKETHROUGH);
		ALLOWED_ACTIONS.add(Effects.SUPERSCRIPT);
		ALLOWED_ACTIONS.add(Effects.SUBSCRIPT);
		ALLOWED_ACTIONS.add(Effects.FONT_SIZE);
		ALLOWED_ACTIONS.add(Effects.FONT_COLOR);
		ALLOWED_ACTIONS.add(Effects.HIGHLIGHT);
	}
	
	/**
	 * Transient, so after deserialization it is null and blocked actions then do nothing at all
	 * instead of showing the dialog.
	 */
	private transient K10Activity activity;
	private ActivityMediaFactory host;
	
	public RestrictedRichTextEditor(K10Activity activity, ActivityMediaFactory host, Bundle savedState) {
		super(host, savedState);
		this.activity = activity;
		this.host = host;
	}
	
	@Override 
	public final <V, C extends com.onegravity.rteditor.spans.g<V>> void a(Effect<V, C> action, V value) {
		// A value of Boolean.FALSE switches an effect off and is let through even for restricted
		// effects; for example, a non-listed effect with false reaches super while the same effect
		// with true shows the dialog.
		boolean disable = (value instanceof Boolean && ((Boolean)value).equals(Boolean.FALSE));
		if (!AppInfo.isFull() && !ALLOWED_ACTIONS.contains(action) && !disable) {
			if (activity != null) {
				activity.showUpgradeDialog();
			}
		}
		else {
			super.a(action, value);
		}
	}

	@Override 
	public final void a(RTEditText rtEditText, LinkSpan linkSpan) {
		// Unlike effects, this has no allowed subset: without the full version it is always
		// blocked.
		if (AppInfo.isFull()) {
			super.a(rtEditText, linkSpan);
		}
		else {
			if (activity != null) {
				activity.showUpgradeDialog();
			}
		}
	}
	
	@Override
	public final void a() {
		if (AppInfo.isFull()) {
			super.a();
		}
		else {
			if (activity != null) {
				activity.showUpgradeDialog();
			}
		}
	}
	
	@Override
	public final void b() {
		if (AppInfo.isFull()) {
			super.b();
		}
		else {
			if (activity != null) {
				activity.showUpgradeDialog();
			}
		}
	}
	
	@Override
	public final void c() {
		if (AppInfo.isFull()) {
			super.c();
		}
		else {
			if (activity != null) {
				activity.showUpgradeDialog();
			}
		}
	}
	
}
