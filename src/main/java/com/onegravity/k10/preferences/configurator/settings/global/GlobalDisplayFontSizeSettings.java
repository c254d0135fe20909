/*
 * Exposes the global font size options as one Tasker entry plus a set of seek bar settings, each
 * bound to one pair of percentage accessors on FontSizes. Each anonymous SeekBarSetting supplies
 * getValue, which fills the slider from FontSizes, and saveValue, which stores the slider's
 * position back. No entry reads its Account2 argument, so every value here is app wide rather than
 * per account. ALL_SETTINGS gathers the objects, and GlobalDisplaySettings.FONT_SIZE reaches this
 * group through TASKER_SETTING.
 */
package com.onegravity.k10.preferences.configurator.settings.global;

import com.onegravity.k10.Account2;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.FontSizes;
import com.onegravity.k10.preferences.configurator.settings.BaseSetting;
import com.onegravity.k10.preferences.configurator.settings.SeekBarSetting;
import com.onegravity.k10.preferences.configurator.settings.TaskerSetting;

public class GlobalDisplayFontSizeSettings {

    /**
     * Tasker entry for this group, keyed "tasker_global_font" and titled by the font size string
     * resource; GlobalDisplaySettings.FONT_SIZE passes this object to open the group, so changing
     * it here changes what that link points to.
     */
    public static TaskerSetting TASKER_SETTING = new TaskerSetting("tasker_global_font", R.string.font_size_settings_title) {};
    
    /**
     * Each constructor string is the setting's key; every key in this file is distinct and follows
     * its accessor name in snake case, for example account_name_font for the AccountNamePercent
     * pair.
     */
    public static BaseSetting ACCOUNT_NAME_FONT = new SeekBarSetting("account_name_font") {
		@Override
		protected final int getValue(FontSizes fontSizes, Account2 account) {
			// Reads the stored percentage with the argument false; every getter here passes the
			// same false except the message content one, so a new entry should copy this form
			// unless its accessor takes no argument.
			return fontSizes.getAccountNamePercent(false);
		}

		@Override
		protected final void saveValue(FontSizes fontSizes, int percentage) {
			// The slider's integer goes to FontSizes unchanged, with no clamping or rounding here,
			// so any range limit must come from the slider or from FontSizes itself.
			fontSizes.setAccountNamePercent(percentage);
		}
	};

    public static BaseSetting ACCOUNT_DESCRIPTION_FONT = new SeekBarSetting("account_description_font") {
		@Override
		protected final int getValue(FontSizes fontSizes, Account2 account) {
			return fontSizes.getAccountDescriptionPercent(false);
		}

		@Override
		protected final void saveValue(FontSizes fontSizes, int percentage) {
			fontSizes.setAccountDescriptionPercent(percentage);
		}
	};

    /**
     * Folder group: the folder name and status lines each keep their own percentage.
     */
    public static BaseSetting FOLDER_NAME_FONT = new SeekBarSetting("folder_name_font") {
		@Override
		protected final int getValue(FontSizes fontSizes, Account2 account) {
			return fontSizes.getFolderNamePercent(false);
		}

		@Override
		protected final void saveValue(FontSizes fontSizes, int percentage) {
			fontSizes.setFolderNamePercent(percentage);
		}
	};

    public static BaseSetting FOLDER_STATUS_FONT = new SeekBarSetting("folder_status_font") {
		@Override
		protected final int getValue(FontSizes fontSizes, Account2 account) {
			return fontSizes.getFolderStatusPercent(false);
		}

		@Override
		protected final void saveValue(FontSizes fontSizes, int percentage) {
			fontSizes.setFolderStatusPercent(percentage);
		}
	};

    /**
     * The message list group covers subject, sender, date and preview, the same four parts the
     * widget group below covers through separate accessors, so the in-app list and the widget are
     * sized independently.
     */
    public static BaseSetting MESSAGE_LIST_SUBJECT_FONT = new SeekBarSetting("message_list_subject_font") {
		@Override
		protected final int getValue(FontSizes fontSizes, Account2 account) {
			return fontSizes.getMessageListSubjectPercent(false);
		}

		@Override
		protected final void saveValue(FontSizes fontSizes, int percentage) {
			fontSizes.setMessageListSubjectPercent(percentage);
		}
	};

    public static BaseSetting MESSAGE_LIST_SENDER_FONT = new SeekBarSetting("message_list_sender_font") {
		@Override
		protected final int getValue(FontSizes fontSizes, Account2 account) {
			return fontSizes.getMessageListSenderPercent(false);
		}

		@Override
		protected final void saveValue(FontSizes fontSizes, int percentage) {
			fontSizes.setMessageListSenderPercent(percentage);
		}
	};

    public static BaseSetting MESSAGE_LIST_DATE_FONT = new SeekBarSetting("message_list_date_font") {
		@Override
		protected final int getValue(FontSizes fontSizes, Account2 account) {
			return fontSizes.getMessageListDatePercent(false);
		}

		@Override
		protected final void saveValue(FontSizes fontSizes, int percentage) {
			fontSizes.setMessageListDatePercent(percentage);
		}
	};

    public static BaseSetting MESSAGE_LIST_PREVIEW_FONT = new SeekBarSetting("message_list_preview_font") {
		@Override
		protected final int getValue(FontSizes fontSizes, Account2 account) {
			return fontSizes.getMessageListPreviewPercent(false);
		}

		@Override
		protected final void saveValue(FontSizes fontSizes, int percentage) {
			fontSizes.setMessageListPreviewPercent(percentage);
		}
	};

    /**
     * Widget counterpart of MESSAGE_LIST_SUBJECT_FONT; it writes
     * setMessageListWidgetSubjectPercent, so moving this slider leaves the in-app list subject
     * size as it was.
     */
    public static BaseSetting MESSAGE_LIST_WIDGET_SUBJECT_FONT = new SeekBarSetting("message_list_widget_subject_font") {
		@Override
		protected final int getValue(FontSizes fontSizes, Account2 account) {
			return fontSizes.getMessageListWidgetSubjectPercent(false);
		}

		@Override
		protected final void saveValue(FontSizes fontSizes, int percentage) {
			fontSizes.setMessageListWidgetSubjectPercent(percentage);
		}
	};

    public static BaseSetting MESSAGE_LIST_WIDGET_SENDER_FONT = new SeekBarSetting("message_list_widget_sender_font") {
		@Override
		protected final int getValue(FontSizes fontSizes, Account2 account) {
			return fontSizes.getMessageListWidgetSenderPercent(false);
		}

		@Override
		protected final void saveValue(FontSizes fontSizes, int percentage) {
			fontSizes.setMessageListWidgetSenderPercent(percentage);
		}
	};

    public static BaseSetting MESSAGE_LIST_WIDGET_DATE_FONT = new SeekBarSetting("message_list_widget_date_font") {
		@Override
		protected final int getValue(FontSizes fontSizes, Account2 account) {
			return fontSizes.getMessageListWidgetDatePercent(false);
		}

		@Override
		protected final void saveValue(FontSizes fontSizes, int percentage) {
			fontSizes.setMessageListWidgetDatePercent(percentage);
		}
	};

    public static BaseSetting MESSAGE_LIST_WIDGET_PREVIEW_FONT = new SeekBarSetting("message_list_widget_preview_font") {
		@Override
		protected final int getValue(FontSizes fontSizes, Account2 account) {
			return fontSizes.getMessageListWidgetPreviewPercent(false);
		}

		@Override
		protected final void saveValue(FontSizes fontSizes, int percentage) {
			fontSizes.setMessageListWidgetPreviewPercent(percentage);
		}
	};

    /**
     * Message view group: sender, to, cc, additional headers, subject, time, date and content each
     * have their own percentage.
     */
    public static BaseSetting MESSAGE_VIEW_SENDER_FONT = new SeekBarSetting("message_view_sender_font") {
		@Override
		protected final int getValue(FontSizes fontSizes, Account2 account) {
			return fontSizes.getMessageViewSenderPercent(false);
		}

		@Override
		protected final void saveValue(FontSizes fontSizes, int percentage) {
			fontSizes.setMessageViewSenderPercent(percentage);
		}
	};

    public static BaseSetting MESSAGE_VIEW_TO_FONT = new SeekBarSetting("message_view_to_font") {
		@Override
		protected final int getValue(FontSizes fontSizes, Account2 account) {
			return fontSizes.getMessageViewToPercent(false);
		}

		@Override
		protected final void saveValue(FontSizes fontSizes, int percentage) {
			fontSizes.setMessageViewToPercent(percentage);
		}
	};

    public static BaseSetting MESSAGE_VIEW_CC_FONT = new SeekBarSetting("message_view_cc_font") {
		@Override
		protected final int getValue(FontSizes fontSizes, Account2 account) {
			return fontSizes.getMessageViewCCPercent(false);
		}

		@Override
		protected final void saveValue(FontSizes fontSizes, int percentage) {
			fontSizes.setMessageViewCCPercent(percentage);
		}
	};

    public static BaseSetting MESSAGE_VIEW_ADDITIONAL_HEADERS_FONT = new SeekBarSetting("message_view_additional_headers_font") {
		@Override
		protected final int getValue(FontSizes fontSizes, Account2 account) {
			return fontSizes.getMessageViewAdditionalHeadersPercent(false);
		}

		@Override
		protected final void saveValue(FontSizes fontSizes, int percentage) {
			fontSizes.setMessageViewAdditionalHeadersPercent(percentage);
		}
	};

    public static BaseSetting MESSAGE_VIEW_SUBJECT_FONT = new SeekBarSetting("message_view_subject_font") {
		@Override
		protected final int getValue(FontSizes fontSizes, Account2 account) {
			return fontSizes.getMessageViewSubjectPercent(false);
		}

		@Override
		protected final void saveValue(FontSizes fontSizes, int percentage) {
			fontSizes.setMessageViewSubjectPercent(percentage);
		}
	};

    public static BaseSetting MESSAGE_VIEW_TIME_FONT = new SeekBarSetting("message_view_time_font") {
		@Override
		protected final int getValue(FontSizes fontSizes, Account2 account) {
			return fontSizes.getMessageViewTimePercent(false);
		}

		@Override
		protected final void saveValue(FontSizes fontSizes, int percentage) {
			fontSizes.setMessageViewTimePercent(percentage);
		}
	};

    public static BaseSetting MESSAGE_VIEW_DATE_FONT = new SeekBarSetting("message_view_date_font") {
		@Override
		protected final int getValue(FontSizes fontSizes, Account2 account) {
			return fontSizes.getMessageViewDatePercent(false);
		}

		@Override
		protected final void saveValue(FontSizes fontSizes, int percentage) {
			fontSizes.setMessageViewDatePercent(percentage);
		}
	};

    public static BaseSetting MESSAGE_VIEW_CONTENT_FONT = new SeekBarSetting("message_view_content_font") {
		@Override
		protected final int getValue(FontSizes fontSizes, Account2 account) {
			// Unlike every other getter in this file, getMessageViewContentPercent takes no
			// argument, so this entry cannot be produced by copying a neighbour verbatim.
			return fontSizes.getMessageViewContentPercent();
		}

		@Override
		protected final void saveValue(FontSizes fontSizes, int percentage) {
			fontSizes.setMessageViewContentPercent(percentage);
		}
	};

    /**
     * Compose input is the only entry outside the account, folder, list, widget and view groups.
     */
    public static BaseSetting MESSAGE_COMPOSE_INPUT_FONT = new SeekBarSetting("message_compose_input_font") {
		@Override
		protected final int getValue(FontSizes fontSizes, Account2 account) {
			return fontSizes.getMessageComposeInputPercent(false);
		}

		@Override
		protected final void saveValue(FontSizes fontSizes, int percentage) {
			fontSizes.setMessageComposeInputPercent(percentage);
		}
	};

    /**
     * Declared after every setting it lists because static fields initialise top to bottom; moved
     * above them, the array would hold nulls. The fields are not final, so the array keeps the
     * objects present at class load and a later reassignment of a field does not reach it. It
     * holds 22 entries: the Tasker entry first, then the 21 seek bars in the order listed.
     */
    public static final BaseSetting[] ALL_SETTINGS = {
        TASKER_SETTING,
        
        ACCOUNT_NAME_FONT,
        ACCOUNT_DESCRIPTION_FONT,
        
        FOLDER_NAME_FONT,
        FOLDER_STATUS_FONT,
        
        MESSAGE_LIST_SUBJECT_FONT,
        MESSAGE_LIST_SENDER_FONT,
        MESSAGE_LIST_DATE_FONT,
        MESSAGE_LIST_PREVIEW_FONT,
        
        MESSAGE_LIST_WIDGET_SUBJECT_FONT,
        MESSAGE_LIST_WIDGET_SENDER_FONT,
        MESSAGE_LIST_WIDGET_DATE_FONT,
        MESSAGE_LIST_WIDGET_PREVIEW_FONT,
        
        MESSAGE_VIEW_SENDER_FONT,
        MESSAGE_VIEW_TO_FONT,
        MESSAGE_VIEW_CC_FONT,
        MESSAGE_VIEW_ADDITIONAL_HEADERS_FONT,
        MESSAGE_VIEW_SUBJECT_FONT,
        MESSAGE_VIEW_TIME_FONT,
        MESSAGE_VIEW_DATE_FONT,
        MESSAGE_VIEW_CONTENT_FONT,
        
        MESSAGE_COMPOSE_INPUT_FONT
    };
}
