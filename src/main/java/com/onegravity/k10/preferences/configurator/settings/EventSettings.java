package com.onegravity.k10.preferences.configurator.settings;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.k10.contacts.StringUtils;
import com.onegravity.k10.Account2;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator.PreferenceContext;
import com.telvirex.EventMatcher;
import com.k10.mail.message.EmailAddress;
import com.k10.mail.message.Message;
import com.mail.core.storage.StorageUnavailableException;
import com.mail.core.local.EventContext;

import java.util.Locale;

/**
 * Event conditions that are both preferences and EventMatchers. Their values live only in the
 * bundle: getValue gives null or "0" and saveValue(Account2, String) does nothing, so no Account2 is
 * ever changed.
 */
public class EventSettings {

	public static EventTextSetting FROM = new EventTextSetting("event_from") {
		
		@Override
		protected final boolean matchCondition(EventContext eventContext, String value) {
			String from = getAddress(eventContext.getFrom());
			// Case-insensitive substring match using the default locale. A message with no sender
			// never matches.
			return from != null ? from.toLowerCase(Locale.getDefault()).contains(value.toLowerCase(Locale.getDefault())) : false;
		}
	};

	public static EventTextSetting TO = new EventTextSetting("event_to") {
		
		@Override
		protected final boolean matchCondition(EventContext eventContext, String value) {
			// All TO addresses are joined into one string, so the value can match any one
			// recipient, or text that spans the separator between two of them.
			String to = getAddress(eventContext.getRecipients(Message.RecipientType.TO));
			return to != null ? to.toLowerCase(Locale.getDefault()).contains(value.toLowerCase(Locale.getDefault())) : false;
		}
	};

	public static EventTextSetting CC = new EventTextSetting("event_cc") {
		
		@Override
		protected final boolean matchCondition(EventContext eventContext, String value) {
			String to = getAddress(eventContext.getRecipients(Message.RecipientType.CC));
			return to != null ? to.toLowerCase(Locale.getDefault()).contains(value.toLowerCase(Locale.getDefault())) : false;
		}
	};

	public static EventTextSetting SUBJECT = new EventTextSetting("event_subject") {
		
		@Override
		protected final boolean matchCondition(EventContext eventContext, String value) {
			String subject = eventContext.getSubject();
			// An empty or null subject never matches, whatever the filter value is.
			return StringUtils.isEmpty(subject) ? false : subject.toLowerCase(Locale.getDefault()).contains(value.toLowerCase(Locale.getDefault()));
		}
	};

	/**
	 * Priority filter. "0" means no filter, and a lower number means a higher priority.
	 */
	public static EventListSetting PRIORITY = new EventListSetting("event_priority") {

		@Override
		protected final String getValue(Account2 account) {
			return "0";
		}

		@Override
		protected final void saveValue(Account2 account, String value) { }

		/**
		 * Overridden for the "unspecified" entry "0" ("no selection"):
		 * since "0" is the default value, the key is removed from the bundle instead of being stored.
		 */
		@Override
		protected final boolean saveValue(PreferenceContext ctx, Preference pref, Bundle bundle) {
			boolean settingChanged = false;

			ListPreference listPref = (ListPreference) pref;
			String newValue = listPref.getValue();
			if ("0".equals(newValue)) {
				Account2 acc = ctx.getAccount();
				bundle.remove(getKey(acc));
				String oldValue = getValue(acc);
				// getValue always returns "0" and newValue is "0" here, so "0".endsWith("0") holds
				// and this branch always reports unchanged.
				settingChanged = oldValue != null && newValue != null && !oldValue.endsWith(newValue);
			} else {
				settingChanged = super.saveValue(ctx, pref, bundle);
			}
			return settingChanged;
		}

		@Override
		public final boolean isEmpty(Bundle bundle, Account2 acc) {
			String value = bundle.getString(getKey(acc));
			// "0", an unparsable value and a missing value all count as empty; "3abc" parses to 3
			// and is not empty.
			return StringUtils.isEmpty(value) || parseLeadingInt(value) == 0;
		}

		@Override
		protected final boolean matchCondition(EventContext eventContext, String value) {
			boolean match = true;
			int filterPrio = parseLeadingInt(value);
			if (filterPrio != 0) {    // 0 means "don't filter on priority" 
				int msgPrio = getPriority(eventContext, -1);
				if (msgPrio != -1) {
					// Matches at or above the filter's priority: filter 3 accepts 1, 2 and 3 but
					// not 5.
					match = msgPrio <= filterPrio;
				} else {
					// A message with no usable priority header is treated as normal (3), so
					// filters 1 and 2 exclude it.
					final int normalPrio = 3;
					match = normalPrio <= filterPrio;
				}
			}
			return match;
		}
	};

	/**
	 * Both arrays hold the same five objects in the same order; add a new setting to both.
	 */
	public static final BaseSetting[] ALL_SETTINGS = new BaseSetting[] {
		FROM,
		TO,
		CC,
		SUBJECT,
		PRIORITY
	};

	public static final EventMatcher[] ALL_EVENT_MATCHER = new EventMatcher[] {
		FROM,
		TO,
		CC,
		SUBJECT,
		PRIORITY
	};

	public static String getAddress(EmailAddress[] addrs) {
		// A null array yields null, which the matchers treat as "no match".
		return addrs != null ? EmailAddress.join(addrs) : null;
	}
	
	/**
	 * X-Priority wins over X-MSMail-Priority; defaultPrio is returned only when neither gives a
	 * value. A header that can't be read counts as missing.
	 */
	public static int getPriority(EventContext conf, int defaultPrio) {
		int msgPrio;
		
		// first check in the X-Priority header
		msgPrio = -1;
		try {
			String[] xPrioHeaders = conf.getHeader("X-Priority");
			String xPrio = xPrioHeaders != null && xPrioHeaders.length > 0 ? xPrioHeaders[0] : null;
			if (!StringUtils.isEmpty(xPrio))
				msgPrio = parseLeadingInt(xPrio.trim());
		} catch (StorageUnavailableException e1) { }

		if (msgPrio == -1) {
		    // Next check in the X-MSMail-Priority header. We map the values as follows:
		    //  empty (not set) ⇒ "not set"
		    //  any value with "high" ⇒ 1 (high)
		    //  any value with "normal" ⇒ 3 (normal)
		    //  any value with "low" ⇒ 5 (low)
			try {
				String[] xMsmailPrioHeaders = conf.getHeader("X-MSMail-Priority");
				String xMsmailPriority = xMsmailPrioHeaders != null && xMsmailPrioHeaders.length > 0 ? xMsmailPrioHeaders[0] : null;
				if (!StringUtils.isEmpty(xMsmailPriority)) {
					xMsmailPriority = xMsmailPriority.trim().toLowerCase(Locale.US);
					// Checked in this order, so a value containing both "high" and "low" maps to
					// 1.
					if (xMsmailPriority.contains("high"))
						msgPrio = 1;
					else if (xMsmailPriority.contains("normal"))
						msgPrio = 3;
					else if (xMsmailPriority.contains("low"))
						msgPrio = 5;
				}
			} catch (StorageUnavailableException e) { }
		}

		return msgPrio != -1 ? msgPrio : defaultPrio;
	}

	/** Parses the integer left after stripping trailing non-digits, e.g. parseLeadingInt("1abcd") -> 1; 0 if that fails */
    private static int parseLeadingInt(String s) {
    	int result = 0;
		try {
			// Only trailing non-digits are stripped: "3 (Normal)" gives 3, while "a1", "1 2" and
			// values too large for an int give 0.
			result = Integer.parseInt(s.replaceAll("\\D+$", ""));
		} catch (NumberFormatException nfe) { }
    	return result;
    }

	public static abstract class EventTextSetting extends EditTextSetting implements EventMatcher {
		public EventTextSetting(String key) {
			super(key);
		}

		@Override
		protected void loadValue(PreferenceContext ctx, Preference pref) {
			super.loadValue(ctx, pref);

			updateTitle(pref);
		}

		@Override
		protected void loadValue(PreferenceContext ctx, Preference pref, Bundle bundle) {
			super.loadValue(ctx, pref, bundle);

			updateTitle(pref);
		}

		private static void updateTitle(Preference pref) {
			// Removing the colon is idempotent, so calling this again on a later load changes
			// nothing.
			String title = pref.getTitle().toString()
					.replace(":", "");
			((EditTextPreference) pref).setDialogTitle(title);
			pref.setTitle(title);
		}

		@Override
		protected String getValue(Account2 acc) {
			return null;
		}

		@Override
		protected void saveValue(Account2 acc, String value) { }

		@Override
		public boolean isEmpty(Bundle bundle, Account2 acc) {
			String value = bundle.getString(getKey(acc));
			// Whitespace-only counts as empty, the same trimming that match() applies.
			return StringUtils.isEmpty(value != null ? value.trim() : value);
		}

		@Override
		public boolean match(Bundle bundle, Account2 acc, EventContext eventContext) {
			boolean match = false;
			// A per-account setting only matches messages from that same account; a setting for
			// all accounts (acc == null) applies to every message.
			Account2 msgAcc = eventContext != null ? eventContext.getFolder().getAccount() : null; 
			// if the settings are for all accounts (acc == null) or if the message is from the account in question 
			if (acc == null || acc.equals(msgAcc)) {
				// if there is an entry in the settings, use that
				String value = bundle.getString(getKey(acc));
				// A setting with no stored value never matches.
				if (!StringUtils.isEmpty(value))
					match = matchCondition(eventContext, value.trim());
			}
			return match;
		}

		protected abstract boolean matchCondition(EventContext eventContext, String value);
	}
	
	public static abstract class EventListSetting extends ListSetting implements EventMatcher {
		public EventListSetting(String key) {
			super(key);
		}

		@Override
		public boolean isEmpty(Bundle bundle, Account2 acc) {
			String value = bundle.getString(getKey(acc));
			return StringUtils.isEmpty(value != null ? value.trim() : value);
		}

		@Override
		public boolean match(Bundle bundle, Account2 acc, EventContext eventContext) {
			boolean match = false;
			Account2 msgAcc = eventContext != null ? eventContext.getFolder().getAccount() : null; 
			// if the settings are for all accounts (acc == null) or if the message is from the account in question 
			if (acc == null || acc.equals(msgAcc)) {
				// if there is an entry in the settings, use that
				String value = bundle.getString(getKey(acc));
				if (!StringUtils.isEmpty(value))
					match = matchCondition(eventContext, value.trim());
			}
			return match;
		}

		protected abstract boolean matchCondition(EventContext eventContext, String value);
	}
}
